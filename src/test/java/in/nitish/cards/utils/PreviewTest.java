/*
 * Robolectric tests of the three card previews. showAndSave stores a full set of card settings,
 * opens a preview with one student's extras and checks the name, texts, size, colours, style and
 * border. It then saves through the menu and checks the file name, the file count and the image
 * width. The time-zone set-up and tear-down wrap each test so the saved file's time stamp can be
 * compared with the clock; one more test puts a file in the way of the save folder and expects
 * every preview to report failure.
 */
package in.nitish.cards.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import in.nitish.cards.AppTestCase;
import in.nitish.cards.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewTest extends AppTestCase {

    private TimeZone timeZone;

    /** Puts the test in a time zone where it is now 15 o'clock, so a 12-hour name differs. */
    @Before
    public void afternoon() {
        timeZone = TimeZone.getDefault();
        // Shifts the zone so local time is 15 o'clock: at 03 UTC the offset is 12, giving
        // GMT+12:00; at 20 UTC it is -5, giving GMT-05:00; at 00 UTC it would be 15, which is over
        // 14, so 24 is taken off to give GMT-09:00, still 15 o'clock on the previous day.
        int offset = 15 - (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
    }

    @After
    public void restoreTimeZone() {
        // The default zone is JVM-wide, so it is put back for later tests.
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void landscapeCardIsStyledAndSaved() throws Exception {
        Bitmap card = showAndSave(PreviewLandscape.class, R.id.id_card, true);
        // The card takes its size from the background image.
        assertEquals(300, card.getWidth());
        assertEquals(200, card.getHeight());
    }

    @Test
    public void landscapeCardWithoutABackgroundIsShownAndSaved() throws Exception {
        Bitmap card = showAndSave(PreviewLandscape.class, R.id.id_card, false);
        // Without ID_BACK the background view gets no drawable, and the saved image takes the card
        // view's own height.
        assertNull(shown.findViewById(R.id.background).getBackground());
        assertEquals(shown.findViewById(R.id.id_card).getHeight(), card.getHeight());
    }

    @Test
    public void landscapeRightCardIsStyledAndSaved() throws Exception {
        // For these layouts the saved width is compared with the scroll view's width.
        showAndSave(PreviewLandscapeRight.class, R.id.scrollView, true);
    }

    @Test
    public void portraitCardIsStyledAndSaved() throws Exception {
        showAndSave(PreviewPortrait.class, R.id.scrollView, true);
    }

    @Test
    public void aCardThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        // A file stands where the StudentsID folder should be, so no card can be written in it.
        File folder = new File(Environment.getExternalStorageDirectory(), "StudentsID");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // Each preview is opened with no extras; the save menu item must still only report
        // failure.
        for (Class<? extends Activity> preview : new Class[]{PreviewLandscape.class, PreviewLandscapeRight.class, PreviewPortrait.class}) {
            Activity activity = Robolectric.buildActivity(preview, new Intent(RuntimeEnvironment.getApplication(), preview)).setup().get();
            idle();
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            assertEquals(preview.getSimpleName(), "Card could not be saved", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The last preview showAndSave opened, kept so a test can inspect its views after showAndSave
     * returns.
     */
    private Activity shown;

    private Bitmap showAndSave(Class<? extends Activity> preview, int cardId, boolean background) throws Exception {
        File images = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // Each stored setting should show up on the card: size 18 as an 18-pixel text size, the
        // colours and style on the texts, and border 2 as border_two.
        preferences.storeInt("size", 18);
        preferences.storeInt("IMAGE_BORDER", 2);
        preferences.storeInt("VALUE_TEXT_COLOR", 0xFF336699);
        preferences.storeInt("HEADING_TEXT_COLOR", 0xFF990000);
        preferences.storeInt("VALUE_TEXT_STYLE", 5);
        preferences.storeString("PHOTO_PREFIX", "IMG_");
        preferences.storeString("VALID_UPTO", "Valid upto 31/03/2027");
        preferences.storeString("AUTHORITY_TEXT", "Principal");
        preferences.storeString("AUTHORITY_SIGN", png(images, "sign.png", 60, 20, 0xFF000000).getPath());
        if (background) preferences.storeString("ID_BACK", png(images, "back.png", 300, 200, 0xFFFFF3E0).getPath());
        // mother_name is left out, so the preview must cope with a missing extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), preview)
                .putExtra("image_student", png(images, "asha.png", 80, 100, 0xFF8D6E63).getPath())
                .putExtra("name", "Asha Devi").putExtra("father_name", "Ram Lal").putExtra("class", "VII")
                .putExtra("roll_no", "12").putExtra("address", "Main Road").putExtra("p_s", "Kotwali")
                .putExtra("district", "Patna").putExtra("mobile", "9800000000");

        Activity activity = shown = Robolectric.buildActivity(preview, intent).setup().get();
        idle();
        TextView name = activity.findViewById(R.id.student_name);
        assertEquals("Asha Devi", name.getText().toString());
        assertEquals("Patna", ((TextView) activity.findViewById(R.id.district)).getText().toString());
        assertEquals("Valid upto 31/03/2027", ((TextView) activity.findViewById(R.id.valid_upto)).getText().toString());
        assertEquals(18f, name.getTextSize(), 0f);
        assertEquals(0xFF336699, name.getCurrentTextColor());
        assertEquals(Typeface.BOLD_ITALIC, name.getTypeface().getStyle());
        assertEquals(0xFF990000, ((TextView) activity.findViewById(R.id.student_name_head)).getCurrentTextColor());
        // The border setting picks the drawable resource behind the student layout.
        assertEquals(R.drawable.border_two, shadowOf(activity.findViewById(R.id.student_layout).getBackground()).getCreatedFromResId());

        // A time stamp is taken on each side of the save, since the save may fall in either
        // second; the file name is the photo prefix, that stamp and _report.jpg.
        String before = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        String after = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        assertEquals("Card saved in folder", ShadowToast.getTextOfLatestToast());
        // StudentsID in external storage is where a saved card is expected, and it holds exactly
        // one file after the first save.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "StudentsID").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].equals("IMG_" + before + "_report.jpg") || saved[0].equals("IMG_" + after + "_report.jpg"));
        Bitmap card;
        try (FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "StudentsID/" + saved[0]))) {
            card = BitmapFactory.decodeStream(in);
        }
        // The saved bitmap must be as wide as the card view it was drawn from.
        assertEquals(activity.findViewById(cardId).getWidth(), card.getWidth());

        // A card saved again a second later, within the same minute, is kept beside the first.
        Thread.sleep(1000);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "StudentsID").list().length);
        return card;
    }
}
