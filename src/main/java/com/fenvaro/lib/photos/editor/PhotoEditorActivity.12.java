/*
 * Hosts the photo editor screen: it opens tool panels (brush/eraser, crop, paint and others) into
 * a category container, switches the background controller between a solid colour and a blurred
 * photo, and reports save progress and results. Nearly all state is held in public fields that the
 * methods, the inner save callback and the handler read and write directly. EditorCallback
 * receives save-pipeline events and updates a SaveResultFragment held in contentLoader, or
 * relaunches or returns when the save was not shown to the user. UiHandler runs deferred work on
 * the main looper by message code. Code 8 clears the busy state and then, once the canvas is
 * ready, opens the panel chosen by categoryFunctionType.
 */
package com.fenvaro.lib.photos.editor;

import android.app.ActivityOptions;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.background.BackgroundLoader;
import app.background.BackgroundsListener;
import app.background.GlideImageTask;
import base.EditorComponent;
import brush.BrushElement;
import callback.PageChangeListener;
import callback.RatioChangeListener;
import callback.SaveCallbacks;
import callback.ShareListener;
import config.ConfigHolder;
import editorconfig.CutoutBackgroundListener;
import app.pipeline.EditorConfig;
import app.galneza.BrushTouchController;
import app.galneza.CollageHelper;
import app.galneza.EditorImageSource;
import app.galneza.EditorState;
import app.galneza.FreeEffectLayer;
import galneza.FreeImageLayer;
import app.galneza.ImagePickController;
import app.imageload.AppConfig;
import listener.ActionListener;
import app.pipeline.PipeOperation;
import pipe.SaveListener;
import app.pipeline.GestureLayer;
import app.pipeline.PipelineManager;
import app.editor.ui.BorderFragment;
import app.editor.ui.CategoryMainFragment;
import ui.CropFragment;
import app.editor.ui.CurvesFragment;
import app.editor.ui.EditorOperateFragment;
import ui.EraserFragment;
import app.editor.ui.FilterFragment;
import app.editor.ui.FreeBackgroundFragment;
import ui.LayoutPageFragment;
import ui.PaintFragment;
import app.editor.ui.RosySkinFragment;
import app.editor.ui.SaveResultFragment;
import app.editor.ui.SplicingCoverFragment;
import app.editor.ui.WhiteBalanceFragment;
import util.ActionUtils;
import app.zoom.FirstImagePage;
import app.zoom.ThirdImagePage;
import zoom.ZoomableItem;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class PhotoEditorActivity extends AppCompatActivity implements IController, BackgroundLoader.BackgroundsCallback,
        BackgroundsListener, View.OnClickListener,
        View.OnLayoutChangeListener, PageChangeListener, RatioChangeListener, ShareListener, ActionListener,
        Toolbar.OnMenuItemClickListener {

    public static final int CLASS_CONSTANT;
    public SharedPreferences preferences;
    public String jumpAppTipTitle;
    public ConstraintLayout constraintRoot;
    public FirstImagePage currentStickerItem;
    public ThirdImagePage cropPanelController;
    public ShapeView shapeView;
    public EditorConfig controllerContext;
    public String selectPath;
    public FreeEffectLayer freeEditor;
    public PipelineManager controllerHost;
    public String initialPath;
    public AppCompatImageView bottomImageView;
    public EditorState splicingEditor;
    public CropControllerView cropView;
    public ImageView cursorImage;
    public CollageHelper collageEditor;
    public EditorComponent activeEditor;
    /**
     * Passed to the crop view as its save image size each time the crop panel is opened with a
     * crop view present.
     */
    public int computedImageSize;
    public ImageView keyboardOkView;
    public EditorImageSource singleEditor;
    public ImageView clearTextView;
    public AppCompatTextView titleText;
    public SaveCallbacks contentLoader;
    public IndicatorSeekBar seekBar;
    public String imageFormat;
    public ProgressBar progressBar;
    public LinearLayout bottomBar;
    public EditText textInput;
    public HistorySteps historySteps;
    public EditorScrollView scrollView;
    public AppCompatImageView confirmIcon;
    public SplicingCoverFragment splicingCoverFragment;
    public BorderFragment borderFragment;
    public EditorOperateFragment operateFragment;
    /**
     * Forwarded to the eraser panel under the argument key "isContainEraser".
     */
    public boolean containsEraser;
    public CropFragment cropPanel2;
    public boolean hasPendingUpdate;
    public EraserFragment adjustFragment;
    public int currentIndex;
    public FreeBackgroundFragment freeBackgroundFragment;
    public LottieAnimationView lottieView;
    public FrameLayout fragmentContainer;
    public FilterFragment posterFragment;
    public LayoutPageFragment layoutPageFragment;
    public CategoryMainFragment categoryMainFragment;
    public FrameLayout categoryFragmentLayout;
    public FrameLayout bottomContainer3;
    public Fragment currentFragment2;
    public String currentTag;
    public ImagePickController backgroundController;
    public String intentFrom;
    public String savePath;
    public ArrayList<Uri> imageUris;
    public String albumName;
    public int selectedIndex;
    public String defaultPath;
    /**
     * The panel last opened by a show method; handler message 8 shows it again when
     * isEditorChanged is set.
     */
    public Fragment currentFragment = null;
    /**
     * Splicing locks scrolling when the brush panel opens, and Poster makes the filter panel also
     * become currentFragment2.
     */
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    public String selectMode = "single";
    public String editorTag = "photoEditor";
    public int selectedPosition = -1;
    public boolean forceSave = false;
    public boolean gestureActive = false;
    /**
     * Read by handler message 3 as the time of the last touch in milliseconds; at -1 the elapsed
     * time is huge, so the idle check passes at once.
     */
    public long lastTouchTime = -1L;
    public boolean backgroundReady = false;
    public boolean cropVisible = false;
    public int maxImageSize = 1920;
    public String compressFormat = "JPEG";
    public int saveQuality = 100;
    public boolean disableSave = false;
    public boolean disableSaving = false;
    /**
     * Given to each new BrushElement and then incremented, so consecutive brush layers get 0, 1, 2
     * and so on.
     */
    public int editCount = 0;
    public boolean finishing = false;
    /**
     * Subtracted in milliseconds from the 180000 ms idle limit in handler message 3, so a larger
     * value turns the screen off sooner.
     */
    public int screenTimeout = 0;
    public boolean allowSave = true;
    /**
     * When true, a finished save is shown in the save result panel; when false, the save result
     * drives a relaunch or a return, and the flag is reset to true.
     */
    public boolean isAutoSize = true;
    public boolean transparentBackground = true;
    public boolean historyBusy = false;
    public boolean fromCamera = false;
    public boolean isDomestic = false;
    public boolean pendingReturn = false;
    public boolean isEditorChanged = false;
    public boolean isCanvasReady = false;
    /**
     * Picks the panel that handler message 8 opens once the canvas is ready; the default -1
     * matches no case, so nothing opens.
     */
    public int categoryFunctionType = -1;
    public boolean followSystem = false;
    public boolean finishAfterSave = false;
    /**
     * Lets handler message 9 show the category float only once.
     */
    public boolean firstLaunch = true;
    public BrushListener brushListener;
    public CategoryListener categoryListener2;

    /**
     * Adds a new brush layer and opens the eraser panel for it. A BrushTouchController is made
     * with drawing off and brush mode on, and it wraps a BrushElement numbered by editCount. The
     * controller is then added to controllerHost and selected as the current layer before the
     * panel is shown. A ConcurrentModificationException thrown anywhere in these steps is caught
     * and ignored, and any steps already done stay in place.
     */
    public final void showEditorFragment() {
        try {
            if (this.editorType == IController.TypeOfEditor.Splicing) {
                this.scrollView.setCanScroll(false);
            }
            BrushTouchController controller = new BrushTouchController(this, this.controllerContext);
            controller.drawEnabled = false;
            controller.brushMode = true;
            controller.setListener(this.categoryListener2);
            // The controller is marked as in a collage only when a collage editor exists.
            controller.inCollage = this.collageEditor != null;

            BrushElement brushElement = new BrushElement(controller, this.editCount);
            brushElement.brushEnabled = true;
            brushElement.brushListener = this.brushListener;
            // Without a single-image editor, the element keeps its default source bitmap and flip
            // state.
            if (this.singleEditor != null) {
                Bitmap srcBitmap = this.singleEditor.getSourceBitmap();
                boolean flipped = this.singleEditor.flipped;
                brushElement.sourceBitmap = srcBitmap;
                brushElement.flipped = flipped;
            }
            controller.attachLayer(brushElement);
            controller.setState(0);

            // Appended and then selected at size minus one, which is the controller just added;
            // with 3 controllers already present, size becomes 4 and index 3 is selected.
            this.controllerHost.add(controller);
            int lastIndex = this.controllerHost.size() - 1;
            this.controllerHost.select(lastIndex);
            this.editCount++;

            // Arguments are attached before showCategoryFragment, so the panel can read the eraser
            // flag when it starts.
            boolean hasEraser = this.containsEraser;
            EraserFragment fragment = new EraserFragment();
            Bundle args = new Bundle();
            args.putBoolean("isContainEraser", hasEraser);
            fragment.setArguments(args);
            // The same panel is kept as the adjust panel, the current fragment and the active
            // editor component.
            this.adjustFragment = fragment;
            this.currentFragment = fragment;
            this.activeEditor = fragment;
            showCategoryFragment(fragment);
            if (this.bottomImageView.getVisibility() == View.VISIBLE) {
                this.bottomImageView.setVisibility(View.GONE);
            }
        } catch (ConcurrentModificationException ignored) {
        }
    }

    /**
     * Opens the crop panel, reusing one CropFragment across openings. It seeds the panel's current
     * and last crop rects and crop ratio from the crop view. For a single image, it also passes
     * the bitmap size and whether any crop is in the history.
     */
    public final void showCropFragment2() {
        if (this.cropPanel2 == null) {
            this.cropPanel2 = new CropFragment();
        }
        if (this.cropView != null) {
            // A near-empty last crop rect means no crop was applied yet, so start from the full crop area
            if (this.cropView.getLastCropRect().width() <= 1.0F) {
                CropFragment cropFragment = this.cropPanel2;
                RectF cropRect = this.cropView.getCropRectF();
                if (cropRect != null) {
                    RectF targetRect = cropFragment.cropRect;
                    if (targetRect != null) {
                        targetRect.set(cropRect);
                        RectF lastRect = cropFragment.lastCropRect;
                        lastRect.set(cropRect);
                    }
                }
            } else {
                CropFragment cropFragment = this.cropPanel2;
                RectF lastCropRect = this.cropView.getLastCropRect();
                if (lastCropRect != null) {
                    RectF targetRect = cropFragment.cropRect;
                    if (targetRect != null) {
                        targetRect.set(lastCropRect);
                        RectF lastRect = cropFragment.lastCropRect;
                        lastRect.set(lastCropRect);
                    }
                }
            }
            // Done only when a crop view exists; without one, the fragment keeps whatever rects
            // and ratio it already held.
            this.cropView.setSaveImageSize(this.computedImageSize);
        }
        CropFragment cropFragment = this.cropPanel2;
        if (this.cropView != null) {
            // The current and last ratios start equal, so a panel that is opened and left without
            // changes reports the same ratio as before.
            cropFragment.lastCropRatio = cropFragment.cropRatio = this.cropView.getCropRatio();
        }
        boolean hasCrop;
        if (this.singleEditor != null) {
            Bundle bundle = new Bundle();
            // A missing current bitmap gives a width and height of 0 rather than failing.
            bundle.putInt("key_image_width", this.singleEditor.currentBitmap != null ? this.singleEditor.currentBitmap.getWidth() : 0);
            bundle.putInt("key_image_height", this.singleEditor.currentBitmap != null ? this.singleEditor.currentBitmap.getHeight() : 0);
            HistorySteps historySteps = this.historySteps;
            HistorySteps.HistoryIds crop = HistorySteps.HistoryIds.CROP;
            int size = historySteps.historyList.size();
            hasCrop = false;
            // Scans the history from newest to oldest and stops at the first CROP entry; for
            // [FILTER, CROP, ADJUST] it checks ADJUST, then finds CROP at i = 2. An empty history
            // skips the loop and leaves hasCrop false.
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
        // cropVisible is set only when the bottom image was showing at the moment it is hidden
        // here.
        if (this.bottomImageView.getVisibility() == View.VISIBLE) {
            this.cropVisible = true;
            this.bottomImageView.setVisibility(View.GONE);
        }
        setFilterViewsHidden(true);
    }

    @Override
    public final void applyStrokeSettings(int colorValue, int colorPosition) {
        if (this.controllerContext != null) {
            if (this.backgroundController != null) {
                this.backgroundController.colorMode = true;
                this.backgroundController.gradientMode = false;
                this.backgroundController.blurMode = false;
                this.backgroundController.imageMode = false;
                this.backgroundController.colorValue = colorValue;
                this.backgroundController.applyColor();
                this.backgroundController.colorPosition = colorPosition;
            } else {
                this.initCutout();
            }
        }
    }

    @Override
    public final void applyFilterValue(int progress) {
        if (this.backgroundController != null) {
            String imagePath = this.backgroundController.imagePath;
            this.backgroundController.colorMode = false;
            this.backgroundController.blurProgress = progress;
            this.backgroundController.imageMode = true;
            PipeOperation task;
            if (TextUtils.isEmpty(imagePath)) {
                task = this.backgroundController.createTask(this.imageUris.get(0));
            } else {
                this.backgroundController.blurMode = false;
                this.backgroundController.imagePath = imagePath;
                this.backgroundController.resourceIndex = -1;
                this.backgroundController.sourcePath = imagePath;
                this.backgroundController.imageMode = true;
                this.backgroundController.gradientMode = false;
                this.backgroundController.imageType = "photo";
                task = new GlideImageTask(this.backgroundController.context, "photo", imagePath, this.backgroundController.blurProgress, true);
                task.listener = this.backgroundController;
            }
            this.enqueueTask(task);
        }
    }

    /**
     * Turns off canvas touch first; this happens even when the paint panel is not opened because
     * there is no current bitmap.
     */
    public final void showPaintFragment() {
        if (this.controllerContext != null) {
            this.controllerContext.touchEnabled = false;
        }
        Bitmap bitmap = this.singleEditor != null ? this.singleEditor.currentBitmap : null;
        if (bitmap != null) {
            PaintFragment paintPanel = new PaintFragment();
            // bitmap is non-null here only when singleEditor exists, so this check always passes
            // inside this branch.
            if (this.singleEditor != null) {
                paintPanel.bitmap = bitmap;
            }
            this.currentFragment = paintPanel;
            this.showCategoryFragment(paintPanel);
        }
    }

    @Override
    public final void onEditorCancelled() {
    }

    /**
     * Receives save-pipeline events and reflects them in the activity. It writes progress and
     * results into the SaveResultFragment held in contentLoader, and relaunches or returns
     * according to the activity's flags. The GestureLayer side has no members in this class.
     */
    public final class EditorCallback implements SaveListener,
            GestureLayer {

        @Override
        public final void onSaveProgress(PipeOperation task, int progress) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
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

        @Override
        public final void onSaveFailed() {
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onSaveSucceeded(Object object) {
            Uri uri = (Uri) object;
            PhotoEditorActivity activity = PhotoEditorActivity.this;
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

                            Cursor cursor = fragment.getActivity().getContentResolver().query(uri, null, null, null, null);
                            String path = null;
                            // The cursor is closed on both paths, whether or not it has a first
                            // row; a failed column read only prints the stack trace and leaves
                            // path null.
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

                            // An empty or missing path gives no file, which every branch below
                            // treats as a failed save.
                            File file = TextUtils.isEmpty(path) ? null : new File(path);
                            if (Build.VERSION.SDK_INT > 29) {
                                if (file == null || !file.exists()) {
                                    fragment.handleSaveFailed(size, file);
                                } else {
                                    // Only decode the bounds to check that the saved file is a readable image
                                    if (!TextUtils.isEmpty(path)) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(path, options);
                                        // With inJustDecodeBounds, decodeFile fills only outWidth
                                        // and outHeight; outWidth stays -1 when the file cannot be
                                        // decoded as an image.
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

                        // Runs whatever the outcome of the checks above, making the saved image
                        // view visible and building the shared-element transition named
                        // "zoomImage" from it.
                        fragment.savedImage.setVisibility(View.VISIBLE);
                        fragment.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), fragment.savedImage, "zoomImage");
                    }
                }
            } else {
                // Resets the flag so the next save shows its result again.
                activity.isAutoSize = true;
                if (activity.finishAfterSave) {
                    // finish() runs first, but the fields copied below are still readable, so the
                    // new editor is launched with the saved Uri as its only image and the same
                    // options, using request code 17.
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
                    PhotoEditorLauncher launcher = builder.build();
                    launcher.launch();
                } else if (activity.pendingReturn) {
                    // Cleared before notifying, so a later save does not trigger the return again;
                    // the notice is skipped when no ConfigHolder is registered.
                    activity.pendingReturn = false;
                    ConfigHolder holder = AppConfig.getHolder();
                    if (holder != null) {
                        holder.onReturn();
                    }
                }

            }

        }
    }

    /**
     * Runs deferred editor work on the main looper, chosen by msg.what. It holds the activity only
     * weakly, so queued messages do not keep a closed activity alive. A message that arrives after
     * the activity is collected is dropped, and codes with no case, such as 6, are ignored.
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
                            // Failures while setting up editor content are logged, not thrown, so
                            // the handler keeps running.
                            PhotoEditorActivity.initEditorContent(activity);
                        } catch (Exception exception) {
                            Log.e("PhotoEditorActivity", "handleMessage service conn e=" + exception.getMessage());
                        }
                        break;
                    case 2:
                        Uri uri = (Uri) msg.obj;
                        FreeImageLayer layer;
                        // If the current layer is a free image layer, a new zoomable item is added
                        // to it. Otherwise a new free image layer is created and added to the
                        // host, but it is not selected here. In both branches the item is built
                        // from selectedIndex twice, and its collage flag is set after it has been
                        // added.
                        if (activity.controllerHost.current instanceof FreeImageLayer) {
                            layer = (FreeImageLayer) activity.controllerHost.current;
                            ZoomableItem zoomable = new ZoomableItem(activity.selectedIndex, activity.selectedIndex, layer);
                            layer.addItem(zoomable);
                            zoomable.inCollage = activity.collageEditor != null;
                            layer.setListener(activity.categoryListener2);
                        } else {
                            layer = new FreeImageLayer(activity, activity.controllerContext);
                            layer.setListener(activity.categoryListener2);
                            activity.controllerHost.add(layer);
                            ZoomableItem zoomable = new ZoomableItem(activity.selectedIndex, activity.selectedIndex, layer);
                            layer.addItem(zoomable);
                            zoomable.inCollage = activity.collageEditor != null;
                        }
                        break;
                    case 3:
                        // Let the screen turn off once the user has been idle long enough
                        long elapsed = System.currentTimeMillis() - activity.lastTouchTime;
                        // With screenTimeout 0 the limit is 180000 ms. A touch 60000 ms ago fails
                        // the check, so the message is re-posted to run again in 2000 ms.
                        // removeMessages runs first, so only one poll is ever pending.
                        if (elapsed >= 180000L - (long) activity.screenTimeout) {
                            activity.backgroundReady = true;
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
                        // Saves with false as the argument; the method itself is not in this file.
                        activity.saveImage(false);
                        break;
                    case 8:
                        // Ends the busy state: it hides the spinner, clears historyBusy and shows
                        // the current panel again if the editor has changed since it was opened.
                        activity.progressBar.setVisibility(View.GONE);
                        activity.historyBusy = false;
                        Fragment currentFragment = activity.currentFragment;
                        if (currentFragment != null && activity.isEditorChanged) {
                            activity.isEditorChanged = false;
                            activity.showFragment(currentFragment);
                        }
                        // The requested panel opens only once the canvas is ready.
                        // categoryFunctionType is not reset here, so a later message 8 opens the
                        // same panel again.
                        if (!activity.isCanvasReady) {
                            break;
                        }
                        switch (activity.categoryFunctionType) {
                            case 5:
                                activity.showStickerFragment(activity.initialPath);
                                break;
                            case 6:
                                activity.showCropFragment2();
                                break;
                            case 7:
                                activity.showEditorFragment();
                                break;
                            case 9:
                                activity.showPosterFragment();
                                break;
                            case 10:
                                // Curves, white balance and rosy skin get a fresh fragment on each
                                // message rather than a reused one.
                                CurvesFragment curves = new CurvesFragment();
                                activity.currentFragment = curves;
                                activity.showCategoryFragment(curves);
                                break;
                            case 11:
                                FilterFragment filter = new FilterFragment();
                                // The filter panel is also kept as posterFragment, and in Poster
                                // mode as currentFragment2 as well.
                                activity.posterFragment = filter;
                                activity.currentFragment = filter;
                                if (activity.editorType == IController.TypeOfEditor.Poster) {
                                    activity.currentFragment2 = filter;
                                }
                                activity.showCategoryFragment(filter);
                                break;
                            case 12:
                                WhiteBalanceFragment whiteBalance = new WhiteBalanceFragment();
                                activity.currentFragment = whiteBalance;
                                activity.showCategoryFragment(whiteBalance);
                                break;
                            case 15:
                                activity.showFocusFragment();
                                break;
                            case 16:
                                activity.showAdjustFragment();
                                break;
                            case 17:
                                RosySkinFragment rosySkin = new RosySkinFragment();
                                activity.currentFragment = rosySkin;
                                activity.showCategoryFragment(rosySkin);
                                break;
                            case 18:
                                activity.showPaintFragment();
                                break;
                            case 24:
                                activity.showCropFragment();
                                break;
                        }
                        break;
                    case 9:
                        // The flag is cleared before the float is shown, so a repeated message 9
                        // does nothing.
                        if (activity.firstLaunch) {
                            activity.firstLaunch = false;
                            PhotoEditorActivity.showCategoryFloat(activity);
                        }
                        break;
                    case 10:
                        // Shows the bottom buttons by passing false for hidden.
                        activity.setBottomButtonsHidden(false);
                        break;
                }
            }
        }
    }
}
