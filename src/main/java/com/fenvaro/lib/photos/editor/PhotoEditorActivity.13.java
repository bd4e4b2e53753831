/*
 * Holds the photo editor's settings and image state in public fields, fills them from
 * SharedPreferences on a background thread, then builds the editor view. LoadEditorSettingsTask
 * does the full load: it sets the background flag, derives defaultSize from the image size, device
 * level, screen width and free memory, clears leftover cutout files for the single-image editor,
 * and reads the save size, quality and format. LoadImageSizeTask only re-reads saveImageSize. Both
 * hide lottieView on the main thread when the background feature is off and then call
 * setupViewByType. They need preferences, editorType, imageUris, screenWidth and deviceLevel set
 * before they run.
 */
package com.fenvaro.lib.photos.editor;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import action.ActionUtils;
import app.background.BackgroundLoader;
import app.background.BackgroundsListener;
import com.fenvaro.lib.photos.editor.EditorCallback;
import listener.ActionListener;
import listener.PageChangeListener;
import listener.SaveCallbacks;
import listener.ShareListener;
import app.editor.ui.EditorOperateFragment;
import app.editor.ui.FreeBackgroundFragment;
import util.NetworkUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.cutoutbackgroud.ProcessingService;

import java.io.File;
import java.util.ArrayList;

public class PhotoEditorActivity extends AppCompatActivity implements
        IController,
        BackgroundLoader.BackgroundsCallback,
        BackgroundsListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        PageChangeListener,
        ShareListener,
        ActionListener,
        EditorCallback,
        Toolbar.OnMenuItemClickListener {

    public String defaultPath;
    public String savePath;
    /**
     * Chooses which preference keys and defaults both tasks read, and whether cutout cleanup and
     * computedImageSize run.
     */
    public TypeOfEditor editorType = TypeOfEditor.None;
    public EditorOperateFragment editorView2;
    public SaveCallbacks contentLoader;
    public String selectMode = "single";
    public ArrayList<Uri> imageUris;
    public SharedPreferences preferences;
    public boolean followSystem = false;
    public int saveImageSize = 1920;
    public String saveFormat = "JPEG";
    public int saveImageQuality = 100;
    public LottieAnimationView lottieView;
    public boolean editingExisting = false;
    public FrameLayout bannerAdLayout;

    public FreeBackgroundFragment effectPanel;
    public boolean isBackEnabled = false;
    public ProcessingService processingService;
    /**
     * The sizing code tests only for levels 2, 1 and 0. Any other value takes the default
     * branches, as the initial 3 does.
     */
    public int deviceLevel = 3;
    public int imageWidth = 0;
    public int imageHeight = 0;
    public int computedImageSize;
    /**
     * Written by LoadEditorSettingsTask: 1080 when the image dimensions are unknown, otherwise the
     * size derived from device level and memory.
     */
    public int defaultSize = 1080;
    public boolean isAutoSize = true;
    public int screenWidth;
    public boolean isBackgroundEnabled = false;
    public boolean forceSave = false;

    public boolean isBackgroundLoaded = false;

    public final class LoadEditorSettingsTask extends AsyncTask<String, String, String> {

        @Override
        public final String doInBackground(final String... name) {
            if (preferences != null) {
                isBackgroundLoaded = preferences.getBoolean("prefs_background_loaded_key", false);
                // The launcher's static default is copied into this instance first. So the reset
                // below affects only later reads of PhotoEditorLauncher.defaultEnabled, not this
                // session.
                isBackgroundEnabled = PhotoEditorLauncher.defaultEnabled;
                if (isBackgroundEnabled) {
                    // Only multi-image sessions of types other than Single and Poster turn the
                    // shared default off.
                    if (editorType != TypeOfEditor.Single && editorType != TypeOfEditor.Poster && imageUris.size() > 1) {
                        PhotoEditorLauncher.defaultEnabled = false;
                    }
                }

                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // availMem is in bytes, and dividing twice by 1024 gives whole megabytes. For
                // example, 1610612736 bytes becomes 1536.
                int availableMegs = (int) (memoryInfo.availMem / 1024.0f / 1024.0f);
                // The sizing uses whatever imageWidth and imageHeight hold at this point, before
                // readImageSize is called further down. defaultImageSize starts at screenWidth,
                // which stays the result whenever a memory check fails.
                if (imageWidth > 0 && imageHeight > 0) {
                    //根据手机等级和屏幕宽度计算默认图片大小
                    int defaultImageSize = screenWidth;
                    int maxSize = Math.max(imageWidth, imageHeight);
                    // A source whose longer side is under 720 pixels always gets 720, whatever the
                    // memory or level.
                    if (maxSize < 720) {
                        defaultImageSize = 720;
                    } else if (maxSize < 1440) {
                        int targetSize;
                        // For sources from 720 to 1439: level 2 keeps the source size, level 1
                        // uses 1440, and other levels use the screen width.
                        switch (deviceLevel) {
                            case 2:
                                targetSize = maxSize;
                                break;
                            case 1:
                                targetSize = 1440;
                                break;
                            default:
                                targetSize = screenWidth;
                                break;
                        }
                        //内存可能不足
                        if (availableMegs >= 200) {
                            defaultImageSize = targetSize;
                        }
                    } else if (maxSize >= 1440) {
                        int largeSize = 1440;
                        // For sources of 1440 and above: level 2 keeps 1440, level 1 takes the
                        // larger of 1440 and 1.5 × screen width, and other levels take 1.5 ×
                        // screen width even if that is smaller.
                        switch (deviceLevel) {
                            case 2:
                                break;
                            case 1: {
                                float scaledSize = screenWidth * 1.5f;
                                if (1440 < scaledSize) {
                                    largeSize = (int) scaledSize;
                                }
                                break;
                            }
                            default:
                                largeSize = (int) (screenWidth * 1.5f);
                                break;
                        }
                        //内存可能不足
                        if (availableMegs >= 500) {
                            defaultImageSize = largeSize;
                        }
                        //安卓8.0以下的手机如果可用内存过低就要对保存图片做压缩
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && availableMegs < 1000) {
                            defaultImageSize = (int) (defaultImageSize * 0.6f);
                        }
                    } else {
                        int targetSize;
                        switch (deviceLevel) {
                            case 2:
                                targetSize = maxSize;
                                break;
                            case 1:
                                targetSize = 1440;
                                break;
                            default:
                                targetSize = screenWidth;
                                break;
                        }
                        //内存可能不足
                        if (availableMegs >= 200) {
                            defaultImageSize = targetSize;
                        }
                    }
                    defaultSize = defaultImageSize;
                } else {
                    defaultSize = 1080;
                }

                // Falls back to the current savePath when no path has been stored.
                savePath = preferences.getString("save_path", savePath);
                if (editorType == TypeOfEditor.Splicing) {
                    saveImageSize = preferences.getInt("save_image_size", 1080);
                } else if (editorType == TypeOfEditor.Single) {
                    // clear leftover cutout files
                    String cutoutDefaultPath = NetworkUtils.getPublicDirectory(PhotoEditorActivity.this, Environment.DIRECTORY_PICTURES);
                    File cutout_file = new File(cutoutDefaultPath + "/editorCutout");
                    if (cutout_file.exists()) {
                        // listFiles can return null, so both null and empty are skipped. Only
                        // entries directly inside editorCutout are deleted.
                        File[] files = cutout_file.listFiles();
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    // Receives the first URI only, so imageUris must hold at least one entry for
                    // the single-image editor.
                    readImageSize(PhotoEditorActivity.this, PhotoEditorActivity.this, imageUris.get(0));
                    // Level 0 devices read the general size key with a 1080 default. Other levels
                    // read the single-image key with a 1920 default.
                    if (deviceLevel == 0) {
                        saveImageSize = preferences.getInt("save_image_size", 1080);
                    } else {
                        saveImageSize = preferences.getInt("save_single_image_size", 1920);
                    }

                    // Runs after readImageSize, so it uses imageWidth and imageHeight as they
                    // stand after that call, together with the auto-size and back flags.
                    computedImageSize = ActionUtils.computeImageSize(imageWidth, imageHeight, deviceLevel, screenWidth, isBackEnabled, isAutoSize);
                } else {
                    saveImageSize = preferences.getInt("save_image_size", 1920);
                }
                saveImageQuality = preferences.getInt("save_image_quality", 100);
                saveFormat = preferences.getString("save_image_format", "JPEG");
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // The animation stays visible only when the background feature was enabled for this
            // session.
            if (!isBackgroundEnabled) {
                lottieView.setVisibility(View.GONE);
            }

            // View setup waits until all settings are loaded, because setupViewByType runs only
            // here.
            setupViewByType(PhotoEditorActivity.this);
        }
    }

    public final class LoadImageSizeTask extends AsyncTask<String, String, String> {

        /**
         * Unlike LoadEditorSettingsTask, this task reads preferences without a null check, so
         * preferences must be assigned before execute.
         */
        @Override
        public final String doInBackground(final String... name) {
            // Splicing defaults to 1080 and other types to 1920 from the general key. The
            // single-image editor above level 0 uses the single-image key.
            if (editorType == TypeOfEditor.Splicing) {
                saveImageSize = preferences.getInt("save_image_size", 1080);
            } else if (editorType == TypeOfEditor.Single && deviceLevel != 0) {
                saveImageSize = preferences.getInt("save_single_image_size", 1920);
            } else {
                saveImageSize = preferences.getInt("save_image_size", 1920);
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isBackgroundEnabled) {
                lottieView.setVisibility(View.GONE);
            }

            setupViewByType(PhotoEditorActivity.this);
        }
    }
}
