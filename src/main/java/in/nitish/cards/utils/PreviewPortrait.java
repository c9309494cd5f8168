/*
 * Shows one student's ID card in portrait layout and saves the rendered card as an image file.
 * onCreate binds the views, fills them from the launching intent's extras, loads the student photo
 * with Glide and reads the signature, authority text and background image paths from Preferences.
 * It then calls setStyle, which applies the stored text size, photo border, typefaces and colours
 * through setTypeface and setTypefaceHEAD. The save menu item renders the scroll view's content
 * into a bitmap with getBitmapByView, passes the result to notifyMediaStoreScanner, and reports
 * success by whether the returned file exists.
 */
package in.nitish.cards.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import in.nitish.cards.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreviewPortrait extends AppCompatActivity {
    private ImageView sign;
    private LinearLayout background;
    private Preferences preferences;
    private String background_image;
    /**
     * The declaration groups do not match the styling groups: valid, roll_no_head, address_head
     * and authority are styled with the headings by setTypefaceHEAD, while setTypeface styles only
     * the value views.
     */
    private TextView student_name_head, father_name_head, class_head, p_s_head, district_head, mobile_head, authority;
    private TextView student_name, father_name, class_, p_s, district, mobile, valid, roll_no_head, roll_no, address, address_head;
    private TextView mother_name, mother_name_head;

    private ImageView image_student_im;
    private LinearLayout student_photo_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_portrait);

        preferences = new Preferences(this);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        student_photo_back = findViewById(R.id.bg);
        image_student_im = findViewById(R.id.student_photo);
        background = findViewById(R.id.background);
        valid = findViewById(R.id.valid_upto);

        Intent data = getIntent();

        // The mother row is hidden, yet mother_name and mother_name_head are still filled and
        // styled below.
        findViewById(R.id.mother_layout).setVisibility(View.GONE);

        // Glide loads the extra's string asynchronously, so the photo can appear after onCreate
        // returns.
        Glide.with(this).load(data.getStringExtra("image_student")).into(image_student_im);
        student_name = findViewById(R.id.student_name);
        sign = findViewById(R.id.authority_sign);

        // The signature is read from a file path kept in preferences, but its view is hidden at
        // the end of onCreate, so it never shows on the card.
        Glide.with(this).load(new File(preferences.getString("AUTHORITY_SIGN"))).into(sign);

        mother_name = findViewById(R.id.mother_name);
        mother_name_head = findViewById(R.id.mother_name_head);

        student_name.setText(data.getStringExtra("name"));
        father_name = findViewById(R.id.father_name);
        father_name.setText(data.getStringExtra("father_name"));

        mother_name.setText(data.getStringExtra("mother_name"));

        class_ = findViewById(R.id.class_);
        class_.setText(data.getStringExtra("class"));

        roll_no = findViewById(R.id.roll_no);
        roll_no.setText(data.getStringExtra("roll_no"));

        address = findViewById(R.id.address);
        address.setText(data.getStringExtra("address"));

        p_s = findViewById(R.id.p_s);
        p_s.setText(data.getStringExtra("p_s"));
        district = findViewById(R.id.district);
        district.setText(data.getStringExtra("district"));
        mobile = findViewById(R.id.mobile);
        mobile.setText(data.getStringExtra("mobile"));
        authority = findViewById(R.id.authority_text);
        // Like the signature, this text is set and styled but hidden before the card is shown.
        authority.setText(preferences.getString("AUTHORITY_TEXT"));
        student_name_head = findViewById(R.id.student_name_head);
        father_name_head = findViewById(R.id.father_name_head);
        class_head = findViewById(R.id.class_head);

        p_s_head = findViewById(R.id.p_s_head);

        district_head = findViewById(R.id.district_head);
        mobile_head = findViewById(R.id.mobile_head);
        roll_no_head = findViewById(R.id.roll_no_head);
        address_head = findViewById(R.id.address_head);

        // ID_BACK holds a file path. Drawable.createFromPath returns null when the path is null or
        // cannot be decoded, and setBackground(null) then leaves the layout without a background.
        background_image = preferences.getString("ID_BACK");

        background.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        Drawable drawable = Drawable.createFromPath(background_image);

        background.setBackground(drawable);

        // setStyle dereferences every text view field, so it must run after all the findViewById
        // calls above; called earlier it would hit a null field.
        setStyle();
        authority.setVisibility(View.GONE);
        sign.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview_portrait, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In this activity the action_settings item is the save action.
        if (id == R.id.action_settings) {
            File file = getBitmapByView(findViewById(R.id.scrollView));
            // getBitmapByView has already broadcast a scan request, so on success this sends a
            // second one; on failure it removes any media store row left for the path.
            notifyMediaStoreScanner(file);
            // A card that could not be written leaves no file behind.
            Toast.makeText(this, file.exists() ? "Card saved in folder" : "Card could not be saved", Toast.LENGTH_SHORT).show();

            return true;
        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the target file whether or not writing succeeded, so callers must check exists().
     * The folder is StudentsID under the external storage root, and the bitmap holds the whole
     * scroll content, not just the visible part.
     */
    public final File getBitmapByView(ScrollView v) {

        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream below
        // fails, fos stays null and no file is written.
        File f = new File(Environment.getExternalStorageDirectory().toString() + "/StudentsID");
        if (!f.exists()) {
            f.mkdirs();
        }

        // full scrollable content height, not just the visible part
        int h = 0;
        // Worked example: a single child 1800 px tall inside a 1200 px viewport gives h = 1800, so
        // the bitmap covers all of it.
        for (int i = 0; i < v.getChildCount(); i++) {
            h += v.getChildAt(i).getHeight();
        }
        // If the view has not been laid out yet, the width or h is 0 and Bitmap.createBitmap
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        // The quoted part is a literal suffix. Second precision means two saves in the same second
        // get the same name, and the second overwrites the first.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss'_report.jpg'");
        Date date = new Date();
        String filename = dateFormat.format(date);
        // The name is the PHOTO_PREFIX value (default empty) followed by a 14-digit timestamp and
        // _report.jpg.
        File outputfile = new File(f, preferences.getString("PHOTO_PREFIX", "") + filename);

        FileOutputStream fos = null;
        try {
            // On failure fos stays null, the write block is skipped and the file never exists, so
            // the caller reports that the card could not be saved.
            fos = new FileOutputStream(outputfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            try {
                // The data is PNG-compressed, so the quality value 100 has no effect. compress
                // returns false on failure, and that is turned into an IOException so it takes the
                // same delete path as a write error.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    throw new IOException("The card image could not be written");
                }
                fos.flush();
            } catch (IOException e) {
                // A partly written file is removed, so the card is not reported as saved.
                e.printStackTrace();
                outputfile.delete();
            } finally {
                try {
                    // A failed close also deletes the file, since its data may not have reached
                    // storage.
                    fos.close();
                } catch (IOException e) {
                    outputfile.delete();
                }
            }
        }

        // This broadcast is sent even when no file was written.
        Uri scanFileUri = Uri.fromFile(outputfile);

        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFileUri);

        sendBroadcast(scanFileIntent);

        return outputfile;
    }

    /**
     * On KitKat and later, an existing file is sent for scanning. A missing one has any MediaStore
     * image row whose DATA column equals its path deleted, so no gallery entry points at a file
     * that is not there. Older releases get a MEDIA_MOUNTED broadcast for the parent folder to
     * trigger a rescan.
     */
    public final void notifyMediaStoreScanner(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (file.exists()) {

                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

            } else {
                try {
                    getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?",
                            new String[]{file.getPath()});
                } catch (Exception e) {
                    // Failures in the media store delete are only printed, so saving still reports
                    // by file existence alone.
                    e.printStackTrace();
                }
            }
        } else {
            sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                            + file.getParent())));
        }
    }

    /**
     * Offers the file to other apps through ACTION_SEND with a file URI. Any failure to start a
     * target is printed, not thrown.
     */
    private void shareBitmap(File f) {

        try {

            Intent share = new Intent(Intent.ACTION_SEND);

            share.setType("image/jpeg");
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(f));
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStyle()
    {
        valid.setText(preferences.getString("VALID_UPTO"));

        // The same "size" value, default 14 and set in sp, is used for every value and heading
        // view, so all card text shares one size.
        student_name.setTextSize(preferences.getInt("size", 14));
        father_name.setTextSize(preferences.getInt("size", 14));
        class_.setTextSize(preferences.getInt("size", 14));
        p_s.setTextSize(preferences.getInt("size", 14));
        district.setTextSize(preferences.getInt("size", 14));
        mobile.setTextSize(preferences.getInt("size", 14));
        roll_no.setTextSize(preferences.getInt("size", 14));
        address.setTextSize(preferences.getInt("size", 14));
        mother_name.setTextSize(preferences.getInt("size", 14));

        student_name_head.setTextSize(preferences.getInt("size", 14));
        father_name_head.setTextSize(preferences.getInt("size", 14));
        class_head.setTextSize(preferences.getInt("size", 14));
        p_s_head.setTextSize(preferences.getInt("size", 14));
        district_head.setTextSize(preferences.getInt("size", 14));
        mobile_head.setTextSize(preferences.getInt("size", 14));
        roll_no_head.setTextSize(preferences.getInt("size", 14));
        address_head.setTextSize(preferences.getInt("size", 14));
        valid.setTextSize(preferences.getInt("size", 14));

        mother_name_head.setTextSize(preferences.getInt("size", 14));
        authority.setTextSize(preferences.getInt("size", 14));

        // IMAGE_BORDER values 1 to 4 select a border drawable; any other value leaves the photo
        // layout's own background in place.
        switch (preferences.getInt("IMAGE_BORDER"))
        {
            case 1:{
                findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_one));
                break;
            }


            case 2:{
                findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_two));
                break;
            }

            case 3:{
                findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_three));
                break;
            }

            case 4:{
                findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_four));

                break;
            }

        }

        // VALUE_TEXT_STYLE values 0 to 7 select a typeface, and any other value falls back to
        // Typeface.DEFAULT.
        switch (preferences.getInt("VALUE_TEXT_STYLE"))
        {
            case 0:
                setTypeface(Typeface.DEFAULT);
                break;
            case 1 :
                setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 2 :
                setTypeface(Typeface.MONOSPACE);
                break;
            case 3 :
                setTypeface(Typeface.SERIF);
                break;
            case 4 :
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case 5 :
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                break;
            case 6 :
                setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                break;
            case 7 :
                setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;

            default:
                setTypeface(Typeface.DEFAULT);
                break;

        }

        // HEADING_TEXT_STYLE uses the same 0 to 7 mapping for the heading group.
        switch (preferences.getInt("HEADING_TEXT_STYLE"))
        {
            case 0:
                setTypefaceHEAD(Typeface.DEFAULT);
                break;
            case 1 :
                setTypefaceHEAD(Typeface.DEFAULT_BOLD);
                break;
            case 2 :
                setTypefaceHEAD(Typeface.MONOSPACE);
                break;
            case 3 :
                setTypefaceHEAD(Typeface.SERIF);
                break;
            case 4 :
                setTypefaceHEAD(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case 5 :
                setTypefaceHEAD(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                break;
            case 6 :
                setTypefaceHEAD(Typeface.defaultFromStyle(Typeface.ITALIC));
                break;
            case 7 :
                setTypefaceHEAD(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;

            default:
                setTypefaceHEAD(Typeface.DEFAULT);
                break;

        }
    }

    /**
     * Besides the typeface, this sets the text colour of the value views; the heading group gets
     * its colour in setTypefaceHEAD.
     */
    public void setTypeface(Typeface type)
    {
        student_name.setTypeface(type);
        father_name.setTypeface(type);
        class_.setTypeface(type);
        p_s.setTypeface(type);
        district.setTypeface(type);
        mobile.setTypeface(type);
        roll_no.setTypeface(type);
        address.setTypeface(type);
        mother_name.setTypeface(type);

        // A VALUE_TEXT_COLOR of 0 gives "#000000", black. Otherwise the int goes through
        // Integer.toHexString, e.g. 0xFF0000FF gives "ff0000ff" and "#ff0000ff", opaque blue.
        // parseColor accepts only 6 or 8 hex digits, so the stored int must carry its alpha byte.
        mother_name.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        student_name.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        father_name.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        class_.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        p_s.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        district.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        mobile.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        roll_no.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        address.setTextColor(Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));

    }

    /**
     * Also styles valid and authority, and colours them from HEADING_TEXT_COLOR using the same
     * 0-means-black rule as the value colour.
     */
    public void setTypefaceHEAD(Typeface type)
    {
        student_name_head.setTypeface(type);
        father_name_head.setTypeface(type);
        class_head.setTypeface(type);
        p_s_head.setTypeface(type);
        district_head.setTypeface(type);
        mobile_head.setTypeface(type);
        roll_no_head.setTypeface(type);
        address_head.setTypeface(type);
        valid.setTypeface(type);
        mother_name_head.setTypeface(type);
        authority.setTypeface(type);

        valid.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        authority.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        mother_name_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        student_name_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        father_name_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        class_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        p_s_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        district_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        mobile_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        roll_no_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        address_head.setTextColor(Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR",0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));

    }
}
