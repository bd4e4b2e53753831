package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e0_2;
import androidx.recyclerview.widget.RecyclerView;

import action.ActionListener;

import app.background.BackgroundLoader;
import app.background.BackgroundsListener;

import callback.EditorController;
import callback.ImageSaver;
import callback.PageChangeListener;
import callback.ProgressOverlay;
import callback.RatioChangeListener;
import callback.ShareListener;
import callback.TextChangeListener;

import collage.CollageLayer;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.view.CropView;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.pipeline.EditorConfig;

import cutout.CutoutProvider;

import dialog.LoadingDialog;

import app.pipeline.EffectSet;

import fragment.AdjustFragment;
import app.editor.ui.BorderFragment;
import app.editor.ui.CategoryMainFragment;
import fragment.CropFragment;
import app.editor.ui.EditorOperateFragment;
import app.editor.ui.FilterFragment;
import app.editor.ui.FreeBackgroundFragment;
import app.editor.ui.FreeOperatingFragment;
import app.editor.ui.LayoutPageFragment;
import app.editor.ui.LayoutPageFragment2;
import app.editor.ui.PosterFragment;
import app.editor.ui.RatioFragment;
import app.editor.ui.SaveResultFragment;
import app.editor.ui.SplicingCoverFragment;
import fragment.StickerFragment;
import app.editor.ui.TextEditorFragment;
import app.editor.ui.ToolOperateFragment;

import app.zoom.DrawableElement;
import app.zoom.EditableItem;
import app.zoom.FirstImagePage;
import app.zoom.GalneZaItem;
import app.zoom.ImagePage;
import app.zoom.SelectableElement;
import app.zoom.ThirdImagePage;

import java.util.ArrayList;

import loader.ResourceLoader;

import panel.BrushController;
import app.galneza.CollageHelper;
import app.galneza.CutoutController;
import panel.DoodleController;
import app.galneza.EditorImageSource;
import app.galneza.EditorPanel;
import panel.EditorState;
import app.galneza.FreeEffectLayer;
import app.galneza.ImagePickController;
import app.galneza.PosterBackgroundLayer;
import panel.TextController;
import app.galneza.ToolController;

import app.pipeline.PipelineManager;

import app.poster.PosterLayout;
import poster.PosterText;

import render.Renderer;

import splicing.SplicingImage;

/**
 * The activity registers as its own listener for click, layout-change, page, ratio, share, action,
 * background and menu events. One instance therefore owns the editor state below and also receives
 * those events. Every field is public and mutable, so any code holding the instance can read or
 * change it.
 */
public class PhotoEditorActivity extends AppCompatActivity implements IController, BackgroundLoader.BackgroundsCallback, BackgroundsListener, View.OnClickListener,
        View.OnLayoutChangeListener, PageChangeListener, RatioChangeListener, ShareListener, ActionListener, Toolbar.OnMenuItemClickListener {
    /**
     * Because the value is assigned in a static block and not in the declaration, this is not a
     * compile-time constant. Other classes read it at run time instead of having the value copied
     * into them. It holds 0 once the class is initialized.
     */
    public static final int INITIAL_STATE;
    /**
     * Fields without an initializer start as null, 0 or false. Views, loaders, controllers and
     * fragments stay null until some code assigns them, so they cannot be dereferenced before
     * setup.
     */
    public SharedPreferences preferences;
    public String imagePath;
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    public ImagePage imagePage;
    public AppCompatImageView closeButton;
    public ResourceLoader<CollageLayer> collageLoader;
    public FirstImagePage firstImagePage;
    public e0_2 fragmentManager;
    public ResourceLoader<EffectSet> effectLoader;
    public ThirdImagePage thirdImagePage;
    public EditorView editorView;
    public ResourceLoader<PosterLayout> posterLoader;
    public float lastItemValue;
    public RecyclerView historyList;
    public EditorGestureFrameLayout touchEditor;
    public ResourceLoader<SplicingImage> splicingLoader;
    public ShapeView clipShapeView;
    public EditorConfig controllerContext;
    public SplicingImage splicingImage;
    public String currentTag;
    public EditorConfig historyController;
    public EditorImageSource imageSource;
    public EditableItem activeItem;
    public PipelineManager pipelineManager;
    public CutoutController cutoutController;
    public ImageButton undoButton;
    public DrawableElement selectedLayer;
    public ImageButton redoButton;
    public EditorPanel frameController;
    public String jumpAppTipTitle;
    public ImageButton historyExpandButton;
    public FreeEffectLayer effectLayer;
    public AppCompatImageView confirmIcon;
    public PosterBackgroundLayer posterBackgroundLayer;
    public ToolController toolController;
    public LoadingDialog loadingDialog;
    public int imageWidth;
    public EditorCurvesView curvesView;
    public TextController textController;
    public int imageHeight;
    public CropControllerView cropView;
    public ImageView previewImage;
    public CollageHelper collageHelper;
    public Renderer renderer;
    public int computedImageSize;
    public ImageView overlayImage;
    public ImagePickController backgroundController;
    public EditorController editorController;
    public String currentTempPath;
    public ImageView maskImage;
    public ProcessingService processingService;
    public ProgressOverlay progressOverlay;
    public AppCompatTextView titleText;
    public ImageSaver imageSaver;
    public TextChangeListener textChangeListener;
    public IndicatorSeekBar seekBar;
    public StickerFragment stickerFragment;
    public int lastHashCode;
    public AppCompatTextView tipText;
    public UiHandler uiHandler;
    public String lastCleanTipMsg;
    public ProgressBar progressBar;
    public LinearLayout bottomBar;
    public EditText textInput;
    public HistorySteps historySteps;
    public FrameLayout backgroundFrame;
    public EditorScrollView scrollView;
    public AppCompatImageView bottomImageView;
    public FrameLayout mainLayout;
    public ConstraintLayout constraintRoot;
    public LinearLayout bottomBar2;
    public CutoutFragment cutoutFragment;
    public BorderFragment borderFragment;
    public ConstraintLayout splicingLayout;
    public CategoryMainFragment categoryMainFragment;
    public AdjustFragment adjustFragment;
    public EditorOperateFragment editorOperateFragment;
    public InputMethodManager inputMethodManager;
    public FilterFragment filterFragment;
    public boolean isKeyboardShown;
    public SelectableElement selectableItem;
    public FreeBackgroundFragment freeBackgroundFragment;
    public boolean isKeyboardPending;
    public FreeOperatingFragment freeOperatingFragment;
    public LayoutPageFragment layoutPageFragment;
    public LayoutPageFragment2 layoutPageFragment2;
    public int statusBarHeight;
    public PosterFragment posterFragment;
    public FrameLayout bannerAdLayout;
    public LottieAnimationView lottieView;
    public FrameLayout bannerAdBottomLayout;
    public CutoutProvider cutoutProvider;
    public CropView cropOverlay;
    public RatioFragment ratioFragment;
    public FrameLayout bottomContainer;
    public SaveResultFragment saveResultFragment;
    public FrameLayout fragmentContainer;
    public CropFragment cropFragment;
    public SplicingCoverFragment splicingCoverFragment;
    public FrameLayout categoryFragmentLayout;
    public PosterText posterText;
    public TextEditorFragment textEditorFragment;
    public FrameLayout categoryPanelLayout;
    public GalneZaItem pageController;
    public ToolOperateFragment toolOperateFragment;
    public FrameLayout historyContainer;
    public DoodleController doodleController;
    public int selectedIndex;
    public BrushController brushController;
    public Fragment currentFragment;
    public FrameLayout saveContentLayout;
    public FrameLayout editorContainer;
    public String savePath;
    public EditorState editorState;
    public String defaultPath;
    public String selectPath;
    public String selectedPath;
    public ArrayList<Uri> imageUris;
    public String albumName;
    public int currentIndex;
    public String initialPath;
    /**
     * These initializers run when the activity object is constructed, which is before any
     * lifecycle callback. The values are already in place when onCreate begins.
     */
    public boolean isSizeChanged = false;
    public Fragment lastFragment = null;
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    public String selectMode = "single";
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public String preName = "default";
    public String featureName = "photoEditor";
    /**
     * -1 cannot be a real count, so it stays distinct from any count assigned later.
     */
    public int gridCount = -1;
    public boolean isEditorChanged = false;
    public boolean isSaved = false;
    public boolean keepScreen = false;
    public boolean isWaiting = false;
    /**
     * This starts at -1 while lastClickTime starts at 0, so the two timestamps begin with
     * different values. Code comparing against either one must not assume they share the same
     * unset marker.
     */
    public long lastTouchTime = -1L;
    public boolean isDomestic = false;
    public boolean fromCamera = false;
    public boolean transparentBackground = false;
    public boolean usePresetPath = false;
    /**
     * Save output defaults to 1920 for size, "JPEG" for format and 100 for quality. previewSize
     * below starts at 1080, so the preview default is smaller than the save default.
     */
    public int saveImageSize = 1920;
    public String imageFormat = "JPEG";
    public int saveImageQuality = 100;
    public boolean isBackgroundEnabled = false;
    public boolean isAutoSize = false;
    public float scrollOffset = 0.0F;
    public int immersiveHeight = 0;
    public boolean fullscreen = false;
    public boolean isStickerMode = false;
    public int layoutPosition = 0;
    public boolean hasHistory = false;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int editCount = 0;
    public int layoutSelectPosition = 0;
    public boolean immersiveStatusBar = true;
    public boolean useCustomPath = false;
    public boolean isBackEnabled = false;
    public boolean isLoading = false;
    public boolean isDirty = false;
    public long lastClickTime = 0L;
    public boolean forceSave = false;
    /**
     * dirtyFlag starts at 1 while isDirty starts false. They are separate fields, and neither is
     * derived from the other here.
     */
    public int dirtyFlag = 1;
    public boolean isCapturing = false;
    public boolean needsAutoScroll = false;
    public boolean isCanvasReady = false;
    public boolean controlsPending = false;
    public boolean fitToScreen = true;
    public boolean adsEnabled = false;
    public boolean controlsHidden = false;
    public boolean isSuppressSelect = false;
    /**
     * Color.BLACK is the ARGB int 0xFF000000 and Color.WHITE is 0xFFFFFFFF. Both have alpha 0xFF,
     * so both are fully opaque.
     */
    public int backgroundColor = Color.BLACK;
    public int customBarColor = Color.WHITE;
    public int historyPosition = 0;
    public boolean hasFocus = true;
    public boolean isLayoutInitLoad = false;
    public int historyStepsCount = 0;
    public boolean dragEnabled = false;
    public boolean isBackgroundFlag = false;
    public boolean hasPendingUpdate = false;
    public int gridColumns = 3;
    public boolean actionLocked = false;
    public boolean isFirstLoad = true;
    public boolean firstLaunch = true;
    public boolean isSplicingMode = false;
    public int defaultSize = 0;
    public int screenTimeout = 0;
    public int previewSize = 1080;
    public boolean isCropMode = true;
    public boolean isPanelShown = true;
    public boolean showWatermark = true;
    public boolean containsEraser = false;
    public boolean editingExisting = false;
    public boolean saveEnabled = true;
    public boolean hasSaved = false;
    public boolean isBackgroundLoaded = false;
    public boolean finishing = false;
    public boolean backgroundReady = false;
    /**
     * -1 is not a valid list or adapter position, so it marks that no position has been set yet.
     */
    public int currentPosition = -1;
    public boolean cropVisible = false;
    public boolean historyBusy = false;
    public boolean pendingReturn = false;
    public boolean isClicked = false;
    public boolean isLayerSelected = false;
    public boolean autoSaveHistory = true;
    public boolean isTextEditing = false;
    public boolean isAdLoaded = false;
    /**
     * Every callback field starts null, and each must be assigned before it is invoked.
     */
    public ItemSelectCallback itemSelectCallback;
    public LayerChangeCallback layerChangeCallback;
    public CollageCallback collageCallback;
    public LayoutCallback layoutCallback;
    public ImageLoadCallback imageLoadCallback;
    public HookCallback hookCallback;
    public LayerCallback layerCallback;
    public CategoryCallback categoryCallback;
    public TextCallback textCallback;
    public FilterCallback filterCallback;
    public AdjustCallback adjustCallback;
    public CropCallback cropCallback;
    public StickerCallback stickerCallback;
    public BrushCallback brushCallback;
    public MosaicCallback mosaicCallback;
    public FrameCallback frameCallback;
    public BorderCallback borderCallback;
    public BackgroundCallback backgroundCallback;
    public RatioCallback ratioCallback;
    public PosterCallback posterCallback;
    public SplicingCallback splicingCallback;
    public CutoutCallback cutoutCallback;
    public CurvesCallback curvesCallback;
    public ShapeCallback shapeCallback;
    public BlurCallback blurCallback;
    public WatermarkCallback watermarkCallback;
    public HistoryCallback historyCallback;
    public ExportCallback exportCallback;
    public ShareCallback shareCallback;
    public GalneZaCallback galneZaCallback;
    public DrawCallback drawCallback;
    public EraserCallback eraserCallback;
    public ToneCallback toneCallback;
    public PipelineCallback pipelineCallback;

    static {
        // This runs once, when the class is initialized and before any instance is constructed, so
        // no instance can see INITIAL_STATE unset.
        INITIAL_STATE = 0;
    }
}
