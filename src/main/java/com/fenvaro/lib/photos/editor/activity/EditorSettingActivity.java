/*
 * Lets the user pick the editor's save folder, image format, long-side size and quality. The
 * screen is filled from the launching intent's extras and the choices are written out when it is
 * left. onCreate maps the format string and the size number onto radio buttons through the
 * parallel FORMATS/FORMAT_IDS and SIZES/SIZE_IDS arrays. onBackPressed, reached by back or by the
 * done button, maps the checked buttons back the same way, stores the values in the default
 * SharedPreferences and returns the same values in a RESULT_OK intent.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import collage.collagemaker.photoeditor.R;

/**
 * The editor's save settings: folder, format, size (long side) and quality. They are kept in the
 * default preferences, which the editor reads when it starts, and handed back as the result so
 * the open editor uses them for its next save.
 */
public class EditorSettingActivity extends AppCompatActivity {
    /**
     * FORMATS[i] pairs with FORMAT_IDS[i], and SIZES[i] with SIZE_IDS[i]; lookups in both
     * directions go by the shared index, so each pair must keep the same length and order.
     */
    static final String[] FORMATS = {"JPEG", "PNG", "WEBP"};
    static final int[] FORMAT_IDS = {R.id.editor_setting_jpeg, R.id.editor_setting_png, R.id.editor_setting_webp};
    static final int[] SIZES = {720, 1080, 1920, 2048, 4096};
    static final int[] SIZE_IDS = {R.id.editor_setting_720, R.id.editor_setting_1080, R.id.editor_setting_1920,
            R.id.editor_setting_2048, R.id.editor_setting_4096};

    public RadioGroup formatGroup;
    public RadioGroup sizeGroup;
    public SeekBar qualityBar;
    public EditText pathText;
    public boolean singleEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_setting);
        Intent intent = getIntent();
        formatGroup = findViewById(R.id.editor_setting_format);
        sizeGroup = findViewById(R.id.editor_setting_size);
        qualityBar = findViewById(R.id.editor_setting_quality);
        pathText = findViewById(R.id.editor_setting_path);
        singleEditor = intent.getBooleanExtra("key_is_single_editor", false);
        String format = intent.getStringExtra("save_image_format");
        for (int i = 0; i < FORMATS.length; i++) {
            // A null extra or a format outside FORMATS matches nothing and leaves the group
            // unchecked; onBackPressed then falls back to JPEG.
            if (FORMATS[i].equalsIgnoreCase(format)) formatGroup.check(FORMAT_IDS[i]);
        }
        // The 1920 default matches the fallback onBackPressed uses when no size is checked.
        int size = intent.getIntExtra("save_image_size", 1920);
        for (int i = 0; i < SIZES.length; i++) {
            // Only an exact value from SIZES checks a button; a size such as 1600 leaves the group
            // unchecked, and leaving the screen would then store 1920.
            if (SIZES[i] == size) sizeGroup.check(SIZE_IDS[i]);
        }
        qualityBar.setProgress(intent.getIntExtra("save_image_quality", 100));
        String path = intent.getStringExtra("save_path");
        if (path != null) pathText.setText(path);
        // Done goes through onBackPressed, so both ways of leaving save and return the same
        // values.
        findViewById(R.id.editor_setting_done).setOnClickListener(v -> onBackPressed());
    }

    /** Leaving the screen keeps the choices. */
    @Override
    public void onBackPressed() {
        String format = "JPEG";
        for (int i = 0; i < FORMATS.length; i++) {
            if (formatGroup.getCheckedRadioButtonId() == FORMAT_IDS[i]) format = FORMATS[i];
        }
        int size = 1920;
        for (int i = 0; i < SIZES.length; i++) {
            if (sizeGroup.getCheckedRadioButtonId() == SIZE_IDS[i]) size = SIZES[i];
        }
        // A bar dragged to 0 saves as quality 1, so the stored quality is never below 1.
        int quality = Math.max(1, qualityBar.getProgress());
        String path = pathText.getText().toString().trim();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("save_image_format", format);
        // The editor reads a single photo's size under its own key, but on a level-0 device under the shared one.
        editor.putInt(singleEditor && getIntent().getIntExtra("key_device_level", 3) != 0 ? "save_single_image_size" : "save_image_size", size);
        editor.putInt("save_image_quality", quality);
        editor.putString("save_path", path);
        editor.apply();
        // The result carries the same four values that were just stored, so the caller can use
        // them without reading the preferences.
        Intent data = new Intent();
        data.putExtra("save_path", path);
        data.putExtra("save_image_format", format);
        data.putExtra("save_image_size", size);
        data.putExtra("save_image_quality", quality);
        setResult(RESULT_OK, data);
        // setResult comes before super.onBackPressed() so that the result is in place when the
        // activity finishes.
        super.onBackPressed();
    }
}
