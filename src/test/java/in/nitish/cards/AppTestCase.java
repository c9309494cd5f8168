package in.nitish.cards;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. MainApplication sets ACRA up before each test, and ACRA ends the whole
 * JVM on an uncaught exception: this keeps the test JVM alive and fails the test instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private final AtomicReference<Throwable> uncaught = new AtomicReference<>();

    @Before
    public void keepJvmAlive() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.compareAndSet(null, e));
    }

    @After
    public void failOnUncaught() throws Throwable {
        if (uncaught.get() != null) throw uncaught.get();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** A real PNG of one colour. */
    protected static File png(File dir, String name, int width, int height, int color) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
