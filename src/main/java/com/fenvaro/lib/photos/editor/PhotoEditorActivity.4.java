/*
 * Drives the photo editor screen: the activity holds the editor views, the per-mode editing
 * sessions, the processing service and the feature fragments, and it hands itself to fragments and
 * layers as the controller. getEditorSession uses editorType to choose which session builds
 * pipeline steps, and processSteps submits those steps to the processing service at the preview
 * size taken from defaultSize. The history callbacks onStepsAdded and onStepsRestored switch the
 * undo, redo and bottom image buttons and can rebuild the current steps. The show methods open
 * feature fragments with image sizes passed in a Bundle, and closeSubFragment and the toolbar
 * animation slide panels out and back in. The shared flags hasHistory, isPanelShown and isSaved
 * decide what the later calls may show or open.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import c7.ShareListener;
import c7.PageChangeListener;
import c7.TextChangeListener;
import c7.RatioChangeListener;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.layerlib.pipe.PipeType;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import app.pipeline.StepOptions;

import app.galneza.FreeEffectLayer;
import app.galneza.EditorPanel;
import app.galneza.EditorImageSource;
import app.galneza.EditorState;
import app.zoom.ImagePage;
import app.zoom.FirstImagePage;
import app.zoom.ThirdImagePage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import app.editor.ui.FreeBackgroundFragment;
import app.editor.ui.RatioFragment;
import app.editor.ui.SplicingCoverFragment;
import app.editor.ui.TuneFragment;
import app.editor.ui.LayoutPageFragment2;

/**
 * The IController getters return the listener, session and view fields as they are, with no lazy
 * creation, so each returns null until that field has been assigned.
 */
public class PhotoEditorActivity extends AppCompatActivity
        implements IController,
        app.background.BackgroundLoader.BackgroundsCallback,
        app.background.BackgroundsListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        PageChangeListener,
        RatioChangeListener,
        ShareListener,
        h7.ActionListener, Toolbar.OnMenuItemClickListener {

    public Toolbar toolbar;
    public FirstImagePage currentTextItem;
    public AppCompatImageView previewImage;
    public r7.ItemRegistry<g7.CollageLayer> filterRegistry;
    public ImagePage imagePage;
    public FragmentManager fragmentManager;
    public r7.ItemRegistry<f7.EffectSet> stickerRegistry;
    public ThirdImagePage cropPanelController;
    public EditorView editorView;
    public float panelOffset;
    public EditorGestureFrameLayout gestureLayout;
    public ShapeView shapeView;
    public x6.EditorContext controllerContext;
    public x6.EditorContext secondaryContext;
    public FreeEffectLayer freeEditor;
    public ob.PipelineManager controllerHost;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public EditorPanel posterEditor;
    public AppCompatImageView bottomImageView;
    public app.galneza.OverlayLayer overlayLayer;
    public EditorState splicingEditor;
    public b8.StickerPanel adjustController;
    public EditorCurvesView curvesView;
    public CropControllerView cropController;
    public ImageView overlayImage;
    public app.galneza.CollageHelper collageEditor;
    public EditorImageSource singleEditor;
    public c7.EditorController currentEditorFragment;
    public ProcessingService processingService;
    public AppCompatTextView titleText;
    public TextChangeListener activeEditor2;
    public IndicatorSeekBar seekBar;
    public AppCompatTextView fxTextView;
    public ProgressBar progressBar;
    public EditText textInput;
    public HistorySteps historySteps;
    public FrameLayout editorContainer;
    public EditorScrollView scrollView;
    public LinearLayout bottomBar2;
    public app.editor.ui.CategoryMainFragment bottomPanel;
    public RatioFragment drawEditor;
    public app.editor.ui.TextEditorFragment adjustPanel;
    public app.editor.ui.BorderFragment blurEditor;
    public LayoutPageFragment2 adjustController2;
    public app.zoom.LayerItem selectedLayer;
    public app.editor.ui.PanelFragment backgroundFragment;
    public app.editor.ui.OverlayFragment currentOverlay;
    public app.editor.ui.ToolFragment toolFragment;
    public FreeBackgroundFragment effectPanel;
    public e8.CutoutProvider adConfig;
    public com.fenvaro.lib.photos.editor.view.CropView bottomPanelFragment;
    public FrameLayout categoryFragmentLayout;
    public FrameLayout bottomContainer2;
    public SplicingCoverFragment adjustFragment2;
    public app.zoom.SelectableElement pendingElement;
    public Fragment currentFragment2;
    public String currentTag;
    public app.galneza.ImagePickController backgroundController;
    public String savePath;
    public ArrayList<Uri> imageUris;
    /**
     * Starts false. No method shown here reads or writes it.
     */
    public boolean isCapturing = false;
    public Fragment currentFragment = null;
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public int selectedPosition = -1;
    public boolean adShown = false;
    public boolean followSystem = false;
    public boolean immersiveStatusBar = false;
    public long lastTouchTime = -1L;
    /**
     * Set false as soon as closeSubFragment starts and true only when the category panel's
     * slide-in reaches offset 0. startPendingEdit opens the text editor only while it is true.
     */
    public boolean isPanelShown = false;
    public boolean cropVisible = false;
    /**
     * Starts at 100. No method shown here reads it.
     */
    public int saveImageQuality = 100;
    /**
     * Records that setWhiteBalanceMode hid bottomImageView, so that turning the mode off restores
     * only an image that this method hid.
     */
    public boolean bottomImageHidden = false;
    public boolean gestureActive = false;
    public float scrollOffset = 0.0F;
    /**
     * No method shown here reads or writes it.
     */
    public int panelState = 0;
    public boolean adjustActive = false;
    /**
     * onStepsAdded disables redo whenever this is non-zero. The shown methods do not update it.
     */
    public int historyPosition = 0;
    /**
     * Zero until the first hide. animateToolbar then caches the real height, because the hide
     * animation shrinks the layout height to 0 and a later read would return 0.
     */
    public int toolbarHeight = 0;
    /**
     * Once true, bottomImageView is shown again by closeSubFragment and onStepsRestored. No method
     * shown here resets it to false.
     */
    public boolean hasHistory = false;
    /**
     * startPendingEdit sets this after it opens the text editor and opens nothing more while it
     * stays true.
     */
    public boolean isSaved = false;
    public boolean canOperate = true;
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Copied into processingService.previewSize before every submit in processSteps. loadImages
     * replaces it with the history record's preview size.
     */
    public int defaultSize = 1080;
    /**
     * When true, onStepsAdded marks history present and shows the bottom image.
     */
    public boolean autoShowBottomImage = true;
    /**
     * animateBottomBar animates the panel only while this is true.
     */
    public boolean fitToScreen = true;
    /**
     * When true, startPendingEdit first collapses the bottom bar before it opens the text editor.
     */
    public boolean controlsHidden = false;
    public CoverCallback coverListener;
    public PaintCallback paintListener;
    public PendingCallback pendingListener;
    public PageState collageListener;
    public ImageLoadListener bitmapListener;
    public StickerAddCallback stickerAddListener;
    public MosaicCallback mosaicListener;
    public PhotoEditorCallbacks categoryListener;
    public LayerCallback layerListener;
    public BackgroundCallback backgroundListener;
    public TextListener progressListener;
    public LockCallback lockObjectD;

    /**
     * Show focus editor category panel.
     */
    public final void showFocusFragment() {
        // Operations are disabled before the fragment opens. Setting hasHistory makes
        // closeSubFragment show the bottom image again when the panel closes.
        canOperate = false;
        hasHistory = true;
        app.editor.ui.FocusEditorFragment focusFragment = new app.editor.ui.FocusEditorFragment();
        currentFragment = focusFragment;
        currentEditorFragment = focusFragment;
        // Arguments are attached only when a single-image session exists. The width and height are
        // added only if its bitmap is loaded, so a 4000x3000 bitmap yields key_image_width 4000
        // and key_image_height 3000.
        if (singleEditor != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("focusProgress", singleEditor.focusProgress);
            Bitmap bitmap = singleEditor.bitmap;
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            focusFragment.setArguments(bundle);
        }
        showCategoryFragment(focusFragment);
    }

    @Override
    public final EditorImageSource getSingleEditor() {
        return singleEditor;
    }

    /**
     * Hiding forces all three controls to GONE. Showing does not force them visible but leaves
     * that choice to updateUndoRedoVisibility.
     */
    public final void setBottomButtonsHidden(boolean hidden) {
        if (hidden) {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            bottomImageView.setVisibility(View.GONE);
        } else {
            updateUndoRedoVisibility();
        }
    }

    @Override
    public final void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final app.galneza.CollageHelper getCollageEditor() {
        return collageEditor;
    }

    /**
     * Show crop category panel.
     */
    public final void showCropFragment() {
        com.fenvaro.lib.photos.editor.view.MosaicEditorFragment mosaicEditorFragment = new com.fenvaro.lib.photos.editor.view.MosaicEditorFragment();
        currentFragment = mosaicEditorFragment;
        // The sticker, text and brush layers are hidden before the fragment opens so they do not
        // cover the image while this panel is active.
        setFilterViewsHidden(true);
        if (singleEditor != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = singleEditor.bitmap;
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            // The view rectangle size is passed next to the bitmap size so the fragment can relate
            // on-screen coordinates to image pixels.
            bundle.putFloat("key_view_width", singleEditor.viewRect.width());
            bundle.putFloat("key_view_height", singleEditor.viewRect.height());
            mosaicEditorFragment.setArguments(bundle);
            RectF bounds = singleEditor.cropRectF;
            // The fragment gets the session's RectF object itself and not a copy, so later changes
            // to cropRectF are visible through imageBounds.
            mosaicEditorFragment.imageBounds = bounds;
        }
        showCategoryFragment(mosaicEditorFragment);
        // Unlike the other show methods, currentEditorFragment is assigned only after
        // showCategoryFragment returns.
        currentEditorFragment = mosaicEditorFragment;
    }

    @Override
    public final CoverCallback getCoverCallback() {
        return coverListener;
    }

    /**
     * Adds each filter id that is still missing to the filter chain of every given step.
     */
    @Override
    public final void applyFilters(List selectedOperations, ArrayList selectedFilters) {
        // processingService must be non-null, because it is dereferenced for the first step.
        ProcessingService service = processingService;
        for (ob.EditStep step : (List<ob.EditStep>) selectedOperations) {
            ob.PipeStage stage = service.findStage(step.pipeId);
            // Steps whose pipe has no stage, or whose stage has no filter chain, are skipped.
            if (stage != null && stage.filterChain != null) {
                Iterator iterator = selectedFilters.iterator();
                while (iterator.hasNext()) {
                    m6.FilterItem filter = (m6.FilterEdit) iterator.next();
                    l6.FilterChain chain = stage.filterChain;
                    ImageProcess.FilterIds id = filter.id;
                    // The contains check keeps each filter id in the chain only once. For example,
                    // a chain holding [A] with selected filters [A, B] ends as [A, B], and only B
                    // is added.
                    if (!chain.filterIds.contains(id)) {
                        chain.addFilter(id);
                    }
                }
            }
        }
    }

    /**
     * Animate layer adjust panel show/hide.
     */
    public final void animateBottomBar(boolean show) {
        com.fenvaro.lib.photos.editor.view.CropView cropView = this.bottomPanelFragment;
        // Nothing happens without the panel or when fitToScreen is false. Showing passes 500 to
        // animatePanel and hiding passes 200.
        if (cropView != null && fitToScreen) {
            if (show) {
                cropView.animatePanel(500, true);
            } else {
                cropView.animatePanel(200, false);
            }
        }
    }

    @Override
    public final EditorView getEditorView() {
        return editorView;
    }

    @Override
    public final LayerCallback getLayerCallback() {
        return layerListener;
    }

    @Override
    public final boolean isFitToScreen() {
        return fitToScreen;
    }

    public final void showAdjustFragment() {
        hasHistory = true;
        // The bottom image is shown at once here, while showFocusFragment only sets hasHistory.
        bottomImageView.setVisibility(View.VISIBLE);
        app.editor.ui.SkinSmoothFragment smoothFragment = new app.editor.ui.SkinSmoothFragment();
        currentFragment = smoothFragment;
        if (singleEditor != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = singleEditor.bitmap;
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            smoothFragment.setArguments(bundle);
        }
        currentEditorFragment = smoothFragment;
        showCategoryFragment(smoothFragment);
    }

    @Override
    public final LockCallback getLockCallback() {
        return lockObjectD;
    }

    /**
     * Open the text style editor for the given element.
     */
    public final void startPendingEdit(app.zoom.SelectableElement element) {
        // Before anything else, the bottom bar is collapsed if controls are hidden and the cover
        // panel is hidden if it exists, whether or not the text editor opens below.
        if (controlsHidden) {
            animateBottomBar(false);
        }
        SplicingCoverFragment coverFragment = this.adjustFragment2;
        if (coverFragment != null) {
            coverFragment.hidePanel(200, true);
        }
        // The text editor opens only once (isSaved) and only after the category panel has fully
        // slid in (isPanelShown).
        if (!isSaved && isPanelShown) {
            // The element is stored before removeCurrentFragment(true) runs, so it is already set
            // while the old fragment is handed off and the fields are cleared.
            pendingElement = element;
            removeCurrentFragment(true);
            app.editor.ui.TextEditorFragment textEditorFragment = new app.editor.ui.TextEditorFragment();
            adjustPanel = textEditorFragment;
            activeEditor2 = textEditorFragment;
            isSaved = true;
            currentFragment = textEditorFragment;
            showCategoryFragment(textEditorFragment);
            // The element's style is applied after the fragment has been passed to
            // showCategoryFragment.
            adjustPanel.applyTextStyle(element.getStyle());
            applyCutoutBitmap();
        }
    }

    @Override
    public final void setWhiteBalanceMode(boolean enabled) {
        EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(enabled);
        }
        // When the mode turns on during an ongoing gesture, that gesture is reset and further
        // gesture operations are disabled. Turning the mode off does not re-enable them here.
        if (enabled) {
            EditorGestureFrameLayout layout = gestureLayout;
            if (layout.operating) {
                layout.resetOperation();
                gestureLayout.setCanOperate(false);
            }
        }
        // When the mode turns on with the image visible, the image is hidden and bottomImageHidden
        // is set. A later call that does not hide it shows it again and clears the flag, so on,
        // then off, leaves it visible.
        if (enabled && bottomImageView.getVisibility() == View.VISIBLE) {
            bottomImageView.setVisibility(View.GONE);
            bottomImageHidden = true;
        } else if (bottomImageHidden) {
            bottomImageView.setVisibility(View.VISIBLE);
            bottomImageHidden = false;
        }
    }

    public final void showPosterFragment() {
        TuneFragment tuneFragment = new TuneFragment();
        currentFragment = tuneFragment;
        // In Poster mode the fragment is also kept in currentFragment2, which closeSubFragment
        // clears.
        if (editorType == IController.TypeOfEditor.Poster) {
            currentFragment2 = tuneFragment;
        }
        showCategoryFragment(tuneFragment);
        // With a collage session the visible bottom image is hidden, and cropVisible records that
        // it was visible before.
        if (collageEditor != null) {
            View view = bottomImageView;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                cropVisible = true;
                bottomImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hide or show the sticker, text and brush layers.
     */
    public final void setFilterViewsHidden(boolean hidden) {
        // Every controller registered in controllerHost is checked, but only the sticker, text and
        // brush types change.
        ListIterator iterator = controllerHost.controllers.listIterator();
        while (iterator.hasNext()) {
            ob.Controllable controller = (ob.Controllable) iterator.next();
            if ((controller instanceof app.galneza.StickerLayer) || (controller instanceof app.galneza.TextLayerEditor)
                    || (controller instanceof app.galneza.BrushTouchController)) {
                // INVISIBLE keeps the layer's layout space, so showing it again does not move
                // other views.
                controller.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
                // Each changed layer is refreshed right away so the change appears without waiting
                // for another redraw trigger.
                controller.refresh();
            }
        }
    }

    @Override
    public final app.galneza.ImagePickController getBackgroundController() {
        return backgroundController;
    }

    /**
     * Remove current feature fragment; unless closing directly, the text and sticker editors stay
     * while a layer is selected.
     */
    public final void removeCurrentFragment(boolean directlyClose) {
        // Any overlay fragment is always removed first and the collage selection is reset,
        // whatever the value of directlyClose.
        app.editor.ui.OverlayFragment overlay = currentOverlay;
        if (overlay != null) {
            removeFragment(overlay);
            app.galneza.CollageHelper helper = collageEditor;
            if (helper != null) {
                helper.resetSelection();
            }
            currentOverlay = null;
        }
        // A direct close hands the current fragment to addOverlayFragment, clears the feature
        // fragment fields and refreshes the category panel.
        if (directlyClose) {
            Fragment fragment = this.currentFragment;
            if (fragment != null) {
                addOverlayFragment(fragment);
                this.currentFragment = null;
                drawEditor = null;
                adjustController2 = null;
                blurEditor = null;
                backgroundFragment = null;
                app.editor.ui.CategoryMainFragment panel = this.bottomPanel;
                if (panel != null) {
                    panel.refresh();
                }
            }
        } else if (selectedLayer != null) {
            Fragment fragment = this.currentFragment;
            if (fragment != null && !(fragment instanceof app.editor.ui.TextEditorFragment)
                    && !(fragment instanceof app.poster.shop.StickerFragment)) {
                addOverlayFragment(fragment);
                this.currentFragment = null;
                drawEditor = null;
                adjustController2 = null;
                blurEditor = null;
                backgroundFragment = null;
                app.editor.ui.CategoryMainFragment panel = this.bottomPanel;
                if (panel != null) {
                    panel.refresh();
                }
            }
        }
    }

    /**
     * Animate top toolbar show/hide.
     */
    public final void animateToolbar(boolean show) {
        // The height is read only on the first hide, while the toolbar still has its full height.
        if (!show && toolbarHeight == 0) {
            toolbarHeight = toolbar.getHeight();
        }
        // The translation and height animations run together for 400. With a cached height of 168,
        // hiding moves the toolbar from 0 to -168 and shrinks it from 168 to 0, and showing
        // reverses both. If show runs before any hide, both animate from 0 to 0.
        ValueAnimator translate = ValueAnimator.ofFloat(show ? toolbarHeight * -1.0F : 0.0F,
                !show ? toolbarHeight * -1.0F : 0.0F);
        translate.setDuration(400L);
        translate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                toolbar.setTranslationY(value);
            }
        });

        ValueAnimator scaleUp = ValueAnimator.ofInt(show ? 0 : toolbarHeight,
                show ? toolbarHeight : 0);
        scaleUp.setDuration(400L);
        scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
                layoutParams.height = value;
                toolbar.setLayoutParams(layoutParams);
            }
        });

        translate.start();
        scaleUp.start();
    }

    @Override
    public final c7.TextActionListener getTextListener() {
        return progressListener;
    }

    /**
     * Take the images and sizes from the history record and process the single image.
     */
    public final void loadImages(sb.HistoryRecord record, c7.EditorSession editorSession, ArrayList list) {
        // record.uris must hold at least one Uri, because get(0) throws on an empty list.
        // singleEditor must also be non-null.
        List<Uri> imageList = record.uris;
        // The record's preview size replaces defaultSize, so the processSteps call below renders
        // at that size.
        defaultSize = record.previewSize;
        imageWidth = record.width;
        imageHeight = record.height;
        // imageUris is cleared and then refilled, so it holds exactly the record's Uris in their
        // order.
        imageUris.clear();
        imageUris.addAll(imageList);
        // Only the first Uri goes to the single-image session.
        singleEditor.imageUri = imageList.get(0);
        processSteps(editorSession.buildSteps(list, true));
    }

    @Override
    public final PendingCallback getPendingCallback() {
        return pendingListener;
    }

    @Override
    public final StickerAddCallback getStickerAddCallback() {
        return stickerAddListener;
    }

    @Override
    public final CropControllerView getCropController() {
        return cropController;
    }

    @Override
    public final void onStepsAdded(List<sb.HistoryItem> list) {
        // A null or empty list changes nothing.
        if (list != null && list.size() > 0) {
            View view = curvesView;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                curvesView.setVisibility(View.GONE);
            }
            undoButton.setEnabled(true);
            // Any added step enables undo. Redo is disabled only when historyPosition is non-zero,
            // and this method never enables redo.
            if (historyPosition != 0) {
                redoButton.setEnabled(false);
            }
            if (autoShowBottomImage) {
                hasHistory = true;
                bottomImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final IController.TypeStyle getTypeStyle() {
        return typeStyle;
    }

    @Override
    public final c7.BackgroundActionListener getBackgroundCallback() {
        return backgroundListener;
    }

    @Override
    public final app.galneza.CollageHelper getCollageHelper() {
        return collageEditor;
    }

    @Override
    public final void onStepsRestored(List<sb.HistoryItem> list, boolean rebuild) {
        // Nothing happens for a null or empty list or when the processing service is missing.
        if (list != null && list.size() > 0 && processingService != null) {
            View view = curvesView;
            int hiddenVisibility = View.GONE;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                curvesView.setVisibility(View.GONE);
            }
            HistorySteps steps = historySteps;
            // With rebuild set, the current history step's filters go through the active session
            // again and are reprocessed. If no session matches editorType, this step is skipped.
            if (steps != null && rebuild) {
                List<m6.FilterEdit> filters = steps.getCurrent().filters;
                c7.EditorSession editorSession = getEditorSession();
                if (editorSession != null) {
                    processSteps(editorSession.rebuildSteps(filters, new StepOptions(false, true, false)));
                }
            }
            // History counts as present only with more than one step. Because hasHistory is never
            // cleared here, an earlier true value keeps the image visible.
            if (historySteps != null && historySteps.getStepCount() > 1) {
                hasHistory = true;
            }
            bottomImageView.setVisibility(hasHistory ? View.VISIBLE : hiddenVisibility);
        }
    }

    @Override
    public final c7.EditorSession getEditorSession() {
        // The session comes from editorType: Single, Collage, Free, Poster and Splicing each map
        // to their own field. Any other type, including the initial None, returns null, so callers
        // must check for null.
        IController.TypeOfEditor type = this.editorType;
        if (type == IController.TypeOfEditor.Single) {
            return singleEditor;
        }
        if (type == IController.TypeOfEditor.Collage) {
            return collageEditor;
        }
        if (type == IController.TypeOfEditor.Free) {
            return freeEditor;
        }
        if (type == IController.TypeOfEditor.Poster) {
            return posterEditor;
        }
        if (type == IController.TypeOfEditor.Splicing) {
            return splicingEditor;
        }
        return null;
    }

    /**
     * Slide the sub panel out, drop the given fragment, then slide the category panel back in.
     */
    @Override
    public final void closeSubFragment(Fragment fragment) {
        // Scaling is re-enabled on every close. In Single mode, gestures follow isOperationLocked:
        // if it is locked, operations stay disabled.
        editorView.setCanScale(true);
        if (editorType == IController.TypeOfEditor.Single) {
            if (isOperationLocked()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }
        if (hasHistory) {
            bottomImageView.setVisibility(View.VISIBLE);
        }
        // The fragment references are cleared at once, but isPanelShown stays false until the
        // category panel has fully slid back.
        currentFragment2 = null;
        currentFragment = null;
        adjustController = null;
        animateToolbar(true);
        isPanelShown = false;
        // The sub panel slides down by its full height. When the update value equals that height,
        // the fragment transaction on the given fragment runs and the category slide-in starts.
        ValueAnimator slideOut = ValueAnimator.ofFloat(0.0F, bottomContainer2.getHeight() * 1.0F);
        slideOut.setDuration(400L);
        slideOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                bottomContainer2.setTranslationY(value);
                if (value == bottomContainer2.getHeight() * 1.0F) {
                    FragmentManager manager = fragmentManager;
                    androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                    transaction.g(fragment);
                    transaction.m();
                    ValueAnimator slideIn = ValueAnimator.ofFloat(categoryFragmentLayout.getHeight() * 1.0F, 0.0F);
                    // The duration equals the category layout height in pixels, so a 300 px panel
                    // slides in over 300 ms.
                    slideIn.setDuration(categoryFragmentLayout.getHeight());
                    slideIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float offset = (float) animation.getAnimatedValue();
                            categoryFragmentLayout.setTranslationY(offset);
                            if (offset == 0.0F) {
                                isPanelShown = true;
                            }
                        }
                    });
                    slideIn.start();
                }
            }
        });
        slideOut.start();
        // Undo and redo visibility is updated right away and does not wait for the animations.
        updateUndoRedoVisibility();
    }

    @Override
    public final PaintCallback getPaintCallback() {
        return paintListener;
    }

    /**
     * Send the steps to the processing service, several steps as one preview pipe.
     */
    @Override
    public final void processSteps(List<ob.EditStep> steps) {
        // A null or empty list submits nothing and leaves the bottom image as it is.
        if (steps != null && steps.size() > 0) {
            // The preview size is set before submitting, so the pipe renders at defaultSize (1080
            // unless loadImages changed it).
            processingService.previewSize = defaultSize;
            // Several steps are wrapped in one Preview pipe with a PreviewPipeListener and
            // submitted together. A single step is submitted by itself without that listener.
            if (steps.size() > 1) {
                ob.CompositePipe pipe = new ob.CompositePipe<>(PipeType.Preview);
                pipe.setListener(new PreviewPipeListener());
                pipe.addSteps(steps);
                processingService.submit(pipe);
            } else {
                processingService.submit(steps.get(0));
            }
            View view = bottomImageView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final PhotoEditorCallbacks getCategoryListener() {
        return categoryListener;
    }

    @Override
    public final void applyBackground(app.background.BackgroundItem item) {
        // Without a controller context the background is not applied at all.
        x6.EditorContext context = controllerContext;
        if (context != null) {
            app.galneza.ImagePickController controller = this.backgroundController;
            app.background.BackgroundTask task;
            // An existing controller is reused. Only on first use is it created, registered with
            // controllerHost and the host switched to mode 1, so it is registered only once.
            if (controller != null) {
                controller.selected = false;
                task = controller.load(item);
            } else {
                app.galneza.ImagePickController created = new app.galneza.ImagePickController(this, context);
                this.backgroundController = created;
                created.selected = false;
                task = created.load(item);
                controllerHost.addController(this.backgroundController);
                controllerHost.setMode(1);
            }
            // The load task is enqueued in both cases, after its controller has been deselected.
            enqueueTask(task);
        }
    }

    @Override
    public final void openCutoutPage() {
        // The provider is used only if it is set, and it must be a CutoutLauncher at runtime for
        // the cast to succeed.
        e8.CutoutProvider provider = this.adConfig;
        if (provider != null) {
            ((d5.CutoutLauncher) provider).start(this, null, 5);
        }
    }

    @Override
    public final ImageLoadListener getImageLoadListener() {
        return bitmapListener;
    }

    /**
     * Apply the overlay with the given name, creating the overlay layer on first use.
     */
    public final void applyOverlay(String name, p7.OverlayStyle style) {
        // Whether or not the layer already exists, its bounds are first resized to the editor
        // container when both exist, selection is cleared, the name and style are set, and the
        // load task is enqueued.
        app.galneza.OverlayLayer layer = overlayLayer;
        p7.LoadTask task;
        if (layer != null) {
            View view = editorContainer;
            if (view != null) {
                int width = view.getWidth();
                int height = editorContainer.getHeight();
                RectF bounds = layer.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            app.galneza.OverlayLayer current = overlayLayer;
            current.selected = false;
            current.name = name;
            current.setStyle(style);
            task = overlayLayer.load(name);
        } else {
            // On first use the layer is created from controllerContext, takes its maximum height
            // from editorView, gets collageListener as its callback and is registered with
            // controllerHost. The registration is done only here, so the layer is added once.
            app.galneza.OverlayLayer created = overlayLayer = new app.galneza.OverlayLayer(this, controllerContext);
            View view = editorContainer;
            if (view != null) {
                int width = view.getWidth();
                int height = editorContainer.getHeight();
                RectF bounds = created.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            app.galneza.OverlayLayer sized = overlayLayer;
            editorView.getMaxWidth();
            sized.maxHeight = editorView.getMaxHeight();
            app.galneza.OverlayLayer styled = overlayLayer;
            styled.selected = false;
            styled.name = name;
            styled.setStyle(style);
            app.galneza.OverlayLayer linked = overlayLayer;
            linked.callback = collageListener;
            task = linked.load(name);
            controllerHost.addController(overlayLayer);
        }
        // The task comes from whichever branch ran, so each call enqueues exactly one load.
        enqueueTask(task);
    }

    @Override
    public final MosaicCallback getMosaicCallback() {
        return mosaicListener;
    }
}
