/*
 * Checks the crash reporting the application sets up: a reported exception must show a toast and
 * start ACRA's SenderService, and running that service must start a mailto SENDTO intent carrying
 * the exception message.
 */
package in.nitish.cards;

import android.app.Application;
import android.content.Intent;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainApplicationTest extends AppTestCase {

    @Test
    public void aCrashShowsTheToastAndMailsTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertTrue(ACRA.isInitialised());

        // Reports the exception by hand, without throwing it, so the whole ACRA path runs inside
        // the test.
        ACRA.getErrorReporter().handleException(new IllegalStateException("card crash"));

        ShadowApplication shadowApp = shadowOf(app);
        assertEquals("Cards", waitFor(ShadowToast::getTextOfLatestToast));
        Intent service = waitFor(shadowApp::getNextStartedService);
        assertEquals(SenderService.class.getName(), service.getComponent().getClassName());

        // Robolectric does not run started services by itself, so the recorded intent is used to
        // run SenderService once.
        Robolectric.buildIntentService(SenderService.class, service).create().startCommand(0, 1);
        Intent mail = waitFor(shadowApp::getNextStartedActivity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("crash-reports@mail.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("card crash"));
    }

    /** ACRA works on its own threads: waits for what they hand over. */
    private static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
        // Up to 200 tries of 50 ms, about 10 s; each try idles the main looper so work ACRA posts
        // to it is recorded before the check.
        for (int i = 0; i < 200; i++) {
            idle();
            T value = supplier.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing arrived in 10 s");
    }
}
