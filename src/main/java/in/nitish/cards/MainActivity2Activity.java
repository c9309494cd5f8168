/*
 * Settings screen for card generation that saves each choice to Preferences as soon as it changes
 * and reloads all of them in setValues when opened. onCreate wires every widget to a listener
 * first, then calls setValues, so restoring a value also fires its listener and writes the same
 * value back. Image choices go through a path: onClick sets picture to sign or id_background,
 * selectImage opens the picker, onActivityResult hands the result to a handler, and setImage
 * stores the file path and shows it. Colors, typefaces, border, card layout and value text size
 * are stored as ints; the text fields are stored as strings.
 */
package in.nitish.cards;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import in.nitish.cards.utils.FilePath;
import in.nitish.cards.utils.Preferences;
import in.nitish.cards.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class MainActivity2Activity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * result from a gallery result.
     */
    static final int REQUEST_CAMERA = 3;
    static final int SELECT_FILE = 4;
    static final int VALUE = 5;
    static final int HEAD = 6;
    /**
     * Values for picture, marking which image the next picker result belongs to.
     */
    private final int sign = 1;
    private final int id_background = 2;
    private String userChoosenTask;
    private Spinner border_selection;
    private LinearLayout border_show;
    /**
     * Stays -1 until the signature or background image is tapped, so a picker result before that
     * matches neither case in the result handlers.
     */
    private int picture = -1;
    private String id_background_path;
    private int color = -1;
    private TextView headingTextColor;
    private TextView valueTextColor;
    private TextView headingTextStyle;
    private TextView valueTextStyle;
    /**
     * Order must match the border spinner switch: position n is stored as IMAGE_BORDER n+1.
     */
    private String[] list_border = {"Border One", "Border Two", "Border Three", "Border Four"};
    private Preferences preferences;
    private RadioGroup radioGroup;
    private String sign_path;
    private ImageView sign_im;
    private ImageView id_background_im;
    private EditText student_photo_prefix;
    private EditText valid;
    private EditText authority;
    /**
     * Consecutive sizes starting at 11, so a stored size maps to its spinner position by
     * subtracting 11 (size 13 gives position 2).
     */
    private Integer[] text_size = {11, 12, 13, 14, 15};
    private TextView value_text_size_textview;
    private Spinner value_text_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity2);
        preferences = new Preferences(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        value_text_size = findViewById(R.id.value_text_size);

        ArrayAdapter<Integer> adapter_size = new ArrayAdapter<Integer>(this, android.R.layout.simple_dropdown_item_1line, text_size);
        value_text_size.setAdapter(adapter_size);
        value_text_size.setOnItemSelectedListener(this);
        // Restores the saved value text size; with no saved size the default 11 selects position
        // 0.
        value_text_size.setSelection(preferences.getInt("size", 11) - 11);
        value_text_size_textview = findViewById(R.id.value_text_size_textview);

        headingTextColor = findViewById(R.id.heading_text_color);
        headingTextColor.setOnClickListener(this);
        valueTextColor = findViewById(R.id.value_text_color);
        valueTextColor.setOnClickListener(this);

        headingTextStyle = findViewById(R.id.heading_text_style);
        headingTextStyle.setOnClickListener(this);
        valueTextStyle = findViewById(R.id.value_text_style);
        valueTextStyle.setOnClickListener(this);

        border_show = findViewById(R.id.border);
        border_selection = findViewById(R.id.image_border_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity2Activity.this, android.R.layout.simple_list_item_1, list_border);
        border_selection.setAdapter(adapter);
        border_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores 1 to 4 rather than the 0-based position, so setValues subtracts one when
                // restoring; an unset value of 0 is also shown as position 0.
                switch (position) {
                    case 0:
                        border_show.setBackgroundResource(R.drawable.border_one);
                        preferences.storeInt("IMAGE_BORDER", 1);
                        break;
                    case 1:
                        border_show.setBackgroundResource(R.drawable.border_two);
                        preferences.storeInt("IMAGE_BORDER", 2);
                        break;
                    case 2:
                        border_show.setBackgroundResource(R.drawable.border_three);
                        preferences.storeInt("IMAGE_BORDER", 3);
                        break;
                    case 3:
                        border_show.setBackgroundResource(R.drawable.border_four);
                        preferences.storeInt("IMAGE_BORDER", 4);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checked buttons map to CARD_TYPE 0 (land_left), 1 (land_right) or 2 (portrait);
        // setValues uses the same numbers to pick the button to check.
        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        sign_im = findViewById(R.id.authority_sign);
        sign_im.setOnClickListener(this);
        id_background_im = findViewById(R.id.id_background);
        id_background_im.setOnClickListener(this);
        student_photo_prefix = findViewById(R.id.student_photo_file);
        student_photo_prefix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves after every edit, so the stored prefix always matches the field without a
                // save button.
                preferences.storeString("PHOTO_PREFIX", student_photo_prefix.getText().toString());
            }
        });
        valid = findViewById(R.id.valid_upto_text);
        valid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.storeString("VALID_UPTO", valid.getText().toString());
            }
        });

        authority = findViewById(R.id.authority_text);
        authority.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.storeString("AUTHORITY_TEXT", authority.getText().toString());

            }
        });

        // Runs after all listeners are attached, so restoring each widget also fires its listener.
        setValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        // The up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.land_left:
                preferences.storeInt("CARD_TYPE", 0);
                break;
            case R.id.land_right:
                preferences.storeInt("CARD_TYPE", 1);
                break;
            case R.id.portrait:
                preferences.storeInt("CARD_TYPE", 2);
                break;
        }
    }

    /**
     * Shows the image source choices. If the permission has to be asked for, the choice is
     * recorded in userChoosenTask and onRequestPermissionsResult starts its picker once granted.
     */
    private void selectImage(String s) {
        final CharSequence[] items = {"Choose From Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2Activity.this);
        builder.setTitle(s);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Checked on every pick; when the permission is still missing the choice is only
                // recorded and the picker is started later from onRequestPermissionsResult.
                boolean result = Utility.checkPermission(MainActivity2Activity.this);
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();
                } else if (items[item].equals("Choose From Gallery")) {
                    userChoosenTask = "Choose From Gallery";
                    if (result)
                        galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for the storage permission request with its first result granted; a
        // denied or empty result leaves the saved choice unused.
        if (requestCode != Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        if ("Take Photo".equals(userChoosenTask))
            cameraIntent();
        else if ("Choose From Gallery".equals(userChoosenTask))
            galleryIntent();
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's result comes back to onActivityResult under SELECT_FILE.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.authority_sign:
                // Must be set before the picker opens, since the result handlers read picture to
                // decide which image and preference key receive the file.
                picture = sign;
                selectImage("Set Signature");
                break;
            case R.id.heading_text_color:
                setColorTo(headingTextColor, "Heading");
                break;
            case R.id.heading_text_style:
                setTypeFace(headingTextStyle, "Select Heading Style");
                break;
            case R.id.id_background:
                picture = id_background;
                selectImage("Set Background");
                break;
            case R.id.value_text_color:
                setColorTo(valueTextColor, "Value");
                break;
            case R.id.value_text_style:
                setTypeFace(valueTextStyle, "Select Value Style");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only null data is filtered out here; the result code is not checked.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (data != null)
                    onCaptureImageResult(data);
                break;
            case SELECT_FILE:
                if (data != null)
                    onSelectFromGalleryResult(data);
                break;
        }
    }

    private void onCaptureImageResult(Intent data) {
        // Reads the image returned in the "data" extra of the capture result.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        Date date = new Date();
        String fileName = null;
        File file;
        // Names the file by target and current time in milliseconds, for example
        // sign-1234567890123.jpg, so each capture gets a new file.
        switch (picture) {
            case sign:
                fileName = "sign-" + date.getTime() + ".jpg";
                break;
            case id_background:
                fileName = "id_background-" + date.getTime() + ".jpg";
                break;
        }
        String file_path = Environment.getExternalStorageDirectory().toString();
        File directory = new File(file_path + "/StudentsID");

        // Creates the StudentsID folder under external storage on first use; mkdir creates only
        // that one level.
        if (!directory.exists()) {
            directory.mkdir();
        }
        file = new File(directory, fileName);
        // A write failure is only printed, and the path is still stored and shown below.
        try {
            FileOutputStream out = new FileOutputStream(file);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The absolute path of the written file becomes the stored path for the chosen target.
        switch (picture) {
            case sign:
                sign_path = file.getAbsolutePath();
                setImage(sign_path, sign_im);
                break;
            case id_background:
                id_background_path = file.getAbsolutePath();
                setImage(id_background_path, id_background_im);
        }
    }

    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            switch (picture) {
                case sign:
                    // The stored path is whatever path() returns and may be null if the lookup
                    // failed.
                    sign_path = path(data);
                    setImage(sign_path, sign_im);
                    break;
                case id_background:
                    id_background_path = path(data);
                    setImage(id_background_path, id_background_im);
                    break;
            }

        }
    }

    /**
     * Turns the content URI from the picker into a file path via FilePath; any exception is logged
     * and null is returned.
     */
    public String path(Intent data) {
        String path = null;
        try {
            path = FilePath.getPath(this, data.getData());
        } catch (Exception e) {
            Log.i("Exception PATA", String.valueOf(e.getMessage()));
        }
        return path;
    }


    /**
     * Keeps the media store in step with the file: from KitKat on, an existing file is scanned and
     * a missing one has its media store rows deleted by matching the DATA column to the path;
     * older versions broadcast a media mount for the parent folder.
     */
    public final void notifyMediaStoreScanner(String file) {
        File file_to_scan = new File(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (file_to_scan.exists()) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(file));
                scanIntent.setData(contentUri);
                this.sendBroadcast(scanIntent);
            } else {
                try {
                    ContentResolver resolver = getContentResolver();
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{new File(file).getPath()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + new File(file).getParent())));
        }
    }

    /**
     * Stores the path under the key for the given view (ID_BACK or AUTHORITY_SIGN) before loading
     * it, so setValues can show the same image next time.
     */
    public void setImage(String path, ImageView imageView) {
        Log.i("File Not", String.valueOf(path));
        switch (imageView.getId()) {
            case R.id.id_background:
                preferences.storeString("ID_BACK", path);
                break;
            case R.id.authority_sign:
                preferences.storeString("AUTHORITY_SIGN", path);
                break;
        }
        // A null path throws NullPointerException in new File, which is caught and logged here
        // after the null has already been stored.
        try {
            Glide.with(this)
                    .load(new File(path))
                    .into(imageView);
            notifyMediaStoreScanner(path);
        } catch (Exception e) {
            Log.i("File Not", "EXISTS  " + e.getMessage());
        }
    }

    public void setColorTo(final TextView t, String text) {
        // Opens a color wheel starting at the stored color for whichever view was tapped; only the
        // OK button saves anything.
        ColorPickerDialogBuilder.with(this)
                .setTitle("Pick Color For " + text + " Text").
                        initialColor(t.getId() == R.id.heading_text_color ? preferences.getInt("HEADING_TEXT_COLOR") : preferences.getInt("VALUE_TEXT_COLOR")).
                        wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // The view id picks the key, HEADING_TEXT_COLOR or VALUE_TEXT_COLOR, that
                        // setValues later reads to color the same view.
                        switch (t.getId()) {
                            case R.id.heading_text_color:
                                preferences.storeInt("HEADING_TEXT_COLOR", selectedColor);
                                break;
                            case R.id.value_text_color:
                                preferences.storeInt("VALUE_TEXT_COLOR", selectedColor);
                                break;
                        }
                        // Colors the tapped label itself to preview the choice.
                        t.setTextColor(selectedColor);

                        if (allColors != null) {
                            StringBuilder sb = null;
                            for (Integer color : allColors) {
                                if (color == null) {
                                    continue;
                                }
                                if (sb == null) {
                                    sb = new StringBuilder("Color List:");
                                }
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                .build()
                .show();
    }

    /**
     * Stores the chosen item index, not a typeface, so the indices in items must stay in the same
     * order as the cases in setTypeface.
     */
    public void setTypeFace(final TextView tv, String text) {
        String[] items = {"Default", "Default Bold", "MonoSpace", "Serif", "Bold", "Bold Italic", "Italic", "Normal"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2Activity.this);
        builder.setTitle(text);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (tv.getId()) {
                    case R.id.heading_text_style:
                        preferences.storeInt("HEADING_TEXT_STYLE", item);
                        break;
                    case R.id.value_text_style:
                        preferences.storeInt("VALUE_TEXT_STYLE", item);
                        break;
                }
                setTypeface(item, tv);
            }
        });
        builder.show();
    }

    /**
     * Maps a stored style index 0 to 7 to a typeface; any other index leaves the view unchanged.
     */
    public void setTypeface(int item, TextView tv) {
        switch (item) {
            case 0:
                tv.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 2:
                tv.setTypeface(Typeface.MONOSPACE);
                break;
            case 3:
                tv.setTypeface(Typeface.SERIF);
                break;
            case 4:
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case 5:
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                break;
            case 6:
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                break;
            case 7:
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
        }
    }

    public void setValues() {
        // Turns the stored 1-to-4 border number back into a spinner position; unset (0) and 1 both
        // give position 0.
        this.border_selection.setSelection(preferences.getInt("IMAGE_BORDER", 0) == 0 ? 0 : preferences.getInt("IMAGE_BORDER", 0) - 1);
        // Checking a radio button here fires onCheckedChanged, which stores the same CARD_TYPE
        // again.
        switch (preferences.getInt("CARD_TYPE", 0)) {
            case 0:
                RadioButton radioButton1 = findViewById(R.id.land_left);
                radioButton1.setChecked(true);
                break;
            case 1:
                RadioButton radioButton2 = findViewById(R.id.land_right);
                radioButton2.setChecked(true);
                break;
            case 2:
                RadioButton radioButton3 = findViewById(R.id.portrait);
                radioButton3.setChecked(true);
                break;
        }
        // Setting the text fires the field's watcher, which stores the same string back.
        student_photo_prefix.setText(preferences.getString("PHOTO_PREFIX", ""));
        valid.setText(preferences.getString("VALID_UPTO", ""));
        authority.setText(preferences.getString("AUTHORITY_TEXT", ""));
        setTypeface(preferences.getInt("HEADING_TEXT_STYLE", 0), headingTextStyle);
        setTypeface(preferences.getInt("VALUE_TEXT_STYLE", 0), valueTextStyle);
        // Stored colors are ARGB ints shown as hex; for example 0xFF112233 becomes "#FF112233". An
        // unset value of 0 is shown as black, "#000000".
        headingTextColor.setTextColor(Color.parseColor("#" + (preferences.getInt("HEADING_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("HEADING_TEXT_COLOR")).toUpperCase())));
        valueTextColor.setTextColor(Color.parseColor("#" + (preferences.getInt("VALUE_TEXT_COLOR", 0) == 0 ? "000000" : Integer.toHexString(preferences.getInt("VALUE_TEXT_COLOR")).toUpperCase())));

        // Loads a saved image only when its path key exists.
        if (preferences.getString("AUTHORITY_SIGN", null) != null) {
            Glide.with(this)
                    .load(new File(preferences.getString("AUTHORITY_SIGN")))
                    .into(sign_im);
        }
        if (preferences.getString("ID_BACK", null) != null) {
            Glide.with(this)
                    .load(new File(preferences.getString("ID_BACK")))
                    .into(id_background_im);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each handled position goes straight to setText_size with the same index.
        switch (position) {
            case 0:
                setText_size(position);
                break;
            case 1:
                setText_size(position);
                break;
            case 2:
                setText_size(position);
                break;
            case 3:
                setText_size(position);
                break;
            case 4:
                setText_size(position);
                break;
            case 5:
                setText_size(position);
                break;
            case 6:
                setText_size(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Saves the size in points at this spinner position and previews it; position 2 saves 13.
     */
    public void setText_size(int position) {
        preferences.storeInt("size", text_size[position]);
        value_text_size_textview.setTextSize(text_size[position]);
    }
}
