/*
 * Hosts the photo editor screen: onCreate turns intent extras into fields with fallbacks, styles
 * the system bars, binds views and listeners, and then starts the editor load. An EditorConfig
 * built early supplies the PipelineManager that backs the history list, and it also receives the
 * EditorView, so it must exist before those views are wired. onCreate installs a
 * CategoryMainFragment, binds ProcessingService and may load a banner ad. onDestroy reverses this:
 * it stops handlers and tasks, recycles bitmaps, unbinds the service, removes the banner and
 * fragment listener, and clears held references.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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

import androidx.appcompat.app.h_2;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.ActionListener;
import adjust.AdjustController;
import callbacks.PageChangeListener;
import callbacks.RatioChangeListener;
import callbacks.SaveCallbacks;
import callbacks.ShareListener;
import app.imageload.AppConfig;
import cutout.CutoutFactory;
import cutout.CutoutProvider;
import device.DeviceLevel;
import editorui.AdLoadListener;
import editorui.EditorActionListener;
import app.pipeline.EditorConfig;
import editorui.HistoryAdapter;
import editorui.HistoryTouchCallback;
import editorui.LayoutListener;
import editorui.NavigationClick;
import editorui.NavigationListener;
import editorui.ScrollChangeListener;
import editorui.TextWatcherImpl;
import editorui.TouchListener;
import app.pipeline.PipelineManager;
import fragments.AdjustFragment;
import fragments.AdjustPanelFragment;
import fragments.BackgroundEditorFragment;
import fragments.BlurFragment;
import app.editor.ui.CategoryMainFragment;
import app.editor.ui.EditorOperateFragment;
import layouts.CollageEditor;
import layouts.FrameEditor;
import layouts.FreeLayerEditor;
import layouts.SingleEditor;
import layouts.SplicingEditor;
import app.background.BackgroundsListener;
import loaders.CategoryInfoLoader;
import app.pipeline.EditorSession;
import utils.SystemBarUtils;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.util.ArrayList;

/**
 * The activity registers itself as the click listener for several views, the seek bar change
 * listener, the layout change listener of the editor container and the toolbar menu item listener,
 * so those callbacks all land on this one object.
 */
public class PhotoEditorActivity    extends h_2
        implements IController, CategoryInfoLoader.Listener, BackgroundsListener,
        View.OnClickListener, View.OnLayoutChangeListener, PageChangeListener,
        RatioChangeListener, ShareListener, ActionListener, Toolbar.OnMenuItemClickListener {

    public SharedPreferences preferences;
    public String jumpAppTipTitle;
    public ConstraintLayout constraintRoot;
    public Toolbar toolbar;
    public AppCompatImageView previewImage;
    public e0_2 fragmentManager;
    public EditorView editorView;
    public RecyclerView historyList;
    public EditorGestureFrameLayout gestureLayout;
    /**
     * Built in onCreate with this activity passed twice. It provides pipelineManager, stored as
     * controllerHost, and it is given the EditorView at the view-binding step.
     */
    public EditorConfig controllerContext;
    public String selectPath;
    public EditorConfig historyController;
    public FreeLayerEditor freeEditor;
    public PipelineManager controllerHost;
    public ImageButton historyExpandButton;
    public ImageButton undoButton;
    public String initialPath;
    public ImageButton redoButton;
    public FrameEditor frameController;
    public AppCompatImageView bottomImageView;
    public SplicingEditor splicingEditor;
    public AdjustController adjustController;
    public EditorCurvesView curvesView;
    public CropControllerView cropView;
    public ImageView cursorImage;
    public CollageEditor collageEditor;
    public EditorSession activeEditor;
    public ImageView clearTextView;
    public SingleEditor singleEditor;
    public ImageView keyboardOkView;
    public AppCompatTextView titleText;
    public SaveCallbacks saveCallbacks;
    public IndicatorSeekBar seekBar;
    /**
     * Height of the platform status bar in pixels, or 0 when the resource is missing. In immersive
     * mode it becomes the top margin of the Lottie view and the root constraint layout.
     */
    public int statusBarHeight;
    public AppCompatTextView fxTextView;
    public UiHandler uiHandler;
    public String imageFormat;
    public ProgressBar progressBar;
    public LinearLayout bottomBar;
    public EditText textInput;
    public FrameLayout editorContainer;
    public EditorScrollView scrollView;
    public AppCompatImageView confirmIcon;
    public FrameLayout saveContentLayout;
    public ConstraintLayout mainLayout;
    public LinearLayout bottomBar2;
    public CategoryMainFragment bottomPanel;
    public ConstraintLayout rootLayout;
    public AdjustPanelFragment adjustPanel;
    public BlurFragment blurEditor;
    public InputMethodManager inputMethodManager;
    public boolean containsEraser;
    public BackgroundEditorFragment backgroundFragment;
    public boolean hasPendingUpdate;
    public AdjustFragment adjustFragment;
    public int layoutOffset;
    public FrameLayout bannerAdLayout;
    public LottieAnimationView lottieView;
    public FrameLayout bannerAdBottomLayout;
    public CutoutProvider adConfig;
    public FrameLayout categoryFragmentLayout;
    public FrameLayout bottomContainer;
    public EditorOperateFragment editorView2;
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    public FrameLayout fragmentContainer;
    public Fragment currentFragment2;
    public FrameLayout categoryFloatLayout;
    public FrameLayout categoryPanelLayout;
    public String currentTag;
    public String intentFrom;
    public String savePath;
    public String exportTag;
    public ArrayList<Uri> imageUris;
    public String albumName;
    /**
     * onCreate overwrites this with the editor_defaultFreeImageSize dimension in pixels.
     */
    public int selectedIndex;
    public String defaultPath;
    public IController.TypeOfEditor typeOfEditor = IController.TypeOfEditor.None;
    public String selectMode = "single";
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public String editorStyle = "default";
    public String editorTag = "photoEditor";
    /**
     * Read from the key_jump_app_icon extra. It stays -1 when the extra is absent.
     */
    public int selectedPosition = -1;
    public boolean adShown = false;
    public boolean followSystem = false;
    public boolean immersiveStatusBar = false;
    /**
     * onCreate overwrites this with the editor_scroll_value dimension in pixels.
     */
    public int panelState = 0;
    public int layoutSelectPosition = 0;
    public boolean pendingLayout = false;
    /**
     * Used as the status and navigation bar color when typeStyle is not DEFAULT. As a color int,
     * -1 is 0xFFFFFFFF, which is opaque white.
     */
    public int customBarColor = -1;
    public boolean adsEnabled = true;
    public boolean isSplicingMode = false;
    public boolean isAutoSave = false;
    /**
     * Only a starting value. onCreate replaces it with DeviceLevel.getLevel(this).
     */
    public int deviceLevel = 3;
    public boolean isLayoutInitLoad = true;
    public boolean allowSave = true;
    public boolean transparentBackground = true;
    public boolean fromCamera = false;
    public boolean fitToScreen = true;
    public boolean isDomestic = false;
    public int categoryFunctionType = -1;
    public boolean forceSave = false;
    /**
     * The same instance is passed to bindService in onCreate and to unbindService in onDestroy,
     * and unbinding needs the exact connection that was bound.
     */
    public ProcessingConnection serviceConnection = new ProcessingConnection(this);
    /**
     * Handed to the fragment manager in onCreate and handed back in onDestroy. It is one shared
     * instance so the later call can match it.
     */
    public FragmentCallbacks backStackListener = new FragmentCallbacks(this);
    public CategoryListener categoryListener2;
    public ResultListener resultListener;
    public ProgressListener progressListener;
    public BitmapListener bitmapListener;
    public EditorCallback editorCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Removes the saved fragment state under this key before super.onCreate reads the bundle.
        // The bundle passed on then carries no fragments from an earlier instance, and the
        // category fragment is added fresh further down.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_photo);

        // Created before anything else reads controllerHost. The history adapter and
        // editorView.setEditor both depend on this object and its pipelineManager.
        controllerContext = new EditorConfig(this, this);
        controllerHost = controllerContext.pipelineManager;

        Intent intent = getIntent();
        if (intent != null) {
            imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            savePath = intent.getStringExtra("key-save-path");
            // This may set editorTag to null when the extra is missing; the empty check below
            // restores "photoEditor".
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
            // Passing the field's current value as the default keeps its initializer, false, when
            // the extra is absent. The next line and the cutout flag below follow the same
            // pattern.
            fromCamera = intent.getBooleanExtra("key_go_beauty", fromCamera);
            isDomestic = intent.getBooleanExtra("key_is_domestic", isDomestic);
            categoryFunctionType = intent.getIntExtra("keyCategoryFunctionType", -1);

            forceSave = intent.getBooleanExtra("key_use_cutout_lib_cutout", forceSave);
            isLayoutInitLoad = true;
            // Both null and "" fail TextUtils.isEmpty, so either case falls back to the
            // editor_go_shop_tip string resource.
            if (TextUtils.isEmpty(defaultPath)) {
                defaultPath = getResources().getString(R.string.editor_go_shop_tip);
            }
            adShown = intent.getBooleanExtra("key_remove_promotion", false);
            fitToScreen = intent.getBooleanExtra("key_is_new_multiple", false);

            // With no URI list extra, the intent's data URI becomes a one-item list. With no data
            // either, the list stays empty rather than null, which keeps later size checks
            // working.
            if (imageUris == null) {
                imageUris = new ArrayList<>();
                Uri singleUri = intent.getData();
                if (singleUri != null) {
                    imageUris.add(singleUri);
                }
            }

            if (TextUtils.isEmpty(editorTag)) {
                editorTag = "photoEditor";
            }
            if (TextUtils.isEmpty(currentTag)) {
                currentTag = "collage.photocollage.editor.collagemaker";
            }
            containsEraser = intent.getBooleanExtra("key-contain-eraser", false);
            hasPendingUpdate = intent.getBooleanExtra("key_is_show_style", false);
            // A missing or empty style becomes "default". The theme is applied here, before the
            // window branch below reads typeStyle and customBarColor.
            editorStyle = intent.getStringExtra("key_editor_style");
            if (TextUtils.isEmpty(editorStyle)) {
                editorStyle = "default";
            }
            applyTheme(editorStyle, true);
            // selectMode can become null here. Both TextUtils.equals(null, "single") and
            // "single".equals(null) are false, so a null mode hides the detail menu item and is
            // treated as multi-image when the panel arguments are built.
            selectMode = intent.getStringExtra("key_editor_type");
            initialPath = intent.getStringExtra("key_sticker_group_name");
        }

        // The non-immersive path clears the fullscreen and translucent navigation flags and keeps
        // the layout stable. It adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the window needs
        // before setStatusBarColor and setNavigationBarColor have any effect.
        if (immersiveStatusBar) {
            SystemBarUtils.applyImmersive(this, typeStyle);
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (typeStyle == IController.TypeStyle.DEFAULT) {
                window.setNavigationBarColor(e0.a_2.d_2.a(this, R.color.editor_colorPrimary));
                window.setStatusBarColor(e0.a_2.d_2.a(this, R.color.editor_colorPrimary));
            } else {
                // The light bar flags make the bar icons dark so they show against customBarColor.
                // This call assigns the whole visibility value, so the bits ORed in above are
                // replaced.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(customBarColor);
                window.setStatusBarColor(customBarColor);
            }
        }

        constraintRoot = findViewById(R.id.editor_main_constrain);
        categoryFloatLayout = findViewById(R.id.editor_categoryFloatFragment);
        categoryPanelLayout = findViewById(R.id.editor_categoryPanel);

        toolbar = findViewById(R.id.editor_toolbar);
        previewImage = findViewById(R.id.editor_toolbar_title);
        previewImage.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        toolbar.setTitleTextAppearance(this, R.style.EditorTheme_Toolbar_Title);
        toolbar.k(R.menu.editor_toolbar_menu);
        // Menu setup: the layer-step detail item shows only in "single" mode, and the settings
        // item hides when key_show_setting is false. The title preview hides when fitToScreen is
        // true. fitToScreen is still the raw intent value here, so single mode with
        // key_is_new_multiple true hides the title even though fitToScreen is reset to false
        // later.
        if (toolbar.getMenu() != null) {
            MenuItem item1 = toolbar.getMenu().findItem(R.id.editor_toolbar_detail);
            if (item1 != null) {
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
        undoButton = findViewById(R.id.editor_historyUndoBtn);
        // Undo and redo both start disabled, and nothing in onCreate enables them.
        undoButton.setEnabled(false);
        redoButton = findViewById(R.id.editor_historyRedoBtn);
        redoButton.setEnabled(false);
        categoryFragmentLayout = findViewById(R.id.editor_categoryFragment);

        bottomContainer = findViewById(R.id.editor_category_content);
        bottomImageView = findViewById(R.id.editor_original_comparsion);

        bottomContainer2 = findViewById(R.id.editor_sticker_fragment_layout);
        bottomContainer3 = findViewById(R.id.editor_free_fragment_layout);

        seekBar = findViewById(R.id.editor_fx_seekBar);
        seekBar.setOnSeekChangeListener(this);
        fxTextView = findViewById(R.id.editor_fx_text);
        bottomBar = findViewById(R.id.editor_fx_linear);
        lottieView = findViewById(R.id.editor_lottie);

        fragmentContainer = findViewById(R.id.editor_fragment_layouts);
        clearTextView = findViewById(R.id.iv_text_clear);
        keyboardOkView = findViewById(R.id.iv_text_keyboard_ok);
        titleText = findViewById(R.id.tv_text_size);
        clearTextView.setOnClickListener(this);
        keyboardOkView.setOnClickListener(this);

        editorContainer.addOnLayoutChangeListener(this);
        scrollView = findViewById(R.id.editor_scrollView);

        // With more than one image, the original-comparison view is hidden. For example, two URIs
        // give size 2 > 1, so it is GONE.
        if (imageUris.size() > 1) {
            bottomImageView.setVisibility(View.GONE);
        }

        historyExpandButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        curvesView.setController(this);

        // The view is stored in the config before it is handed to editorView.setEditor, so the
        // config already refers to the view when the view takes it.
        controllerContext.editorView = editorView;

        editorView.setEditor(controllerContext);
        editorView.setLayerOverEditor(cropView);

        historyList = findViewById(R.id.editor_historyList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1);
        linearLayoutManager.k1(RecyclerView.VERTICAL);
        linearLayoutManager.d(null);
        // show the history list in reverse order
        if (!linearLayoutManager.t) {
            linearLayoutManager.t = true;
            linearLayoutManager.s0();
        }
        historyList.setLayoutManager(linearLayoutManager);
        // The adapter reads its entries from controllerHost, which is the pipeline manager taken
        // from controllerContext above.
        HistoryAdapter historyAdapter = new HistoryAdapter(this, controllerHost);
        historyList.setAdapter(historyAdapter);

        fragmentManager = I1();
        fragmentManager.Z(backStackListener, true);

        rootLayout = findViewById(R.id.editor_text_input);
        rootLayout.setOnClickListener(this);
        bottomBar2 = findViewById(R.id.editor_text_tab);
        textInput = findViewById(R.id.editor_text_input_edit);
        confirmIcon = findViewById(R.id.iv_text_keyboard_cancel);
        confirmIcon.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
        bannerAdLayout = findViewById(R.id.editor_bannerAd);
        bannerAdBottomLayout = findViewById(R.id.editor_bannerAdBottom);
        progressBar = findViewById(R.id.editor_loading);

        mainLayout = findViewById(R.id.editor_main);

        toolbar.setNavigationOnClickListener(new NavigationClick(this));

        new androidx.recyclerview.widget.r_2(new HistoryTouchCallback(this)).i(historyList);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new NavigationListener(this));
        // BIND_AUTO_CREATE starts ProcessingService if it is not running. Connection callbacks
        // arrive on serviceConnection, and onDestroy unbinds it.
        bindService(new Intent(getApplicationContext(), ProcessingService.class), serviceConnection, BIND_AUTO_CREATE);

        e0_2 fragmentManager2 = fragmentManager;
        androidx.fragment.app.a_2 aVar = androidx.appcompat.widget.c_2.c(fragmentManager2, fragmentManager2);
        bottomPanel = new CategoryMainFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_go_beauty", fromCamera);
        // Single mode forces fitToScreen to false and passes false for key_new_multiple. Any other
        // mode, null included, passes the intent value through, so "multiple" with
        // key_is_new_multiple true sends true.
        if ("single".equals(selectMode)) {
            fitToScreen = false;
            args.putBoolean("key_new_multiple", false);
        } else {
            args.putBoolean("key_new_multiple", fitToScreen);
        }
        bottomPanel.Q1(args);
        aVar.h(R.id.editor_categoryFragment, bottomPanel, null);
        aVar.m();

        // Both values are resource dimensions converted to whole pixels for the current screen
        // density.
        selectedIndex = getResources().getDimensionPixelSize(R.dimen.editor_defaultFreeImageSize);
        panelState = getResources().getDimensionPixelSize(R.dimen.editor_scroll_value);

        uiHandler = new UiHandler(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        deviceLevel = DeviceLevel.getLevel(this);
        CutoutFactory cutoutFactory = AppConfig.getCutoutFactory();
        if (cutoutFactory != null) {
            adConfig = cutoutFactory.create();
        }

        // getIdentifier returns 0 when the platform has no such dimen, and the ternary then yields
        // a height of 0 instead of a failed lookup.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;

        // A true key_remove_promotion extra skips loading the banner. onDestroy still calls
        // destroyBannerAd either way.
        if (!adShown) {
            AdsHelper adsHelper = AdsHelper.Companion.getInstance(getApplication());
            adsHelper.loadBannerAd(this, bannerAdLayout, "", -1, new AdLoadListener(this));
        }

        bottomImageView.setOnTouchListener(new TouchListener(this));
        textInput.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        textInput.addTextChangedListener(new TextWatcherImpl(this));
        textInput.setOnEditorActionListener(new EditorActionListener(this));
        scrollView.setOnScrollChangedListener(new ScrollChangeListener(this));
        // Runs after every view above is bound, so theme colors can reach all of them.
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

        // Called last, after views, listeners, the fragment, the service bind request and the
        // margins are in place. It receives selectMode as read from the intent, which may be null.
        startEditorLoad(selectMode, true);

    }

    @Override
    public final void onDestroy() {
        // super.onDestroy runs first, and the cleanup below still works on the views and fields
        // this activity holds.
        super.onDestroy();

        // Removing every pending callback and message stops posted work from touching the editor
        // after destroy. The handler and the original and preview bitmaps are nulled after
        // cleanup, and each bitmap is recycled only if it is not already recycled.
        if (singleEditor != null) {
            if (singleEditor.handler != null) {
                singleEditor.handler.removeCallbacksAndMessages(null);
                singleEditor.handler = null;
            }
            if (singleEditor.task != null) {
                singleEditor.task.cancel();
            }
            if (singleEditor.preview != null && !singleEditor.preview.isRecycled()) {
                singleEditor.preview.recycle();
                singleEditor.preview = null;
            }
            if (singleEditor.original != null && !singleEditor.original.isRecycled()) {
                singleEditor.original.recycle();
                singleEditor.original = null;
            }
            singleEditor = null;
        }

        // The scroll view's handler is drained and dropped in the same way, so delayed scroll
        // messages cannot fire on a destroyed screen.
        if (scrollView.scrollHandler != null) {
            scrollView.scrollHandler.removeCallbacksAndMessages(null);
            scrollView.scrollHandler = null;
        }

        // This matches the bindService call in onCreate and uses the same connection object.
        unbindService(serviceConnection);
        AdsHelper adsHelper = AdsHelper.Companion.getInstance(getApplication());
        // The ad helper destroys the banner first; the container is then emptied and its reference
        // dropped.
        adsHelper.destroyBannerAd(bannerAdLayout);
        if (bannerAdLayout != null) {
            bannerAdLayout.removeAllViews();
            bannerAdLayout = null;
        }

        // Each held fragment goes through addOverlayFragment before its field is cleared. The blur
        // fragment further down follows the same pattern.
        if (adjustPanel != null) {
            addOverlayFragment(adjustPanel);
            adjustPanel = null;
        }
        if (adjustFragment != null) {
            addOverlayFragment(adjustFragment);
            adjustFragment = null;
        }
        if (backgroundFragment != null) {
            addOverlayFragment(backgroundFragment);
            backgroundFragment = null;
        }
        if (editorView2 != null) {
            addOverlayFragment(editorView2);
            editorView2 = null;
        }

        if (saveCallbacks != null) {
            saveCallbacks = null;
        }

        // Removes the fragment listener registered in onCreate so the manager keeps no reference
        // to this activity.
        if (fragmentManager != null) {
            fragmentManager.n0(backStackListener);
        }

        if (activeEditor != null) {
            activeEditor = null;
        }
        if (adjustController != null) adjustController = null;
        if (bitmapListener != null) bitmapListener = null;
        if (progressListener != null) progressListener = null;

        // The controller's listener is cleared before the controller reference itself, so the
        // listener it held is released too.
        if (historyController != null) {
            if (historyController.listener != null) {
                historyController.listener = null;
            }
            historyController = null;
        }

        if (blurEditor != null) {
            addOverlayFragment(blurEditor);
            blurEditor = null;
        }
        if (editorCallback != null) {
            editorCallback = null;
        }

        if (resultListener != null) {
            resultListener = null;
        }
        if (categoryListener2 != null) {
            categoryListener2 = null;
        }
        if (freeEditor != null) {
            freeEditor = null;
        }
        if (frameController != null) {
            frameController = null;
        }

        if (splicingEditor != null) {
            splicingEditor = null;
        }

        if (collageEditor != null) {
            collageEditor = null;
        }

    }

}
