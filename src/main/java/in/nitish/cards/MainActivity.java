package in.nitish.cards;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import in.nitish.cards.utils.FilePath;
import in.nitish.cards.utils.Preferences;
import in.nitish.cards.utils.PreviewLandscape;
import in.nitish.cards.utils.PreviewLandscapeRight;
import in.nitish.cards.utils.PreviewPortrait;
import in.nitish.cards.utils.Utility;
import in.nitish.cards.utils.XlReader;

import java.io.File;
import java.util.ArrayList;

/**
 * Launcher: opens a student sheet, lists its students and shows the tapped student's card in the
 * layout chosen in settings.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    static final int SELECT_SHEET = 7;
    /**
     * The sheet's columns in order, each under the extra the previews read. The photo's file name
     * follows them.
     */
    private static final String[] EXTRAS = {"name", "father_name", "mother_name", "class", "roll_no", "address", "p_s", "district", "mobile"};
    private final ArrayList<ArrayList<String>> students = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String sheetFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.open_sheet).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        ListView list = findViewById(R.id.students);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_sheet:
                if (Utility.checkPermission(this))
                    sheetIntent();
                break;
            case R.id.settings:
                startActivity(new Intent(this, MainActivity2Activity.class));
                break;
        }
    }

    private void sheetIntent() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Sheet"), SELECT_SHEET);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            sheetIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_SHEET && data != null && data.getData() != null)
            readSheet(FilePath.getPath(this, data.getData()));
    }

    /**
     * Row 0 holds the headings; each later row that isn't blank is one student. A sheet that can't
     * be read leaves the list empty.
     */
    private void readSheet(String path) {
        students.clear();
        names.clear();
        XlReader reader = new XlReader(path, 0);
        for (int row = 1; row < reader.rowsCount; row++) {
            // onRead hands back the same list every time, so each row is copied.
            ArrayList<String> student = new ArrayList<String>(reader.onRead(row));
            if (student.isEmpty()) continue;
            students.add(student);
            names.add(column(student, 0));
        }
        sheetFolder = path == null ? null : new File(path).getParent();
        adapter.notifyDataSetChanged();
    }

    /**
     * Trailing blank cells are not read, so a short row gives "" for them.
     */
    private static String column(ArrayList<String> student, int index) {
        return index < student.size() ? student.get(index) : "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> student = students.get(position);
        Class<?> preview;
        // The CARD_TYPE codes are the ones the settings screen stores.
        switch (new Preferences(this).getInt("CARD_TYPE")) {
            case 1:
                preview = PreviewLandscapeRight.class;
                break;
            case 2:
                preview = PreviewPortrait.class;
                break;
            default:
                preview = PreviewLandscape.class;
                break;
        }
        Intent intent = new Intent(this, preview);
        for (int i = 0; i < EXTRAS.length; i++) {
            intent.putExtra(EXTRAS[i], column(student, i));
        }
        intent.putExtra("image_student", new File(sheetFolder, column(student, EXTRAS.length)).getPath());
        startActivity(intent);
    }
}
