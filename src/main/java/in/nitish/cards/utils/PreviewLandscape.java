/*
 * Shows a landscape student ID card built from the launching intent's extras and stored
 * Preferences, and saves it as an image on request. onCreate fills the value views from the
 * extras, reads the background path, signature and authority text from Preferences, sizes the card
 * to the background image, then calls setStyle. setStyle applies size, border, typeface and colour
 * through setTypeface and setTypefaceHEAD. The save menu item renders the id_card frame with
 * getBitmapByView and passes the returned file to notifyMediaStoreScanner. background_image is set
 * in onCreate and read again when saving, so saving depends on onCreate having run first.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class PreviewLandscape extends AppCompatActivity {

    /**
     * Settings store read for the background and signature paths, authority text, text size,
     * border, styles and colours; created in onCreate before any read.
     */
    private Preferences preferences;
    private ImageView image_student_im, sign;

    /**
     * background is the card frame that onCreate resizes to match the background image.
     */
    private LinearLayout background, student_photo_back;
    /**
     * Value views: most get their text from intent extras, while valid and authority get theirs
     * from Preferences; mother_name sits in a layout that onCreate hides.
     */
    private TextView student_name, father_name, class_, valid,p_s,district,mobile, mother_name, roll_no,address, authority;

    /**
     * Heading labels; this class gives them no text, only the size, typeface and colour applied by
     * setStyle and setTypefaceHEAD.
     */
    private TextView student_name_head, father_name_head, class_head,p_s_head,district_head,mobile_head, mother_name_head, roll_no_head,address_head;
    /**
     * Path stored under ID_BACK; it decides the card's on-screen size in onCreate and the saved
     * bitmap's height in getBitmapByView.
     */
    private String background_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_landscape);
        preferences = new Preferences(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hidden, but mother_name and mother_name_head are still looked up and styled below, so
        // those ids must stay in the layout.
        findViewById(R.id.mother_layout).setVisibility(View.GONE);

        image_student_im = findViewById(R.id.student_photo);
        background = findViewById(R.id.background);

        valid = findViewById(R.id.valid_upto);

        Intent i = getIntent();
        // Glide loads in the background, so the photo appears after onCreate returns rather than
        // during it.
        Glide.with(this).load(i.getStringExtra("image_student")).into(image_student_im);

        student_name = findViewById(R.id.student_name);
        sign = findViewById(R.id.authority_sign);
        // The signature is read from the file path stored under AUTHORITY_SIGN.
        Glide.with(this).load(new File(preferences.getString("AUTHORITY_SIGN"))).into(sign);
        mother_name = findViewById(R.id.mother_name);
        mother_name_head = findViewById(R.id.mother_name_head);
        // getStringExtra returns null for a missing extra, and setText(null) shows an empty field;
        // each value field below follows the same pattern with its own key.
        student_name.setText(i.getStringExtra("name"));

        father_name = findViewById(R.id.father_name);
        father_name.setText(i.getStringExtra("father_name"));

        class_ = findViewById(R.id.class_);
        class_.setText(i.getStringExtra("class"));
        
        roll_no = findViewById(R.id.roll_no);
        roll_no.setText(i.getStringExtra("roll_no"));

        address = findViewById(R.id.address);
        address.setText(i.getStringExtra("address"));

        p_s = findViewById(R.id.p_s);
        p_s.setText(i.getStringExtra("p_s"));

        district = findViewById(R.id.district);
        district.setText(i.getStringExtra("district"));

        mobile = findViewById(R.id.mobile);
        mobile.setText(i.getStringExtra("mobile"));

        authority = findViewById(R.id.authority_text);
        // Authority text comes from Preferences, not the intent, so it is the same for every card.
        authority.setText(preferences.getString("AUTHORITY_TEXT"));




        student_name_head = findViewById(R.id.student_name_head);
        father_name_head = findViewById(R.id.father_name_head);
        class_head = findViewById(R.id.class_head);

        p_s_head = findViewById(R.id.p_s_head);
        district_head = findViewById(R.id.district_head);
        mobile_head = findViewById(R.id.mobile_head);
        roll_no_head = findViewById(R.id.roll_no_head);
        address_head = findViewById(R.id.address_head);


        // Read once here and kept in the field so getBitmapByView can decode the same file later.
        background_image = preferences.getString("ID_BACK");

        background.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Size the card to the background image
        Drawable drawable = Drawable.createFromPath(background_image);
        // createFromPath returns null when ID_BACK is unset or the file cannot be decoded. The card
        // then keeps its layout's size, and setBackground(null) leaves it with no background.
        if (drawable != null) {
            // Replaces the XML layout params with the image's intrinsic size, so the card's parent
            // must accept FrameLayout.LayoutParams.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            background.setLayoutParams(params);
        }


        background.setBackground(drawable);


        // Must come after every findViewById above, because setStyle and its helpers touch every
        // view field.
        setStyle();

        // Hidden after styling, so neither the authority text nor the signature appears in the
        // preview or in the saved bitmap.
        authority.setVisibility(View.GONE);
        sign.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview_portrait, menu);
        // action_settings in this menu acts as the save command; returning true makes the menu
        // show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            // findViewById casts to FrameLayout, so id_card must be a FrameLayout or this throws
            // ClassCastException.
            File file = getBitmapByView(findViewById(R.id.id_card));

            // If the write succeeded this requests a second scan; if not, it removes any
            // MediaStore row for that path.
            notifyMediaStoreScanner(file);

            // A card that could not be written leaves no file behind.
            Toast.makeText(this, file.exists() ? "Card saved in folder" : "Card could not be saved", Toast.LENGTH_SHORT).show();
            return true;
        }

        // The Up arrow closes this screen and still falls through to the superclass call.
        if (id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the id_card frame into an image under StudentsID on external storage and asks the
     * media scanner to index it. The File is returned even when writing failed, and it then does not
     * exist.
     */
    public final File getBitmapByView(FrameLayout studentImage) {
        // If the folder cannot be created, opening the stream below throws FileNotFoundException
        // and the method returns a file that does not exist.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/StudentsID");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Decoded a second time only to read its intrinsic height, matching the size onCreate gave
        // the card.
        Drawable drawable = Drawable.createFromPath(background_image);

        // Width comes from the laid-out frame, but height comes from the background image's
        // intrinsic height, the same value onCreate used to size the card. Anything drawn below
        // that height is cut off. Without a background the frame's own height is used.
        Bitmap bitmap = Bitmap.createBitmap(studentImage.getWidth(), drawable == null ? studentImage.getHeight() : drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw captures the views as they are now, so any image Glide has not yet delivered is
        // missing from the bitmap.
        studentImage.draw(canvas);

        // The quoted part is literal text, so the name is the timestamp followed by _report.jpg.
        // HH is the 24-hour clock, so only saves in the same second get the same name, and the
        // later one replaces the file.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss'_report.jpg'").format(new Date());
        // The name is the PHOTO_PREFIX value (empty by default), then the 14 digits of
        // yyyyMMddHHmmss, then _report.jpg; a prefix of A_ gives A_ followed by those digits and
        // _report.jpg.
        File imageFile = new File(folder, preferences.getString("PHOTO_PREFIX","") + timestamp);
        FileOutputStream out = null;

        // On failure out stays null and the write is skipped entirely, so the returned file does
        // not exist.
        try {
            out = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (out != null) {
            try {
                // compress reports failure by returning false rather than throwing; turning that
                // into an IOException sends it through the same delete path as a stream error.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("The card image could not be written");
                }
                out.flush();
            } catch (IOException e) {
                // A partly written file is removed, so the card is not reported as saved.
                e.printStackTrace();
                imageFile.delete();
            } finally {
                try {
                    // A failed close may mean buffered data never reached the file, so that file
                    // is deleted as well.
                    out.close();
                } catch (IOException e) {
                    imageFile.delete();
                }
            }
        }

        // Broadcast for the path whether or not the file still exists.
        Uri uri = Uri.fromFile(imageFile);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        return imageFile;
    }

    /**
     * Brings the MediaStore in line with the file: a file that exists is queued for scanning, and
     * a file that does not exist has its row removed.
     */
    public final void notifyMediaStoreScanner(File file) {
        // notify the android system that there's a new image coming,
        // in a backward compatible way
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent;

            if (file.exists()) {
                // The scanner reads the file and adds or refreshes its entry in the media index.
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);

                intent.setData(uri);
                sendBroadcast(intent);

            } else {
                try {
                    // Deletes any image row whose DATA column equals this path, so a gallery does
                    // not list a file that is gone; zero matching rows is harmless.
                    getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?",
                            new String[]{file.getPath()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Before KitKat the code broadcasts MEDIA_MOUNTED for the parent folder, asking the
            // system to rescan that whole directory.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + file.getParent())));
        }
    }

    /**
     * Offers the file to any app that handles ACTION_SEND with an image/jpeg type; failures such
     * as no matching app are printed and dropped.
     */
    private void shareBitmap(File file){
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads every style preference and applies it; it expects all view fields to be assigned,
     * which onCreate does before calling it.
     */
    public void setStyle(){


        // Stored size defaults to 14 and setTextSize(float) treats it as sp, so values and
        // headings scale with the user's font setting.
        student_name.setTextSize(preferences.getInt("size",14));
        father_name.setTextSize(preferences.getInt("size",14));
        class_.setTextSize(preferences.getInt("size",14));
        p_s.setTextSize(preferences.getInt("size",14));
        district.setTextSize(preferences.getInt("size",14));
        mobile.setTextSize(preferences.getInt("size",14));
        roll_no.setTextSize(preferences.getInt("size",14));
        address.setTextSize(preferences.getInt("size",14));
        mother_name.setTextSize(preferences.getInt("size",14));

        student_name_head.setTextSize(preferences.getInt("size",14));
        father_name_head.setTextSize(preferences.getInt("size",14));
        class_head.setTextSize(preferences.getInt("size",14));
        p_s_head.setTextSize(preferences.getInt("size",14));
        district_head.setTextSize(preferences.getInt("size",14));
        mobile_head.setTextSize(preferences.getInt("size",14));
        roll_no_head.setTextSize(preferences.getInt("size",14));
        address_head.setTextSize(preferences.getInt("size",14));
        // valid takes the value size but gets its typeface and colour from the heading settings in
        // setTypefaceHEAD.
        valid.setTextSize(preferences.getInt("size",14));
        mother_name_head.setTextSize(preferences.getInt("size",14));
        authority.setTextSize(preferences.getInt("size",14));

        // The valid-upto text is the same for every card because it comes from Preferences.
        valid.setText(preferences.getString("VALID_UPTO"));

        // Values 1 to 4 select a border drawable for student_layout; any other value leaves the
        // layout's own background unchanged.
        switch (preferences.getInt("IMAGE_BORDER"))
        {
            case 1:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                    findViewById(R.id.student_layout).setBackground(this.getResources().getDrawable(R.drawable.border_one));
                else
                    findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_one));
                break;
            case 2:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                    findViewById(R.id.student_layout).setBackground(this.getResources().getDrawable(R.drawable.border_two));
                else
                    findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_two));
                break;
            case 3:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                    findViewById(R.id.student_layout).setBackground(this.getResources().getDrawable(R.drawable.border_three));
                else
                    findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_three));
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    findViewById(R.id.student_layout).setBackground(this.getResources().getDrawable(R.drawable.border_four));
                else
                    findViewById(R.id.student_layout).setBackground(getDrawable(R.drawable.border_four));
                break;

        }


        // Picks the value typeface from codes 0 to 7; for example, 5 gives bold italic, and any
        // other code falls back to Typeface.DEFAULT like 0.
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


        // Same code table as the value style, applied to the headings, the valid-upto text and the
        // authority text.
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
     * Applies one typeface to the nine value views and then sets their colour from
     * VALUE_TEXT_COLOR.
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

        // Builds "#" plus the stored int in hex for Color.parseColor. An unset colour, 0, becomes
        // "#000000". A stored 0xFF336699 becomes "#ff336699", an opaque ARGB colour.
        mother_name.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );
        // Each line repeats the colour conversion above for its own view, reading the preference
        // again each time.
        student_name.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );
        father_name.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );
        class_.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );
        p_s.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );
        district.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );
        mobile.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );
        roll_no.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );
        address.setTextColor( Color.parseColor("#"+(preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "VALUE_TEXT_COLOR")))) );


    }


    /**
     * Applies the heading typeface to the heading labels plus valid and authority, then colours
     * all of them from HEADING_TEXT_COLOR.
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

        // Uses the same hex-string conversion as the value colour: 0 or unset gives #000000, and
        // otherwise the stored ARGB int is written in hex.
        valid.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        authority.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        mother_name_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        student_name_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        father_name_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        class_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        p_s_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        district_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        mobile_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        roll_no_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );
        address_head.setTextColor( Color.parseColor("#"+(preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt( "HEADING_TEXT_COLOR")))) );

    }

}
