/*
 * Robolectric tests of the settings screen, always reached the way a user reaches it: the
 * launcher's settings button is clicked and the intent it started is used to build the screen. One
 * test changes each kind of setting, checks the values landed in Preferences under their keys,
 * then opens a fresh screen to see them shown again. The other walks the storage-permission flow
 * before the image pickers for the authority's signature and the card background, and checks that
 * the chosen file paths are stored.
 */
package in.nitish.cards;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import in.nitish.cards.utils.Preferences;
import in.nitish.cards.utils.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivity2ActivityTest extends AppTestCase {

    /** Opens the settings from the launcher. */
    private static MainActivity2Activity open() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.settings).performClick();
        // The intent the launcher started is reused, so the screen is built exactly as the
        // launcher would open it and the assertion proves the launcher targets the settings class.
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity2Activity.class.getName(), settings.getComponent().getClassName());
        MainActivity2Activity activity = Robolectric.buildActivity(MainActivity2Activity.class, settings).setup().get();
        idle();
        return activity;
    }

    /** Picks an item of the list dialog the screen shows last. */
    private static void pick(int item) {
        // List choices show in an androidx AlertDialog; clicking a row of its ListView is what a
        // tap on that row does, and idle lets the resulting work run.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void everySettingIsStoredAndShownAgain() {
        MainActivity2Activity activity = open();
        ((Spinner) activity.findViewById(R.id.value_text_size)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.image_border_spinner)).setSelection(2);
        // Clicking the portrait radio button is expected to store CARD_TYPE 2, the code
        // MainActivity maps to PreviewPortrait.
        activity.findViewById(R.id.portrait).performClick();
        ((EditText) activity.findViewById(R.id.student_photo_file)).setText("IMG_");
        ((EditText) activity.findViewById(R.id.valid_upto_text)).setText("31/03/2027");
        ((EditText) activity.findViewById(R.id.authority_text)).setText("Principal");
        // Runs posted main-looper work so the typed and selected values are handled before
        // Preferences is read.
        idle();

        activity.findViewById(R.id.heading_text_color).performClick();
        // The colour picker's content view is a single EditText; its text, here #FF336699, is
        // expected to be stored as the int 0xFF336699 once the positive button is clicked.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(picker).getView()).setText("#FF336699");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.value_text_style).performClick();
        // Row 5 of the text-style list, which the reopened screen is expected to show as
        // Typeface.BOLD_ITALIC.
        pick(5);

        Preferences preferences = new Preferences(activity);
        // Stored values are not the widget positions: spinner position 3 is expected as size 14,
        // and border position 2 as IMAGE_BORDER 3.
        assertEquals(14, preferences.getInt("size"));
        assertEquals(3, preferences.getInt("IMAGE_BORDER"));
        assertEquals(2, preferences.getInt("CARD_TYPE"));
        assertEquals("IMG_", preferences.getString("PHOTO_PREFIX"));
        assertEquals("31/03/2027", preferences.getString("VALID_UPTO"));
        assertEquals("Principal", preferences.getString("AUTHORITY_TEXT"));
        assertEquals(0xFF336699, preferences.getInt("HEADING_TEXT_COLOR"));
        assertEquals(5, preferences.getInt("VALUE_TEXT_STYLE"));

        // A second settings screen built from scratch must restore every field from the same
        // Preferences file, not from the first screen's state.
        MainActivity2Activity reopened = open();
        assertEquals(3, ((Spinner) reopened.findViewById(R.id.value_text_size)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.image_border_spinner)).getSelectedItemPosition());
        assertTrue(((RadioButton) reopened.findViewById(R.id.portrait)).isChecked());
        assertEquals("IMG_", ((EditText) reopened.findViewById(R.id.student_photo_file)).getText().toString());
        assertEquals("31/03/2027", ((EditText) reopened.findViewById(R.id.valid_upto_text)).getText().toString());
        assertEquals("Principal", ((EditText) reopened.findViewById(R.id.authority_text)).getText().toString());
        assertEquals(0xFF336699, ((TextView) reopened.findViewById(R.id.heading_text_color)).getCurrentTextColor());
        assertEquals(Typeface.BOLD_ITALIC, ((TextView) reopened.findViewById(R.id.value_text_style)).getTypeface().getStyle());
    }

    @Test
    public void imagesArePickedFromTheGalleryOnceStorageMayBeRead() throws Exception {
        File images = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File sign = png(images, "sign.png", 60, 20, 0xFF000000);
        File back = png(images, "back.png", 300, 200, 0xFFFFF3E0);
        MainActivity2Activity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        // Without the permission it is asked for, and nothing opens until it is granted.
        activity.findViewById(R.id.authority_sign).performClick();
        // Row 0 of the image-source list is expected to lead to the gallery, which first needs
        // storage permission.
        pick(0);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows the permission request as a started ACTION_REQUEST_PERMISSIONS
        // activity; the assertNull after it proves no chooser was started alongside.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        assertNull(shadow.getNextStartedActivityForResult());
        // A denial reported with the request code Utility asks with must leave the chooser
        // unopened.
        activity.onRequestPermissionsResult(Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivityForResult());
        // The grant is made in the app before the callback, so a check of the real permission
        // state made after the callback also passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        returnImage(shadow, sign);

        // With storage already granted, the background picker opens its chooser straight after row
        // 0, with no new permission request.
        activity.findViewById(R.id.id_background).performClick();
        pick(0);
        returnImage(shadow, back);

        Preferences preferences = new Preferences(activity);
        // A file: URI is expected to be stored as the plain path of the file.
        assertEquals(sign.getPath(), preferences.getString("AUTHORITY_SIGN"));
        assertEquals(back.getPath(), preferences.getString("ID_BACK"));
    }

    /** The gallery chooser is open: the user picks the file. */
    private static void returnImage(ShadowActivity shadow, File image) {
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // The result is delivered for the chooser intent, the one the activity started, so the
        // activity's onActivityResult gets it.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
    }
}
