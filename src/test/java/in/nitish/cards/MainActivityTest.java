/*
 * Robolectric tests of the launcher's path from file to card. openSheet drives the flow a user
 * follows, through the open button, permission request, grant, chooser and returned file, before
 * the tests inspect the student list. One test writes a real xlsx with a blank row and a blank
 * cell, then checks the listed names and, for each card layout code, the preview started on a tap
 * and its extras; the other feeds a text file and expects an empty list.
 */
package in.nitish.cards;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import in.nitish.cards.utils.Preferences;
import in.nitish.cards.utils.PreviewLandscape;
import in.nitish.cards.utils.PreviewLandscapeRight;
import in.nitish.cards.utils.PreviewPortrait;
import in.nitish.cards.utils.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /** A blank row and a blank cell (Ravi's mother's name) are left out of the sheet. */
    private static final String[][] SHEET = {
            {"Name", "Father's name", "Mother's name", "Class", "Roll no", "Address", "P.S.", "District", "Mobile", "Photo"},
            {"Asha Devi", "Ram Lal", "Sita Devi", "VII", "12", "Main Road", "Kotwali", "Patna", "9800000000", "asha.png"},
            {},
            {"Ravi Kumar", "Mohan Lal", "", "VIII", "7", "Station Road", "Sadar", "Gaya", "9800000001", "ravi.png"}};

    /**
     * Sheet and photos share this folder, because MainActivity resolves a photo name against the
     * sheet's parent folder.
     */
    private final File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

    /** Opens the launcher, grants storage and picks the file in the sheet chooser. */
    private MainActivity openSheet(File sheet) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.open_sheet).performClick();
        // The first tap only asks for the permission, recorded by Robolectric as a started
        // ACTION_REQUEST_PERMISSIONS activity; no chooser starts yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        assertNull(shadow.getNextStartedActivityForResult());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting in the app and then calling back with the request code Utility uses makes the
        // launcher open its chooser.
        activity.onRequestPermissionsResult(Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answering the chooser with a file: URI runs onActivityResult, whose path lookup returns
        // the file's own path for that scheme; idle lets the list refresh.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));
        idle();
        return activity;
    }

    @Test
    public void listsTheSheetsStudentsAndShowsTheTappedOnesCard() throws Exception {
        File sheet = new File(folder, "students.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(sheet)) {
            XSSFSheet xssfSheet = workbook.createSheet();
            for (int r = 0; r < SHEET.length; r++) {
                // The blank row gets no Row at all and blank cells get no Cell, so the reader
                // meets missing cells, not empty strings.
                if (SHEET[r].length == 0) continue;
                Row row = xssfSheet.createRow(r);
                for (int c = 0; c < SHEET[r].length; c++) if (!SHEET[r][c].isEmpty()) row.createCell(c).setCellValue(SHEET[r][c]);
            }
            workbook.write(out);
        }
        png(folder, "asha.png", 80, 100, 0xFF8D6E63);
        png(folder, "ravi.png", 80, 100, 0xFF5D4037);

        MainActivity activity = openSheet(sheet);
        ListView list = activity.findViewById(R.id.students);
        // Row 0 holds headings and the missing row is skipped, so only the two students are
        // listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Asha Devi", list.getAdapter().getItem(0));
        assertEquals("Ravi Kumar", list.getAdapter().getItem(1));

        Class<?>[] previews = {PreviewLandscape.class, PreviewLandscapeRight.class, PreviewPortrait.class};
        for (int cardType = 0; cardType < previews.length; cardType++) {
            // Codes 0, 1 and 2 must open the landscape, landscape-right and portrait previews in
            // that order, the mapping MainActivity's switch keeps.
            new Preferences(activity).storeInt("CARD_TYPE", cardType);
            // Position 1 is the second student, whose blank mother's name must still arrive as an
            // empty string extra.
            list.performItemClick(null, 1, 1);
            Intent card = shadowOf(activity).getNextStartedActivity();
            assertEquals(previews[cardType].getName(), card.getComponent().getClassName());
            String[] extras = {"name", "father_name", "mother_name", "class", "roll_no", "address", "p_s", "district", "mobile"};
            for (int i = 0; i < extras.length; i++) assertEquals(SHEET[3][i], card.getStringExtra(extras[i]));
            // The photo column gives only a file name; the extra is that name resolved in the
            // sheet's folder.
            assertEquals(new File(folder, "ravi.png").getPath(), card.getStringExtra("image_student"));

            // Building the preview from the very intent proves the extras are the ones it reads.
            Activity preview = Robolectric.buildActivity(previews[cardType].asSubclass(Activity.class), card).setup().get();
            assertEquals("Ravi Kumar", ((TextView) preview.findViewById(R.id.student_name)).getText().toString());
        }
    }

    @Test
    public void aFileThatIsNoSheetListsNobody() throws IOException {
        File notes = new File(folder, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a sheet".getBytes());
        }
        ListView list = openSheet(notes).findViewById(R.id.students);
        // A file the reader cannot parse gives no rows, so nothing is listed and no exception
        // reaches the test.
        assertEquals(0, list.getAdapter().getCount());
    }
}
