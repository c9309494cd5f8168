/*
 * Shows a student ID card filled from the launching Intent's extras and styled from saved
 * Preferences, and can save it as an image file. onCreate binds the views, copies the text extras,
 * and loads the photo, signature and background. It then calls setStyle, which sets text size,
 * photo border and typefaces, and sets the text colours through setTypeface and setTypefaceHEAD.
 * When the save menu item is chosen, getBitmapByView draws the whole ScrollView content into a
 * bitmap and writes it to a StudentsID folder on external storage. notifyMediaStoreScanner then
 * updates the media index for that file.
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
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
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

public class PreviewLandscapeRight extends AppCompatActivity {

    private ImageView image_student_im;
    /**
     * Card value views, plus the label views (the _head names) beside them; setStyle gives both
     * groups the same size but separate typefaces and colours.
     */
    private TextView student_name, father_name, mother_name, class_, roll_no, address, p_s, district, mobile, authority, valid, student_name_head, mother_name_head, father_name_head, class_head, roll_no_head, address_head, p_s_head, district_head, mobile_head;
    private ImageView sign;
    private LinearLayout background, student_photo_back;
    /**
     * File path read from the ID_BACK preference and decoded into the card background in onCreate.
     */
    private String background_image;
    /**
     * Settings store used for the signature, authority text, background, file prefix, sizes,
     * styles and colours.
     */
    private Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_landscape_right);
        preferences = new Preferences(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        image_student_im = findViewById(R.id.student_photo);
        background = findViewById(R.id.background);
        valid = findViewById(R.id.valid_upto);
        Intent in = getIntent();
        // The extra is a string that Glide resolves itself, while the signature below is loaded
        // from a File built from a stored path.
        Glide.with(this).load(in.getStringExtra("image_student")).into(image_student_im);
        student_name = findViewById(R.id.student_name);
        sign = findViewById(R.id.authority_sign);
        Glide.with(this).load(new File(preferences.getString("AUTHORITY_SIGN"))).into(sign);
        mother_name = findViewById(R.id.mother_name);
        mother_name_head = findViewById(R.id.mother_name_head);
        // The mother row is hidden here, but its text and style are still set below, so making the
        // row visible needs no other change.
        findViewById(R.id.mother_layout).setVisibility(View.GONE);
        student_name.setText(in.getStringExtra("name"));
        father_name = findViewById(R.id.father_name);

        father_name.setText(in.getStringExtra("father_name"));
        mother_name.setText(in.getStringExtra("mother_name"));
        class_ = findViewById(R.id.class_);
        class_.setText(in.getStringExtra("class"));
        roll_no = findViewById(R.id.roll_no);
        roll_no.setText(in.getStringExtra("roll_no"));
        address = findViewById(R.id.address);
        address.setText(in.getStringExtra("address"));
        p_s = findViewById(R.id.p_s);
        p_s.setText(in.getStringExtra("p_s"));
        district = findViewById(R.id.district);
        district.setText(in.getStringExtra("district"));
        mobile = findViewById(R.id.mobile);
        mobile.setText(in.getStringExtra("mobile"));
        authority = findViewById(R.id.authority_text);
        authority.setText(preferences.getString("AUTHORITY_TEXT"));
        student_name_head = findViewById(R.id.student_name_head);
        father_name_head = findViewById(R.id.father_name_head);
        class_head = findViewById(R.id.class_head);
        p_s_head = findViewById(R.id.p_s_head);
        district_head = findViewById(R.id.district_head);
        mobile_head = findViewById(R.id.mobile_head);
        roll_no_head = findViewById(R.id.roll_no_head);
        address_head = findViewById(R.id.address_head);
        background_image = preferences.getString("ID_BACK");
        background.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // If the stored path cannot be decoded into an image, createFromPath gives null and the
        // layout is left without a background.
        Drawable d = Drawable.createFromPath(background_image);
        background.setBackground(d);
        // Must run after every findViewById above, because setStyle and the typeface methods
        // dereference each of these fields.
        setStyle();
        // The authority text and signature are loaded and styled but then hidden, so the saved
        // card, drawn from the views, does not show them.
        authority.setVisibility(View.GONE);
        sign.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview_portrait, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Saves and then notifies the scanner. A card that could not be written leaves no file,
            // and the toast says so.
            File file = getBitmapByView(findViewById(R.id.scrollView));
            // getBitmapByView has already sent a scan request for this path, and this call sends
            // another or clears a stale index entry.
            notifyMediaStoreScanner(file);
            Toast.makeText(PreviewLandscapeRight.this, file.exists() ? "Card saved in folder" : "Card could not be saved", Toast.LENGTH_SHORT).show();
            return true;
        }
        // There is no return here, so after finish() control still reaches the superclass call
        // below.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the ScrollView's full content, not just the visible part, and writes it to a
     * timestamped file. It returns the File even when writing failed, so callers must check
     * exists(). It needs a laid-out view, since a zero width or height makes Bitmap.createBitmap
     * throw.
     */
    public final File getBitmapByView(ScrollView scrollView) {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/StudentsID");
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the stream
            // below fails and nothing is written.
            dir.mkdirs();
        }


        int h = 0;
        // get the actual height of scrollview
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // The ScrollView's own height is only the viewport, so the children's heights are
            // summed instead. For example, one child 1800 px tall inside a 1000 px view gives h =
            // 1800.
            h += scrollView.getChildAt(i).getHeight();
        }
        // render the full scrollview content into a bitmap
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        scrollView.draw(new Canvas(bitmap));
        FileOutputStream fOut = null;
        Date date = new Date();
        SimpleDateFormat sdf;
        // The quoted part is a literal suffix, so names are fourteen digits plus "_report.jpg".
        // Saves within the same second reuse the name and overwrite the earlier file.
        sdf = new SimpleDateFormat("yyyyMMddHHmmss'_report.jpg'");

        String formatted = sdf.format(date);

        // The PHOTO_PREFIX preference, empty if unset, goes in front of the timestamp name.
        File imageFile = new File(dir, preferences.getString("PHOTO_PREFIX", "") + formatted);

        try {
            fOut = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            // On failure fOut stays null, so the write block is skipped and the missing file tells
            // the caller that saving failed.
            e.printStackTrace();
        }

        if (fOut != null) {

            try {
                // compress reports failure by returning false, which is turned into an IOException
                // so it reaches the same delete path as a stream error.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                    throw new IOException("The card image could not be written");
                }
                fOut.flush();
            } catch (IOException e) {
                // A partly written file is removed, so the card is not reported as saved.
                e.printStackTrace();
                imageFile.delete();
            } finally {
                try {
                    // A failed close can leave buffered bytes unwritten, so the file is deleted
                    // then as well.
                    fOut.close();
                } catch (IOException e) {
                    imageFile.delete();
                }
            }
        }

        // The scan request is broadcast for this path whether or not the file was written.
        Uri uri = Uri.fromFile(imageFile);

        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
        return imageFile;
    }

    /**
     * Brings the media index in line with the file. On API 19 and up, it rescans the file if it
     * exists, or else deletes any image row whose DATA column equals its path, so galleries drop
     * the missing entry. Older versions rescan the whole parent folder.
     */
    public final void notifyMediaStoreScanner(final File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                intent.setData(contentUri);
                sendBroadcast(intent);
            } else {
                try {
                    getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
                } catch (Exception e) {
                    // A failed delete of the index row is only logged, so saving is not affected.
                    e.printStackTrace();
                }
            }
        } else {
            // Before API 19 the whole parent folder is rescanned through a media-mounted
            // broadcast, since single-file scanning is not used there.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getParent())));
        }
    }

    /**
     * Offers the file to other apps through ACTION_SEND with a file Uri. Any exception, such as
     * when no app can handle the intent, is logged instead of passed on.
     */
    private void shareBitmap(File file) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // NEW_TASK starts the chosen app in its own task.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(share);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies every saved display preference to the bound views. The size preference, default 14,
     * is passed to setTextSize and so is read as sp for every value, label, validity and authority
     * view. Each style switch ends in a call that also sets the colours, so the colours are
     * applied on every path.
     */
    public void setStyle() {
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
        valid.setText(preferences.getString("VALID_UPTO"));

        // The cast only holds if the valid animation resource holds a single rotate element; a set
        // of animations would throw ClassCastException here.
        RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.valid);
        // Fill-after keeps the validity text at its final rotated angle instead of snapping back
        // when the animation ends.
        animation.setFillAfter(true);
        valid.setAnimation(animation);
        // Only values 1 to 4 choose a border; any other value leaves the photo layout's own
        // background unchanged.
        switch (preferences.getInt("IMAGE_BORDER")) {
            case 1:
                findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_one));
                break;
            case 2:
                findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_two));
                break;
            case 3:
                findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_three));
                break;
            case 4:
                findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_four));
                break;
        }
        // Values 0 to 7 choose a typeface for the value fields, and anything else falls back to
        // the default typeface, so setTypeface, and with it the colouring, always runs.
        switch (preferences.getInt("VALUE_TEXT_STYLE")) {
            case 0:
                setTypeface(Typeface.DEFAULT);

                break;
            case 1:
                setTypeface(Typeface.DEFAULT_BOLD);

                break;
            case 2:
                setTypeface(Typeface.MONOSPACE);

                break;
            case 3:
                setTypeface(Typeface.SERIF);

                break;
            case 4:
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                break;
            case 5:
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));

                break;
            case 6:
                setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));

                break;
            case 7:
                setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                break;
            default:
                setTypeface(Typeface.DEFAULT);

                break;
        }
        // Same mapping as above, applied to the labels, the validity text and the authority text
        // through setTypefaceHEAD.
        switch (preferences.getInt("HEADING_TEXT_STYLE")) {
            case 0:
                setTypefaceHEAD(Typeface.DEFAULT);

                break;
            case 1:
                setTypefaceHEAD(Typeface.DEFAULT_BOLD);

                break;
            case 2:
                setTypefaceHEAD(Typeface.MONOSPACE);

                break;
            case 3:
                setTypefaceHEAD(Typeface.SERIF);

                break;
            case 4:
                setTypefaceHEAD(Typeface.defaultFromStyle(Typeface.BOLD));

                break;
            case 5:
                setTypefaceHEAD(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));

                break;
            case 6:
                setTypefaceHEAD(Typeface.defaultFromStyle(Typeface.ITALIC));

                break;
            case 7:
                setTypefaceHEAD(Typeface.defaultFromStyle(Typeface.NORMAL));

                break;
            default:
                setTypefaceHEAD(Typeface.DEFAULT);

                break;
        }
    }

    /**
     * Sets the typeface for the nine value fields and then their colour from VALUE_TEXT_COLOR. A
     * stored 0 counts as unset and gives black, so transparent black cannot be chosen.
     */
    public void setTypeface(Typeface typeface) {
        student_name.setTypeface(typeface);
        father_name.setTypeface(typeface);
        class_.setTypeface(typeface);
        p_s.setTypeface(typeface);
        district.setTypeface(typeface);
        mobile.setTypeface(typeface);
        roll_no.setTypeface(typeface);
        address.setTypeface(typeface);
        mother_name.setTypeface(typeface);
        // Integer.toHexString drops leading zeros, and Color.parseColor accepts only six or eight
        // hex digits after '#'. For example, an opaque 0xFF336699 prints as ff336699 and gives
        // "#ff336699", while a value whose hex is 4 digits long would throw.
        mother_name.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        student_name.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        father_name.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        class_.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        p_s.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        district.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        mobile.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        roll_no.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
        address.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")))));
    }

    /**
     * Sets the label typeface and heading colour on the eight labels and also on the validity and
     * authority texts, so those two follow the heading style rather than the value style.
     */
    public void setTypefaceHEAD(Typeface typeface) {
        student_name_head.setTypeface(typeface);
        father_name_head.setTypeface(typeface);
        class_head.setTypeface(typeface);
        p_s_head.setTypeface(typeface);
        district_head.setTypeface(typeface);
        mobile_head.setTypeface(typeface);
        roll_no_head.setTypeface(typeface);
        address_head.setTypeface(typeface);
        valid.setTypeface(typeface);
        mother_name_head.setTypeface(typeface);
        authority.setTypeface(typeface);

        // Colour rule as in setTypeface, but read from HEADING_TEXT_COLOR: 0 gives black, other
        // values are printed as hex after '#'.
        valid.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        authority.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        mother_name_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        student_name_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        father_name_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        class_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        p_s_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        district_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        mobile_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        roll_no_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
        address_head.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")))));
    }
}
