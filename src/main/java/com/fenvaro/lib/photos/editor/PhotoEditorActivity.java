package com.fenvaro.lib.photos.editor;

import android.Manifest;
import android.app.ActivityManager;
import android.content.res.Configuration;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Xfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.SaveParams;
import app.pipeline.Controllable;
import callback.EditorTypeListener;
import callback.EraseModeListener;
import callbacks.ShareDialogDismissListener;
import controller.BlendController;
import controller.EraseController;
import controller.ItemController;
import item.BlendItem;
import item.EraseItem;
import state.BlendModeItem;
import app.editor.control.BorderController;
import app.editor.control.RatioChangeListener;
import app.editor.ui.BorderFragment;
import app.editor.ui.CategoryMainFragment;
import app.editor.ui.ExitDialog;
import app.editor.ui.LayerListPopup;
import editorui.HistoryAdapter;
import editorui.TextWatcherImpl;
import android.graphics.RectF;
import app.editor.ui.LayoutPageFragment2;
import app.editor.ui.RatioFragment;
import app.editor.ui.SaveResultFragment;
import app.editor.ui.TuneFragment;
import ui.ShareDialog;
import app.editor.util.ActionUtils;
import app.galneza.BaseTouchController;
import app.galneza.CollageHelper;
import app.galneza.TextLayerEditor;
import app.editor.ui.TextEditorFragment;
import app.zoom.EditableItem;
import app.zoom.SelectableElement;
import app.zoom.TextElement;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import model.TextStyle;
import app.galneza.EditorImageSource;
import app.galneza.EditorPanel;
import app.galneza.ImagePickController;
import app.pipeline.EditResult;
import app.pipeline.EditStep;
import app.pipeline.EditorConfig;
import app.pipeline.EditorSession;
import app.pipeline.GestureLayer;
import app.pipeline.HistoryRecord;
import app.pipeline.PipeOperation;
import app.pipeline.PipelineManager;
import app.pipeline.SaveOperation;
import app.pipeline.StepOptions;
import app.sticker.StickerListener;
import callback.EditListener;
import callback.SaveCallbacks;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.layerlib.pipe.PipeType;
import com.fenvaro.lib.photos.download.bean.Sticker;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.PhotoParameter;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import state.EditorState;
import viewmodel.PhotoViewModel;

/**
 * The photo editor: one photo (Single), or a collage of 2 to 9 photos (Collage). The activity
 * registers as its own listener for click, layout-change and menu events. One instance therefore
 * owns the editor state below and also receives those events. It reads its configuration from
 * intent extras, binds ProcessingService, and attaches the category panel; the editor content
 * loads once the service is connected.
 */
public class PhotoEditorActivity extends AppCompatActivity implements IController, View.OnClickListener,
        View.OnLayoutChangeListener, Toolbar.OnMenuItemClickListener, app.listener.ActionListener, RatioChangeListener,
        app.sticker.listener.StickerListener, app.background.BackgroundLoader.BackgroundsCallback {
    /**
     * Assigned 0 in the static initializer below; nothing else in this class writes it.
     */
    public static final int INITIAL_STATE;
    /**
     * The default SharedPreferences, set in onCreate before the settings task reads the save path,
     * size, quality, format and background flag from it. The task checks it for null before use.
     */
    public SharedPreferences preferences;
    /**
     * Only read in loadContent, where its bounds are decoded to pick the save format; when it is
     * empty the format falls back to jpeg and the background is not transparent.
     */
    public String imagePath;
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    public AppCompatImageView previewImage;
    public FragmentManager fragmentManager;
    public EditorView editorView;
    public RecyclerView historyList;
    public EditorGestureFrameLayout gestureLayout;
    /**
     * The editor's shared context, built in onCreate with this activity in both arguments. Its
     * pipelineManager becomes controllerHost, the EditorView draws through it, and saveImage
     * serializes it to the JSON command.
     */
    public EditorConfig controllerContext;
    /**
     * From the key_intent_uri extra, with a fixed fallback when empty; it is only passed on to
     * ShareDialog, the sticker check and a relaunch after a merge save.
     */
    public String currentTag;
    /**
     * A second EditorConfig built per save on the application context and handed to the
     * SaveOperation; onDestroy drops its listener and the reference.
     */
    public EditorConfig historyController;
    /**
     * The single-photo layer; loadContent creates it when exactly one Uri is loaded, and it stays
     * null in the collage, free, poster and splicing editors.
     */
    public EditorImageSource singleEditor;
    /**
     * The layer list (PipelineManager) of controllerContext. Its selectedLayer is the layer that
     * receives touches and most panel changes, so many methods select a layer before opening a
     * panel.
     */
    public PipelineManager controllerHost;
    public ImageButton undoButton;
    public ImageButton redoButton;
    /**
     * The poster's photo frames; getEditorSession returns it for the Poster type and cellPanel
     * falls back to it when no collage exists.
     */
    public EditorPanel frameController;
    public String jumpAppTipTitle;
    public ImageButton historyExpandButton;
    public AppCompatImageView confirmIcon;
    /**
     * Set by readImageSize on the settings thread or by onCutoutResult; 0 means unknown and leads
     * to the 1080 default preview size.
     */
    public int imageWidth;
    public EditorCurvesView curvesView;
    public int imageHeight;
    public CropControllerView cropView;
    public ImageView cursorImage;
    public CollageHelper collageEditor;
    /**
     * From ActionUtils.computeImageSize in the settings task (single editor only). saveImage
     * divides it by the canvas's longer side to scale the background, and the crop view takes it
     * as its save size.
     */
    public int computedImageSize;
    /**
     * The background layer under the photos. EditorListenerImpl.background creates it on first
     * use, a splicing strip reuses its splicingController here, and a free collage takes its
     * cutoutController.
     */
    public ImagePickController backgroundController;
    public ImageView clearTextView;
    public ImageView keyboardOkView;
    /**
     * Set when the service connects and cleared when it disconnects; while null, enqueueTask and
     * processSteps drop their work silently.
     */
    public ProcessingService processingService;
    public AppCompatTextView titleText;
    public AppCompatTextView fxTextView;
    public IndicatorSeekBar seekBar;
    public int lastHashCode;
    /**
     * Main-looper handler for the numbered messages in UiHandler; created in onCreate, so messages
     * sent before then have no target. handler holds the same object.
     */
    public UiHandler uiHandler;
    public ProgressBar progressBar;
    public LinearLayout bottomBar;
    public EditText textInput;
    /**
     * Taken from the service on connect, so history records added before the service connects are
     * skipped by recordHistory.
     */
    public HistorySteps historySteps;
    public FrameLayout backgroundFrame;
    public EditorScrollView scrollView;
    public AppCompatImageView bottomImageView;
    public ConstraintLayout mainLayout;
    public ConstraintLayout constraintRoot;
    public LinearLayout bottomBar2;
    /**
     * The tool strip (CategoryMainFragment) in editor_categoryFragment; editorTypeListener
     * replaces it with a new one that has the same arguments.
     */
    public CategoryMainFragment bottomPanel;
    /** The text panel; a new one opens when a text is typed in. */
    public TextEditorFragment adjustPanel;
    public Fragment currentFragment2;
    /** The layers of the sticker, mosaic and free-collage tools, once added. */
    public BaseTouchController stickerController;
    public BaseTouchController mosaicController;
    public BaseTouchController filterController;
    public Fragment stickerFragment;
    public Fragment mosaicFragment;
    public Fragment frameFragment;
    public Fragment textBottomPanel;
    /** The text last tapped, or null. */
    public EditableItem selectedTextElement;
    public CategoryListener categoryListener;
    public boolean textEditing;
    public Object textEditingTarget;
    public int lastMenuType;
    public boolean editingExisting = false;
    public boolean hasSaved = false;
    public boolean textFragmentShown;
    public boolean panelLocked;
    public boolean freeTextTapped;
    public long lastTapTime;
    public int textTapCount;
    public boolean tapSelected;
    public boolean textClosed;
    /** A redraw put off until the canvas may refresh and its view is ready. */
    public boolean pendingRefresh;
    public boolean refreshAllowed;
    public boolean viewReady;
    public TuneFragment adjustFragment;
    /** The filters panel, or the free collage's operate strip (FreeOperatingFragment). */
    public Fragment filterFragment;
    public BorderFragment borderFragment;
    public RatioFragment ratioFragment;
    public LayoutPageFragment2 collageLayoutFragment;
    public Fragment currentCategoryFragment;
    /**
     * Passed to RatioFragment as radioSelectPosition so the ratio list opens on the last pick;
     * onRatioChanged updates it.
     */
    public int ratioSelectPosition = 0;
    public boolean bottomImageHidden;
    public boolean editExited;
    /**
     * Cleared while a brush panel holds the canvas (setEditView) and set again when it closes.
     */
    public boolean zoomEnable = true;
    public int aspectRatioIndex = 0;
    public LayoutListenerImpl layoutListener;
    public InputMethodManager inputMethodManager;
    public FrameLayout bannerAdLayout;
    public LottieAnimationView lottieView;
    public FrameLayout bannerAdBottomLayout;
    public FrameLayout bottomContainer;
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    /** The save panel; also kept as contentLoader, the SaveCallbacks the save reports to. */
    public SaveResultFragment saveResultFragment;
    public SaveCallbacks contentLoader;
    public FrameLayout fragmentContainer;
    public FrameLayout categoryFragmentLayout;
    public FrameLayout categoryPanelLayout;
    public FrameLayout categoryFloatLayout;
    /**
     * Starts as the editor_defaultFreeImageSize dimension in pixels; setIntValue overwrites it
     * with whatever a panel passes.
     */
    public int selectedIndex;
    /**
     * The editor_scroll_value dimension in pixels, read once in onCreate.
     */
    public int panelState;
    public Fragment currentFragment;
    public FrameLayout saveContentLayout;
    public FrameLayout editorContainer;
    public String savePath;
    public String defaultPath;
    public String selectPath;
    /**
     * The photos being edited, in cell order. Cutout, replace and undo change entries in place;
     * recordHistory stores a copy with each record, so earlier records keep the Uris they had.
     */
    public ArrayList<Uri> imageUris;
    public String albumName;
    public String initialPath;
    public String intentFrom;
    public String exportTag;
    public String imageFormat;
    public EditorState filterRegistry;
    public Object itemSelectListener;
    /**
     * Stays None until initEditorType(String, boolean) picks a type; with more than nine photos
     * and no poster or splicing mode nothing is picked.
     */
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    /**
     * The requested mode ("single", "free", "collage", "poster", "splicing"); initEditorType
     * rewrites it to match the type it picked for one photo or a collage.
     */
    public String selectMode = "single";
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public String editorStyle = "default";
    public String editorTag = "photoEditor";
    /**
     * The key_jump_app_icon extra (-1 when absent), only passed on to ShareDialog, the sticker
     * check and a relaunch.
     */
    public int selectedPosition = -1;
    public boolean isEditorChanged = false;
    public boolean isSaved = false;
    /**
     * Time of the last lifted finger; the idle check (message 3) measures from it. -1 until
     * onResume or the first touch sets it.
     */
    public long lastTouchTime = -1L;
    public boolean isDomestic = false;
    public boolean fromCamera = false;
    public boolean transparentBackground = false;
    /**
     * The target long side of a saved image. The settings task and the settings screen's result
     * overwrite it, and the splicing branch of saveImage may lower it to 1080 or 720 for very tall
     * strips.
     */
    public int saveImageSize = 1920;
    public String saveFormat = "JPEG";
    public int saveImageQuality = 100;
    public boolean isBackgroundEnabled = false;
    public boolean isBackgroundLoaded = false;
    /**
     * True when the save shows the save panel and reports into it; false for a background save
     * (message 7), after which onSaveSucceeded sets it back to true.
     */
    public boolean isAutoSize = true;
    /**
     * Decides whether the compare view (bottomImageView) comes back when undo/redo visibility is
     * refreshed or a full panel closes.
     */
    public boolean hasHistory = false;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int layoutSelectPosition = 0;
    public boolean immersiveStatusBar = false;
    public boolean isBackEnabled = false;
    public boolean forceSave = false;
    public boolean fitToScreen = true;
    public boolean adsEnabled = true;
    /**
     * From key_remove_promotion: when true no banner is loaded in onCreate and no interstitial is
     * tried before a save.
     */
    public boolean adShown = false;
    public boolean controlsHidden = false;
    /**
     * Despite the name this is the foreground colour in the white style: updateThemeColors uses it
     * for title, icons, text and tints, while customBarColor fills the bars. applyThemeStyle and
     * setColors set both.
     */
    public int backgroundColor = Color.BLACK;
    public int customBarColor = Color.WHITE;
    public boolean hasPendingUpdate = false;
    public boolean actionLocked = false;
    /**
     * True until the first operation goes through enqueueTask; loadContent uses it to add the
     * origin record for a new multiple editor only once.
     */
    public boolean isFirstLoad = true;
    public boolean firstLaunch = true;
    /**
     * From the key_keep_exif extra; the single-image save passes it as the parameter's
     * splicingMode.
     */
    public boolean isSplicingMode = false;
    /**
     * From the key_private_directory extra; passed on to ShareDialog, the sticker check and
     * nothing else here.
     */
    public boolean isAutoSave = false;
    /**
     * From key_show_setting; when false the setting menu item is hidden, and the layer popup's
     * horizontal offset is computed from its width instead of the fixed -70.
     */
    public boolean allowSave = true;
    public boolean followSystem = false;
    public boolean containsEraser = false;
    public boolean isLayoutInitLoad = true;
    /**
     * Replaced in onCreate by ActionUtils.getDeviceLevel; levels 0, 1 and 2 pick different preview
     * and save sizes in the settings tasks.
     */
    public int deviceLevel = 3;
    /**
     * Target size for decoding and previewing; enqueueTask and processSteps pass it to the service
     * and the settings task derives it from the photo size, device level and free memory.
     */
    public int defaultSize = 1080;
    /**
     * The system screen-off timeout in ms, read in onResume (0 if the setting cannot be read); the
     * idle check shortens its three-minute window by it.
     */
    public int screenTimeout = 0;
    public int previewSize = 1080;
    public boolean useFixedPreviewSize = false;
    public boolean singleImageMode = true;
    public boolean finishing = false;
    /**
     * Set when the idle check let the screen go to sleep; the next lifted finger turns
     * keep-screen-on back on and restarts the check.
     */
    public boolean backgroundReady = false;
    public boolean cropVisible = false;
    /**
     * Blocks undo, redo and jumps while a replay is running; processSteps clears it after
     * submitting, so each replay path ends by calling it or clearing it directly.
     */
    public boolean historyBusy = false;
    public boolean pendingReturn = false;
    /**
     * Marks the operation about to be queued as a save so enqueueTask does not show the compare
     * view for it; enqueueTask clears it after every operation.
     */
    public boolean pendingSave = false;
    public boolean isSkipBusy = false;
    /**
     * Set once the canvas has been sized for the editor type; message 8 opens the panel asked for
     * by categoryFunctionType only after that.
     */
    public boolean isCanvasReady = false;
    /**
     * When true the save runs in "merge" mode and onSaveSucceeded finishes this editor and
     * launches a new one on the saved image.
     */
    public boolean finishAfterSave = false;
    /**
     * Keeps onResume from reading the screen timeout twice at once.
     */
    public boolean readingScreenTimeout = false;
    /**
     * When set, onPause cancels the single photo's unfinished edit and hides the progress bar.
     */
    public boolean isDirty2 = false;
    /** Back asks through the exit dialog before the edits are dropped. */
    public boolean showExitDialog = true;
    /**
     * From keyCategoryFunctionType (-1 when absent); after the first load 5 opens the sticker
     * panel on initialPath and 16 opens the adjust panel.
     */
    public int categoryFunctionType = -1;
    /**
     * How many steps are currently undone: undo raises it (capped by the step count), redo lowers
     * it (floored at 0), and jumpToHistory sets it to the number of steps after the one chosen.
     */
    public int historyPosition = 0;
    public int lastWindowHeight;
    public ServiceConnection serviceConnection;
    public EditorCallback editorCallback;
    public EditHandler editHandler;
    public int statusBarHeight;
    public int lastUiMode;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * The constructor only creates listener objects, and they read activity fields when called,
     * not when created. Views, controllers and the handler must therefore be set before the first
     * callback fires.
     */
    public PhotoEditorActivity() {
        // The binder must be a ProcessingService.LocalBinder, otherwise the cast throws
        // ClassCastException. The message is only queued here, so its handling finds
        // processingService already set.
        serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                ProcessingService.LocalBinder localBinder = (ProcessingService.LocalBinder) binder;
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.processingService = localBinder.service;
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                ProcessingService service = activity1.processingService;
                if (service != null) {
                    activity1.historySteps = service.historySteps;
                }
                if (activity.uiHandler != null) {
                    activity.uiHandler.obtainMessage(1).sendToTarget();
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                PhotoEditorActivity.this.processingService = null;
            }
        };
        // The save's progress and result listener; created here so saveImage can hand it to each
        // SaveOperation.
        editorCallback = new EditorCallback();
        editHandler = new EditHandler(this);
        // categoryListener2 below holds the same instance, so layers that take either field reach
        // one listener and one pair of down coordinates.
        categoryListener = new CategoryListener(this);
        categoryListener2 = categoryListener;
        // One CellSelectListener serves taps on text, picture and cell items alike.
        textSelectListener = pictureSelectListener = itemSelectListener = new CellSelectListener(this);
    }
    /**
     * Sets up the editor in a fixed order: intent extras and theme colours first, then views and
     * listeners, then the service binding and the tool strip, and last initEditorType. The content
     * itself loads later, once the service connects and message 1 runs loadContent.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Fragment state saved by the support library is dropped before super.onCreate, so no old
        // panel is restored into containers whose fields this activity has not set up yet.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_photo);

        // EditorConfig and its layer manager exist before any view is found, because the history
        // adapter and EditorView are built on them further down.
        controllerContext = new EditorConfig(this, this);
        controllerHost = controllerContext.pipelineManager;
        // handler is the same main-looper handler under a second name, used by code that reads
        // that field.
        uiHandler = new UiHandler(this);
        handler = uiHandler;
        Intent intent = getIntent();
        if (intent != null) {
            imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            savePath = intent.getStringExtra("key-save-path");
            editorTag = intent.getStringExtra("key_function_type");
            currentTag = intent.getStringExtra("key_intent_uri");
            intentFrom = intent.getStringExtra("key_intent_from");
            albumName = intent.getStringExtra("key_download_tip_title");
            defaultPath = intent.getStringExtra("key_down_load_tip_content");
            jumpAppTipTitle = intent.getStringExtra("key_jump_app_tip_title");
            selectedPosition = intent.getIntExtra("key_jump_app_icon", -1);
            exportTag = intent.getStringExtra("key_intent_action");
            adsEnabled = intent.getBooleanExtra("key_load_ads", true);
            isSplicingMode = intent.getBooleanExtra("key_keep_exif", false);
            isAutoSave = intent.getBooleanExtra("key_private_directory", false);
            layoutSelectPosition = intent.getIntExtra("key_select_position", 0);
            selectPath = intent.getStringExtra("key_select_path");
            allowSave = intent.getBooleanExtra("key_show_setting", true);
            transparentBackground = intent.getBooleanExtra("isTransparentBackground", true);

            followSystem = intent.getBooleanExtra("key_follow_system", false);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            imageFormat = intent.getStringExtra("key_image_format");
            fromCamera = intent.getBooleanExtra("key_go_beauty", fromCamera);
            isDomestic = intent.getBooleanExtra("key_is_domestic", isDomestic);
            categoryFunctionType = intent.getIntExtra("keyCategoryFunctionType", -1);

            forceSave = intent.getBooleanExtra("key_use_cutout_lib_cutout", forceSave);
            isLayoutInitLoad = true;
            // An empty or missing tip text falls back to the editor_go_shop_tip string.
            if (TextUtils.isEmpty(defaultPath)) {
                defaultPath = getResources().getString(R.string.editor_go_shop_tip);
            }
            adShown = intent.getBooleanExtra("key_remove_promotion", false);
            fitToScreen = intent.getBooleanExtra("key_is_new_multiple", false);

            // Without an image list the intent's data Uri, if any, becomes the only photo; with
            // neither the list stays empty and loadContent loads nothing.
            if (imageUris == null) {
                imageUris = new ArrayList<>();
                Uri singleUri = intent.getData();
                if (singleUri != null) {
                    imageUris.add(singleUri);
                }
            }

            // Tag and intent Uri fall back to fixed defaults so later consumers never receive an
            // empty value.
            if (TextUtils.isEmpty(editorTag)) {
                editorTag = "photoEditor";
            }
            if (TextUtils.isEmpty(currentTag)) {
                currentTag = "collage.photocollage.editor.collagemaker";
            }
            containsEraser = intent.getBooleanExtra("key-contain-eraser", false);
            hasPendingUpdate = intent.getBooleanExtra("key_is_show_style", false);
            editorStyle = intent.getStringExtra("key_editor_style");
            if (TextUtils.isEmpty(editorStyle)) {
                editorStyle = "default";
            }
            // isInit true only picks typeStyle and the two colours; the views are not found yet,
            // so updateThemeColors runs further down once they are.
            applyThemeStyle(editorStyle, true);
            selectMode = intent.getStringExtra("key_editor_type");
            initialPath = intent.getStringExtra("key_sticker_group_name");
        }

        // Immersive mode draws the layout under a transparent status bar; the lottie view and the
        // root are pushed down by the status bar height further on.
        if (immersiveStatusBar) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // typeStyle was chosen by applyThemeStyle above: the default style uses the primary
            // colour for both bars, the white style light bars with dark icons.
            if (typeStyle == IController.TypeStyle.DEFAULT) {
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.editor_colorPrimary));
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.editor_colorPrimary));
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(customBarColor);
                window.setStatusBarColor(customBarColor);
            }
        }

        constraintRoot = findViewById(R.id.editor_main_constrain);
        categoryFloatLayout = findViewById(R.id.editor_categoryFloatFragment);
        categoryPanelLayout = findViewById(R.id.editor_categoryPanel);
        // The float panels' backdrop takes the bar colour in the white style.
        backgroundFrame = categoryFloatLayout;

        toolbar = findViewById(R.id.editor_toolbar);
        previewImage = findViewById(R.id.editor_toolbar_title);
        previewImage.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        toolbar.setTitleTextAppearance(this, R.style.EditorTheme_Toolbar_Title);
        toolbar.inflateMenu(R.menu.editor_toolbar_menu);
        if (toolbar.getMenu() != null) {
            MenuItem item1 = toolbar.getMenu().findItem(R.id.editor_toolbar_detail);
            if (item1 != null) {
                // selectMode here is still the raw intent value; TextUtils.equals tolerates null,
                // which hides the layer-list item.
                if (TextUtils.equals(selectMode, "single")) {
                    item1.setIcon(R.drawable.editor_ic_layer_step);
                    item1.setVisible(true);
                } else {
                    item1.setVisible(false);
                }
            }
            MenuItem item2 = toolbar.getMenu().findItem(R.id.editor_toolbar_setting);
            if (item2 != null && !allowSave) {
                item2.setVisible(false);
            }
            // In the new multiple mode the title's drop-down arrow is hidden, and the title click
            // handler in onClick ignores taps.
            if (fitToScreen) {
                previewImage.setVisibility(View.GONE);
            }
        }
        gestureLayout = findViewById(R.id.editor_gesture);
        editorContainer = findViewById(R.id.editor_container);
        saveContentLayout = findViewById(R.id.editor_save_content);
        editorView = findViewById(R.id.editor_editorView);
        curvesView = findViewById(R.id.editor_curveView);
        cropView = findViewById(R.id.editor_cropView);
        cursorImage = findViewById(R.id.editor_touch_point);
        historyExpandButton = findViewById(R.id.editor_historyExpandBtn);
        // The history list starts hidden, so its first tap shows it.
        historyExpandButton.setSelected(true);
        undoButton = findViewById(R.id.editor_historyUndoBtn);
        undoButton.setEnabled(false);
        redoButton = findViewById(R.id.editor_historyRedoBtn);
        redoButton.setEnabled(false);
        categoryFragmentLayout = findViewById(R.id.editor_categoryFragment);

        bottomContainer = findViewById(R.id.editor_category_content);
        bottomImageView = findViewById(R.id.editor_original_comparsion);

        bottomContainer2 = findViewById(R.id.editor_sticker_fragment_layout);
        bottomContainer3 = findViewById(R.id.editor_free_fragment_layout);
        headerLayout = findViewById(R.id.editor_history_layout);
        // toolLayout and bottomImageView are the same compare view; revealPanel toggles it through
        // this name.
        toolLayout = bottomImageView;

        seekBar = findViewById(R.id.editor_fx_seekBar);
        // The intensity bar reports to onRosyChanged and onSeekTouched below.
        seekBar.setOnSeekChangeListener(this);
        fxTextView = findViewById(R.id.editor_fx_text);
        bottomBar = findViewById(R.id.editor_fx_linear);
        lottieView = findViewById(R.id.editor_lottie);
        // The first-use guide, which a tap on the tool strip puts away.
        hintView = lottieView;

        fragmentContainer = findViewById(R.id.editor_fragment_layouts);
        clearTextView = findViewById(R.id.iv_text_clear);
        keyboardOkView = findViewById(R.id.iv_text_keyboard_ok);
        titleText = findViewById(R.id.tv_text_size);
        // textCountView is the text-size label under a second name, used by the poster texts.
        textCountView = titleText;
        clearTextView.setOnClickListener(this);
        keyboardOkView.setOnClickListener(this);

        // onLayoutChange re-centres the canvas if the container is laid out with a negative top.
        editorContainer.addOnLayoutChangeListener(this);
        scrollView = findViewById(R.id.editor_scrollView);

        // With several photos there is no single original, so the compare view stays hidden.
        if (imageUris.size() > 1) {
            bottomImageView.setVisibility(View.GONE);
        }

        historyExpandButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        curvesView.setController(this);

        controllerContext.editorView = editorView;

        // The crop view is drawn over the editor; curvesView already reports to this activity as
        // its controller.
        editorView.setEditor(controllerContext);
        editorView.setLayerOverEditor(cropView);

        historyList = findViewById(R.id.editor_historyList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // show the history list in reverse order
        linearLayoutManager.setReverseLayout(true);
        historyList.setLayoutManager(linearLayoutManager);
        // The history list reads the records through controllerHost; onClick refreshes it before
        // showing it.
        historyAdapter = new HistoryAdapter(this, controllerHost);
        historyList.setAdapter(historyAdapter);

        fragmentManager = getSupportFragmentManager();

        rootLayout = findViewById(R.id.editor_text_input);
        rootLayout.setOnClickListener(this);
        bottomBar2 = findViewById(R.id.editor_text_tab);
        textInputPanel = rootLayout;
        // A poster text's input row takes the tool strip's place while it shows.
        toolPanel = categoryFragmentLayout;
        textInput = findViewById(R.id.editor_text_input_edit);
        textInput.addTextChangedListener(new TextWatcherImpl(this));
        confirmIcon = findViewById(R.id.iv_text_keyboard_cancel);
        confirmIcon.setOnClickListener(this);

        // The input method manager is taken from the application context; the text handlers use it
        // to show and hide the keyboard.
        inputMethodManager = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
        bannerAdLayout = findViewById(R.id.editor_bannerAd);
        bannerAdBottomLayout = findViewById(R.id.editor_bannerAdBottom);
        // footerLayout is the bottom banner container, hidden by full panels and restored by
        // revealPanel and removeFragment.
        footerLayout = bannerAdBottomLayout;
        progressBar = findViewById(R.id.editor_loading);

        mainLayout = findViewById(R.id.editor_main);

        toolbar.setOnMenuItemClickListener(this);
        // The toolbar's back arrow follows the same path as the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Binding is asynchronous; the service connection queues message 1, and only then does
        // loadContent build the layers.
        bindService(new Intent(getApplicationContext(), ProcessingService.class), serviceConnection, BIND_AUTO_CREATE);

        FragmentTransaction aVar = fragmentManager.beginTransaction();
        bottomPanel = new CategoryMainFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_go_beauty", fromCamera);
        // A single-photo editor never uses the new multiple layout, so fitToScreen is forced off
        // and the strip is told so.
        if ("single".equals(selectMode)) {
            fitToScreen = false;
            args.putBoolean("key_new_multiple", false);
        } else {
            args.putBoolean("key_new_multiple", fitToScreen);
        }
        bottomPanel.setArguments(args);
        // The fold panel exists only in the new multiple layout; elsewhere multiplePanel stays
        // null and setMultiplePanelExpanded skips the animation.
        if (fitToScreen) {
            multiplePanel = findViewById(R.id.editor_multiple_fold);
        }
        // commit is asynchronous, so the strip's views exist only after the transaction runs.
        aVar.replace(R.id.editor_categoryFragment, bottomPanel, null);
        aVar.commit();

        selectedIndex = getResources().getDimensionPixelSize(R.dimen.editor_defaultFreeImageSize);
        panelState = getResources().getDimensionPixelSize(R.dimen.editor_scroll_value);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        deviceLevel = ActionUtils.getDeviceLevel(this);

        // The platform's status_bar_height dimension; 0 when the resource is not found, which
        // leaves the immersive margins at 0.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;

        if (!adShown) {
            AdsHelper adsHelper = AdsHelper.Companion.getInstance(getApplication());
            adsHelper.loadBannerAd(this, bannerAdLayout, "", -1, null);
        }

        // Now that the views exist, the colours picked by applyThemeStyle are applied to them.
        updateThemeColors();
        if (immersiveStatusBar) {
            // keep the animation and the toolbar area below the status bar
            ViewGroup.MarginLayoutParams lottieParams = (ConstraintLayout.LayoutParams) lottieView.getLayoutParams();
            lottieParams.topMargin = statusBarHeight;
            lottieView.setLayoutParams(lottieParams);
            ViewGroup.MarginLayoutParams rootParams = (ConstraintLayout.LayoutParams) constraintRoot.getLayoutParams();
            rootParams.topMargin = statusBarHeight;
            constraintRoot.setLayoutParams(rootParams);
        }

        // Picks the editor type and starts LoadEditorSettingsTask; the canvas is sized when that
        // task finishes.
        initEditorType(selectMode, true);

    }

    /**
     * Runs on the main looper and holds the activity weakly, so messages still queued after
     * destroy are ignored rather than keeping the activity alive. onDestroy also removes all
     * pending messages.
     */
    public static final class UiHandler extends Handler {
        public final WeakReference<PhotoEditorActivity> activityRef;

        public UiHandler(PhotoEditorActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            PhotoEditorActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        try {
                            // Any exception from building the content is only logged, leaving an
                            // empty editor.
                            PhotoEditorActivity.loadContent(activity);
                        } catch (Exception exception) {
                            Log.e("PhotoEditorActivity", "handleMessage service conn e=" + exception.getMessage());
                        }
                        break;
                    case 2:
                        // Free-layout images arrive with the free-layout editor.
                        break;
                    case 3:
                        // Let the screen turn off once the user has been idle long enough
                        long elapsed = System.currentTimeMillis() - activity.lastTouchTime;
                        // The window may sleep once the idle time reaches three minutes minus the
                        // system timeout. With a 30 000 ms timeout the threshold is 150 000 ms:
                        // after 160 000 ms idle the flag is cleared, after 100 000 ms the check
                        // runs again in 2 s.
                        if (elapsed >= 180000L - (long) activity.screenTimeout) {
                            activity.backgroundReady = true;
                            // Clears the window flag that onResume adds with the same number.
                            activity.getWindow().clearFlags(128);
                        } else {
                            this.removeMessages(3);
                            this.sendEmptyMessageDelayed(3, 2000L);
                        }
                        break;
                    case 4:
                        activity.cursorImage.setVisibility(View.GONE);
                        break;
                    case 5:
                        activity.finishing = false;
                        break;
                    case 7:
                        // A save without the save panel (isAutoSize false), so onSaveSucceeded
                        // takes its merge or return branch.
                        activity.saveImage(false);
                        break;
                    case 8:
                        activity.progressBar.setVisibility(View.GONE);
                        // End of the first render: the spinner goes and the history accepts undo
                        // and redo.
                        activity.historyBusy = false;
                        Fragment currentFragment = activity.currentFragment;
                        // A panel that asked to be reopened after the render (isEditorChanged, set
                        // by setDoEdit) is shown once and the flag cleared.
                        if (currentFragment != null && activity.isEditorChanged) {
                            activity.isEditorChanged = false;
                            activity.showFragment(currentFragment);
                        }
                        // The panel requested by the intent opens only after the canvas was sized,
                        // so an early message 8 opens nothing.
                        if (!activity.isCanvasReady) {
                            break;
                        }
                        switch (activity.categoryFunctionType) {
                            case 5:
                                activity.showStickerFragment(activity.initialPath);
                                break;
                            case 16:
                                activity.showAdjustFragment();
                                break;
                        }
                        break;
                    case 9:
                        // The float panel opens only on the first such message.
                        if (activity.firstLaunch) {
                            activity.firstLaunch = false;
                            PhotoEditorActivity.showCategoryFloat(activity);
                        }
                        break;
                    case 10:
                        activity.setBottomButtonsHidden(false);
                        break;
                }
            }
        }
    }
    /**
     * 触发图片保存
     * 1. 需要时检查存储权限并显示保存界面
     * 2. 根据编辑器类型配置保存参数和图片尺寸
     * 3. 序列化编辑器状态并提交保存任务
     * 
     * @param useDefaultParams 为 true 时检查存储权限并显示保存界面
     */
    public final void saveImage(boolean useDefaultParams) {
        // 自动保存尺寸
        isAutoSize = useDefaultParams;
        // pendingSave tells enqueueTask that the next operation is this save, so the compare view
        // is not shown for it.
        pendingSave = true;

        if (isAutoSize) {
            boolean hasStoragePermission = true;
            // Storage permission is checked only below API 34: below 33 either read or write
            // access suffices, on 33 READ_MEDIA_IMAGES is required, and from 34 no check is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    int writePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // 读写权限任一已授予即可继续
                    if (writePerm != PackageManager.PERMISSION_GRANTED && readPerm != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        hasStoragePermission = false;
                    }
                } else {
                    int readMediaPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
                    if (readMediaPerm != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                        hasStoragePermission = false;
                    }
                }
            }
            // When a permission request was made the save stops here: no panel is shown and no
            // operation is queued.
            if (!hasStoragePermission) {
                return;
            }
            // The lottie guide goes and the save panel's container appears before the panel is
            // added.
            lottieView.setVisibility(View.GONE);
            saveContentLayout.setVisibility(View.VISIBLE);
            
            boolean isDomestic = this.isDomestic;
            String editorType = this.selectMode;
            int categoryType = this.categoryFunctionType;
            
            // The save panel is told the editor type, region flag and requested function so it can
            // lay itself out.
            SaveResultFragment saveFragment = new SaveResultFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("save_type", 0);
            bundle.putBoolean("key_is_domestic", isDomestic);
            bundle.putString("key_editor_type", editorType);
            bundle.putInt("keyCategoryFunctionType", categoryType);
            saveFragment.setArguments(bundle);
            
            this.saveResultFragment = saveFragment;
            // EditorCallback reaches the panel through contentLoader and casts it back to
            // SaveResultFragment.
            this.contentLoader = this.saveResultFragment;
            FragmentManager fm = this.fragmentManager;
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // commit is asynchronous; the panel's views may still be null when the first
                // progress arrives, which onSaveProgress checks.
                ft.add(R.id.editor_save_content, this.saveResultFragment);
                ft.commit();
            }
        }

        PhotoParameter photoParameter = new PhotoParameter(savePath);
        // Every type but Single starts from the square preset for the current save size; the
        // branches below overwrite the size for their type.
        if (editorType != TypeOfEditor.Single) {
            applySizeForRatio(photoParameter, AspectRatio.OneToOne);
        }
        photoParameter.singleImage = editorType == TypeOfEditor.Single;
        // A merge save feeds a new editor launched in onSaveSucceeded.
        if (finishAfterSave) {
            photoParameter.mode = "merge";
        }
        // 计算背景缩放比例
        if (editorView != null && editorView.radio == 0 && backgroundController != null && collageEditor != null) {
            // The background is scaled so the square output covers it along both axes. If the
            // square preset were 1920 × 1920 and the canvas 960 × 720, the scales are 2.0 and 2.67
            // and the background takes 2.67.
            Pair<Integer, Integer> bitmapSize = PhotoParameter.PhotoSize.P1920.convert(AspectRatio.OneToOne);
            float scaleX = 1f * bitmapSize.first / editorView.getEditorWidth();
            float scaleY = 1f * bitmapSize.second / editorView.getEditorHeight();
            backgroundController.scale = Math.max(scaleX, scaleY);
        }
        // Single photos scale the background by computedImageSize over the canvas's longer side;
        // if both this and the collage condition held, this value would win because it is set
        // second.
        if (editorView != null && editorView.radio == 0 && backgroundController != null && singleEditor != null) {
            float maxSide = Math.max(editorView.getEditorWidth(), editorView.getEditorHeight());
            backgroundController.scale = computedImageSize / maxSide;
        }
        try {
            // Quality comes from the preferences or the settings screen, 100 by default.
            photoParameter.quality = saveImageQuality;

            // 透明背景，最终导出png
            if (transparentBackground && editorType == TypeOfEditor.Single) {
                // 导出png图片
                photoParameter.format = photoParameter.parseFormat("PNG");
            } else {
                // 其它情况使用设定的保存格式
                photoParameter.format = photoParameter.parseFormat(saveFormat);
            }
            // 单张图片编辑时记录源图片
            if (editorType == TypeOfEditor.Single && imageUris != null && imageUris.get(0) != null) {
                photoParameter.sourceUri = imageUris.get(0);
                photoParameter.splicingMode = isSplicingMode;
                photoParameter.useDefaultParams = useDefaultParams;
            }
            if (editorView != null) {
                // The canvas ratio snapped to the nearest listed AspectRatio; only the last branch
                // uses it, falling back to square.
                AspectRatio aspectRatio = ratioOf(editorView.getRatio());
                if (editorType == TypeOfEditor.Free) {
                    // A free collage always saves at the 2:3 preset for the current save size.
                    applySizeForRatio(photoParameter, AspectRatio.TwoToThree);
                } else if (editorType == TypeOfEditor.Poster || editorType == TypeOfEditor.Splicing) {
                    // Poster and strip keep the canvas shape with the save size on the shorter
                    // side. A canvas twice as wide as tall (ratio 2) with size 1920 gives 3840 ×
                    // 1920; a ratio of 0.5 gives 1920 × 3840.
                    final float i = 1.0f * editorView.getEditorWidth() / editorView.getEditorHeight();
                    int height = saveImageSize;
                    int width = saveImageSize;
                    if (i >= 1) {
                        width = (int) (height * i);
                    } else {
                        // 拼接图超出最大尺寸时降低保存尺寸
                        if (editorType == TypeOfEditor.Splicing && (float) (editorView.getMaxWidth() * editorView.getMaxHeight()) < (float)(saveImageSize * saveImageSize / i)) {
                            // The size drops when the canvas's maximum area is below size² /
                            // ratio. With ratio 0.25, size 1920 drops when that area is under 14
                            // 745 600; it becomes 720 if the area is also under 1 166 400 / 0.25 =
                            // 4 665 600 (1166400 is 1080 × 1080), else 1080. A size of 1080 or
                            // less always drops to 720.
                            saveImageSize = (saveImageSize > 1080) ? (((float) (editorView.getMaxWidth() * editorView.getMaxHeight()) < (float)(1166400 / i)) ? 720 : 1080) : 720;
                            Toast.makeText(this, getResources().getString(R.string.editor_over_max_size_tip), Toast.LENGTH_SHORT).show();
                        }
                        width = saveImageSize;
                        height = (int) (width / i);
                    }
                    photoParameter.setSize(width, height);
                } else if (editorType == TypeOfEditor.Single) {
                    // The single photo saves at the computed size on its longer side in the
                    // canvas's shape. A ratio of 1.5 with size 2000 gives 2000 × 1333; a ratio of
                    // 0.75 gives 1500 × 2000.
                    final float widthRatio = editorView.getEditorWidth() * 1.0f / editorView.getEditorHeight();
                    int saveSize = ActionUtils.computeSize(imageWidth, imageHeight, deviceLevel, screenWidth, isBackEnabled, useDefaultParams);
                    int imageHeight = saveSize;
                    int imageWidth = saveSize;
                    if (widthRatio >= 1) {
                        imageHeight = (int) (imageWidth / widthRatio);
                    } else {
                        imageWidth = (int) (imageHeight * widthRatio);
                    }
                    // The single layer records the output size as well as the save parameters.
                    if (singleEditor != null) {
                        singleEditor.outputWidth = imageWidth;
                        singleEditor.outputHeight = imageHeight;
                    }
                    photoParameter.setSize(imageWidth, imageHeight);
                } else {
                    // Collages fall back to square when no listed ratio was found.
                    if (aspectRatio == null) {
                        aspectRatio = AspectRatio.OneToOne;
                    }
                    applySizeForRatio(photoParameter, aspectRatio);
                }
            }
            // The editor's whole state is written as JSON; the string is the command the save
            // operation is built from and is also logged.
            StringWriter commandWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(commandWriter);
            if (controllerContext != null) {
                controllerContext.serialize(jsonWriter);
            }
            // Closing the JsonWriter completes the JSON before the writer's text is read.
            jsonWriter.close();
            String command = commandWriter.toString();
            commandWriter.close();
            Log.d("PhotoEditorActivity", "Save : " + command);
            // The save gets its own EditorConfig on the application context, kept in
            // historyController so onDestroy can drop its listener.
            historyController = new EditorConfig(getApplication(), this);
            SaveParams saveParam = new SaveParams(photoParameter);
            // The save is capped to the canvas's maximum frame size.
            int maxFrameWidth = editorView.getMaxWidth();
            int maxFrameHeight = editorView.getMaxHeight();
            saveParam.maxWidth = maxFrameWidth;
            saveParam.maxHeight = maxFrameHeight;
            saveParam.config = historyController;
            SaveOperation saveOperation = new SaveOperation(command, historyController, saveParam, photoParameter);
            // The same EditorCallback receives the result, the progress and the target role.
            saveOperation.setCallback((GestureLayer) editorCallback);
            saveOperation.progressListener = editorCallback;
            saveOperation.target = editorCallback;
            // pendingSave is still true here, so enqueueTask leaves the compare view alone for
            // this save.
            enqueueTask(saveOperation);
        } catch (IOException ignored) {

        }
    }
    /**
     * 记录编辑步骤到历史
     * 附上当前图片URI列表，并更新撤销/重做按钮状态
     * 
     * @param record 编辑步骤记录对象
     */
    public final void recordHistory(HistoryRecord record) {
        // Before the service has connected there is no history, and the record is dropped.
        if (historySteps == null) {
            return;
        }
        // The record gets a copy of the current photo list, so later in-place changes (cutout,
        // replace) do not alter it.
        ArrayList<Uri> list = new ArrayList<>();
        list.addAll(imageUris);
        record.uris = list;
        historySteps.add(record);
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
        // A new step makes redo impossible and undo possible.
        redoButton.setEnabled(false);
        undoButton.setEnabled(true);
    }
    /**
     * 根据比例设置图片尺寸
     * 支持多种预设尺寸（720到4096像素）
     * 
     * @param photoParameter 图片处理参数对象
     * @param ratio 目标图片比例
     */
    public final void applySizeForRatio(PhotoParameter photoParameter, AspectRatio ratio) {
        // Only the listed sizes map to a preset. With another value (say 1500) photoSize keeps
        // whatever it held; if that is null the result stays the plain 1500 × 1500 square set
        // below, whatever the ratio.
        int size = saveImageSize;
        switch (size) {
            case 720:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P720;
                break;
            case 1024:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P1024;
                break;
            case 1080:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P1080;
                break;
            case 1660:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P1660;
                break;
            case 1920:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P1920;
                break;
            case 2048:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P2048;
                break;
            case 3200:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P3200;
                break;
            case 4096:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P4096;
                break;
        }
        PhotoParameter.PhotoSize photoSize = photoParameter.photoSize;
        // The square size is set first, so a null preset still leaves a valid size.
        photoParameter.setSize(size, size);
        
        if (photoSize != null) {
            Pair<Integer, Integer> bitmapSize = photoSize.convert(ratio);
            // With a preset the ratio's own width and height replace the square.
            photoParameter.setSize(bitmapSize.first, bitmapSize.second);
        }
    }
    /**
     * 更新主题颜色
     * 非默认样式时为工具栏、底部栏等UI元素应用自定义颜色
     * 默认样式时清除导航图标和菜单图标的颜色过滤
     */
    public final void updateThemeColors() {
        // In the white style the bars take customBarColor and text, titles and icon tints take
        // backgroundColor; the canvas container and category panel take editor_black_five.
        if (TypeStyle.DEFAULT != typeStyle) {
            int color = getResources().getColor(R.color.editor_black_five);
            toolbar.setTitleTextColor(backgroundColor);
            previewImage.setColorFilter(backgroundColor);
            constraintRoot.setBackgroundColor(customBarColor);
            toolbar.setBackgroundColor(customBarColor);
            editorContainer.setBackgroundColor(color);
            backgroundFrame.setBackgroundColor(customBarColor);
            categoryPanelLayout.setBackgroundColor(color);
            bottomContainer.setBackgroundColor(customBarColor);
            categoryFragmentLayout.setBackgroundColor(customBarColor);
            titleText.setTextColor(backgroundColor);
            bannerAdBottomLayout.setBackgroundColor(customBarColor);
            mainLayout.setBackgroundColor(customBarColor);
            bottomBar2.setBackgroundColor(customBarColor);
            confirmIcon.setColorFilter(backgroundColor);
            keyboardOkView.setColorFilter(backgroundColor);
            textInput.setHintTextColor(getResources().getColor(R.color.editor_black_ten));
            textInput.setTextColor(backgroundColor);
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (toolbar.getMenu() != null) {
                // Every toolbar menu icon is tinted; items without an icon are skipped.
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        if (menu.getItem(i).getIcon() != null) {
                            menu.getItem(i).getIcon().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
            // The white style swaps in white-style icons for compare, redo and undo.
            bottomImageView.setImageResource(R.mipmap.ic_contrast_white);

            redoButton.setImageResource(R.drawable.editor_btn_redo_white);

            undoButton.setImageResource(R.drawable.editor_btn_undo_white);

        } else {
            // The default style only clears the tints; view backgrounds are left as they are.
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().clearColorFilter();
            }
            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        if (menu.getItem(i).getIcon() != null) {
                            menu.getItem(i).getIcon().clearColorFilter();
                        }
                    }
                }
            }
        }
    }
    /**
     * 将视图设置为匹配父容器大小
     * 通过设置布局参数实现
     * 
     * @param view 需要设置的视图
     */
    public final void setMatchParent(View view) {
        // The cast throws ClassCastException unless the view sits in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }
    /**
     * 将操作任务加入处理队列
     * 设置目标输出尺寸并启动处理
     * 如果不是首次加载，会在非保存且 isSkipBusy 为真时显示底部图片
     * 
     * @param operation 需要处理的操作任务
     */
    public final void enqueueTask(PipeOperation operation) {
        // Without a connected service the operation is dropped, but the flags below still reset.
        if (processingService != null) {
            processingService.targetSize = defaultSize;
            processingService.submit(operation);
        }
        // The compare view appears for edits after the first load, not for saves, and only while
        // isSkipBusy is set.
        if (!isFirstLoad && bottomImageView != null && !pendingSave) {
            if (isSkipBusy) {
                bottomImageView.setVisibility(View.VISIBLE);
            }
        }
        // Both flags reset after every operation, whether or not it was submitted.
        isFirstLoad = false;
        pendingSave = false;
    }
    /**
     * Builds the layers for the editor type once the service is connected; run by message 1 and
     * again after a mode switch. Poster, splicing, collage and free layouts come from
     * PhotoViewModel LiveData observed with this activity's lifecycle; a single photo is loaded
     * directly.
     */
    public static void loadContent(PhotoEditorActivity activity) {
        if (activity.imageUris != null) {
            // The origin record is added for a single photo, or for the new multiple editor's
            // first load. recordHistory replaces record.uris below with a copy of the list.
            if (activity.editorType == IController.TypeOfEditor.Single || activity.fitToScreen && activity.isFirstLoad) {
                HistoryRecord record = new HistoryRecord();
                record.historyId = HistorySteps.HistoryIds.ORIGIN;
                record.setEdits(null);
                record.uris = activity.imageUris;
                record.width = activity.imageWidth;
                record.height = activity.imageHeight;
                record.maxSize = activity.defaultSize;
                activity.addHistoryRecord(record);
            }
            IController.TypeOfEditor editorType = activity.editorType;
            // Poster and splicing are decided by editorType before the photo count, so a one-photo
            // poster takes this branch.
            if (editorType == IController.TypeOfEditor.Poster) {
                new ViewModelProvider(activity).get(PhotoViewModel.class)
                        .loadPosterLayouts(activity.imageUris.size(), activity.isDomestic)
                        .observe(activity, new PosterLayerObserver(activity));
            } else if (editorType == IController.TypeOfEditor.Splicing) {
                new ViewModelProvider(activity).get(PhotoViewModel.class)
                        .loadSplicingLayouts(activity.imageUris.size())
                        .observe(activity, new SplicingObserver(activity));
            } else if (activity.imageUris.size() == 1) {
                Uri uri = activity.imageUris.get(0);
                // The save format follows the source image's mime type
                if (!TextUtils.isEmpty(activity.imagePath)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(activity.imagePath, options);
                    String outMimeType = options.outMimeType;
                    // The header's mime type picks the save format: png keeps transparency, webp
                    // and jpeg keep their format, anything else becomes jpeg.
                    if ("image/png".equals(outMimeType)) {
                        activity.transparentBackground = true;
                        activity.saveFormat = "png";
                    } else if ("image/webp".equals(outMimeType)) {
                        activity.saveFormat = "webp";
                        activity.transparentBackground = false;
                    } else if ("image/jpeg".equals(outMimeType)) {
                        activity.saveFormat = "jpeg";
                        activity.transparentBackground = false;
                    } else {
                        activity.saveFormat = "jpeg";
                        activity.transparentBackground = false;
                    }
                } else {
                    activity.saveFormat = "jpeg";
                    activity.transparentBackground = false;
                }
                EditorImageSource imageLayer = new EditorImageSource(activity, activity.controllerContext);
                activity.singleEditor = imageLayer;
                EditorImageSource layer = activity.singleEditor;
                layer.imageUri = uri;
                // The layer decodes through the service set as the context's runner.
                activity.controllerContext.runner = activity.processingService;
                activity.controllerHost.addLayer(layer);
                // The photo is decoded by the processing service at preview size; the canvas then
                // takes the photo's shape, and this first step's end (message 8) opens the panel
                // the caller asked for.
                PipeOperation firstLoad = layer.createRenderPipe();
                firstLoad.setCallback(result -> {
                    // fitCanvasTo gives the canvas the decoded photo's shape before message 8 ends
                    // the first load.
                    activity.fitCanvasTo(layer.original);
                    activity.uiHandler.sendEmptyMessage(8);
                });
                activity.enqueueTask(firstLoad);
            } else if (activity.imageUris.size() > 1) {
                IController.TypeOfEditor type = activity.editorType;
                if (type == IController.TypeOfEditor.Collage) {
                    new ViewModelProvider(activity).get(PhotoViewModel.class)
                            .getCollageLayouts(activity.imageUris.size())
                            .observe(activity, new CollageObserver(activity));
                } else if (type == IController.TypeOfEditor.Free) {
                    new ViewModelProvider(activity).get(PhotoViewModel.class)
                            .loadFreeLayouts(activity.imageUris.size()).observe(activity, new FreeLayoutObserver(activity));
                }
            }
        }
    }
    /**
     * Sizes the canvas for the editor type on the main thread, after a settings task has read the
     * preferences; it also sets isCanvasReady, which gates the panel opened after the first load.
     */
    public static void initEditorType(PhotoEditorActivity activity) {
        // The background loader starts at most once. It is skipped when backgrounds are already
        // loaded, and the loading flag stops a second thread for the same loader.
        if (!activity.isBackgroundLoaded) {
            app.background.BackgroundLoader loader = new app.background.BackgroundLoader(activity, activity);
            if (!loader.loading) {
                loader.loading = true;
                new Thread(loader).start();
            }
        }
        // The usable canvas height is the real screen height minus the status bar and three
        // action-bar heights. For example 2400 − 80 − 3 × 168 = 1816 px.
        int dimensionPixelOffset = activity.getResources().getDimensionPixelOffset(R.dimen.editor_heightActionBar);
        EditorView view = activity.editorView;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        view.setScreenHeight(metrics.heightPixels - activity.statusBarHeight - dimensionPixelOffset * 3);
        IController.TypeOfEditor editorType = activity.editorType;
        if (editorType == IController.TypeOfEditor.Collage) {
            activity.toolbar.setTitle(R.string.editor_collage);
            // Collage, free and poster canvases do not pan or zoom as a whole; their cells take
            // the touches.
            activity.gestureLayout.setCanOperate(false);
            activity.scrollView.setCanScroll(false);
            activity.setMatchParent(activity.gestureLayout);
            activity.setMatchParent(activity.scrollView);
        } else if (editorType == IController.TypeOfEditor.Free) {
            activity.toolbar.setTitle(R.string.editor_free_collage);
            activity.scrollView.setCanScroll(false);
            activity.gestureLayout.setCanOperate(false);
            activity.setMatchParent(activity.gestureLayout);
            activity.setMatchParent(activity.scrollView);
        } else if (editorType == IController.TypeOfEditor.Poster) {
            activity.gestureLayout.setCanOperate(false);
            activity.toolbar.setTitle(R.string.editor_poster);
            ArrayList<Uri> uris = activity.imageUris;
            // A one-photo poster has no other forms to switch to, so the title's arrow goes and
            // the title takes no taps.
            if (uris != null && uris.size() == 1) {
                activity.previewImage.setVisibility(View.GONE);
                activity.toolbar.setClickable(false);
            }
            activity.scrollView.setCanScroll(false);
            activity.setMatchParent(activity.scrollView);
            activity.setMatchParent(activity.gestureLayout);
        } else if (editorType == IController.TypeOfEditor.Splicing) {
            // A splicing strip can be taller than the screen, so it scrolls, and the editor view
            // fills the width from the top.
            activity.scrollView.setCanScroll(true);
            activity.gestureLayout.setCanOperate(false);
            activity.toolbar.setTitle(R.string.intl_function_name_filmstrip);
            activity.setMatchParent(activity.scrollView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.editorView.getLayoutParams());
            params.gravity = 49;
            params.width = -1;
            params.height = -1;
            activity.editorView.setLayoutParams(params);
        } else if (editorType == IController.TypeOfEditor.Single) {
            activity.toolbar.setTitle(R.string.fenvaro_whichEdit);
            activity.toolbar.setClickable(false);
            activity.previewImage.setVisibility(View.GONE);
            activity.setMatchParent(activity.gestureLayout);
            activity.setMatchParent(activity.scrollView);
            // Only the single photo can be panned and zoomed through the gesture layout.
            activity.gestureLayout.setCanOperate(true);
            activity.scrollView.setCanScroll(false);
        }
        activity.isCanvasReady = true;
        // The new multiple editor shows no title and no guide animation.
        if (activity.fitToScreen) {
            activity.toolbar.setTitle("");
            activity.lottieView.setVisibility(View.GONE);
        }
    }
    public final void exitEditor() {
        // With the dialog on, leaving waits for the user's answer through OnExitListener.
        if (showExitDialog) {
            ExitDialog dialog = new ExitDialog(this);
            dialog.listener = new OnExitListener(this, dialog);
            dialog.show();
        } else {
            android.app.Application application = getApplication();
            // 插屏广告未展示时直接返回
            if (!AdsHelper.Companion.getInstance(application).showInterstitialAd(this, "", true, new callback.AdListener() {
                @Override
                public final void onConfirm() {
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    PhotoEditorActivity.this.setResult(RESULT_OK, intent);
                    PhotoEditorActivity.this.finish();
                }

                @Override
                public final void onCancel() {
                }
            })) {
                Intent intent = new Intent();
                intent.putExtra("key_go_home", false);
                intent.putExtra("key_go_home_type", "onBackPressed");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
    public final void updateUndoRedoVisibility() {
        HistorySteps steps = historySteps;
        // The origin record is always first, so the buttons appear only once there is at least one
        // real step.
        boolean canUndo = steps != null && steps.size() > 1;
        if (canUndo) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
        }

        // The compare view follows hasHistory, independent of the step count.
        if (hasHistory) {
            bottomImageView.setVisibility(View.VISIBLE);
        } else {
            bottomImageView.setVisibility(View.GONE);
        }
    }
    @Override
    public final void onPause() {
        super.onPause();
        // An edit in progress on the single photo is cancelled when the activity pauses, and its
        // preview steps go to the service.
        if (isDirty2) {
            EditorImageSource singleEditor = this.singleEditor;
            if (singleEditor != null) {
                isDirty2 = false;
                processSteps(singleEditor.cancelEditing());
            }
            progressBar.setVisibility(View.GONE);
        }
        // The keyboard is closed so it does not stay over the next screen.
        InputMethodManager inputMethodManager = this.inputMethodManager;
        if (inputMethodManager != null) {
            View view = this.textInput;
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view.getId() == R.id.editor_container) {
            // When the container gets a negative top it is put back at its old bounds, and the
            // canvas and curves are placed by hand. With oldTop 0, oldBottom 1200 and a canvas 800
            // high, the canvas spans 200–1000; a 300 px curves view spans 890–1190, 10 px above
            // the bottom.
            if (top < 0) {
                this.editorContainer.setTop(oldTop);
                view = this.editorContainer;
                view.setBottom(oldBottom);
                int i = (oldBottom - oldTop) / 2 - this.editorView.getHeight() / 2;
                left = this.editorView.getHeight() + i;
                this.editorView.setTop(i);
                this.editorView.setBottom(left);
                left = this.editorContainer.getHeight() - this.curvesView.getHeight() - 10;
                right = this.curvesView.getHeight() + left;
                this.curvesView.setTop(left);
                this.curvesView.setBottom(right);
            }
        }
    }
    public final void initEditorType(String type, boolean loadSettings) {
        // Pick the editor type from the requested mode and the number of images
        if (imageUris != null) {
            // Poster and splicing win over the photo count; one photo otherwise means the single
            // editor and rewrites the mode to "single".
            if ("poster".equals(type)) {
                this.editorType = IController.TypeOfEditor.Poster;
                singleImageMode = false;
            } else if ("splicing".equals(type)) {
                this.editorType = IController.TypeOfEditor.Splicing;
                singleImageMode = false;
            } else if (imageUris.size() == 1) {
                this.editorType = IController.TypeOfEditor.Single;
                this.selectMode = "single";
            } else if (imageUris.size() > 1 && imageUris.size() <= 9) {
                singleImageMode = false;
                if ("free".equals(type)) {
                    this.editorType = IController.TypeOfEditor.Free;
                    this.selectMode = "free";
                } else {
                    this.editorType = IController.TypeOfEditor.Collage;
                    this.selectMode = "collage";
                }
            }
        }
        IController.TypeOfEditor typeOfEditor = this.editorType;
        // The guide animation is hidden for the single editor and the one-photo poster.
        if (typeOfEditor != IController.TypeOfEditor.Single) {
            if (typeOfEditor == IController.TypeOfEditor.Poster) {
                ArrayList<Uri> uris = imageUris;
                if (uris != null && uris.size() == 1) {
                    lottieView.setVisibility(View.GONE);
                }
            }
        } else {
            lottieView.setVisibility(View.GONE);
        }
        // The preview size starts at the screen's short side; splicing raises it to 1.5 times on
        // level 2 and 1.2 times on level 1, so a 1080 px side gives 1620 or 1296.
        if (!useFixedPreviewSize) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            int min = Math.min(screenWidth, screenHeight);
            previewSize = min;
            if (this.editorType == IController.TypeOfEditor.Splicing) {
                int level = deviceLevel;
                if (level == 2) {
                    previewSize = (int) (min * 1.5F);
                } else if (level == 1) {
                    previewSize = (int) (min * 1.2F);
                }
            }
        }
        // At start-up all settings are read; after a mode switch only the save size is read again.
        if (loadSettings) {
            new LoadEditorSettingsTask().execute(new String[0]);
        } else {
            new LoadImageSizeTask().execute(new String[0]);
        }
    }

    /**
     * After a mode switch only the save size is read again on a worker thread, then the canvas is
     * sized on the main thread. It writes activity fields from the worker thread, so nothing else
     * should read them until onPostExecute.
     */
    public final class LoadImageSizeTask extends AsyncTask<String, String, String> {

        @Override
        public final String doInBackground(final String... name) {
            // Splicing defaults to 1080 and other types to 1920 from the general key. The
            // single-image editor above level 0 uses the single-image key.
            if (editorType == TypeOfEditor.Splicing) {
                saveImageSize = preferences.getInt("save_image_size", 1080);
            } else if (editorType == TypeOfEditor.Single && deviceLevel != 0) {
                saveImageSize = preferences.getInt("save_single_image_size", 1920);
            } else {
                // A single photo at level 0 falls through here and gets the general key with the
                // 1920 default.
                saveImageSize = preferences.getInt("save_image_size", 1920);
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Without the background feature the guide animation is hidden.
            if (!isBackgroundEnabled) {
                lottieView.setVisibility(View.GONE);
            }

            initEditorType(PhotoEditorActivity.this);
        }
    }


    /**
     * The full start-up read: preferences, memory and photo size decide the preview size, save
     * size, format and quality on a worker thread, then onPostExecute sizes the canvas on the main
     * thread.
     */
    public final class LoadEditorSettingsTask extends AsyncTask<String, String, String> {

        @Override
        public final String doInBackground(final String... name) {
            if (preferences != null) {
                isBackgroundLoaded = preferences.getBoolean("prefs_background_loaded_key", false);
                // The shared default in PhotoEditorLauncher is read here and switched off once a
                // collage, free collage or splicing editor with several photos has read it.
                isBackgroundEnabled = PhotoEditorLauncher.defaultEnabled;
                if (isBackgroundEnabled) {
                    if (editorType != TypeOfEditor.Single && editorType != TypeOfEditor.Poster && imageUris.size() > 1) {
                        PhotoEditorLauncher.defaultEnabled = false;
                    }
                }

                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Available memory in MB; 3.5 GB available gives 3584.
                int availableMegs = (int) (memoryInfo.availMem / 1024.0f / 1024.0f);
                if (editorType == TypeOfEditor.Single) {
                    // Only the single editor reads the photo's size, from this worker thread.
                    readImageSize(imageUris.get(0));
                }
                // Sizing by the photo's longer side: below 720 the preview is 720; below 1440 it
                // is the photo size (level 2), 1440 (level 1) or the screen width, given 200 MB
                // free; otherwise it is 1440 (level 2), the larger of 1440 and 1.5 × screen width
                // (level 1) or 1.5 × screen width, given 500 MB free. For example a 3000 px photo
                // on level 1 with a 1080 px screen and 600 MB free gives 1620.
                if (imageWidth > 0 && imageHeight > 0) {
                    //根据手机等级和屏幕宽度计算默认图片大小
                    int defaultImageSize = screenWidth;
                    int maxSize = Math.max(imageWidth, imageHeight);
                    if (maxSize < 720) {
                        defaultImageSize = 720;
                    } else if (maxSize < 1440) {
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
                    } else if (maxSize >= 1440) {
                        int largeSize = 1440;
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
                    // Without a known photo size the preview falls back to 1080.
                    defaultSize = 1080;
                }

                // A saved path overrides the one from the intent; without one the intent's path
                // stays.
                savePath = preferences.getString("save_path", savePath);
                if (editorType == TypeOfEditor.Splicing) {
                    saveImageSize = preferences.getInt("save_image_size", 1080);
                } else if (editorType == TypeOfEditor.Single) {
                    // clear leftover cutout files
                    String cutoutDefaultPath = PhotoParameter.getOutputDirectory(PhotoEditorActivity.this, Environment.DIRECTORY_PICTURES);
                    File cutout_file = new File(cutoutDefaultPath + "/editorCutout");
                    if (cutout_file.exists()) {
                        File[] files = cutout_file.listFiles();
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    // Level 0 devices default to 1080 and read the general key; others read the
                    // single-image key with 1920 as default.
                    if (deviceLevel == 0) {
                        saveImageSize = preferences.getInt("save_image_size", 1080);
                    } else {
                        saveImageSize = preferences.getInt("save_single_image_size", 1920);
                    }

                    // The background scale in saveImage and the crop view's size both come from
                    // this value.
                    computedImageSize = ActionUtils.computeImageSize(imageWidth, imageHeight, deviceLevel, screenWidth, isBackEnabled, isAutoSize);
                } else {
                    saveImageSize = preferences.getInt("save_image_size", 1920);
                }
                saveImageQuality = preferences.getInt("save_image_quality", 100);
                // The format string is later parsed by PhotoParameter.parseFormat; loadContent may
                // overwrite it from the photo's mime type.
                saveFormat = preferences.getString("save_image_format", "JPEG");
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isBackgroundEnabled) {
                lottieView.setVisibility(View.GONE);
            }

            initEditorType(PhotoEditorActivity.this);
        }
    }

    /**
     * Picks typeStyle and the two theme colours from the style name. Outside start-up it runs
     * again only when the night-mode bit changed since the last call, so each onResume without a
     * change returns at once.
     */
    public final void applyThemeStyle(String style, boolean isInit) {
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // An empty style name leaves the theme as it is, even at start-up.
        if ((!isInit && uiMode == lastUiMode) || TextUtils.isEmpty(style)) {
            return;
        }
        // 跟随系统时按夜间模式选择主题
        if (followSystem) {
            // Following the system, night mode maps to the default (dark) style and day to white,
            // whatever style was asked for.
            if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
                style = "default";
            } else {
                style = "white";
            }
        }
        if ("white".equals(style)) {
            typeStyle = IController.TypeStyle.WHITE;
            backgroundColor = getResources().getColor(R.color.editor_white_mode_color);
            customBarColor = getResources().getColor(R.color.editor_white);
        } else {
            typeStyle = IController.TypeStyle.DEFAULT;
            backgroundColor = getResources().getColor(R.color.editor_colorBackground);
            customBarColor = getResources().getColor(R.color.editor_colorPrimary);
        }
        // At start-up the views are not ready; later calls repaint them straight away.
        if (!isInit) {
            updateThemeColors();
        }
        // Recorded so the next onResume can tell whether the night mode changed.
        lastUiMode = uiMode;
    }

    /**
     * One click handler for the history buttons, the text input's clear, OK and cancel icons, and
     * the toolbar title. Undo and redo are throttled to one per 500 ms, and ignored while
     * actionLocked or a replay is running.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_historyExpandBtn) {
            // The button is selected while the list is hidden, so a tap on a selected button
            // refreshes and shows the list.
            if (historyExpandButton.isSelected()) {
                historyExpandButton.setSelected(false);
                historyAdapter.notifyDataSetChanged();
                historyList.setVisibility(View.VISIBLE);
            } else {
                historyExpandButton.setSelected(true);
                historyList.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.editor_historyUndoBtn) {
            if (!ActionUtils.isClickAllowed(500) || actionLocked) {
                return;
            } else {
                EditorSession editorSession = getEditorSession();
                if (historySteps == null || historyBusy) {
                    return;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    historyBusy = true;
                    // The record being undone is kept before the index moves, because a cutout is
                    // undone differently from other steps.
                    HistoryRecord historyReturnBean = historySteps.getCurrentRecord();
                    // The index counts the steps in force. With 4 steps and index 4, undo makes it
                    // 3 and rebuilds the active list from steps 0 to 2; it never goes below 0.
                    historySteps.currentIndex--;
                    if (historySteps.currentIndex < 0) {
                        historySteps.currentIndex = 0;
                    }
                    historySteps.activeSteps.clear();
                    for (int i6 = 0; i6 < historySteps.currentIndex; i6++) {
                        historySteps.activeSteps.add(historySteps.allSteps.get(i6));
                    }
                    int size = historySteps.getStepCount();
                    int historyIndex = historySteps.currentIndex;
                    HistoryRecord historyReturnBean2 = historySteps.getCurrentRecord();
                    if (editorType == TypeOfEditor.Single) {
                        HistorySteps.HistoryIds historyId = historyReturnBean.historyId;
                        // Undoing a cutout swaps the photo back, so the single layer restores from
                        // the history; other steps are replayed from the remaining records.
                        if (historyId == HistorySteps.HistoryIds.CUTOUT) {
                            processSteps(singleEditor.restoreFrom(historySteps));
                        } else {
                            List<EditStep> commandList2 = editorSession.createSteps(historySteps.getActiveRecords(), true);
                            processSteps(commandList2);
                        }
                    } else {
                        // Other editors replay the filter edits of the record now in force;
                        // historyBusy is also cleared here after processSteps.
                        StepOptions stepOptions2 = new StepOptions(false, true, false);
                        if (editorSession != null) {
                            List<EditStep> commandList3 = editorSession.createStepsWithOptions(historyReturnBean2.filterEdits, stepOptions2);
                            processSteps(commandList3);
                        }
                        historyBusy = false;
                        progressBar.setVisibility(View.GONE);
                    }
                    // historyPosition counts the undone steps, never above the step count.
                    if (historyPosition < size - 1) {
                        historyPosition++;
                    }
                    if (historyPosition > size) {
                        historyPosition = size;
                    }
                    redoButton.setEnabled(true);
                    // At index 1 only the origin record is left, so undo goes dark.
                    if (historyIndex <= 1) {
                        undoButton.setEnabled(false);
                    }
                }
            }
        } else if (id == R.id.editor_historyRedoBtn) {
            if (!ActionUtils.isClickAllowed(500) || actionLocked) {
                return;
            } else {
                EditorSession editorSession2 = getEditorSession();
                if (historySteps == null || historyBusy) {
                    return;
                } else {
                    historyBusy = true;
                    // Redo moves the index up by one, capped at the number of steps, and rebuilds
                    // the active list the same way.
                    historySteps.currentIndex++;
                    if (historySteps.currentIndex >= historySteps.allSteps.size()) {
                        historySteps.currentIndex = historySteps.allSteps.size();
                    }
                    historySteps.activeSteps.clear();
                    for (int i7 = 0; i7 < historySteps.currentIndex; i7++) {
                        historySteps.activeSteps.add(historySteps.allSteps.get(i7));
                    }
                    int historySize2 = historySteps.getStepCount();
                    int i8 = historySteps.currentIndex;
                    HistoryRecord historyReturnBean4 = historySteps.getCurrentRecord();
                    HistorySteps.HistoryIds historyId2 = historyReturnBean4.historyId;
                    // A record without an id only clears the busy flag; buttons and position stay
                    // unchanged.
                    if (historyId2 == null) {
                        historyBusy = false;
                    }
                    if (historyId2 != null) {
                        if (editorType == TypeOfEditor.Single) {
                            // Cutout and crop steps change the photo itself, so the single layer
                            // restores from the whole history.
                            if (historyId2 == HistorySteps.HistoryIds.CUTOUT) {
                                processSteps(singleEditor.restoreFrom(historySteps));
                            } else if (historyId2 == HistorySteps.HistoryIds.CROP) {
                                processSteps(singleEditor.restoreFrom(historySteps));
                            } else {
                                // Hand-drawn and overlay steps are replayed from their single record
                                boolean flag2 = historyId2 == HistorySteps.HistoryIds.SMOOTH_HAND
                                        || historyId2 == HistorySteps.HistoryIds.BLUR_HAND
                                        || historyId2 == HistorySteps.HistoryIds.DOUBLE_EXPOSURE
                                        || historyId2 == HistorySteps.HistoryIds.CROP
                                        || historyId2 == HistorySteps.HistoryIds.MOSAIC;
                                if (flag2) {
                                    List<EditStep> commandList5 = editorSession2.createSteps(Collections.singletonList(historyReturnBean4), false);
                                    processSteps(commandList5);
                                } else {
                                    StepOptions stepOptions3 = new StepOptions(false, true, false);
                                    List<EditStep> commandList6 = editorSession2.createStepsWithOptions(historyReturnBean4.filterEdits, stepOptions3);
                                    processSteps(commandList6);
                                }
                            }
                        } else {
                            // Other editors replay the filter edits of the record redone.
                            StepOptions stepOptions4 = new StepOptions(false, false, false);
                            List<EditStep> commandList7 = editorSession2.createStepsWithOptions(historyReturnBean4.filterEdits, stepOptions4);
                            processSteps(commandList7);
                            historyBusy = false;
                            progressBar.setVisibility(View.GONE);
                        }
                        historyPosition--;
                        if (historyPosition < 0) {
                            historyPosition = 0;
                        }
                        // When the index reaches the step count there is nothing left to redo.
                        if (i8 == historySize2) {
                            redoButton.setEnabled(false);
                        }
                        undoButton.setEnabled(true);
                    }
                }
            }
        } else if (id == R.id.iv_text_clear) {
            textInput.setText("");
        } else if (id == R.id.iv_text_keyboard_ok) {
            // The input row is hidden and the tool strip comes back before the text is used.
            rootLayout.setAlpha(0.0f);
            rootLayout.setVisibility(View.GONE);
            toolPanel.setVisibility(View.VISIBLE);
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            Editable inputText = textInput.getText();
            // A poster text typed in goes straight to the poster; the field is then cleared.
            if (editorType == TypeOfEditor.Poster && !hasSaved && !editingExisting) {
                if (posterLayer != null) {
                    posterLayer.applyText(inputText.toString());
                }
                textInput.setText("");
            } else {
                hasHistory = true;
                confirmIcon.setVisibility(View.VISIBLE);
                // The style is taken before adjustPanel may be replaced below, and only when an
                // existing text is being edited.
                TextStyle textStyle2 = adjustPanel != null && editingExisting ? adjustPanel.getTextStyle() : null;
                currentFragment = adjustPanel;
                isSaved = true;
                // Without an open text panel a new one is shown, and the text in hand stops taking
                // touches.
                if (adjustPanel == null) {
                    adjustPanel = new TextEditorFragment();
                    currentFragment = adjustPanel;
                    showCategoryFragment(adjustPanel);
                    applyCutoutBitmap();
                }
                // An empty or blank input becomes the placeholder string, so the element never has
                // empty text.
                if (TextUtils.isEmpty(inputText.toString().trim())) {
                    inputText = new SpannableStringBuilder(getResources().getString(R.string.fenvaro_type_something));
                }
                if (controllerHost.selectedLayer instanceof TextLayerEditor) {
                    TextLayerEditor toolController = (TextLayerEditor) controllerHost.selectedLayer;
                    SelectableElement photoLayerItem = toolController.getSelectedElement();
                    toolController.setListener(categoryListener);
                    // Only a selected element (state 8) gets new text. clear() runs before
                    // append() so the input replaces the old text instead of extending it.
                    if (photoLayerItem != null && photoLayerItem.selectionState == 8) {
                        photoLayerItem.collageMode = collageEditor != null;
                        photoLayerItem.clear();
                        if (!TextUtils.isEmpty(inputText)) {
                            photoLayerItem.append(inputText);
                        }
                    }
                }
                // An existing text keeps the style it had before the edit.
                if (textStyle2 != null) {
                    adjustPanel.applyTextStyle(textStyle2);
                }
                isSaved = true;
                editingExisting = false;
            }
            hasSaved = false;
        } else if (id == R.id.iv_text_keyboard_cancel) {
            hasSaved = false;
            rootLayout.setAlpha(0.0f);
            rootLayout.setVisibility(View.GONE);
            toolPanel.setVisibility(View.VISIBLE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // Cancelling the edit of an existing text reopens its panel in its old style.
            if (editingExisting) {
                TextStyle textStyle3 = adjustPanel != null && editingExisting ? adjustPanel.getTextStyle() : null;
                if (adjustPanel == null) {
                    adjustPanel = new TextEditorFragment();
                    currentFragment = adjustPanel;
                    showCategoryFragment(adjustPanel);
                    applyCutoutBitmap();
                }
                if (textStyle3 != null) {
                    adjustPanel.applyTextStyle(textStyle3);
                }
                isSaved = true;
                editingExisting = false;
            } else {
                // Cancelling a new text takes it away and brings back the tool strip.
                if (bottomPanel != null) {
                    showCategoryFragment(bottomPanel);
                }
                currentFragment2 = null;
                if (controllerHost != null && (controllerHost.selectedLayer instanceof TextLayerEditor)) {
                    TextLayerEditor editorController = (TextLayerEditor) controllerHost.selectedLayer;
                    SelectableElement photoLayerItem2 = editorController.getSelectedElement();
                    if (photoLayerItem2 != null) {
                        editorController.removeElement(photoLayerItem2);
                        editorController.resetController();
                    }
                }
            }
        } else if ((id == R.id.editor_toolbar_title || id == R.id.editor_toolbar) && !fitToScreen) {
            lottieView.setVisibility(View.GONE);
            if (preferences != null) {
                SharedPreferences.Editor editorEdit = preferences.edit();
                if (editorEdit != null) {
                    // The first-collage flag is stored as seen.
                    editorEdit.putBoolean("keyIsFirstCollage", false);
                    editorEdit.apply();
                }
            }
            ShareDialog picExportDialog = new ShareDialog(this, imageUris, editorType, previewImage, typeStyle, editorTag, currentTag,
                    intentFrom, albumName, defaultPath, jumpAppTipTitle,
                    selectedPosition, exportTag, isAutoSave, immersiveStatusBar);
            picExportDialog.show();
            picExportDialog.dismissListener = new ShareDialogDismissListener(this);
            // The arrow is turned while the dialog shows; ShareDialogDismissListener handles the
            // dismissal.
            previewImage.setRotation(180.0f);
        }
    }

    /**
     * Opens the text input on a new text layer holding the placeholder. ActionUtils.checkSticker
     * decides whether text input may start at all; when it returns false nothing happens.
     */
    public static void startTextInput(PhotoEditorActivity activity) {
        if (ActionUtils.checkSticker(activity, activity.editorTag, activity.currentTag, activity.intentFrom, activity.albumName,
                activity.defaultPath, activity.imageUris, activity.jumpAppTipTitle, activity.selectedPosition,
                activity.editorType.toString(), activity.exportTag, activity.isAutoSave)) {
            activity.textEditing = true;
            app.pipeline.Controllable currentLayer = activity.controllerHost.selectedLayer;
            if (currentLayer instanceof TextLayerEditor) {
                SelectableElement element = ((TextLayerEditor) currentLayer).getSelectedElement();
                if (element != null) {
                    // Any text already in hand is put into mode 16 and redrawn before the new
                    // layer takes the selection.
                    element.setMode(16);
                    element.refresh();
                }
            }
            activity.titleText.setVisibility(View.GONE);
            activity.confirmIcon.setVisibility(View.VISIBLE);
            // At most 999 characters; the field starts empty with the placeholder as hint.
            activity.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});
            activity.textInput.setText("");
            activity.textInput.setFocusable(true);
            activity.textInput.setFocusableInTouchMode(true);
            activity.textInput.requestFocus();
            activity.inputMethodManager.showSoftInput(activity.textInput, 0);
            SpannableStringBuilder builder = new SpannableStringBuilder(activity.getResources()
                    .getString(R.string.fenvaro_type_something));
            activity.textInput.setHint(builder);
            // The builder holds the placeholder string, so the new layer and its element are added
            // whenever that string is not empty.
            if (!TextUtils.isEmpty(builder)) {
                TextLayerEditor textLayer = new TextLayerEditor(activity, activity.controllerContext);
                textLayer.setListener(activity.categoryListener);
                activity.controllerHost.addLayer(textLayer);
                TextElement element = new TextElement(textLayer);
                if (!TextUtils.isEmpty(builder)) {
                    element.append(builder);
                    textLayer.addElement(element);
                    activity.rootLayout.setAlpha(1.0f);
                    activity.rootLayout.setVisibility(View.VISIBLE);
                }
                activity.controllerHost.select(textLayer);
            }
            if (activity.editorType == IController.TypeOfEditor.Splicing) {
                // In splicing the strip scrolls so that its middle is centred: a 4000 px strip in
                // a 1000 px view scrolls to 1500.
                activity.scrollView.setScrollY(activity.editorView.getEditorHeight() / 2 - activity.scrollView.getHeight() / 2);
            }
        }
    }

    /**
     * The text in hand takes no touches while its panel is open, and holds the photo for colour
     * absorbing.
     */
    public final void applyCutoutBitmap() {
        app.pipeline.Controllable current = controllerHost.selectedLayer;
        if (!(current instanceof TextLayerEditor)) {
            return;
        }
        TextLayerEditor indicatorUtils = (TextLayerEditor) current;
        // The text in hand stops taking touches until restoreMenu turns them back on.
        indicatorUtils.setTouchEnabled(false);
        SelectableElement editingView = indicatorUtils.getLayer();
        if (singleEditor != null && editingView != null) {
            Bitmap bitmap = singleEditor.getBitmap();
            boolean hasAlpha = singleEditor.hasAlpha;
            // The photo's bitmap and whether it has alpha go to the element for colour absorbing.
            editingView.cutoutBitmap = bitmap;
            editingView.cutoutVisible = hasAlpha;
        }
    }

    /** Brings the tool strip back once the text panel closes; menuType is the strip shown before. */
    public final void restoreMenu(int menuType) {
        // The text in hand takes touches again before the strip returns.
        if (controllerHost.selectedLayer instanceof TextLayerEditor) {
            ((TextLayerEditor) controllerHost.selectedLayer).setTouchEnabled(true);
        }
        if (bottomPanel != null) {
            showCategoryFragment(bottomPanel);
        }
        updateUndoRedoVisibility();
    }

    /**
     * Adds a new text in the given style (the text panel's copy). The text layer is added to the
     * host before its element is built; with empty text the layer stays without an element.
     */
    public final void addTextLayer(SpannableStringBuilder builder, TextStyle style) {
        TextLayerEditor layer = new TextLayerEditor(this, controllerContext);
        layer.setListener(categoryListener);
        controllerHost.addLayer(layer);

        TextElement selectableElement = new TextElement(layer);
        selectableElement.collageMode = collageEditor != null;

        if (!TextUtils.isEmpty(builder)) {
            selectableElement.append(builder);
            selectableElement.textStyle = style;
            // fontPath is assigned inside the call, so the element's font path, the style's font
            // path and both paints end up on the same typeface.
            android.graphics.Typeface typeface = selectableElement.createTypeface(selectableElement.fontPath = style.fontName);
            selectableElement.fontStyle.fontPath = style.fontName;
            selectableElement.textPaint.setTypeface(typeface);
            selectableElement.strokePaint.setTypeface(typeface);

            // Shadow offsets are doubled and the radius is raised by one. A style with shadowX 3
            // and shadowBlur 4 gives dx 6 and radius 5.
            selectableElement.shadowEnabled = true;
            selectableElement.shadowDx = style.shadowX * 2;
            selectableElement.shadowDy = style.shadowY * 2;
            selectableElement.shadowRadius = style.shadowBlur + 1;
            selectableElement.textAlpha = style.alpha;
            selectableElement.strokeWidth = style.strokeWidth;
            selectableElement.strokePaint.setStrokeWidth(selectableElement.strokeWidth);
            selectableElement.backgroundColor = style.bgColor;
            selectableElement.backgroundAlpha = style.bgAlpha;
            selectableElement.textColor = style.textColor;
            selectableElement.textPaint.setColor(selectableElement.textColor);
            selectableElement.textPaint.setAlpha(selectableElement.textAlpha);
            // The style's size is an offset added to the element's base size.
            selectableElement.textSize = selectableElement.baseTextSize + style.fontSizeOffset;
            // A zero stroke width turns the outline off.
            selectableElement.strokeEnabled = selectableElement.strokeWidth != 0.0f;
            selectableElement.strokeColor = style.strokeColor;
            selectableElement.strokePaint.setColor(selectableElement.strokeColor);
            selectableElement.shadowColor = style.shadowColor;
            // Letter spacing is stored in 1/500 units: a style value of 100 gives 0.2.
            selectableElement.letterSpacing = style.letterSpacing / 500f;
            selectableElement.lineSpacing = style.lineSpacing;
            selectableElement.alignment = style.alignment;
            selectableElement.layoutMode = style.layoutMode;
            selectableElement.applyBackground(style.backgroundIndex);
            layer.addElement(selectableElement);

            bottomImageView.setVisibility(View.VISIBLE);
            hasHistory = true;

            // The new text is moved up to 99 px in a random direction on each axis, so repeated
            // copies do not land on top of each other.
            java.util.Random random = new java.util.Random();
            selectableElement.matrix.postTranslate(random.nextInt(100) * (random.nextInt(2) == 1 ? 1 : -1),
                    random.nextInt(100) * (random.nextInt(2) == 1 ? 1 : -1));
            selectableElement.updateBounds();
            controllerHost.select(layer);
        }
    }

    public HistoryAdapter historyAdapter;

    /**
     * Goes to the history step at the position, as undo and redo do step by step: the steps up to
     * it are in force and the canvas is rebuilt from them.
     */
    public final void jumpToHistory(int position) {
        // Jumps are ignored while a replay runs or when the position is outside the history list.
        if (historySteps == null || historyBusy || position < 0 || position >= historySteps.historyList.size()) {
            return;
        }
        // The index counts the steps in force, so position 2 puts steps 0, 1 and 2 in force (index
        // 3).
        historySteps.currentIndex = position + 1;
        historySteps.activeSteps.clear();
        for (int i = 0; i < historySteps.currentIndex; i++) {
            historySteps.activeSteps.add(historySteps.allSteps.get(i));
        }
        if (editorType == TypeOfEditor.Single && singleEditor != null) {
            processSteps(singleEditor.restoreFrom(historySteps));
        } else {
            processSteps(getEditorSession().createStepsWithOptions(historySteps.getCurrentRecord().filterEdits,
                    new StepOptions(false, true, false)));
        }
        // historyPosition becomes the number of steps after the chosen one, as undo and redo count
        // it.
        historyPosition = historySteps.allSteps.size() - historySteps.currentIndex;
        undoButton.setEnabled(historySteps.currentIndex > 1);
        redoButton.setEnabled(historySteps.currentIndex < historySteps.allSteps.size());
        historyAdapter.notifyDataSetChanged();
    }

    /** The layer list last opened from the toolbar. */
    public LayerListPopup layerPopup;
    public boolean layerMergeConfirmed;

    /** Answers the layer list's merge: the list closes and the editor merges the layers. */
    public static final class PhotoEditorMergeListener implements LayerListPopup.LayerListener {
        public final PhotoEditorActivity this$0;
        public final LayerListPopup val$a;

        public PhotoEditorMergeListener(PhotoEditorActivity activity, LayerListPopup popup) {
            this.this$0 = activity;
            this.val$a = popup;
        }
    }

    /**
     * Merges every layer over the photo (texts, stickers, brush strokes) into one picture layer,
     * drawn in their order at least 1080 px wide; the photo and its edits stay as they are. The
     * picture is kept in a file so that the save draws it too. With selectMerged the new layer is
     * selected, else nothing is.
     */
    public final void applyLayerMerge(boolean selectMerged) {
        // The confirmation flag is reset on each merge attempt, including one that ends early.
        layerMergeConfirmed = false;
        ArrayList<app.pipeline.Controllable> merged = new ArrayList<>();
        // Layer 0 is skipped, so the photo layer is never merged.
        for (int n = 1; n < controllerHost.size(); n++) {
            merged.add(controllerHost.getLayer(n));
        }
        RectF area = controllerContext.layoutRect;
        // Nothing happens when there are no layers over the photo or the layout area is under one
        // pixel on either side.
        if (merged.isEmpty() || area.width() < 1 || area.height() < 1) {
            return;
        }
        // The scale brings the width to at least 1080 px: a 540 × 720 area draws at 1080 × 1440,
        // while a 1200 px wide area keeps scale 1.
        float k = Math.max(1f, 1080f / area.width());
        Bitmap bitmap = Bitmap.createBitmap(Math.round(area.width() * k), Math.round(area.height() * k), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.scale(k, k);
        // The translation maps the area's top-left corner to the bitmap's origin.
        canvas.translate(-area.left, -area.top);
        for (app.pipeline.Controllable layer : merged) {
            // Hidden layers stay out of the merged picture; they are still removed below.
            if (layer.isVisible() && layer.getState() != app.pipeline.Controllable.STATE_HIDDEN) {
                layer.draw(canvas);
            }
        }
        // A time-stamped name in the cache keeps each merge's file separate.
        File file = new File(new File(getCacheDir(), "layers"), "merged_" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("PhotoEditorActivity", "merge: " + e.getMessage());
            // A write failure returns before any layer is removed, so the canvas stays as it was.
            return;
        }
        for (app.pipeline.Controllable layer : merged) {
            controllerHost.removeLayer(layer);
        }
        app.galneza.ImageLayer layer = new app.galneza.ImageLayer(this, controllerContext);
        layer.setListener(categoryListener);
        controllerHost.addLayer(layer);
        app.zoom.ZoomElement element = new app.zoom.ZoomElement(layer);
        element.path = file.getPath();
        element.setDrawable(new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
        layer.addElement(element);
        // The element's content is stretched back onto the layout area, so the merged picture
        // covers what the layers covered.
        element.matrix.setRectToRect(new RectF(0, 0, element.contentWidth(), element.contentHeight()), area, android.graphics.Matrix.ScaleToFit.FILL);
        element.placed = true;
        element.updateBounds();
        if (selectMerged) {
            controllerHost.select(layer);
        } else {
            layer.clearSelection();
            controllerHost.clearSelection();
        }
        refresh();
    }

    // ---- what the tool strip opens ----

    /** A tap on the strip hides the hint and counts as the first use. */
    public boolean categoryClicked;
    public View hintView;
    /** Swallows the next tap on the strip (set while a panel animates). */
    public boolean ignoreNextClick;
    /** The AI cutout; with useAiCutout the strip's cutout opens its dialog. */
    public aicutout.AiCutoutProvider aiCutoutProvider = new cutout.AiCutoutProviderImpl();
    public boolean useAiCutout;
    public CutoutFragment cutoutFragment;
    public Fragment overlayFragment;
    public Fragment backgroundFragment;
    public app.editor.ui.FreeBackgroundFragment freeBackgroundFragment;
    /** The free collage's background as its panel last left it. */
    public model.FreeSettings freeBackgroundInfo;
    public boolean footerWasVisible;
    public boolean isPanelRevealed;
    /** The rows over and under the canvas that a full panel (free background) hides. */
    public View headerLayout;
    public View toolLayout;
    public View footerLayout;
    public com.fenvaro.lib.photos.editor.view.MultipleFoldLayout multiplePanel;
    public boolean multiplePanelExpanded;
    public boolean editLayoutsShown;
    public EditorListenerImpl editorListener;

    @Override
    public final callback.EditorCallback4 getEditorCallback() {
        return getPhotoEditorCallbacks();
    }

    @Override
    public final listener.EditorListener getEditorListener() {
        if (editorListener == null) editorListener = new EditorListenerImpl(this);
        return editorListener;
    }

    @Override
    public final callback.CollageEditorListener getCollageEditorListener() {
        getEditorListener();
        return editorListener;
    }

    /** The picture groups of editor_backgrounds, for the collage's background panel; null until loaded. */
    public List<app.background.BackgroundGroup> backgroundGroups;

    /**
     * The background loader's groups, from its thread: they reach the collage's background panel
     * on the main thread (the panel, if open, shows them).
     */
    public final void preloadBackgrounds(List<app.background.BackgroundGroup> groups) {
        runOnUiThread(() -> {
            backgroundGroups = groups;
            if (backgroundFragment instanceof app.editor.ui.BackgroundFragment) {
                ((app.editor.ui.BackgroundFragment) backgroundFragment).showGroups(groups);
            }
        });
    }

    /**
     * A picture of the background panel's page becomes the canvas background: colour and the
     * blurred photo give way to it.
     */
    public final void onBackgroundSelected(int position, app.background.BackgroundItem item) {
        // Picking a picture clears the custom image and colour flags, and no colour stays
        // selected.
        ImagePickController controller = ((EditorListenerImpl) getEditorListener()).background();
        controller.isCustomImage = false;
        controller.isCustomColor = false;
        controller.selectPosition = position;
        controller.colorPosition = -1;
        // The page is found by group name; if several groups share a name the last one wins, and
        // without loaded groups the page stays unchanged.
        for (int i = 0; backgroundGroups != null && i < backgroundGroups.size(); i++) {
            if (backgroundGroups.get(i).name.equals(item.groupName)) {
                controller.pageSelectPosition = i;
            }
        }
        applyBackground(item);
    }

    /** Loads the picture into the background layer. */
    public final void applyBackground(app.background.BackgroundItem item) {
        if (controllerContext != null) {
            ImagePickController controller = ((EditorListenerImpl) getEditorListener()).background();
            // The background is loaded through the service as an operation queued by enqueueTask.
            controller.selected = false;
            enqueueTask(controller.load(item));
        }
    }

    /**
     * The background panels' way to the canvas background: a layer under the photos (added on
     * first use; a collage's own border colour then gives way to it) showing a colour, or a
     * photo blurred by the radius (the first photo when no path is given).
     */
    public static final class EditorListenerImpl implements listener.EditorListener, callback.CollageEditorListener {
        public final PhotoEditorActivity activity;

        public EditorListenerImpl(PhotoEditorActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns the background layer, creating it on first use; controllerHost is put in mode 1
         * while it is added and back to 0 after.
         */
        private ImagePickController background() {
            PhotoEditorActivity a = activity;
            // A free collage's background came with its layout.
            if (a.backgroundController == null && a.cutoutController != null) {
                a.backgroundController = a.cutoutController;
            }
            if (a.backgroundController == null) {
                a.backgroundController = new ImagePickController(a, a.controllerContext);
                a.controllerHost.setMode(1);
                a.controllerHost.addLayer(a.backgroundController);
                a.controllerHost.setMode(0);
                // A collage's own background colour becomes transparent once the separate
                // background layer exists.
                if (a.collageEditor != null) {
                    a.collageEditor.backgroundColor = Color.TRANSPARENT;
                }
            }
            return a.backgroundController;
        }

        @Override
        public void onColorChanged(int color, int position) {
            int[] palette = activity.getResources().getIntArray(R.array.editor_colors);
            // A colour of -1 with a position inside the palette takes that palette entry;
            // otherwise the colour is used as given. With color -1 and position 3 the value is
            // palette[3]; with position 99 it stays -1.
            int value = color != -1 || position < 0 || position >= palette.length ? color : palette[position];
            ImagePickController background = background();
            background.isCustomImage = false;
            background.colorPosition = position;
            background.selectColor = value;
            background.setColor(value);
            activity.refresh();
        }

        @Override
        public void onPathChanged(int position, String path) {
            ImagePickController background = background();
            background.selectPosition = position;
            // No path means the blurred first photo, flagged as the custom image.
            background.isCustomImage = path == null;
            Uri uri = path != null ? Uri.parse(path) : activity.imageUris.get(0);
            activity.processSteps(Collections.singletonList(background.loadImage(uri)));
        }

        @Override
        public void onRadiusChanged(int radius) {
            // Only the radius is stored; no redraw or reload is started here.
            background().blurRadius = radius;
        }

        @Override
        public void onFreeStateChanged(model.FreeSettings settings) {
            // The radius is set first, so the path or colour applied next sees it.
            onRadiusChanged(settings.radius);
            if (settings.isCustomImage || !TextUtils.isEmpty(settings.path)) {
                onPathChanged(settings.selectPosition, settings.path);
            } else {
                onColorChanged(settings.color, settings.colorPosition);
            }
        }
    }

    /** Hides a panel without removing it. */
    public final void hideFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            // commitNow hides the panel immediately, before this method returns.
            fragmentManager.beginTransaction().hide(fragment).commitNow();
        }
    }

    /** Brings the tool strip back up once a full panel closes (the reverse of its opening). */
    public final void revealPanel(Fragment fragment) {
        // Closing the free background panel forgets it, so the next open creates a new one.
        if (fragment == freeBackgroundFragment) {
            freeBackgroundFragment = null;
        }
        bottomContainer3.setVisibility(View.GONE);
        categoryFragmentLayout.setTranslationY(0f);
        editorView.setCanScale(true);
        setBottomMenuVisible(true);
        headerLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        // The compare view comes back only if there is history to compare.
        toolLayout.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
    }

    public final void setBottomMenuVisible(boolean visible) {
        categoryFragmentLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setMultiplePanelExpanded(boolean expanded) {
        multiplePanelExpanded = expanded;
        if (multiplePanel != null) {
            // The fold opens over 500 and closes over 200; without a fold only the flag changes.
            multiplePanel.animateExpand(expanded ? 500 : 200, expanded);
        }
    }

    /**
     * Takes a saved cutout as the photo being edited: its size becomes the image size, the save
     * keeps the cut-away area transparent (png), and the step goes into the history.
     */
    public final void onCutoutResult(Uri uri, int width, int height) {
        // The cutout's size becomes the photo size used by later saves.
        imageWidth = width;
        imageHeight = height;
        saveFormat = "png";
        transparentBackground = true;
        Fragment fragment = cutoutFragment;
        // Both the cutout panel and the AI cutout dialog are closed, whichever produced the
        // result.
        if (fragment != null && fragment.isAdded()) {
            cutoutFragment.dismissAllowingStateLoss();
        }
        aicutout.AiCutoutProvider provider = aiCutoutProvider;
        if (provider != null) {
            androidx.fragment.app.DialogFragment dialog = ((cutout.AiCutoutProviderImpl) provider).cutoutDialog;
            if (dialog != null && dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
        }
        // Without a single-photo layer the format still changes but nothing is recorded or
        // redrawn.
        if (singleEditor == null) {
            return;
        }
        // The photo list is changed before recordHistory, so the copy stored with the record holds
        // the cutout's Uri.
        imageUris.set(0, uri);
        HistoryRecord record = new HistoryRecord();
        record.historyId = HistorySteps.HistoryIds.CUTOUT;
        record.width = width;
        record.height = height;
        record.maxSize = Math.max(width, height);
        // The cutout holds the edits made before it, so none are in force after it.
        record.filterEdits = new ArrayList<>();
        recordHistory(record);
        redoButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        bottomImageView.setVisibility(View.VISIBLE);
        singleEditor.imageUri = uri;
        // The old decoded photo is dropped and the layer is marked as having alpha before it is
        // restored from the history.
        singleEditor.original = null;
        singleEditor.hasAlpha = true;
        processSteps(singleEditor.restoreFrom(historySteps));
        progressBar.setVisibility(View.GONE);
    }

    public final void showCutoutBackground(String path) {
        PhotoEditorConstants cutoutFragment = new PhotoEditorConstants();
        Bundle args = new Bundle();
        args.putString("imagePath", path);
        // Width and height are 0 when the photo has not been decoded yet.
        args.putInt("key_image_width", this.singleEditor.currentBitmap != null ? this.singleEditor.currentBitmap.getWidth() : 0);
        args.putInt("key_image_height", this.singleEditor.currentBitmap != null ? this.singleEditor.currentBitmap.getHeight() : 0);
        cutoutFragment.setArguments(args);
        cutoutFragment.show(this.getSupportFragmentManager(), "EditorCutoutBackgroundFragment");
        cutoutFragment.cutoutListener = new cutout.CutoutResultListener(this);
    }

    /** The sticker layers added while the sticker panel is open; cancel takes them away. */
    public final ArrayList<app.galneza.ImageLayer> pendingStickers = new ArrayList<>();

    /**
     * Opens the sticker panel (the shop's sticker list) over the tool strip, on the group named
     * paramCategory or the first one; the strip slides down under it.
     */
    public final void showStickerFragment(String paramCategory) {
        Bundle bundle = new Bundle();
        bundle.putString("key-group-name", paramCategory);
        bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        bundle.putBoolean("key_is_from_editor", true);
        app.poster.shop.StickerFragment fragment = new app.poster.shop.StickerFragment();
        fragment.setArguments(bundle);
        fragment.shopStyle = editorStyle;
        fragment.foregroundColor = backgroundColor;
        fragment.backgroundColor = customBarColor;
        currentFragment = fragment;
        stickerFragment = fragment;
        // A new sticker session starts with no pending stickers, so cancel removes only what this
        // session added.
        pendingStickers.clear();
        editorView.setCanScale(false);
        if (this.editorType == IController.TypeOfEditor.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }
        currentFragment2 = fragment;
        // The panel is added invisible and shown when the strip has slid fully down.
        bottomContainer2.setAlpha(0.0F);
        bottomContainer2.setVisibility(View.VISIBLE);
        fragmentManager.beginTransaction().add(R.id.editor_sticker_fragment_layout, fragment).commitNow();
        float height = 1.0F * (float) categoryFragmentLayout.getHeight();
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0.0F, height);
        // The slide lasts one millisecond per pixel of strip height: a 180 px strip slides for 180
        // ms.
        animator.setDuration((long) categoryFragmentLayout.getHeight());
        animator.addUpdateListener(animation -> {
            float y = (float) animation.getAnimatedValue();
            categoryFragmentLayout.setTranslationY(y);
            if (y >= height) {
                bottomContainer2.setAlpha(1.0F);
            }
        });
        animator.start();
        // Undo, redo and compare hide while stickers are picked; removeFragment brings them back.
        redoButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        bottomImageView.setVisibility(View.GONE);
    }

    @Override
    public final void onStickerCancel() {
        for (app.galneza.ImageLayer layer : pendingStickers) {
            controllerHost.removeLayer(layer);
        }
        // Cancel removes every sticker layer added since the panel opened.
        pendingStickers.clear();
    }

    @Override
    public final void onStickerConfirm() {
        // Confirm keeps the layers and only forgets them as pending.
        pendingStickers.clear();
    }

    public ui.CropFragment cropPanel2;

    /**
     * Opens the crop panel, reusing one CropFragment across calls. Its ratio is seeded from the
     * crop view each time it opens.
     */
    public final void showCropFragment() {
        if (this.cropPanel2 == null) {
            this.cropPanel2 = new ui.CropFragment();
        }
        if (this.cropView != null) {
            // The crop view gets the computed save size before the panel reads its ratio.
            this.cropView.setSaveImageSize(this.computedImageSize);
        }
        ui.CropFragment cropFragment = this.cropPanel2;
        cropFragment.lastCropRatio = cropFragment.cropRatio = this.cropView.getCropRatio();
        boolean hasCrop;
        if (this.singleEditor != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_image_width", this.singleEditor.currentBitmap != null ? this.singleEditor.currentBitmap.getWidth() : 0);
            bundle.putInt("key_image_height", this.singleEditor.currentBitmap != null ? this.singleEditor.currentBitmap.getHeight() : 0);
            // The history is searched from the newest record back for a crop step; the panel is
            // told whether the photo was ever cropped.
            HistorySteps historySteps = this.historySteps;
            HistorySteps.HistoryIds crop = HistorySteps.HistoryIds.CROP;
            int size = historySteps.historyList.size();
            hasCrop = false;
            for (int i = size; i > 0; i--) {
                if (crop == historySteps.historyList.get(i - 1).historyId) {
                    hasCrop = true;
                    break;
                }
            }
            bundle.putBoolean("key_has_crop", hasCrop);
            this.cropPanel2.setArguments(bundle);
        }
        this.currentFragment = this.cropPanel2;
        showCategoryFragment(this.cropPanel2);
        // cropVisible records that the compare view was visible, so it can be shown again later.
        if (this.bottomImageView.getVisibility() == View.VISIBLE) {
            this.cropVisible = true;
            this.bottomImageView.setVisibility(View.GONE);
        }
        setFilterViewsHidden(true);
    }

    /** Counts the brush layers added, each taking the next number. */
    public int editCount;

    /**
     * Adds a new brush layer on top of the canvas, selects it and opens the draw panel. If a
     * ConcurrentModificationException is thrown partway through, the method ends quietly; a layer
     * already added stays there, and no panel is shown.
     */
    public final void showDrawFragment() {
        try {
            if (this.editorType == IController.TypeOfEditor.Splicing) {
                this.scrollView.setCanScroll(false);
            }
            app.galneza.BrushTouchController controller = new app.galneza.BrushTouchController(this, this.controllerContext);
            controller.setListener(this.categoryListener);
            // Each brush element is numbered by editCount, which grows only after the layer was
            // added and selected.
            app.brush.BrushElement brushElement = new app.brush.BrushElement(controller, this.editCount);
            controller.attachLayer(brushElement);
            controller.setState(0);

            this.controllerHost.addLayer(controller);
            // select must run after the layer is in the host.
            this.controllerHost.select(controller);
            this.editCount++;

            fragment.BrushFragment fragment = new fragment.BrushFragment();
            fragment.layer = controller;
            this.currentFragment = fragment;
            showCategoryFragment(fragment);
            if (this.bottomImageView.getVisibility() == View.VISIBLE) {
                this.bottomImageView.setVisibility(View.GONE);
            }
        } catch (java.util.ConcurrentModificationException ignored) {
        }
    }

    public Fragment currentEditorFragment;

    /** Opens the focus (blur) panel: a round lens blur, or a blur painted by hand. */
    public final void showFocusFragment() {
        // The photo stops panning and zooming while the blur is painted.
        gestureLayout.setCanOperate(false);
        hasHistory = true;
        app.editor.ui.FocusEditorFragment focusFragment = new app.editor.ui.FocusEditorFragment();
        currentFragment = focusFragment;
        currentEditorFragment = focusFragment;
        if (singleEditor != null) {
            // A blur painted by hand reaches the photo through the selected layer.
            controllerHost.select(singleEditor);
        }
        openWithImageSize(focusFragment);
    }

    /**
     * Opens a single-photo panel with the photo's size as its arguments; without a single-image
     * editor the panel starts without them.
     */
    public final void openWithImageSize(Fragment panel) {
        // Without a decoded bitmap the bundle is empty but still set.
        if (singleEditor != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = singleEditor.currentBitmap;
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            panel.setArguments(bundle);
        }
        showCategoryFragment(panel);
    }

    /** The double exposure's picture over the photo, and its eraser, while the panel is open. */
    public EraseController eraseController;
    public BlendController blendController;

    /**
     * Opens the double exposure panel over the single photo: its two layers go on top, and while
     * it is open the canvas hands its touches to the layer in hand.
     */
    public final void showDualExposureFragment() {
        if (singleEditor == null) {
            return;
        }
        // Other layers are hidden while the exposure is edited.
        setFilterViewsHidden(true);
        blendController = new BlendController(this, controllerContext, singleEditor);
        eraseController = new EraseController(this, controllerContext, singleEditor);
        // The picture layer goes on before its eraser, so the eraser sits above it; the picture is
        // selected first.
        controllerHost.addLayer(blendController);
        controllerHost.addLayer(eraseController);
        controllerHost.select(blendController);
        editorView.setWBalanceMode(true);
        app.editor.ui.DualExposureFragment panel = new app.editor.ui.DualExposureFragment();
        currentFragment = panel;
        showCategoryFragment(panel);
    }

    /** What the double exposure panel tells the editor. */
    public final EraseModeListener eraseModeListener = new EraseModeListener() {
        @Override
        public final void onModeChanged(int mode, int eraseType) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.setEditView(true);
            if (mode == 0) {
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                activity1.controllerHost.select(activity1.blendController);
                EraseController eraseController = PhotoEditorActivity.this.eraseController;
                if (eraseController != null) {
                    eraseController.setEraseEnabled(false);
                    PhotoEditorActivity.this.eraseController.setItemState(0);
                }
                Controllable current = PhotoEditorActivity.this.controllerHost.selectedLayer;
                if (current instanceof BlendController) {
                    ItemController itemController = (BlendController) current;
                    itemController.setItemState(8);
                    itemController.changed = true;
                    itemController.editing = false;
                    BlendItem blendItem = (BlendItem) itemController.currentItem;
                    if (blendItem != null) {
                        blendItem.setState(8);
                        blendItem.eraseMode = false;
                    }
                }
            } else {
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                EraseController eraseController = activity1.eraseController;
                if (eraseController != null) {
                    activity1.controllerHost.select(eraseController);
                    PhotoEditorActivity.this.eraseController.setItemState(8);
                    PhotoEditorActivity.this.eraseController.setEraseEnabled(true);
                    PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                    EraseItem eraseItem = activity2.eraseController.currentItem;
                    // The erase item is configured only while a single photo is edited.
                    if (eraseItem != null && activity2.singleEditor != null) {
                        eraseItem.setState(16);
                        eraseItem.erasing = true;
                        if (eraseType == 1) {
                            eraseItem.restoring = true;
                            eraseItem.eraseType = 1;
                        } else {
                            eraseItem.eraseType = 0;
                            eraseItem.restoring = false;
                        }
                    }
                }
            }
        }

        @Override
        public final void onCommit(boolean modified) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            EditorConfig context = activity.controllerContext;
            if (context != null && modified) {
                context.modified = true;
            }
            ItemController blendController = activity.blendController;
            if (blendController != null) {
                BlendItem blendItem = (BlendItem) blendController.currentItem;
                if (blendItem != null) {
                    blendController.saveItem(blendItem);
                    PhotoEditorActivity.this.blendController.redraw();
                }
            }
            ItemController eraseController = PhotoEditorActivity.this.eraseController;
            if (eraseController != null) {
                EraseItem eraseItem = (EraseItem) eraseController.currentItem;
                if (eraseItem != null) {
                    eraseController.saveItem(eraseItem);
                    PhotoEditorActivity.this.eraseController.redraw();
                }
            }
        }

        @Override
        public final void onAlphaChanged(int alpha) {
            Controllable current = PhotoEditorActivity.this.controllerHost.selectedLayer;
            if (current instanceof BlendController) {
                ItemController itemController = (BlendController) current;
                itemController.changed = true;
                itemController.editing = false;
                BlendItem blendItem = (BlendItem) itemController.currentItem;
                if (blendItem != null) {
                    blendItem.eraseMode = false;
                    blendItem.alpha = alpha;
                    blendItem.blendPaint.setAlpha(alpha);
                    blendItem.refresh();
                }
            }
        }

        @Override
        public final void onEraseStarted(int eraseType) {
            PhotoEditorActivity.this.gestureLayout.reset();
            PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            EraseController eraseController = activity.eraseController;
            if (eraseController != null) {
                activity.controllerHost.select(eraseController);
                PhotoEditorActivity.this.eraseController.setItemState(8);
                PhotoEditorActivity.this.eraseController.setEraseEnabled(true);
                EraseItem eraseItem = PhotoEditorActivity.this.eraseController.currentItem;
                if (eraseItem != null) {
                    eraseItem.setState(16);
                    eraseItem.erasing = true;
                    if (eraseType == 1) {
                        eraseItem.restoring = true;
                        eraseItem.eraseType = 1;
                    } else {
                        eraseItem.eraseType = 0;
                        eraseItem.restoring = false;
                    }
                }
            }
        }

        @Override
        public final void onBlendModeChanged(BlendModeItem blendModeItem) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            BlendController blendController = activity.blendController;
            if (blendController != null) {
                activity.controllerHost.select(blendController);
            }
            Controllable current = PhotoEditorActivity.this.controllerHost.selectedLayer;
            if (current instanceof BlendController) {
                ItemController itemController = (BlendController) current;
                itemController.changed = true;
                itemController.editing = false;
                BlendItem blendItem = (BlendItem) itemController.currentItem;
                if (blendItem != null) {
                    blendItem.eraseMode = false;
                    int index = blendItem.blendIndex = blendModeItem.index;
                    Xfermode xfermode = blendItem.xfermodes[index];
                    blendItem.blendPaint.setXfermode(xfermode);
                    blendItem.refresh();
                }
            }
        }

        @Override
        public final void onEraseWidthChanged(int width) {
            ItemController eraseController = PhotoEditorActivity.this.eraseController;
            if (eraseController != null) {
                eraseController.setItemState(8);
                PhotoEditorActivity.this.eraseController.setEraseEnabled(true);
                EraseItem eraseItem = PhotoEditorActivity.this.eraseController.currentItem;
                if (eraseItem != null) {
                    float strokeWidth = eraseItem.strokeWidth = width;
                    eraseItem.erasePaint.setStrokeWidth(strokeWidth);
                    eraseItem.outlinePaint.setStrokeWidth(eraseItem.strokeWidth);
                }
            }
        }
    };

    public final EditorImageSource getSingleEditor() {
        return singleEditor;
    }

    /** Opens the mosaic brush: touches on the photo paint the mosaic while the panel is open. */
    public final void showMosaic() {
        com.fenvaro.lib.photos.editor.view.MosaicEditorFragment mosaicEditorFragment = new com.fenvaro.lib.photos.editor.view.MosaicEditorFragment();
        currentFragment = mosaicEditorFragment;
        // Sticker, text and brush layers are hidden while painting so they don't cover the photo.
        setFilterViewsHidden(true);
        gestureLayout.setCanOperate(false);
        if (singleEditor != null) {
            // The first tile is in hand until another is picked.
            singleEditor.applyFilter(new app.pipeline.FilterEdit(com.fenvaro.gpuimagefilter.ImageProcess.FilterIds.MOSAIC, 0), EditorImageSource.MODE_BRUSH);
            controllerHost.select(singleEditor);
            // The canvas hands its touches to the selected photo layer while the panel is open.
            editorView.setWBalanceMode(true);
        }
        openWithImageSize(mosaicEditorFragment);
        currentEditorFragment = mosaicEditorFragment;
    }

    /** The new multiple collage's filter and adjust pages go into its fold (once each); the float goes down. */
    public final void showEditLayouts() {
        editLayoutsShown = true;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each page is added only if its container is empty, so reopening does not stack copies.
        if (fragmentManager.findFragmentById(R.id.editor_multiple_filter) == null) {
            transaction.add(R.id.editor_multiple_filter, new app.editor.ui.FilterFragment());
        }
        if (fragmentManager.findFragmentById(R.id.editor_multiple_adjust) == null) {
            transaction.add(R.id.editor_multiple_adjust, adjustFragment = new TuneFragment());
        }
        transaction.commitNow();
        hideCategoryFloat();
    }

    public final void showStickerLayout() {
        editLayoutsShown = true;
        if (fragmentManager.findFragmentById(R.id.editor_multiple_sticker) == null) {
            fragmentManager.beginTransaction().add(R.id.editor_multiple_sticker, new app.editor.ui.MultipleStickerFragment()).commitNow();
        }
        hideCategoryFloat();
    }

    /**
     * The multiple layout panel call toggles the float, so it is called only while the float is
     * up, which puts it down.
     */
    private void hideCategoryFloat() {
        if (categoryFloatShowing) {
            getPhotoEditorCallbacks().showMultipleLayoutPanel();
        }
    }

    @Override
    public final listener.EditorCallback3 getTextCallback() {
        // The cast works because getCallback returns PhotoEditorCallbacks, a subclass of
        // EditorCallbackImpl.
        return (EditorCallbackImpl) getCallback();
    }

    /**
     * Hears of touches on the elements of the sticker, text and free layers. In splicing the long
     * image stops scrolling while an element in hand is being moved.
     */
    public static final class CategoryListener implements app.galneza.EditorListener {
        public final PhotoEditorActivity activity;
        /** The same activity, as the layers name it. */
        public final PhotoEditorActivity this$0;

        public CategoryListener(PhotoEditorActivity activity) {
            this.activity = activity;
            this.this$0 = activity;
        }

        /** Where the finger last went down on an element. */
        public float downX;
        public float downY;

        @Override
        public void onElementTouch(MotionEvent event, EditableItem item, boolean selected) {
            // In splicing the strip stops scrolling while a selected element in state 8 is
            // touched, and scrolling comes back when the finger lifts.
            if (item != null && activity.editorType == IController.TypeOfEditor.Splicing) {
                activity.scrollView.setCanScroll(!(selected && item.selectionState == 8));
                if (event.getAction() == 1) {
                    activity.scrollView.setCanScroll(true);
                }
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            // A tap on a placed text (lifted where it went down) opens the text panel on it again.
            int slop = android.view.ViewConfiguration.get(activity).getScaledTouchSlop();
            // A lift within the touch slop of the down point counts as a tap; a drag does not
            // reopen the panel.
            if (item instanceof TextElement && selected && event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                activity.selectedTextElement = item;
                activity.startPendingEdit((SelectableElement) item);
            }
        }
    }

    /**
     * A finger lifted counts as use: the idle time starts again, and a screen the idle check let
     * go to sleep (backgroundReady) is kept on again.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Every lifted finger restarts the idle time.
            lastTouchTime = System.currentTimeMillis();
            if (backgroundReady && uiHandler != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                uiHandler.removeMessages(3);
                // The idle check runs again one second later.
                uiHandler.sendEmptyMessageDelayed(3, 1000L);
                backgroundReady = false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /** The placed text whose style the text panel opened on. */
    public SelectableElement pendingElement;

    /**
     * Opens the text panel on a placed text, in the style it has; nothing happens while a text
     * panel is open.
     */
    public final void startPendingEdit(SelectableElement element) {
        // The new multiple float comes back, and an open splicing cover goes down, before the text
        // panel opens.
        if (controlsHidden) {
            animateBottomBar(false);
        }
        app.editor.ui.SplicingCoverFragment coverFragment = this.adjustFragment2;
        if (coverFragment != null && coverFragment.isAdded()) {
            coverFragment.hidePanel(200, true);
        }
        // With a text panel already open the tap changes nothing.
        if (adjustPanel == null) {
            pendingElement = element;
            // Closes whatever tool panel is open before the text panel takes its place.
            if (currentFragment != null) {
                removeFragment(currentFragment);
            }
            TextEditorFragment textEditorFragment = new TextEditorFragment();
            adjustPanel = textEditorFragment;
            textFragmentShown = true;
            currentFragment = textEditorFragment;
            showCategoryFragment(textEditorFragment);
            // The style is applied once the panel's views exist.
            adjustPanel.applyTextStyle(element.textStyle);
            applyCutoutBitmap();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pending handler messages are removed first, so nothing posted earlier can touch the
        // editor after it is gone.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (scrollView != null && scrollView.scrollHandler != null) {
            scrollView.scrollHandler.removeCallbacksAndMessages(null);
            scrollView.scrollHandler = null;
        }
        // unbindService throws IllegalArgumentException if the service is not bound.
        unbindService(serviceConnection);
        AdsHelper adsHelper = AdsHelper.Companion.getInstance(getApplication());
        adsHelper.destroyBannerAd(bannerAdLayout);
        if (bannerAdLayout != null) {
            bannerAdLayout.removeAllViews();
            bannerAdLayout = null;
        }
        if (historyController != null) {
            if (historyController.listener != null) {
                historyController.listener = null;
            }
            historyController = null;
        }
        // The layer fields are cleared so nothing still refers to the editors after destroy.
        singleEditor = null;
        collageEditor = null;
        frameController = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!this.readingScreenTimeout) {
            this.readingScreenTimeout = true;
            int i = 0;
            try {
                // A failed read leaves the timeout at 0, which counts as shorter than three
                // minutes.
                i = Settings.System.getInt(this.getContentResolver(), "screen_off_timeout");
            } catch (Exception ignored) {
            }
            this.readingScreenTimeout = false;
            this.screenTimeout = i;
            // Keep the screen on while the system timeout is shorter than three minutes
            if ((long) this.screenTimeout < 180000L && this.uiHandler != null) {
                // The idle clock starts now, the screen is kept on, and the idle check (message 3)
                // runs after one second.
                this.lastTouchTime = System.currentTimeMillis();
                this.getWindow().addFlags(128);
                this.uiHandler.removeMessages(3);
                this.uiHandler.sendEmptyMessageDelayed(3, 1000L);
            }
        }
        // Re-applies the theme only if night mode changed while the activity was away.
        this.applyThemeStyle(editorStyle, false);
    }

    /** Reads the photo's size from its header; unknown sizes fall back to the screen's short side. */
    public final void readImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
            // A failed decode reports -1, clamped to 0 here so the fallback below applies.
            imageWidth = Math.max(0, options.outWidth);
            imageHeight = Math.max(0, options.outHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageWidth == 0 || imageHeight == 0) {
            // Without a readable size the photo is treated as a square of the screen's short side.
            imageWidth = imageHeight = Math.min(screenWidth, screenHeight);
        }
    }

    /** The canvas takes the shape of the photo (single mode). */
    public final void fitCanvasTo(Bitmap photo) {
        if (photo != null && editorView != null) {
            // The canvas's source rectangle takes the bitmap's size; the layout pass then gives
            // the view that shape.
            editorView.sourceRect.set(0, 0, photo.getWidth(), photo.getHeight());
            editorView.requestLayout();
        }
    }

    /** The listed ratio closest to width / height. */
    public static AspectRatio ratioOf(float ratio) {
        AspectRatio best = AspectRatio.OneToOne;
        for (AspectRatio r : AspectRatio.values()) {
            // Ties keep the earlier ratio. If the listed ratios were 1.0 and 1.5, a ratio of 1.3
            // would pick 1.5 (0.2 away versus 0.3).
            if (Math.abs(r.getRatio() - ratio) < Math.abs(best.getRatio() - ratio)) best = r;
        }
        return best;
    }

    @Override
    public void onBackPressed() {
        // After a save, back leaves the editor and returns the saved Uri (or no result when it is
        // null).
        if (saveResultFragment != null) {
            finishWithResult(saveResultFragment.savedUri);
            return;
        }
        // The collage's edit panel closes first, the float (currentFragment) coming back as on its OK.
        if (currentFragment2 instanceof app.editor.ui.CollageEditFragment && currentFragment2.isAdded()) {
            removeFragment(currentFragment2);
            return;
        }
        // An adjust panel cancels its own edit; any other panel is removed; only with no panel
        // open does back ask to leave.
        if (currentFragment instanceof TuneFragment) {
            ((TuneFragment) currentFragment).cancelEdit();
        } else if (currentFragment != null) {
            removeFragment(currentFragment);
            currentFragment = null;
        } else {
            exitEditor();
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.editor_toolbarMenuSave) {
            // Saves are throttled to one per 500 ms; the menu click counts as handled either way.
            if (ActionUtils.isClickAllowed(500)) {
                // An interstitial is tried only when none was shown yet and ads are enabled;
                // without one the image is saved right away.
                if (!this.adShown && this.adsEnabled) {
                    // If an interstitial is shown the save is not started here; without one the
                    // image is saved right away.
                    if (!AdsHelper.getInstance(this.getApplication()).showInterstitialAd(this, "", true, null)) {
                        this.saveImage(true);
                    }
                } else {
                    this.saveImage(true);
                }
            }
            return true;
        } else if (i == R.id.editor_toolbar_detail) {
            if (this.editorType == IController.TypeOfEditor.Single) {
                EditorImageSource singleEditor = this.singleEditor;
                if (singleEditor != null) {
                    // The layer popup covers the first photo, the layers and the decoded bitmap;
                    // the merge listener answers its merge.
                    final LayerListPopup layerListPopup = new LayerListPopup(this, this.imageUris.get(0), this.controllerHost, singleEditor.currentBitmap);
                    layerListPopup.listener = new PhotoEditorMergeListener(this, layerListPopup);
                    layerPopup = layerListPopup;
                    // The horizontal offset is -70 when settings are allowed, else 40 % of the
                    // popup's width to the left; the vertical offset clears the banner plus 10 px
                    // and 5 dp.
                    layerListPopup.showAsDropDown(this.findViewById(i), allowSave ? -70 : (int) (((float) (-layerListPopup.getWidth())) * 0.4F), bannerAdLayout.getHeight() + 10 + ActionUtils.dpToPx(layerListPopup.activity, 5.0F));
                }
            }
        } else if (i == R.id.editor_toolbar_setting) {
            Intent intent = new Intent(this, EditorSettingActivity.class);
            intent.putExtra("save_path", this.savePath);
            intent.putExtra("save_image_format", this.saveFormat);
            intent.putExtra("save_image_size", this.saveImageSize);
            intent.putExtra("save_image_quality", this.saveImageQuality);
            intent.putExtra("key_style_type", this.editorStyle);
            intent.putExtra("key_show_style", hasPendingUpdate);
            intent.putExtra("key_device_level", this.deviceLevel);
            intent.putExtra("key_is_single_editor", this.editorType == IController.TypeOfEditor.Single);
            intent.putExtra("key_follow_system", this.followSystem);
            intent.putExtra("isTransparentBackground", this.transparentBackground);
            // Request 6 returns the chosen save path, format, quality and size to
            // onActivityResult.
            this.startActivityForResult(intent, 6);
        }
        // Only the save item reports the click as consumed.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 8, 10 and 11 are photo pickers; only the first picked Uri is used.
        if (resultCode == RESULT_OK && data != null && (requestCode == 8 || requestCode == 10 || requestCode == 11)) {
            ArrayList<Uri> picked = data.getParcelableArrayListExtra("key-select-uris");
            if (picked != null && !picked.isEmpty()) {
                replacePhoto(requestCode, picked.get(0));
            }
        }
        // Missing quality and size fall back to 100 and 1920; a missing path or format arrives as
        // null.
        if (resultCode == RESULT_OK && data != null && requestCode == 6) {
            savePath = data.getStringExtra("save_path");
            saveFormat = data.getStringExtra("save_image_format");
            saveImageQuality = data.getIntExtra("save_image_quality", 100);
            saveImageSize = data.getIntExtra("save_image_size", 1920);
        }
    }

    /**
     * The intensity bar under the canvas: converts the progress (0-100) to the filter panel's
     * intensity (0.0-1.0); the single photo's preview follows while the bar moves.
     */
    @Override
    public final void onRosyChanged(IndicatorSeekBar.SeekParams params) {
        if (fxTextView != null) {
            fxTextView.setText(String.valueOf(params.progress));
        }
        if (!(this.filterFragment instanceof app.editor.ui.FilterFragment)) {
            return;
        }
        app.editor.ui.FilterFragment filterFragment = (app.editor.ui.FilterFragment) this.filterFragment;
        filterFragment.intensity = (float) params.progress / 100.0f;
        if (!filterFragment.isActive && filterFragment.controller.getTypeOfEditor() == TypeOfEditor.Single) {
            filterFragment.refreshPreview();
        }
        filterFragment.skipUpdate = false;
    }

    /**
     * The end of a touch on the intensity bar: the filter panel's target takes the intensity, or
     * the preview of an editor other than single is refreshed once.
     */
    @Override
    public final void onSeekTouched(IndicatorSeekBar indicatorSeekBar) {
        if (!(this.filterFragment instanceof app.editor.ui.FilterFragment)) {
            return;
        }
        app.editor.ui.FilterFragment filterFragment = (app.editor.ui.FilterFragment) this.filterFragment;
        filterFragment.intensity = indicatorSeekBar.getProgress() / 100.0f;
        if (filterFragment.isActive) {
            filterFragment.applyValue(filterFragment.targetView);
            return;
        }
        if (filterFragment.controller.getTypeOfEditor() != TypeOfEditor.Single) {
            filterFragment.refreshPreview();
        }
    }

    /** Opens the adjust panel (Tune, 12 parameters). */
    public final void showAdjustFragment() {
        hasHistory = true;
        bottomImageView.setVisibility(View.VISIBLE);
        TuneFragment tuneFragment = new TuneFragment();
        adjustFragment = tuneFragment;
        currentFragment = tuneFragment;
        showCategoryFragment(tuneFragment);
    }

    public final void showCategoryFragment(Fragment fragment) {
        // Opening any panel stops canvas zooming; a single photo also loses panning and is reset
        // to its unzoomed view.
        editorView.setCanScale(false);
        if (editorType == IController.TypeOfEditor.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }
        // A panel already added is not added twice; commitNow makes its views exist when this
        // returns.
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.editor_category_content, fragment);
            transaction.commitNow();
        }
    }

    public final void removeFragment(Fragment fragment) {
        if (fragment != null) {
            // A page of the new multiple collage's fold takes the fold down with it.
            if (multiplePanel != null && (fragment.getId() == R.id.editor_multiple_filter || fragment.getId() == R.id.editor_multiple_adjust)) {
                setMultiplePanelExpanded(false);
            }
            FragmentManager manager = fragmentManager;
            // commitNow removes the panel at once, so the reference fields below are cleared after
            // it is gone.
            if (manager != null && fragment.isAdded()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitNow();
            }
            // Every field that pointed at the closed panel is cleared, so the next open creates a
            // new panel.
            if (currentFragment == fragment) {
                currentFragment = null;
            }
            if (adjustFragment == fragment) {
                adjustFragment = null;
            }
            if (adjustPanel == fragment) {
                adjustPanel = null;
            }
            // The background panel hid the strip and the bottom row; they come back with it gone.
            if (backgroundFragment == fragment) {
                backgroundFragment = null;
                // The bottom row shows again only if it was visible when the background panel
                // opened.
                footerLayout.setVisibility(footerWasVisible ? View.VISIBLE : View.GONE);
                if (bottomPanel != null && bottomPanel.isHidden()) {
                    manager.beginTransaction().show(bottomPanel).commitNow();
                }
            }
            // The collage's edit panel gives the float its place back, if it was up.
            if (fragment instanceof app.editor.ui.CollageEditFragment) {
                // Closing the collage's edit panel brings back the float if it is marked showing,
                // and otherwise puts it down.
                animateBottomBar(categoryFloatShowing);
            }
            // The sticker panel gives the strip its place back.
            if (stickerFragment == fragment) {
                stickerFragment = null;
                currentFragment2 = null;
                bottomContainer2.setVisibility(View.GONE);
                categoryFragmentLayout.setTranslationY(0f);
                updateUndoRedoVisibility();
            }
            // Closing any panel gives zoom back to the canvas, and panning back to a single photo.
            editorView.setCanScale(true);
            if (editorType == IController.TypeOfEditor.Single) {
                gestureLayout.setCanOperate(true);
            }
        }
    }

    public final void finishWithResult(Uri data) {
        // Without a Uri the editor finishes without setting a result.
        if (null != data) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("key_go_home", true);
            resultIntent.putExtra("key_go_home_type", "saveBack");
            resultIntent.setData(data);
            setResult(-1, resultIntent);
        }
        finish();
    }

    public final void setBottomButtonsHidden(boolean hidden) {
        if (hidden) {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            bottomImageView.setVisibility(View.GONE);
        } else {
            // Showing goes through updateUndoRedoVisibility so the buttons reflect the step count
            // and hasHistory.
            updateUndoRedoVisibility();
        }
    }

    /**
     * Send the steps to the processing service, several steps as one preview pipe.
     */
    public final void processSteps(List<EditStep> steps) {
        // Empty step lists and a disconnected service skip the submit, but the busy flag and
        // spinner are still cleared below.
        if (steps != null && steps.size() > 0 && processingService != null) {
            // A replay may have gone back to another photo (an undone cutout): the editor's photo
            // list follows it, so the next steps record the photo in force.
            if (editorType == TypeOfEditor.Single && singleEditor != null && singleEditor.imageUri != null && !imageUris.isEmpty()) {
                imageUris.set(0, singleEditor.imageUri);
            }
            // Each step previews at the current preview size.
            processingService.previewSize = defaultSize;
            for (EditStep step : steps) {
                processingService.submit(step);
            }
            View view = bottomImageView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        // Undo, redo and jump rely on this to end their busy state.
        historyBusy = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    // ---- IController ----

    @Override
    public final EditorSession getEditorSession() {
        // Free and splicing editors have no session here, so callers get null for them.
        IController.TypeOfEditor type = this.editorType;
        if (type == IController.TypeOfEditor.Single) {
            return singleEditor;
        }
        if (type == IController.TypeOfEditor.Collage) {
            return collageEditor;
        }
        if (type == IController.TypeOfEditor.Poster) {
            return frameController;
        }
        return null;
    }

    @Override
    public final HistorySteps getHistorySteps() {
        return historySteps;
    }

    @Override
    public final IController.TypeOfEditor getTypeOfEditor() {
        return editorType;
    }

    @Override
    public final IController.TypeStyle getTypeStyle() {
        return typeStyle;
    }

    @Override
    public final EditorView getEditorView() {
        return editorView;
    }

    @Override
    public final EditorCurvesView getEditorCurvesView() {
        return curvesView;
    }

    @Override
    public final CropControllerView getCropControllerView() {
        return cropView;
    }

    @Override
    public final ImagePickController getImagePickController() {
        return backgroundController;
    }

    @Override
    public final CollageHelper getCollageHelper() {
        return collageEditor;
    }

    @Override
    public final CollageHelper getCurrentCollageHelper() {
        return collageEditor;
    }

    @Override
    public final EditorImageSource getEditorImageSource() {
        return singleEditor;
    }

    @Override
    public final void addHistoryRecord(HistoryRecord re) {
        recordHistory(re);
    }

    @Override
    public final void addHistory(HistoryRecord record) {
        recordHistory(record);
    }

    /** Previews the steps. */
    @Override
    public final void applySteps(List<EditStep> steps) {
        processSteps(steps);
    }

    @Override
    public final void applyEditSteps(List<EditStep> steps) {
        processSteps(steps);
    }

    @Override
    public final void applyPipeOperation(PipeOperation op) {
        enqueueTask(op);
    }

    /**
     * A panel closes without keeping its edit: the session drops what the panel previewed and
     * shows the edits in force again.
     */
    @Override
    public final void applyResults(List<EditResult> results, boolean changed) {
        if (singleEditor != null && editorType == IController.TypeOfEditor.Single) {
            processSteps(singleEditor.cancelEditing());
        } else if (cellPanel() != null) {
            EditorPanel<?> panel = cellPanel();
            panel.workingEdits.clear();
            app.pipeline.FilterEdit.merge(panel.workingEdits, panel.filterEdits);
            enqueueTask(panel.createRenderPipe());
        }
    }

    /** The photos' cells: the collage's, or the poster's frames. */
    public final EditorPanel<?> cellPanel() {
        return collageEditor != null ? collageEditor : frameController;
    }

    @Override
    public final void setEditResults(List<EditResult> results) {
        applyResults(results, false);
    }

    @Override
    public final void applyEditResults(List<EditResult> results, boolean shouldShowPopup) {
        applyResults(results, shouldShowPopup);
    }

    /** A panel's OK: what it previewed becomes the edits in force. */
    @Override
    public final void commitResults(List<EditResult> results) {
        if (singleEditor != null && editorType == IController.TypeOfEditor.Single) {
            singleEditor.commit();
        } else if (cellPanel() != null) {
            cellPanel().commit();
        }
    }

    /** Whether the panel is embedded in a fold panel (new multiple mode) and keeps no history. */
    @Override
    public final boolean isEmbedded() {
        return false;
    }

    @Override
    public final EditListener getEditListener() {
        return editHandler;
    }

    @Override
    public final void finishSave(Uri uri) {
        finishWithResult(uri);
    }

    @Override
    public final boolean isModified() {
        // Modified means at least one step beyond the origin record.
        return historySteps != null && historySteps.size() > 1;
    }

    @Override
    public final void refresh() {
        if (controllerContext != null) {
            controllerContext.refresh();
        }
    }

    @Override
    public final void showFragment(Fragment f) {
        // The panel becomes the one back closes.
        currentFragment = f;
        showCategoryFragment(f);
    }

    @Override
    public final void addSticker(Sticker sticker, int position) {
        Bitmap bitmap;
        try {
            // A sticker that cannot be loaded is logged and skipped before any layer is added.
            bitmap = EditStep.load(this, sticker.localPath, 0);
        } catch (Exception e) {
            Log.e("PhotoEditorActivity", "sticker " + sticker.localPath + ": " + e);
            return;
        }
        app.galneza.ImageLayer stickerLayer = new app.galneza.ImageLayer(this, controllerContext);
        stickerLayer.setListener(categoryListener);
        controllerHost.addLayer(stickerLayer);
        app.zoom.ZoomLayer page = new app.zoom.ZoomLayer(stickerLayer, sticker);
        page.index = position;
        page.path = sticker.localPath;
        page.displayDrawable = new android.graphics.drawable.BitmapDrawable(getResources(), bitmap);
        // Outside splicing the sticker has no start point and is marked fixed.
        if (editorType == TypeOfEditor.Splicing) {
            // In Splicing the sticker is placed a third of the editor width in from the left,
            // and the same distance below the current scroll, inside the visible part.
            final float offsetX = (float) (editorView.getEditorWidth() / 3);
            page.hasStart = true;
            page.startX = offsetX;
            // In splicing the start is offset by the current scroll, so the sticker appears in the
            // visible part of the strip.
            page.startY = scrollView.getScrollY() + offsetX;
        }
        page.fixed = !page.hasStart;
        page.hasRecognizer = collageEditor != null;
        stickerLayer.addElement(page);
        // The sticker takes a third of the canvas's short side.
        float side = Math.min(editorView.getEditorWidth(), editorView.getEditorHeight()) / 3f;
        // The sticker's width is scaled to a third of the canvas's short side, the same factor on
        // both axes: a 900 × 1200 canvas gives 300, so a 600 px wide sticker is halved.
        if (side > 0) {
            page.scaleBy(side / page.contentWidth(), side / page.contentWidth());
        }
        controllerHost.select(stickerLayer);
        stickerController = stickerLayer;
        // Counted as pending, so cancelling the sticker panel removes it.
        pendingStickers.add(stickerLayer);
        this.hasHistory = true;
        // The compare view hides while the sticker is placed.
        bottomImageView.setVisibility(View.GONE);
    }

    // ---- the activity's pieces ----

    /** The panels reach the editor through one object: PhotoEditorCallbacks, whatever they call it. */
    @Override
    public final callback.EditorCallback getCallback() {
        return getPhotoEditorCallbacks();
    }

    /** The editor as the brush, text and poster panels reach it. */
    public static class EditorCallbackImpl extends PageState implements callback.EditorCallback, listener.EditorCallback3,
            app.editor.callback.EditorCallback5 {

        public EditorCallbackImpl(PhotoEditorActivity activity) {
            super(activity);
        }

        /** A poster template chosen in its panel: the frames take its layout, the picture at path goes under them. */
        public void applyPosterLayout(app.editor.poster.PosterLayout layout, String path, int position) {
            if (activity.frameController != null) {
                activity.layoutSelectPosition = position;
                activity.selectPath = path;
                // The canvas takes the template's shape before the frames get its layout.
                activity.editorView.setRadio(layout.width * 1.0F / layout.height);
                activity.frameController.setPosterLayout(layout);
                PhotoEditorActivity.applyLayerEdit(activity, path, layout);
            }
        }

        /** The poster panel went down: the buttons over the canvas come back. */
        public void onPosterPanelHidden() {
            activity.setBottomButtonsHidden(false);
        }

        public void setFilterViewsHidden(boolean hidden) {
            activity.setFilterViewsHidden(hidden);
        }

        /** The text in hand: the selected element of the text layer, when that layer is selected. */
        private SelectableElement text() {
            // Text changes apply only while a text layer is selected and has an element in hand;
            // otherwise they do nothing.
            app.pipeline.Controllable layer = activity.controllerHost.selectedLayer;
            return layer instanceof TextLayerEditor ? ((TextLayerEditor) layer).getSelectedElement() : null;
        }

        /** Lays the text out again with its new look and redraws it. */
        private void update(SelectableElement element) {
            element.updateLayout();
            element.refresh();
        }

        public void setTextColor(int color) {
            SelectableElement element = text();
            if (element != null) {
                element.textColor = element.textStyle.textColor = color;
                element.textPaint.setColor(color);
                // Paint.setColor also sets the alpha from the colour, so the text's own alpha is
                // put back after it.
                element.textPaint.setAlpha(element.textAlpha);
                element.refresh();
            }
        }

        public void setStrokeColor(int color) {
            SelectableElement element = text();
            if (element != null) {
                element.strokeColor = element.textStyle.strokeColor = color;
                element.strokePaint.setColor(color);
                element.refresh();
            }
        }

        public void setBgColor(int color) {
            SelectableElement element = text();
            if (element != null) {
                element.backgroundColor = element.textStyle.bgColor = color;
                element.refresh();
            }
        }

        public void setShadowColor(int color) {
            SelectableElement element = text();
            if (element != null) {
                element.shadowColor = element.textStyle.shadowColor = color;
                element.shadowChanged = true;
                // Shadow changes alter the text's size, so the text is laid out again, not only
                // redrawn.
                update(element);
            }
        }

        /** 0 takes the outline away. */
        public void setStrokeWidth(int width) {
            SelectableElement element = text();
            if (element != null) {
                element.strokeWidth = element.textStyle.strokeWidth = width;
                element.strokeEnabled = width != 0;
                update(element);
            }
        }

        /** The shadow's offsets on the canvas are twice the panel's values. */
        public void setShadowXValue(int x) {
            SelectableElement element = text();
            if (element != null) {
                element.textStyle.shadowX = x;
                // A panel value of 4 puts the shadow 8 px off.
                element.shadowDx = x * 2;
                element.shadowChanged = true;
                update(element);
            }
        }

        public void setShadowYValue(int y) {
            SelectableElement element = text();
            if (element != null) {
                element.textStyle.shadowY = y;
                element.shadowDy = y * 2;
                element.shadowChanged = true;
                update(element);
            }
        }

        public void setLayoutMode(int mode) {
            SelectableElement element = text();
            if (element != null) {
                element.layoutMode = element.textStyle.layoutMode = mode;
                update(element);
            }
        }

        public void setAlignment(Layout.Alignment alignment) {
            SelectableElement element = text();
            if (element != null) {
                element.alignment = element.textStyle.alignment = alignment;
                update(element);
            }
        }
    }

    /**
     * Hide or show the sticker, text and brush layers: every layer over the photo (or the
     * collage) keeps its place but is not drawn while hidden.
     */
    public final void setFilterViewsHidden(boolean hidden) {
        // The photo, collage, poster frames and background never hide; every other layer is hidden
        // or shown and redrawn once.
        for (app.pipeline.Controllable layer : controllerHost.controllers) {
            if (layer != singleEditor && layer != collageEditor && layer != frameController && layer != backgroundController) {
                layer.setState(hidden ? layer.STATE_HIDDEN : 0);
                layer.invalidate();
            }
        }
        refresh();
    }

    /** A brush panel opens (true) or closes (false): the canvas stops or goes on zooming. */
    public final void setEditView(boolean editing) {
        // Closing a brush panel restores zoom and, for a single photo, panning.
        zoomEnable = !editing;
        editorView.setCanScale(!editing);
        if (editorType == IController.TypeOfEditor.Single) {
            gestureLayout.setCanOperate(!editing);
        }
    }

    /** Opens the skin smoothing panel (auto, or brushed by hand). */
    public final void showSmootherFragment() {
        hasHistory = true;
        bottomImageView.setVisibility(View.VISIBLE);
        app.editor.ui.SkinSmoothFragment smoothFragment = new app.editor.ui.SkinSmoothFragment();
        currentFragment = smoothFragment;
        // Smoothing painted by hand reaches the photo through the selected layer.
        if (singleEditor != null) controllerHost.select(singleEditor);
        openWithImageSize(smoothFragment);
    }

    /** The white-balance panel's colour picker: a tap on the photo picks the neutral point. */
    @Override
    public final void setPickerEnabled(boolean enabled) {
        // The pick reaches the photo through the selected layer.
        if (enabled && singleEditor != null) controllerHost.select(singleEditor);
        setWhiteBalanceMode(enabled);
    }

    public final void setWhiteBalanceMode(boolean enabled) {
        EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(enabled);
        }
        // Turning the picker on resets a pan or zoom in progress and stops further ones.
        if (enabled) {
            EditorGestureFrameLayout layout = gestureLayout;
            if (layout.isOperating) {
                layout.reset();
                gestureLayout.setCanOperate(false);
            }
        }
        // The compare view is hidden while picking and brought back only if the picker hid it.
        if (enabled && bottomImageView.getVisibility() == View.VISIBLE) {
            bottomImageView.setVisibility(View.GONE);
            bottomImageHidden = true;
        } else if (bottomImageHidden) {
            bottomImageView.setVisibility(View.VISIBLE);
            bottomImageHidden = false;
        }
    }

    public static void updateUndoRedoVisibility(PhotoEditorActivity activity, Fragment fragment) {
        // Any open float panel hides undo and redo; with none the normal rules apply.
        if (fragment != null) {
            activity.undoButton.setVisibility(View.GONE);
            activity.redoButton.setVisibility(View.GONE);
        } else {
            activity.updateUndoRedoVisibility();
        }
    }

    /** The canvas takes the ratio picked; the save scales the background to the saved size. */
    @Override
    public final void onRatioChanged(int selectPosition, AspectRatio ratio) {
        aspectRatioIndex = selectPosition;
        ratioSelectPosition = selectPosition;
        if (editorView != null) {
            // The background scale uses the canvas's current ratio against the 1920 preset. If
            // that preset were 1920 × 1080 and the canvas 960 × 600, the scales are 2.0 and 1.8,
            // and 2.0 is kept.
            AspectRatio ratio1 = ratioOf(editorView.getRatio());
            Pair<Integer, Integer> widthAndHeight = PhotoParameter.PhotoSize.P1920.convert(ratio1);
            if (backgroundController != null) {
                float scaleW = widthAndHeight.first * 1.0f / editorView.getEditorWidth();
                float scaleH = widthAndHeight.second * 1.0f / editorView.getEditorHeight();
                float scale = Math.max(scaleW, scaleH);
                backgroundController.scale = scale;
                backgroundController.ratioPosition = selectPosition;
            }
        }
    }

    @Override
    public final BorderController getBorderController() {
        return collageEditor;
    }

    @Override
    public final editor.LayoutListener getLayoutListener() {
        if (layoutListener == null) layoutListener = new LayoutListenerImpl(this);
        return layoutListener;
    }

    /** The collage layout list's way to the editor. */
    public static final class LayoutListenerImpl implements editor.LayoutListener {
        public final PhotoEditorActivity activity;

        public LayoutListenerImpl(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    /** Answers the save panel's "edit again": the save panel closes and editing goes on. */
    public static final class EditHandler implements EditListener {
        public final PhotoEditorActivity activity;

        public EditHandler(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    /** Answers the exit dialog: discarding the edits leaves the editor. */
    public static final class OnExitListener implements ExitDialog.ExitListener {
        public final PhotoEditorActivity host;
        public final ExitDialog dialog;

        public OnExitListener(PhotoEditorActivity host, ExitDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }
    }
    public final class EditorCallback implements app.pipeline.ProgressListener, GestureLayer<Object> {

        /** The save's progress comes from the worker thread; the panel hears of it on the main thread. */
        @Override
        public final void onProgress(PipeOperation operation, int progress) {
            // The result and error calls run on whatever thread the operation calls them from;
            // only progress is moved to the main thread here.
            runOnUiThread(() -> onSaveProgress(operation, progress));
        }

        @Override
        public final void onResult(Object result) {
            onSaveSucceeded(result);
        }

        @Override
        public final void onError() {
            onSaveFailed();
        }

        public final void onSaveProgress(PipeOperation task, int progress) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            // Progress is shown only while the save panel exists, the activity is alive and the
            // panel's views exist.
            if (activity.contentLoader != null && !activity.isDestroyed()) {
                SaveResultFragment fragment = (SaveResultFragment) activity.contentLoader;
                View progressText = fragment.percentText;
                if (progressText != null) {
                    progressText.setVisibility(View.VISIBLE);
                    fragment.percentText.setText(progress + "%");
                    fragment.progressBar.setProgress(progress);
                }
            }
        }

        public final void onSaveFailed() {
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }

        public final void onSaveSucceeded(Object object) {
            // The result must be a Uri; any other type throws ClassCastException.
            Uri uri = (Uri) object;
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            // A save with the panel fills the panel in; a background save goes on as merge or
            // return.
            if (activity.isAutoSize) {
                if (activity.contentLoader != null && !activity.isDestroyed()) {
                    SaveResultFragment fragment = (SaveResultFragment) activity.contentLoader;
                    if (fragment.percentText != null && fragment.getActivity() != null) {
                        fragment.loadingLayout.setVisibility(View.GONE);

                        fragment.homeButton.setVisibility(View.VISIBLE);
                        fragment.defaultImage.setVisibility(View.GONE);
                        fragment.savedUri = uri;

                        boolean success = true;
                        if (fragment.getActivity() != null) {
                            fragment.saveFailed = false;
                            int size = ActionUtils.dpToPx(fragment.getActivity(), 300.0F);

                            // A file Uri gives its path directly; a content Uri is queried for its
                            // _data column, and a failed read leaves the path null.
                            Cursor cursor = "file".equals(uri.getScheme()) ? null
                                    : fragment.getActivity().getContentResolver().query(uri, null, null, null, null);
                            String path = "file".equals(uri.getScheme()) ? uri.getPath() : null;
                            if (cursor != null && cursor.moveToFirst()) {
                                try {
                                    path = cursor.getString(cursor.getColumnIndex("_data"));
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                cursor.close();
                            } else if (cursor != null) {
                                cursor.close();
                            }

                            File file = TextUtils.isEmpty(path) ? null : new File(path);
                            // Above API 29 the file must exist and its bounds must decode; on
                            // older versions it must exist and be non-empty. Either failure goes
                            // to handleSaveFailed.
                            if (Build.VERSION.SDK_INT > 29) {
                                if (file == null || !file.exists()) {
                                    fragment.handleSaveFailed(size, file);
                                } else {
                                    // Only decode the bounds to check that the saved file is a readable image
                                    if (!TextUtils.isEmpty(path)) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(path, options);
                                        success = options.outWidth != -1;
                                    } else {
                                        success = false;
                                    }
                                    if (success) {
                                        fragment.loadSavedImage();
                                    } else {
                                        fragment.handleSaveFailed(size, file);
                                    }
                                }
                            } else if (file == null || !file.exists() || file.length() <= 0L) {
                                fragment.handleSaveFailed(size, file);
                            } else {
                                fragment.loadSavedImage();
                            }
                        }

                        fragment.savedImage.setVisibility(View.VISIBLE);
                        // The saved image is the shared element for the zoom transition.
                        fragment.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), fragment.savedImage, "zoomImage");
                    }
                }
            } else {
                // isAutoSize goes back to true so the next save shows the panel again.
                activity.isAutoSize = true;
                if (activity.finishAfterSave) {
                    // A merge save finishes this editor and opens a new single editor on the saved
                    // image with the same options, request code 17.
                    activity.finish();
                    ArrayList<Uri> arrayList = new ArrayList<>();
                    arrayList.add(uri);
                    PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(PhotoEditorActivity.this);
                    builder.imageUris = arrayList;
                    builder.editorStyle = PhotoEditorLauncher.defaultStyle;
                    builder.requestCode = 17;
                    builder.showStyle = activity.hasPendingUpdate;
                    builder.functionType = activity.editorTag;
                    builder.intentUri = activity.currentTag;
                    builder.intentFrom = activity.intentFrom;
                    builder.downloadTipContent = activity.defaultPath;
                    builder.downloadTipTitle = activity.albumName;
                    builder.jumpAppTipTitle = activity.jumpAppTipTitle;
                    builder.jumpAppIcon = activity.selectedPosition;
                    builder.transparentBackground = activity.transparentBackground;
                    builder.domestic = activity.isDomestic;
                    builder.followSystem = activity.followSystem;
                    builder.useCutoutLib = activity.forceSave;
                    builder.goBeauty = activity.fromCamera;
                    builder.showSetting = activity.allowSave;
                    builder.editorType = activity.selectMode;
                    builder.imageFormat = activity.imageFormat;
                    builder.selectPath = activity.selectPath;
                    builder.savePath = activity.savePath;
                    PhotoEditorLauncher.Launcher launcher = builder.build();
                    launcher.launch();
                } else if (activity.pendingReturn) {
                    activity.pendingReturn = false;
                    config.ConfigHolder holder = app.imageload.AppConfig.getHolder();
                    if (holder != null) {
                        holder.onReturn();
                    }
                }

            }

        }
    }

    // ---- the listeners and providers the panels get from the controller ----

    public LayerProvider layerProvider;

    /**
     * Each provider is created on first request and then reused, so every panel of one kind gets
     * the same object.
     */
    @Override
    public final LayerProvider getLayerProvider() {
        if (layerProvider == null) layerProvider = new LayerProvider(this);
        return layerProvider;
    }

    /** The editor as the panels of this kind reach it. */
    public static class LayerProvider {
        public final PhotoEditorActivity activity;

        public LayerProvider(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public ViewProvider viewProvider;

    @Override
    public final ViewProvider getViewProvider() {
        if (viewProvider == null) viewProvider = new ViewProvider(this);
        return viewProvider;
    }

    /** The editor as the panels of this kind reach it. */
    public static class ViewProvider {
        public final PhotoEditorActivity activity;

        public ViewProvider(PhotoEditorActivity activity) {
            this.activity = activity;
        }

        public PhotoEditorActivity getActivity() {
            return activity;
        }

        /** The brush panel closed without OK: painting ends, its strokes go and the layers hidden for it show. */
        public void onEditorCancelled() {
            if (activity.singleEditor != null) {
                // The photo layer drops the unfinished strokes and redraws; the hidden layers come
                // back.
                activity.singleEditor.restore(true);
                activity.singleEditor.refresh();
            }
            activity.gestureLayout.setCanOperate(true);
            activity.setFilterViewsHidden(false);
        }

        /** The brush's width moved (final: the finger left the bar). */
        public void onValueChanged(float width, boolean last) {
            if (activity.singleEditor != null) {
                activity.singleEditor.setBrushSize(width);
            }
        }
    }

    public ToolProvider toolProvider;

    @Override
    public final ToolProvider getToolProvider() {
        if (toolProvider == null) toolProvider = new ToolProvider(this);
        return toolProvider;
    }

    /** The editor as the panels of this kind reach it. */
    public static class ToolProvider {
        public final PhotoEditorActivity activity;

        public ToolProvider(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public ActionProvider actionProvider;

    @Override
    public final ActionProvider getActionProvider() {
        if (actionProvider == null) actionProvider = new ActionProvider(this);
        return actionProvider;
    }

    /** The editor as the panels of this kind reach it. */
    public static class ActionProvider {
        public final PhotoEditorActivity activity;

        public ActionProvider(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public ImageListener imageListener;

    @Override
    public final ImageListener getImageListener() {
        if (imageListener == null) imageListener = new ImageListener(this);
        return imageListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class ImageListener {
        public final PhotoEditorActivity activity;
        /** The same activity, as the focus panel names it. */
        public final PhotoEditorActivity this$0;

        public ImageListener(PhotoEditorActivity activity) {
            this.activity = activity;
            this.this$0 = activity;
        }

        /** Previews the filter over the photo's edits in force. */
        public void applyFilter(app.pipeline.FilterEdit edit) {
            if (activity.singleEditor != null) {
                // The filter is previewed over the photo's edits in force; without a single photo
                // nothing happens.
                activity.processSteps(activity.singleEditor.buildSteps(Collections.singletonList(edit), null));
            }
        }
    }

    public PanelListener panelListener;

    @Override
    public final PanelListener getPanelListener() {
        if (panelListener == null) panelListener = new PanelListener(this);
        return panelListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class PanelListener {
        public final PhotoEditorActivity activity;

        public PanelListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public FilterListener filterListener;

    @Override
    public final FilterListener getFilterListener() {
        if (filterListener == null) filterListener = new FilterListener(this);
        return filterListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class FilterListener {
        public final PhotoEditorActivity activity;

        public FilterListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public ShapeListener shapeListener;

    @Override
    public final ShapeListener getShapeListener() {
        if (shapeListener == null) shapeListener = new ShapeListener(this);
        return shapeListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class ShapeListener {
        public final PhotoEditorActivity activity;

        public ShapeListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public MosaicListener mosaicListener;

    @Override
    public final MosaicListener getMosaicListener() {
        if (mosaicListener == null) mosaicListener = new MosaicListener(this);
        return mosaicListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class MosaicListener {
        public final PhotoEditorActivity activity;

        public MosaicListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public FrameListener frameListener;

    @Override
    public final FrameListener getFrameListener() {
        if (frameListener == null) frameListener = new FrameListener(this);
        return frameListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class FrameListener {
        public final PhotoEditorActivity activity;

        public FrameListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public ColorListener colorListener;

    @Override
    public final ColorListener getColorListener() {
        if (colorListener == null) colorListener = new ColorListener(this);
        return colorListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class ColorListener {
        public final PhotoEditorActivity activity;

        public ColorListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public TextListener textListener;

    @Override
    public final TextListener getTextListener() {
        if (textListener == null) textListener = new TextListener(this);
        return textListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class TextListener {
        public final PhotoEditorActivity activity;

        public TextListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public BrushListener brushListener;

    @Override
    public final BrushListener getBrushListener() {
        if (brushListener == null) brushListener = new BrushListener(this);
        return brushListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class BrushListener {
        public final PhotoEditorActivity activity;

        public BrushListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public final PageState getPageState() {
        return getPhotoEditorCallbacks();
    }

    /** The editor as the splicing panel reaches it. */
    public static class PageState implements callback.EditorCallback2 {
        public final PhotoEditorActivity activity;
        /** The same activity, as the text and splicing panels name it. */
        public final PhotoEditorActivity this$0;

        public PageState(PhotoEditorActivity activity) {
            this.activity = activity;
            this.this$0 = activity;
        }

        /** The splicing panel went down: the buttons over the canvas come back. */
        public void onPanelHidden() {
            activity.setBottomButtonsHidden(false);
        }
    }

    public ProgressListener progressListener;

    @Override
    public final ProgressListener getProgressListener() {
        if (progressListener == null) progressListener = new ProgressListener(this);
        return progressListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class ProgressListener {
        public final PhotoEditorActivity activity;

        public ProgressListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public SelectListener selectListener;

    @Override
    public final SelectListener getSelectListener() {
        if (selectListener == null) selectListener = new SelectListener(this);
        return selectListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class SelectListener {
        public final PhotoEditorActivity activity;

        public SelectListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public MenuListener menuListener;

    @Override
    public final MenuListener getMenuListener() {
        if (menuListener == null) menuListener = new MenuListener(this);
        return menuListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class MenuListener {
        public final PhotoEditorActivity activity;

        public MenuListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public PhotoEditorCallbacks photoEditorCallbacks;

    @Override
    public final PhotoEditorCallbacks getPhotoEditorCallbacks() {
        if (photoEditorCallbacks == null) photoEditorCallbacks = new PhotoEditorCallbacks(this);
        return photoEditorCallbacks;
    }

    /** The editor as the tool strip and the panels reach it. */
    public static class PhotoEditorCallbacks extends EditorCallbackImpl implements callback.EditorCallback4 {

        public PhotoEditorCallbacks(PhotoEditorActivity activity) {
            super(activity);
        }

        public final void showBorderPanel() {
            // A second tap on the border button removes the open panel; otherwise a new panel
            // opens with the collage's current widths and shape.
            FragmentManager manager = activity.fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            if (activity.borderFragment != null) {
                transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                transaction.remove(activity.borderFragment);
                activity.borderFragment = null;
            } else {
                activity.borderFragment = new BorderFragment();
                PhotoEditorActivity activity1 = activity;
                activity1.currentCategoryFragment = activity1.borderFragment;
                if (activity1.collageEditor != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("outerBorderWidth", activity.collageEditor.borderOuter);
                    bundle.putInt("innerBorderWidth", activity.collageEditor.borderInner);
                    bundle.putInt("filletBorderWidth", activity.collageEditor.borderFillet);
                    bundle.putBoolean("isRegular", activity.collageEditor.isRegular);
                    activity.borderFragment.setArguments(bundle);
                }
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                transaction.replace(R.id.editor_categoryFloatFragment, activity.borderFragment, "BorderPageFragment");
            }
            transaction.commit();
            PhotoEditorActivity activity1 = activity;
            // With a panel open undo and redo hide; the buttons follow currentCategoryFragment.
            PhotoEditorActivity.updateUndoRedoVisibility(activity1, activity1.currentCategoryFragment);
        }

        public final void showLayoutPanel() {
            FragmentManager manager = activity.fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            if (activity.collageLayoutFragment != null) {
                transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                transaction.remove(activity.collageLayoutFragment);
                activity.collageLayoutFragment = null;
            } else {
                activity.collageLayoutFragment = new LayoutPageFragment2();
                PhotoEditorActivity activity1 = activity;
                activity1.currentCategoryFragment = activity1.collageLayoutFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
                activity.collageLayoutFragment.setArguments(bundle);
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                transaction.replace(R.id.editor_categoryFloatFragment, activity.collageLayoutFragment, "CollageLayoutPageFragment");
            }
            transaction.commit();
            PhotoEditorActivity activity1 = activity;
            PhotoEditorActivity.updateUndoRedoVisibility(activity1, activity1.currentCategoryFragment);
        }

        public final void showAspectRatioPanel() {
            FragmentManager manager = activity.fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            if (activity.ratioFragment != null) {
                transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                transaction.remove(activity.ratioFragment);
                PhotoEditorActivity activity1 = activity;
                activity1.ratioFragment = null;
                activity1.currentCategoryFragment = null;
                // Closing the ratio panel also clears the open-panel fields, so the buttons can
                // show again.
                activity1.currentFragment = null;
            } else {
                activity.ratioFragment = new RatioFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("radioSelectPosition", activity.ratioSelectPosition);
                activity.ratioFragment.setArguments(bundle);
                PhotoEditorActivity activity1 = activity;
                activity1.currentCategoryFragment = activity1.ratioFragment;
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                transaction.replace(R.id.editor_categoryFloatFragment, activity.ratioFragment, "CategoryRatioFragment");
            }
            transaction.commit();
            PhotoEditorActivity activity1 = activity;
            PhotoEditorActivity.updateUndoRedoVisibility(activity1, activity1.currentCategoryFragment);
        }

        /** The free collage takes its next layout; the photos go to their new places. */
        @Override
        public final void showFreeLayout() {
            EditorState layouts = activity.stickerRegistry;
            if (activity.freeEditor != null && layouts != null && layouts.count > 0) {
                // The free collage cycles through its layouts: with 3 layouts index 2 goes back to
                // 0.
                activity.freeLayoutIndex = (activity.freeLayoutIndex + 1) % layouts.count;
                activity.freeEditor.applyEffectSet((app.pipeline.EffectSet) layouts.items[activity.freeLayoutIndex]);
            }
        }

        /**
         * The poster templates: the open panel comes up (show) or goes down; without one a panel
         * opens with the template in force selected.
         */
        @Override
        public final void showPosterPanel(boolean show) {
            app.editor.ui.PosterFragment posterFragment = activity.posterFragment;
            // An existing poster panel only slides up or down; the buttons hide while it is up.
            if (posterFragment != null) {
                if (show && !posterFragment.expanded) {
                    activity.setBottomButtonsHidden(true);
                    posterFragment.togglePanel(500);
                } else if (!show) {
                    posterFragment.hidePanel(200, true);
                }
                return;
            }
            activity.setBottomButtonsHidden(true);
            activity.posterFragment = posterFragment = new app.editor.ui.PosterFragment();
            activity.categoryFloatLayout.setBackgroundColor(0);
            Bundle bundle = new Bundle();
            bundle.putString("key_select_path", activity.selectPath);
            bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
            bundle.putInt("posterImageSize", activity.imageUris.size());
            bundle.putBoolean("key_is_domestic", activity.isDomestic);
            bundle.putBoolean("layoutInitLoad", activity.isLayoutInitLoad);
            bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
            bundle.putBoolean("isNewMultiple", activity.fitToScreen);
            // Only the first poster panel is told it is the initial load.
            activity.isLayoutInitLoad = false;
            posterFragment.setArguments(bundle);
            activity.fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0)
                    .replace(R.id.editor_categoryFloatFragment, posterFragment, null).commit();
        }

        /** The splicing templates, as the poster's. */
        @Override
        public final void showSplicingPanel(boolean show) {
            app.editor.ui.SplicingCoverFragment cover = activity.adjustFragment2;
            // An existing splicing cover only slides up or down, like the poster panel.
            if (cover != null) {
                if (show && !cover.panelVisible) {
                    activity.setBottomButtonsHidden(true);
                    cover.showPanel(500);
                } else if (!show) {
                    cover.hidePanel(200, true);
                }
                return;
            }
            activity.setBottomButtonsHidden(true);
            activity.adjustFragment2 = cover = new app.editor.ui.SplicingCoverFragment();
            activity.categoryFloatLayout.setBackgroundColor(0);
            Bundle bundle = new Bundle();
            bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
            bundle.putInt("splicingImageSize", activity.imageUris.size());
            bundle.putString("initSelectPath", activity.selectPath);
            bundle.putInt("deviceLevel", activity.deviceLevel);
            bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
            cover.setArguments(bundle);
            activity.fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0)
                    .replace(R.id.editor_categoryFloatFragment, cover, null).commit();
        }

        /** The multiple editor's float panel (poster templates or collage layouts) comes up, or goes down when up. */
        @Override
        public final void showMultipleLayoutPanel() {
            PhotoEditorActivity a = activity;
            // Without a float panel one is created and shown; otherwise each call toggles it,
            // folding the fold first when it comes up.
            if (a.categoryFloatFragment == null) {
                PhotoEditorActivity.showCategoryFloat(a);
                return;
            }
            a.categoryFloatShowing = !a.categoryFloatShowing;
            FragmentTransaction transaction = a.fragmentManager.beginTransaction();
            if (a.categoryFloatShowing) {
                // The fold's page goes down for the float.
                a.setMultiplePanelExpanded(false);
                transaction.show(a.categoryFloatFragment);
            } else {
                transaction.hide(a.categoryFloatFragment);
            }
            transaction.commitNow();
            // The strip's first item shows as selected while the float is up.
            a.bottomPanel.setSelection(0, a.categoryFloatShowing);
        }
    }

    public BlurListener blurListener;

    @Override
    public final BlurListener getBlurListener() {
        if (blurListener == null) blurListener = new BlurListener(this);
        return blurListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class BlurListener {
        public final PhotoEditorActivity activity;

        public BlurListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    public AdjustListener adjustListener;

    @Override
    public final AdjustListener getAdjustListener() {
        if (adjustListener == null) adjustListener = new AdjustListener(this);
        return adjustListener;
    }

    /** The editor as the panels of this kind reach it. */
    public static class AdjustListener {
        public final PhotoEditorActivity activity;

        public AdjustListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public final void setDoEdit(boolean doEdit) {
        isEditorChanged = doEdit;
    }

    @Override
    public final void enableEdit(boolean doEdit) {
        if (gestureLayout != null) gestureLayout.setCanOperate(doEdit);
    }

    @Override
    public final void setBrushParams(int brushSize, int intensity) {
        if (singleEditor != null) {
            singleEditor.strokeWidth = brushSize;
            // The brush radius is half the size; the intensity is not stored here.
            singleEditor.strokeRadius = brushSize / 2f;
            singleEditor.resetPaint(false);
        }
    }

    @Override
    public final void setColors(int color1, int color2) {
        backgroundColor = color1;
        customBarColor = color2;
        // The new colours are applied to the views at once.
        updateThemeColors();
    }

    @Override
    public final void setSpecialBackgrounds(List specialBgBeans, ArrayList bgSource) {
    }

    @Override
    public final void onColorItemSelected(int position, app.color.CustomColorItem2 ic) {
    }

    @Override
    public final PipelineManager getLayerManager() {
        return controllerHost;
    }

    @Override
    public final EditorSession openPipeSession(Uri input) {
        return getEditorSession();
    }

    @Override
    public final app.pipeline.Controllable getFadeLayer() {
        return controllerHost == null ? null : controllerHost.selectedLayer;
    }

    @Override
    public final app.pipeline.Controllable getLayerItem() {
        return controllerHost == null ? null : controllerHost.selectedLayer;
    }

    /** Swaps the photo being edited (single mode) for the one at the given Uri. */
    @Override
    public final void replaceImage(Uri uri) {
        // The photo is swapped and re-rendered without a history record.
        if (singleEditor != null && uri != null) {
            imageUris.set(0, uri);
            singleEditor.imageUri = uri;
            singleEditor.original = null;
            enqueueTask(singleEditor.createRenderPipe());
        }
    }

    @Override
    public final void finishEditing(boolean save) {
        if (save) {
            saveImage(true);
        } else {
            exitEditor();
        }
    }

    @Override
    public final void reset() {
        // Only the panel in currentFragment closes.
        if (currentFragment != null) {
            removeFragment(currentFragment);
        }
    }

    @Override
    public final void setIntValue(int intVaule) {
        selectedIndex = intVaule;
    }

    // ---- poster, splicing and free collage ----

    /** The templates of the editor's type as loaded: posters, splicing strips, free layouts. */
    public EditorState layoutRegistry;
    public EditorState splicingImages;
    public EditorState stickerRegistry;
    /** What the frames of a poster or a strip tell when one is tapped. */
    public Object textSelectListener;
    public Object pictureSelectListener;
    public CategoryListener categoryListener2;
    public Handler handler;
    public boolean isProcessing;
    public widget.EditorWidget editorWidget = new widget.EditorWidget();
    public app.galneza.PosterBackgroundLayer posterLayer;
    public app.editor.ui.PosterFragment posterFragment;
    public app.poster.TextSpec selectedTextSpec;
    /** The text input's count and panel, and the tool strip it hides, as the poster texts name them. */
    public AppCompatTextView textCountView;
    public View textInputPanel;
    public View toolPanel;
    public app.editor.ui.EditorOperateFragment editorView2;
    public app.galneza.PosterOverlayLayer overlayLayer;
    public app.galneza.SplicingHelper splicingEditor;
    public splicing.SplicingImage currentLayoutInfo;
    public galneza.BackgroundLayer splicingController;
    public app.editor.ui.SplicingCoverFragment adjustFragment2;
    public com.fenvaro.lib.photos.editor.view.CropView bottomPanelFragment;
    public app.galneza.FreeEffectLayer freeEditor;
    public app.galneza.CutoutController cutoutController;
    /** The free collage's photo in hand, and the free layout shown. */
    public app.zoom.GalneZaItem currentLayer;
    public EditableItem activeItem;
    public boolean skipTap;
    public boolean isLoading;
    public boolean dirtyFlag;
    public EditorPanel effectPanel;
    public int freeLayoutIndex;

    /** Tells the editor that a poster text was tapped. */
    public static final class PosterTextTapListener implements app.galneza.PosterBackgroundLayer.TapListener {
        public final PhotoEditorActivity activity;

        public PosterTextTapListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Lays the poster picture at path under the photo frames, stretched to the template's size
     * (the template's texts are placed in its pixels), and binds the template's texts. The layer
     * is made once; the frames show through where the picture leaves room.
     */
    public com.fenvaro.lib.photos.editor.view.CategoryFloatFragment categoryFloatFragment;
    public boolean categoryFloatShowing;
    /** The multiple collage's layout panel while the canvas is a collage. */
    public Fragment collageFragment;
    public boolean isCollageEdited;
    public boolean isCollageChanged;

    /**
     * Opens the float panel of the multiple editor with a new CategoryFloatFragment; it becomes
     * both the panel back closes and the bottom panel that gives way to others.
     */
    public static void showCategoryFloat(PhotoEditorActivity activity) {
        activity.categoryFloatLayout.setVisibility(View.VISIBLE);
        activity.setBottomButtonsHidden(true);
        activity.bottomPanel.setSelection(0, true);
        activity.categoryFloatShowing = true;
        FragmentManager manager = activity.fragmentManager;
        FragmentTransaction transaction = manager.beginTransaction();
        activity.currentFragment = activity.categoryFloatFragment = new com.fenvaro.lib.photos.editor.view.CategoryFloatFragment();
        // The float is the bottom panel that gives way to the panels opening over it.
        activity.bottomPanelFragment = activity.categoryFloatFragment;
        activity.categoryFloatLayout.setBackgroundColor(0);
        Bundle bundle = new Bundle();
        bundle.putInt("imageSize", activity.imageUris.size());
        bundle.putBoolean("isNewMultiple", activity.fitToScreen);
        bundle.putString("key_select_path", activity.selectPath);
        bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
        bundle.putBoolean("key_is_domestic", activity.isDomestic);
        bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
        activity.categoryFloatFragment.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
        transaction.replace(R.id.editor_categoryFloatFragment, activity.categoryFloatFragment, null);
        // commit is asynchronous, so the float's views appear after this returns.
        transaction.commit();
    }

    /** A form picked in the title's list (ShareDialog): the editor is made again in it with the same photos. */
    public final EditorTypeListener editorTypeListener = new EditorTypeListener() {
        @Override
        public final void onEditorTypeChanged(String mode) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.selectMode = mode;
            // Every mode but splicing gets a centred canvas that wraps its content; splicing sets
            // its own parameters in the static initEditorType.
            if (!"splicing".equals(mode)) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.editorView.getLayoutParams());
                params.gravity = Gravity.CENTER;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                activity.editorView.setLayoutParams(params);
            }
            activity.selectPath = null;
            // isLayoutInitLoad goes back to true so that the next poster fragment created is
            // told this is its first load.
            activity.isLayoutInitLoad = true;
            // The layer list and every layer field are cleared before initEditorType. This way
            // the new editor builds its own layers and no field still points at one from the old
            // mode. The reload runs only after initEditorType has finished.
            activity.controllerHost.controllers.clear();
            activity.posterLayer = null;
            activity.backgroundController = null;
            activity.stickerController = null;
            activity.singleEditor = null;
            activity.mosaicController = null;
            activity.collageEditor = null;
            activity.frameController = null;
            activity.splicingEditor = null;
            activity.splicingController = null;
            activity.cutoutController = null;
            // The old form's panels (layouts, poster, strips) close with it.
            PhotoEditorActivity.releaseFragments(activity);
            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
            // The type is picked again from the new mode; false reads only the save size before
            // the canvas is resized.
            activity1.initEditorType(activity1.selectMode, false);
            // The tool strip is made again for the new form, whose first item opens its panel.
            CategoryMainFragment strip = new CategoryMainFragment();
            strip.setArguments(activity.bottomPanel.getArguments());
            activity.bottomPanel = strip;
            activity.fragmentManager.beginTransaction().replace(R.id.editor_categoryFragment, strip, null).commit();
            // loadContent builds the new mode's layers straight away, since the service is already
            // connected.
            PhotoEditorActivity.loadContent(PhotoEditorActivity.this);
        }
    };

    /**
     * The new multiple collage takes the other form: its photos go from the poster's frames into
     * the first collage layout for their count on a square canvas, or back into the poster.
     */
    public final void switchMultipleEditor(IController.TypeOfEditor type) {
        // A switch to the current type does nothing.
        if (type == editorType) {
            return;
        }
        // The poster cell's operate strip and the collage's edit panel belong to the form left.
        removeFragment(editorView2);
        if (currentFragment2 instanceof app.editor.ui.CollageEditFragment) {
            removeFragment(currentFragment2);
        }
        editorView2 = null;
        currentTextItem = null;
        controllerHost.removeLayer(frameController);
        controllerHost.removeLayer(posterLayer);
        controllerHost.removeLayer(collageEditor);
        controllerHost.removeLayer(backgroundController);
        frameController = null;
        posterLayer = null;
        overlayLayer = null;
        collageEditor = null;
        backgroundController = null;
        editorType = type;
        // The new form starts on its first template with no picture path.
        layoutSelectPosition = 0;
        selectPath = null;
        if (type == IController.TypeOfEditor.Collage) {
            // A collage starts on a square canvas; the poster takes its template's shape when that
            // is applied.
            editorView.setAspectRatio(AspectRatio.OneToOne);
        }
        loadContent(this);
    }

    public static void applyLayerEdit(PhotoEditorActivity activity, String path, app.poster.PosterLayout layout) {
        app.galneza.PosterBackgroundLayer poster = activity.posterLayer;
        // The poster picture layer is created once and tapped texts reach PosterTextTapListener;
        // later templates reuse it.
        if (poster == null) {
            poster = activity.posterLayer = new app.galneza.PosterBackgroundLayer(activity, activity.controllerContext);
            poster.listener = new PosterTextTapListener(activity);
            activity.controllerHost.addLayer(poster);
            activity.controllerHost.setLayerType(1);
        }
        EditorPanel frames = activity.frameController;
        activity.overlayLayer = frames;
        poster.path = path;
        poster.bindLayout(layout);
        // The picture is stretched to the template's pixel size so the template's texts line up
        // with it.
        poster.setContent(app.galneza.EditorLayer.picture(activity, path, layout.width, layout.height));
        activity.showFrames(frames);
    }

    /** The frames show what lies under them; photos not decoded yet are decoded by the service. */
    public final void showFrames(EditorPanel<?> frames) {
        if (frames == null) {
            return;
        }
        frames.backgroundColor = Color.TRANSPARENT;
        // The frames become transparent; if any page is not decoded, one render pipe for all
        // frames is queued and the loop stops.
        for (app.zoom.ImagePage page : frames.items) {
            if (page.bitmap == null) {
                enqueueTask(frames.createRenderPipe());
                return;
            }
        }
    }

    public final void closePosterFragment(app.editor.ui.PosterFragment fragment) {
        // The float's poster page sits in the float's own manager.
        fragment.getParentFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0)
                .remove(fragment).commit();
        setBottomButtonsHidden(false);
    }

    public final void closeOperateFragment(app.editor.ui.EditorOperateFragment fragment) {
        removeFragment(fragment);
        if (frameController != null) {
            // Closing the operate strip also clears the selected frame.
            frameController.clearSelection();
        }
    }

    /**
     * The splicing template chosen in its panel: the strip takes the template's size and frames
     * (the photos stay in order) and its colour; resetScroll brings the strip's top back.
     */
    public static void applySplicingImage(PhotoEditorActivity activity, splicing.SplicingImage layout, String path, int position,
                                          boolean resetScroll) {
        if (resetScroll) {
            activity.scrollView.setScrollY(0);
        }
        activity.layoutSelectPosition = position;
        activity.currentLayoutInfo = layout;
        activity.editorView.setRadio(layout.width * 1.0F / layout.height);
        if (activity.splicingEditor != null) {
            activity.splicingEditor.applyLayout(layout, false);
        }
        // showTextEditor must run before the background fields are set, because it creates
        // splicingController on first use.
        activity.showTextEditor(path, layout);
        activity.splicingController.hasImage = false;
        // The template's colour string is parsed with Color.parseColor, which throws
        // IllegalArgumentException on an unknown format.
        activity.splicingController.color = Color.parseColor(layout.backgroundColor);
        activity.splicingController.refresh();
    }

    /**
     * The splicing template at path: the strip's background (made once, under the frames) is
     * what the background panels change; the frames leave it showing between them.
     */
    public final void showTextEditor(String path, splicing.SplicingImage layout) {
        if (splicingController == null) {
            // The strip's background layer is made once and also becomes backgroundController, so
            // the background panels change it.
            splicingController = new galneza.BackgroundLayer(this, controllerContext);
            controllerHost.addLayer(splicingController);
            controllerHost.setLayerType(1);
            backgroundController = splicingController;
        }
        splicingController.path = path;
        showFrames(splicingEditor);
    }

    /** Closes the float panels (layouts, ratio, border, poster, splicing) before another opens. */
    public static void releaseFragments(PhotoEditorActivity activity) {
        // Each open float panel is removed immediately, then every field is cleared whether or not
        // it was open.
        for (Fragment fragment : new Fragment[]{activity.borderFragment, activity.ratioFragment, activity.collageLayoutFragment,
                activity.posterFragment, activity.adjustFragment2}) {
            if (fragment != null && fragment.isAdded()) {
                activity.fragmentManager.beginTransaction().remove(fragment).commitNow();
            }
        }
        activity.borderFragment = null;
        activity.ratioFragment = null;
        activity.collageLayoutFragment = null;
        activity.posterFragment = null;
        activity.adjustFragment2 = null;
    }

    /**
     * The new multiple collage's float gives way to a panel opening over it, or comes back (show);
     * the fold folds for such a panel.
     */
    public final void animateBottomBar(boolean show) {
        // Only the new multiple layout has a float that animates; it comes up over 500 and goes
        // down over 200.
        if (bottomPanelFragment != null && fitToScreen) {
            bottomPanelFragment.animatePanel(show ? 500 : 200, show);
        }
        // Hiding the float also folds the fold page.
        if (!show && multiplePanelExpanded) {
            setMultiplePanelExpanded(false);
        }
    }

    /** The cell in hand of a poster (currentTextItem) or a strip (cropPanelController), its last turn. */
    public app.zoom.ImagePage currentTextItem;
    public app.zoom.ThirdImagePage cropPanelController;
    public float lastItemValue;
    /** Set when a picker opened to replace a photo. */
    public boolean isServiceBound;
    public app.editor.ui.ToolOperateFragment toolOperateFragment;
    public OperateCallback operateCallback;
    public app.controller.PanelProvider layerPanel;

    /** The editor as the operate strips reach it. */
    public static class OperateCallback extends PageState {
        public OperateCallback(PhotoEditorActivity activity) {
            super(activity);
        }
    }

    @Override
    public final OperateCallback getOperateCallback() {
        if (operateCallback == null) operateCallback = new OperateCallback(this);
        return operateCallback;
    }

    @Override
    public final app.controller.PanelProvider getLayerPanel() {
        if (layerPanel == null) layerPanel = new app.controller.PanelProvider(this);
        return layerPanel;
    }

    /**
     * A tap on a cell of a poster, a collage or a splicing strip: the cell becomes the one in hand
     * and its operate strip opens; a tap beside the cells closes the strip.
     */
    public static final class CellSelectListener implements EditorPanel.SelectListener {
        public final PhotoEditorActivity activity;

        public CellSelectListener(PhotoEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(app.zoom.ImagePage item) {
            PhotoEditorActivity a = activity;
            // Splicing uses the tool strip, other editors the operate strip; either may already be
            // open.
            Fragment open = a.editorType == TypeOfEditor.Splicing ? a.toolOperateFragment : a.editorView2;
            // A tap outside the cells (null) closes the open strip and forgets it.
            if (item == null) {
                a.removeFragment(open);
                a.editorView2 = null;
                a.toolOperateFragment = null;
                return;
            }
            // A cell the strip's swap marked changes photos with the cell tapped next.
            app.zoom.ImagePage marked = a.currentTextItem;
            // A cell marked with the swap border colour trades photos with the cell tapped next;
            // its border is cleared first.
            if (marked != null && marked != item && marked.borderColor == a.getResources().getColor(R.color.editor_color_bolder_swap)) {
                marked.borderColor = 0;
                ((EditorPanel) marked.panel).swap(marked, item);
            }
            a.currentTextItem = item;
            // The cell's rotation is remembered as the last turn.
            a.lastItemValue = item.rotation;
            if (item instanceof app.zoom.ThirdImagePage) {
                a.cropPanelController = (app.zoom.ThirdImagePage) item;
            }
            // With a strip already open only the cell in hand changes.
            if (open != null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("layoutSize", a.imageUris.size());
            bundle.putBoolean("isUseTemplates", true);
            if (a.editorType == TypeOfEditor.Splicing) {
                open = a.toolOperateFragment = new app.editor.ui.ToolOperateFragment();
            } else {
                open = a.editorView2 = new app.editor.ui.EditorOperateFragment();
            }
            open.setArguments(bundle);
            a.currentFragment = open;
            a.showCategoryFragment(open);
        }
    }

    /**
     * A photo picked to replace the one in hand (request 8 free collage, 10 collage or poster, 11 strip): the
     * cell or photo shows it with the edits in force.
     */
    public final void replacePhoto(int requestCode, Uri uri) {
        isServiceBound = false;
        // Request 8 replaces the free collage photo in hand; its index in elements2 is also its
        // index in imageUris.
        if (requestCode == 8 && currentLayer != null && freeEditor != null) {
            imageUris.set(freeEditor.elements2.indexOf(currentLayer), uri);
            currentLayer.uri = uri;
            currentLayer.source = null;
            currentLayer.bitmap = null;
            currentLayer.drawBounds = new RectF();
            // A preview step with the new Uri and the collage's filter edits redecodes the photo
            // with the edits in force.
            EditStep step = new EditStep(PipeType.Preview, 1);
            step.input = uri;
            step.item = currentLayer;
            step.addAll(freeEditor.filterEdits);
            processSteps(Collections.singletonList(step));
            return;
        }
        // Request 11 uses the strip and its cell in hand; others use the collage or poster frames
        // and currentTextItem.
        EditorPanel panel = requestCode == 11 ? splicingEditor : cellPanel();
        app.zoom.ImagePage page = requestCode == 11 ? cropPanelController : currentTextItem;
        // The page's index in the panel's items is also its index in imageUris and the panel's Uri
        // list, so all three are updated together.
        if (panel != null && page != null && panel.items.contains(page)) {
            int index = panel.items.indexOf(page);
            imageUris.set(index, uri);
            panel.uris.set(index, uri);
            page.uri = uri;
            page.source = null;
            EditStep step = new EditStep(PipeType.Preview, 1);
            step.input = uri;
            step.item = page;
            step.addAll(panel.filterEdits);
            processSteps(Collections.singletonList(step));
        }
    }
}
