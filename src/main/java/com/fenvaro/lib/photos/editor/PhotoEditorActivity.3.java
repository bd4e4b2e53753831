/*
 * Static helpers that act on a PhotoEditorActivity's public fields to set the editor up and run
 * its main actions. initEditorType configures the toolbar, gesture layer and scroll view for the
 * current editor type, and creates the background layers that the free and splicing modes need.
 * readImageSize fills imagePath, imageWidth and imageHeight. loadContent reads those values to
 * record the origin history step, to choose the save format, and to build the single-image layer
 * or request template layouts from PhotoViewModel. The other helpers apply poster templates and
 * splicing layouts, clear secondary fragments, toggle undo/redo, and open text input. All of them
 * share state through the pipelineManager, which holds every layer added here.
 */
package com.fenvaro.lib.photos.editor;

import android.content.ContentUris;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e0_2;
import androidx.lifecycle.ViewModelProvider;

import actions.ActionListener;

import app.background.BackgroundLoader;
import app.background.BackgroundsListener;

import callbacks.PageChangeListener;
import callbacks.RatioChangeListener;
import callbacks.SaveCallbacks;
import callbacks.ShareListener;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.view.CategoryFloatFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.pipeline.EditorConfig;

import controllers.EffectLayer;
import controllers.FreeBackgroundLayer;
import controllers.PosterLayer;
import controllers.SingleImageLayer;
import controllers.SplicingBackgroundLayer;
import controllers.SplicingLayoutLayer;
import controllers.TextLayer;

import app.zoom.TextElement;

import fragments.AdjustFragment;
import app.editor.ui.BorderFragment;
import app.editor.ui.CategoryMainFragment;
import app.editor.ui.FreeBackgroundFragment;
import app.editor.ui.LayoutPageFragment;
import app.editor.ui.RatioFragment;
import app.editor.ui.SaveResultFragment;
import app.editor.ui.SplicingCoverFragment;
import fragments.SplicingLayoutFragment;

import app.pipeline.HistoryRecord;

import imaging.ImageSize;

import java.io.InputStream;
import java.util.ArrayList;

import app.pipeline.PipeOperation;

import pipeline.PipelineLayer;
import app.pipeline.PipelineManager;

import poster.LayerOperation;
import app.poster.PosterLayout;

import splicing.SplicingImage;

import utils.ActionUtils;

import viewmodel.PhotoViewModel;

public class PhotoEditorActivity extends AppCompatActivity implements IController, BackgroundLoader.BackgroundsCallback,
        BackgroundsListener, View.OnClickListener, View.OnLayoutChangeListener, RatioChangeListener, ShareListener,
        PageChangeListener, ActionListener, Toolbar.OnMenuItemClickListener {
    public String jumpAppTipTitle;
    public Toolbar toolbar;
    public AppCompatImageView titleArrowView;
    /**
     * The fragment manager type is used here only as a stored reference.
     */
    public e0_2 fragmentManager;
    public EditorView editorView;
    public EditorGestureFrameLayout gestureLayout;
    public EditorConfig editorConfig;
    public SplicingImage currentLayoutInfo; //分段 选择过的模板布局信息
    public String selectPath;
    public PipelineManager pipelineManager;
    public FreeBackgroundLayer freeBackgroundLayer;
    public ImageButton redoButton;
    public PosterLayer posterLayer;
    public String initialTool;
    public ImageButton undoButton;
    public AppCompatImageView textEditView;
    public SplicingLayoutLayer splicingLayoutLayer;
    /**
     * Together with screenHeight, this is the last fallback size in readImageSize when neither
     * Exif nor the media store gives a size.
     */
    public int screenWidth;
    public SplicingBackgroundLayer splicingBackgroundLayer;
    public int screenHeight;
    public CropControllerView cropControllerView;
    public EffectLayer effectLayer;
    public SingleImageLayer singleImageLayer;
    public String imagePath; // 图片路径
    public ProcessingService processingService;
    public AppCompatTextView titleText;
    public SaveCallbacks saveCallbacks;
    public SplicingLayoutFragment splicingLayoutFragment;
    /**
     * initEditorType subtracts this from the real display height to get the height given to the
     * editor view.
     */
    public int statusBarHeight;
    public UiHandler uiHandler;
    public EditText textInput;
    public HistorySteps historySteps;
    public FrameLayout editorContainer;
    public EditorScrollView scrollView;
    public AppCompatImageView confirmIcon;
    public LinearLayout bottomBar;
    public CategoryMainFragment categoryMainFragment;
    public ConstraintLayout rootLayout;
    public LayoutPageFragment layoutPageFragment;
    public BorderFragment borderFragment;
    public InputMethodManager inputMethodManager;
    public RatioFragment ratioFragment;
    public boolean viewsInitialized;
    public AdjustFragment adjustFragment;
    public SplicingCoverFragment splicingCoverFragment;
    public int bottomOffset;
    public FreeBackgroundFragment freeBackgroundFragment;
    public LottieAnimationView lottieView;
    public FrameLayout adjustContainer;
    public FrameLayout bottomContainer;
    public FrameLayout fragmentContainer;
    public SaveResultFragment saveResultFragment;
    public FrameLayout toolContainer;
    public Fragment secondaryFragment;
    public FrameLayout categoryFloatContainer;
    public String intentFrom;
    public String albumName;
    public String exportTag;
    /**
     * When this is null, loadContent does nothing. Otherwise its size picks the single-image path
     * (exactly 1) or the multi-image layout paths (more than 1).
     */
    public ArrayList<Uri> imageUris;
    public String defaultPath;
    public String initialPath;
    public Fragment currentFragment = null;
    /**
     * The default None matches no branch in initEditorType, so nothing is configured until a
     * concrete type is set.
     */
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    public String selectMode = "single"; // 选择模式
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public String editorTag = "photoEditor"; // 编辑器TAG
    public int selectedPosition = -1;
    public boolean textEditing = false;
    public boolean followSystem = false;
    public boolean immersiveStatusBar = false;
    public boolean layoutDirty = false;
    public String saveFormat = "JPEG"; // 保存图片格式
    /**
     * applySplicingLayout sets this to true each time a layout is applied.
     */
    public boolean layoutApplied = false;
    public int layoutSelectPosition = 0; //分段 选择过的布局下标
    /**
     * While true and isNewMultiple is true, loadContent records an ORIGIN history step even for
     * editor types other than Single.
     */
    public boolean isFirstLoad = true;
    public boolean isDirty = false;
    public boolean isAutoSave = false;
    /**
     * A value of 0 or less makes loadContent cap the single image at 3000x3000 instead of the
     * editor view's own maximum size.
     */
    public int deviceLevel = 3;
    public boolean isPosterOrSplicing = false;
    /**
     * A value of 0 in imageWidth or imageHeight means the size is unknown, and readImageSize falls
     * back to other sources.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Stored as maxSize in the origin history record.
     */
    public int defaultSize = 1080;
    /**
     * Starts as true, but loadContent resets it to false for every detected format except PNG.
     */
    public boolean transparentBackground = true;
    /**
     * When true, initEditorType clears the toolbar title and hides the Lottie view after every
     * per-type setup, overriding the titles set there.
     */
    public boolean isNewMultiple = true;
    public boolean isDomestic = false;
    /**
     * While false, initEditorType starts a BackgroundLoader thread.
     */
    public boolean isBackgroundLoaded = false;
    public boolean categoryFloatShowing = false;
    /**
     * Attached to every TextLayer that startTextInput creates.
     */
    public TextLayerListener textLayerListener;
    /**
     * Attached only to a newly created PosterLayer, not to one that is reused.
     */
    public PosterLayerCallback posterLayerCallback;

    /**
     * Populates the editor from imageUris: it may record the origin step, then either requests
     * template layouts asynchronously or builds a SingleImageLayer directly. It uses imagePath,
     * imageWidth and imageHeight, so those should already be filled by readImageSize.
     */
    public static void loadContent(PhotoEditorActivity activity) {
        if (activity.imageUris != null) {
            // && binds tighter than ||, so this reads Single || (isNewMultiple && isFirstLoad).
            // For example, a Collage editor on its first load with isNewMultiple true still gets
            // an origin record.
            if (activity.editorType == IController.TypeOfEditor.Single || activity.isNewMultiple && activity.isFirstLoad) {
                // The origin record starts with no operations and keeps the source uris and
                // measured size, so later history steps have a base to replay from.
                HistoryRecord record = new HistoryRecord();
                record.historyId = HistorySteps.HistoryIds.ORIGIN;
                record.operations = new ArrayList<>();
                record.uris = activity.imageUris;
                record.width = activity.imageWidth;
                record.height = activity.imageHeight;
                record.maxSize = activity.defaultSize;
                activity.addHistoryRecord(record);
            }
            IController.TypeOfEditor editorType = activity.editorType;
            if (editorType == IController.TypeOfEditor.Poster) {
                // Layout loading is asynchronous. The LiveData is observed with the activity as
                // lifecycle owner, and the observer receives the activity to apply the layouts
                // once they arrive.
                new ViewModelProvider(activity).get(PhotoViewModel.class)
                        .loadPosterLayouts(activity.imageUris.size(), activity.isDomestic)
                        .observe(activity, new PosterLayoutsObserver(activity));
            } else if (editorType == IController.TypeOfEditor.Splicing) {
                new ViewModelProvider(activity).get(PhotoViewModel.class)
                        .loadSplicingLayouts(activity.imageUris.size())
                        .observe(activity, new SplicingLayoutsObserver(activity));
            } else if (activity.imageUris.size() == 1) {
                Uri uri = activity.imageUris.get(0);
                // The save format follows the source image's mime type
                if (!TextUtils.isEmpty(activity.imagePath)) {
                    // inJustDecodeBounds reads only the header, so outMimeType is known without
                    // allocating pixels. If the file can't be decoded, outMimeType is null and the
                    // final else picks jpeg.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(activity.imagePath, options);
                    String outMimeType = options.outMimeType;
                    // Only PNG keeps a transparent background. WebP, JPEG, unknown types and a
                    // missing path all save opaque, with webp or jpeg as the format.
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
                SingleImageLayer imageLayer = new SingleImageLayer(activity, activity.editorConfig);
                activity.singleImageLayer = imageLayer;
                // Example: with deviceLevel 0 the layer may reach 3000x3000. With the default
                // level 3 it takes the editor view's own maximum width and height.
                if (activity.deviceLevel <= 0) {
                    imageLayer.maxWidth = 3000;
                    imageLayer.maxHeight = 3000;
                } else {
                    int maxWidth = activity.editorView.getMaxWidth();
                    int maxHeight = activity.editorView.getMaxHeight();
                    imageLayer.maxWidth = maxWidth;
                    imageLayer.maxHeight = maxHeight;
                }
                // The uri and listener are set before the layer joins the pipeline, so the layer
                // has its source when the pipeline first handles it.
                SingleImageLayer layer = activity.singleImageLayer;
                layer.uri = uri;
                layer.listener = activity;
                activity.pipelineManager.addLayer(layer);
                // The crop view may be absent, so the crop listener is wired only when it exists.
                // Crop parameter changes then go straight to the single-image layer.
                CropControllerView view = activity.cropControllerView;
                if (view != null) {
                    view.setOnCropParamsChangeListener(activity.singleImageLayer);
                }
                CropControllerView cropView = activity.cropControllerView;
                if (cropView != null) {
                    cropView.setOnCropParamsChangeListener(activity.singleImageLayer);
                }
                // The initial tool is applied only after the layer is in the pipeline, so the tool
                // has a layer to act on.
                String tool = activity.initialTool;
                if (tool != null) {
                    activity.applyInitialTool(tool);
                }
            } else if (activity.imageUris.size() > 1) {
                IController.TypeOfEditor type = activity.editorType;
                if (type == IController.TypeOfEditor.Collage) {
                    new ViewModelProvider(activity).get(PhotoViewModel.class)
                            .loadCollageLayouts(activity.imageUris.size())
                            .observe(activity, new CollageLayoutsObserver(activity));
                } else if (type == IController.TypeOfEditor.Free) {
                    new ViewModelProvider(activity).get(PhotoViewModel.class)
                            .loadFreeLayouts(activity.imageUris.size()).observe(activity, new FreeLayoutsObserver(activity));
                }
            }
        }
    }

    /**
     * Each fragment is removed while its reference is still held, and the reference is cleared
     * only afterwards. Clearing it first would pass null to removeFragment. The null fields then
     * mark these panels as closed.
     */
    public static void removeSecondaryFragments(PhotoEditorActivity activity) {
        activity.removeFragment(activity.secondaryFragment);
        activity.removeFragment(activity.borderFragment);
        activity.removeFragment(activity.ratioFragment);
        activity.removeFragment(activity.layoutPageFragment);
        activity.removeFragment(activity.splicingCoverFragment);
        activity.removeFragment(activity.freeBackgroundFragment);
        activity.secondaryFragment = null;
        activity.borderFragment = null;
        activity.ratioFragment = null;
        activity.layoutPageFragment = null;
        activity.splicingCoverFragment = null;
        activity.freeBackgroundFragment = null;
    }

    /**
     * Applies a poster template by reusing the existing PosterLayer or creating one. Both paths
     * end by queuing a LayerOperation keyed by the layer's layerKey and the template name.
     */
    public static void applyPosterTemplate(PhotoEditorActivity activity, String templateName, PosterLayout layout) {
        PosterLayer poster = activity.posterLayer;
        PipeOperation operation;
        if (poster != null) {
            // The layer bounds are set to the container's current pixel size, for example RectF(0,
            // 0, 1080, 1500). If the container hasn't been laid out yet, getWidth and getHeight
            // return 0.
            View view = activity.editorContainer;
            if (view != null) {
                int width = view.getWidth();
                int height = activity.editorContainer.getHeight();
                RectF bounds = poster.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            PosterLayer current = activity.posterLayer;
            // editing is cleared before the new layout is set, whether the layer is reused or
            // newly created.
            current.editing = false;
            current.templateName = templateName;
            current.setPosterLayout(layout);
            PosterLayer target = activity.posterLayer;
            operation = new LayerOperation(target.layerKey, templateName);
            operation.layer = target;
        } else {
            // Only a newly created poster layer gets posterLayerCallback and is added to the
            // pipeline. The reuse branch skips both, so the layer isn't added twice.
            PosterLayer created = activity.posterLayer = new PosterLayer(activity, activity.editorConfig);
            View view = activity.editorContainer;
            if (view != null) {
                int width = view.getWidth();
                int height = activity.editorContainer.getHeight();
                RectF bounds = created.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            PosterLayer current = activity.posterLayer;
            current.editing = false;
            current.templateName = templateName;
            current.setPosterLayout(layout);
            PosterLayer target = activity.posterLayer;
            target.callback = activity.posterLayerCallback;
            operation = new LayerOperation(target.layerKey, templateName);
            operation.layer = target;
            activity.pipelineManager.addLayer(activity.posterLayer);
        }
        // Both branches queue the operation, so every template change goes through the activity's
        // task queue.
        activity.enqueueTask(operation);
    }

    /**
     * Applies a splicing layout template: it stores the selection, sets the editor ratio, passes
     * the layout to the layout layer, and syncs the background layer's ratio, spacing, border and
     * fill. It notifies onSplicingLayoutChanged last.
     */
    public static void applySplicingLayout(PhotoEditorActivity activity, SplicingImage layoutInfo, String tag, int position,
                                           boolean resetScroll) {
        activity.layoutApplied = true;
        if (resetScroll) {
            // resetScroll returns the scroll view to the top, for example when a different
            // template is picked.
            activity.scrollView.setScrollY(0);
        }
        activity.layoutSelectPosition = position;
        activity.currentLayoutInfo = layoutInfo;
        int width = layoutInfo.width;
        int height = layoutInfo.height;
        EditorView view = activity.editorView;
        // Only fixed-ratio layouts set the editor ratio. For example, 1200x1800 gives 0.6667, and
        // the float multiply avoids integer division.
        if (view != null && layoutInfo.fixedRatio) {
            view.setRadio(width * 1.0F / height);
        }
        // The layout layer is updated before the background layer reads its spacing and display
        // bounds, so the background takes the new layout's values.
        activity.splicingLayoutLayer.setLayout(layoutInfo, true);
        SplicingBackgroundLayer backgroundLayer = activity.splicingBackgroundLayer;
        // Without a background layer, only the layout layer and the final notification are
        // updated.
        if (backgroundLayer != null) {
            String background = layoutInfo.background;
            backgroundLayer.fixedRatio = layoutInfo.fixedRatio;
            backgroundLayer.spacing = activity.splicingLayoutLayer.getSpacing();
            SplicingBackgroundLayer borderTarget = activity.splicingBackgroundLayer;
            SplicingLayoutLayer layoutLayer = activity.splicingLayoutLayer;
            RectF displayBounds = layoutLayer.displayBounds;
            float borderWidth;
            // Border width is scaled from the layout's size to the displayed size
            if (displayBounds != null && layoutLayer.layoutInfo != null) {
                // Example: a layout 1200 wide shown 600 wide gives a scale of 0.5, so a border
                // width of 20 becomes 10. With no display bounds or layout info, the raw width is
                // used.
                float scale = displayBounds.width() / layoutLayer.layoutInfo.width;
                borderWidth = layoutLayer.borderWidth * scale;
            } else {
                borderWidth = layoutLayer.borderWidth;
            }
            borderTarget.borderWidth = borderWidth;
            // A non-empty background name switches the layer to image mode, with a bitmap loaded
            // from the editor_splicing/layouts2/ assets. Otherwise the layer uses solid-color
            // mode, parsed from layoutInfo.color.
            if (!TextUtils.isEmpty(background)) {
                SplicingBackgroundLayer imageBackground = activity.splicingBackgroundLayer;
                imageBackground.colorMode = false;
                String path = androidx.activity.b_2.e("editor_splicing/layouts2/").append(layoutInfo.background).toString();
                imageBackground.imagePath = path;
                if (!TextUtils.isEmpty(path)) {
                    imageBackground.backgroundBitmap = ActionUtils.loadAssetBitmap(imageBackground.context, path);
                }
                imageBackground.refresh();
            } else {
                SplicingBackgroundLayer colorBackground = activity.splicingBackgroundLayer;
                colorBackground.colorMode = true;
                String color = layoutInfo.color;
                colorBackground.textureMode = false;
                colorBackground.color = Color.parseColor(color);
                colorBackground.refresh();
            }
        }
        // Listeners are notified last, after the layout and background already reflect the new
        // template.
        activity.onSplicingLayoutChanged(tag, layoutInfo);
    }

    /**
     * Finds the source image size, first from Exif tags, then from the media store, and finally
     * from the screen size. It also sets imagePath as a side effect.
     */
    public static void readImageSize(PhotoEditorActivity activity, PhotoEditorActivity context, Uri uri) {
        try {
            ExifInterface exif;
            // The assignment stores the resolved file path either way. If no path is found and the
            // SDK is above 24, Exif is read from a content resolver stream, which
            // try-with-resources closes.
            if (TextUtils.isEmpty(activity.imagePath = ActionUtils.getFilePath(context, uri)) && Build.VERSION.SDK_INT > 24) {
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    exif = new ExifInterface(in);
                }
            } else {
                exif = new ExifInterface(activity.imagePath);
            }
            // A missing tag gives null, and Integer.valueOf(null) throws NumberFormatException.
            // The catch then leaves the size at its previous value, so the fallback below runs
            // while a dimension is still 0.
            activity.imageWidth = Integer.valueOf(exif.getAttribute("ImageWidth"));
            activity.imageHeight = Integer.valueOf(exif.getAttribute("ImageLength"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the media store when the Exif data has no size
        if (activity.imageWidth == 0 || activity.imageHeight == 0) {
            boolean documentUri = DocumentsContract.isDocumentUri(activity, uri);
            ImageSize size = null;
            if (documentUri) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // Media document ids have the form type:id, for example image:123. The part after
                // the colon is matched against _id in external images.
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String[] selectionArgs = {documentId.split(":")[1]};
                    size = ActionUtils.queryImageSize(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    try {
                        size = ActionUtils.queryImageSize(activity,
                                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(documentId)), null, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                size = ActionUtils.queryImageSize(activity, uri, null, null);
            }
            if (size != null) {
                activity.imageWidth = size.width;
                activity.imageHeight = size.height;
            }
            // The last resort is a square of the smaller screen side. For example, a 1080x2340
            // screen gives 1080x1080.
            if (activity.imageWidth == 0 || activity.imageHeight == 0) {
                activity.imageWidth = activity.imageHeight = Math.min(activity.screenWidth, activity.screenHeight);
            }
        }
    }

    /**
     * Sets the editor up for its type: it starts background loading once, sizes the editor view,
     * and configures the toolbar, gesture layer, scroll view and background layers for each editor
     * type.
     */
    public static void initEditorType(PhotoEditorActivity activity) {
        if (!activity.isBackgroundLoaded) {
            BackgroundLoader loader = new BackgroundLoader(activity, activity);
            // started is set before the thread starts, so the same loader can't be started twice.
            if (!loader.started) {
                loader.started = true;
                new Thread(loader).start();
            }
        }
        int dimensionPixelOffset = activity.getResources().getDimensionPixelOffset(R.dimen.editor_heightActionBar);
        EditorView view = activity.editorView;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Example: a real height of 2340, a status bar of 80 and an action bar of 150 give 2340 -
        // 80 - 450 = 1810 pixels for the editor.
        view.setScreenHeight(metrics.heightPixels - activity.statusBarHeight - dimensionPixelOffset * 3);
        IController.TypeOfEditor editorType = activity.editorType;
        if (editorType == IController.TypeOfEditor.Collage) {
            activity.resetEditorLayout();
            activity.toolbar.setTitle(R.string.editor_collage);
            activity.gestureLayout.setCanOperate(false);
            activity.scrollView.setCanScroll(false);
            activity.setMatchParent(activity.gestureLayout);
            activity.setMatchParent(activity.scrollView);
        } else if (editorType == IController.TypeOfEditor.Free) {
            EditorConfig config = activity.editorConfig;
            // The null check on freeBackgroundLayer means a repeated call doesn't create or add a
            // second background layer.
            if (config != null && activity.pipelineManager != null && activity.freeBackgroundLayer == null) {
                (activity.freeBackgroundLayer = new FreeBackgroundLayer(activity, config)).setActive(true);
                FreeBackgroundLayer backgroundLayer = activity.freeBackgroundLayer;
                backgroundLayer.textureMode = false;
                // -1 is the ARGB value of opaque white.
                backgroundLayer.color = -1;
                backgroundLayer.refresh();
                ArrayList<Uri> uris = activity.imageUris;
                // The background layer is pointed at the first image's uri string, with no
                // selected index.
                if (uris != null && uris.get(0) != null) {
                    FreeBackgroundLayer imageBackground = activity.freeBackgroundLayer;
                    String firstImage = activity.imageUris.get(0).toString();
                    imageBackground.selectedIndex = -1;
                    imageBackground.sourceType = 1;
                    imageBackground.imagePath = firstImage;
                }
                activity.pipelineManager.addLayer(activity.freeBackgroundLayer);
                activity.pipelineManager.setMode(1);
            }
            activity.toolbar.setTitle(R.string.editor_free_collage);
            activity.scrollView.setCanScroll(false);
            activity.gestureLayout.setCanOperate(false);
            activity.setMatchParent(activity.gestureLayout);
            activity.setMatchParent(activity.scrollView);
        } else if (editorType == IController.TypeOfEditor.Single) {
            activity.resetEditorLayout();
            activity.toolbar.setTitle(R.string.fenvaro_whichEdit);
            activity.toolbar.setClickable(false);
            activity.titleArrowView.setVisibility(8);
            activity.setMatchParent(activity.gestureLayout);
            activity.setMatchParent(activity.scrollView);
            activity.gestureLayout.setCanOperate(true);
            activity.scrollView.setCanScroll(false);
        } else if (editorType == IController.TypeOfEditor.Poster) {
            activity.isPosterOrSplicing = true;
            activity.gestureLayout.setCanOperate(false);
            activity.toolbar.setTitle(R.string.editor_poster);
            ArrayList<Uri> uris = activity.imageUris;
            // A poster built from a single image gets a non-clickable title with no arrow.
            if (uris != null && uris.size() == 1) {
                activity.titleArrowView.setVisibility(8);
                activity.toolbar.setClickable(false);
            }
            activity.scrollView.setCanScroll(false);
            activity.setMatchParent(activity.scrollView);
            activity.setMatchParent(activity.gestureLayout);
        } else if (editorType == IController.TypeOfEditor.Splicing) {
            activity.isPosterOrSplicing = true;
            // Splicing is the only type that enables scrolling, because its editor view can be
            // taller than the screen.
            activity.scrollView.setCanScroll(true);
            activity.gestureLayout.setCanOperate(false);
            EditorConfig config = activity.editorConfig;
            // As with the free mode, this guard creates the white background layer only once. The
            // layer records the image count.
            if (config != null && activity.pipelineManager != null && activity.splicingBackgroundLayer == null) {
                SplicingBackgroundLayer backgroundLayer = new SplicingBackgroundLayer(activity, config);
                activity.splicingBackgroundLayer = backgroundLayer;
                backgroundLayer.colorMode = true;
                backgroundLayer.textureMode = false;
                backgroundLayer.color = -1;
                backgroundLayer.refresh();
                ArrayList<Uri> uris = activity.imageUris;
                if (uris != null) {
                    activity.splicingBackgroundLayer.imageCount = uris.size();
                }
                activity.pipelineManager.addLayer(activity.splicingBackgroundLayer);
                activity.pipelineManager.setMode(1);
            }
            activity.toolbar.setTitle(R.string.intl_function_name_filmstrip);
            activity.setMatchParent(activity.scrollView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.editorView.getLayoutParams());
            // Gravity 49 is TOP | CENTER_HORIZONTAL, and -1 is MATCH_PARENT for both dimensions.
            params.gravity = 49;
            params.width = -1;
            params.height = -1;
            activity.editorView.setLayoutParams(params);
        }
        // This runs after the type-specific setup, so it overrides any title set above.
        if (activity.isNewMultiple) {
            activity.toolbar.setTitle("");
            activity.lottieView.setVisibility(8);
        }
    }

    /**
     * Any open panel fragment hides both undo and redo. A null fragment restores them through
     * showUndoRedoButtons.
     */
    public static void updateUndoRedoVisibility(PhotoEditorActivity activity, Fragment fragment) {
        if (fragment != null) {
            activity.undoButton.setVisibility(8);
            activity.redoButton.setVisibility(8);
        } else {
            activity.showUndoRedoButtons();
        }
    }

    /**
     * Opens text entry only when isEditorReady accepts the current editor state. If it returns
     * false, nothing changes.
     */
    public static void startTextInput(PhotoEditorActivity activity) {
        if (ActionUtils.isEditorReady(activity, activity.editorTag, activity.intentFrom, activity.albumName, activity.defaultPath,
                activity.initialPath, activity.imageUris, activity.jumpAppTipTitle, activity.selectedPosition,
                activity.editorType.toString(), activity.exportTag, activity.isAutoSave)) {
            SaveResultFragment resultFragment = activity.saveResultFragment;
            if (resultFragment != null) {
                resultFragment.updateProgress(200, true);
            }
            activity.textEditing = true;
            // An element already being edited on the current text layer gets flag 16 and is
            // refreshed before the new text layer is created.
            PipelineLayer currentLayer = activity.pipelineManager.currentLayer;
            if (currentLayer instanceof TextLayer) {
                TextElement element = ((TextLayer) currentLayer).getCurrentElement();
                if (element != null) {
                    element.setFlags(16);
                    element.update();
                }
            }
            activity.titleText.setVisibility(8);
            activity.confirmIcon.setVisibility(0);
            // Input is limited to 999 characters, and the field is cleared before focusing.
            activity.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});
            activity.textInput.setText("");
            // The field is made focusable and focused first, because showSoftInput acts on the
            // focused view.
            activity.textInput.setFocusable(true);
            activity.textInput.setFocusableInTouchMode(true);
            activity.textInput.requestFocus();
            activity.inputMethodManager.showSoftInput(activity.textInput, 0);
            SpannableStringBuilder builder = new SpannableStringBuilder(activity.getResources()
                    .getString(R.string.fenvaro_type_something));
            activity.textInput.setHint(builder);
            // The hint text also becomes the initial content of the new element. A new TextLayer
            // is added to the pipeline, and the element becomes its current element in editing
            // mode.
            if (!TextUtils.isEmpty(builder)) {
                TextLayer textLayer = new TextLayer(activity, activity.editorConfig);
                textLayer.setListener(activity.textLayerListener);
                activity.pipelineManager.addLayer(textLayer);
                TextElement element = new TextElement(textLayer);
                // Text effects are enabled only when an effect layer exists.
                element.effectEnabled = activity.effectLayer != null;
                element.callback = activity;
                if (!TextUtils.isEmpty(builder)) {
                    element.append(builder);
                    textLayer.editing = true;
                    textLayer.addElement(element);
                    textLayer.currentElement = element;
                    activity.textEditView.setVisibility(0);
                }
            }
            if (activity.editorType == IController.TypeOfEditor.Splicing) {
                // Scrolls to center the editor in the scroll view. For example, an editor height
                // of 4000 and a view height of 1600 give a scrollY of 2000 - 800 = 1200.
                activity.scrollView.setScrollY(activity.editorView.getEditorHeight() / 2 - activity.scrollView.getHeight() / 2);
            }
        }
    }
}
