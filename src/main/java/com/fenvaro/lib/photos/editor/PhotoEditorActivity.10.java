/*
 * Handles the photo editor screen's menu, lifecycle and raw touch input, and hands the real work
 * to per-mode helpers: collageEditor for Collage, frameController for Poster, splicingEditor for
 * Splicing, freeEditor for Free and singleEditor for Single. Toolbar clicks save (possibly after
 * an interstitial ad), open a layer list popup or launch the settings screen. onPause, onResume
 * and onStart cancel pending single-editor work, keep the screen awake, lift the bottom bar above
 * the keyboard and replay history. onTouchEvent shares gestureActive, isCapturing, shapeView and
 * selectionChanged with the helpers. While a drag runs it highlights the drop target, and on the
 * lift it either commits the swap or closes panels and refreshes the undo and redo buttons.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e0_2;

import action.ActionListener;

import adcallback.AdListener;

import app.background.BackgroundLoader;
import app.background.BackgroundsListener;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.view.CropView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import app.pipeline.StepOptions;

import app.pipeline.EditorConfig;

import app.pipeline.EditorSession;
import core.PageChangeListener;
import core.RatioChangeListener;
import core.ShareListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import app.zoom.DrawableElement;
import app.zoom.EditableItem;
import app.zoom.FirstImagePage;
import layer.FreeLayer;
import app.zoom.ImagePage;
import app.zoom.ThirdImagePage;

import app.editor.ui.EditorOperateFragment;
import panel.EffectFragment;
import panel.FilterFragment;
import app.editor.ui.FreeOperatingFragment;
import app.editor.ui.LayerListPopup;
import panel.OverlayFragment;
import app.editor.ui.TextEditorFragment;
import app.editor.ui.ToolOperateFragment;
import panel.ToolPanelFragment;

import app.pipeline.Controllable;
import app.pipeline.PipelineManager;

import presenter.AdjustFragment;
import app.galneza.BaseTouchController;
import app.galneza.BrushTouchController;
import app.galneza.CollageHelper;
import app.galneza.EditorPanel;
import app.galneza.EditorState;
import presenter.FreeLayoutPresenter;
import presenter.ImageTouchController;
import app.galneza.TextLayerEditor;

import util.ViewUtils;

public class PhotoEditorActivity extends AppCompatActivity
        implements IController, BackgroundLoader.BackgroundsCallback, BackgroundsListener, View.OnClickListener, View.OnLayoutChangeListener, PageChangeListener, RatioChangeListener, ShareListener, ActionListener, Toolbar.OnMenuItemClickListener {
    public static int EDITOR_FLAG;
    public ImagePage posterItem;
    public e0_2 fragmentHost;
    public EditorView editorView;
    public EditorGestureFrameLayout gestureLayout;
    public ShapeView shapeView;
    public EditorConfig ctlContext;
    public FreeLayoutPresenter freeEditor;
    public EditableItem activeItem;
    public PipelineManager controllerManager;
    public FreeLayer galneZa;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public EditorPanel frameController;
    public AppCompatImageView bottomImageView;
    public EditorState splicingEditor;
    public EditorCurvesView curvesView;
    public CollageHelper collageEditor;
    public AdjustFragment singleEditor;
    public ProcessingService processingService;
    public UiHandler uiHandler;
    public EditText textInput;
    public HistorySteps historySteps;
    public FrameLayout editorContainer;
    public EditorScrollView scrollView;
    public LinearLayout bottomBar2;
    public ConstraintLayout rootLayout;
    public TextEditorFragment adjustPanel;
    public InputMethodManager inputMethodManager;
    public DrawableElement selectedLayer;
    /**
     * Sent to the settings screen under "key_show_style".
     */
    public boolean hasPendingUpdate;
    public OverlayFragment currentOverlay;
    public ToolPanelFragment toolPanel;
    /**
     * Not read or written by any method shown here.
     */
    public int layoutState;
    public EffectFragment effectFragment;
    public FrameLayout bannerAdLayout;
    public LottieAnimationView loadingAnimation;
    public CropView bottomPanelFragment;
    public FreeOperatingFragment freeOperateFragment;
    public FrameLayout bottomContainer;
    public EditorOperateFragment editorView2;
    public FilterFragment filterFragment;
    public FrameLayout adContainer;
    public ToolOperateFragment cutoutFragment;
    /**
     * Height of the visible display frame when onResume last measured it; 0 means no measurement
     * yet, so the next visible-bar resume only records a baseline.
     */
    public int lastWindowHeight;
    public String savePath;
    public ArrayList<Uri> imageUris;
    public String sourceTag;
    /**
     * When true, both the drag handling and the tap-to-close handling in onTouchEvent are skipped;
     * onStart clears it together with actionLocked.
     */
    public boolean isCapturing = false;
    public Fragment currentFragment = null;
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    public String editorStyle = "default";
    public boolean adShown = false;
    /**
     * Sent to the settings screen as "key_follow_system".
     */
    public boolean followSystem = false;
    public boolean layoutReady = false;
    /**
     * Set to the current time in onResume when the keep-screen-on path starts; -1 until then.
     */
    public long lastTouchTime = -1L;
    /**
     * Marks a single-editor edit in progress; onPause and onStart cancel that edit and clear the
     * flag, but only when singleEditor exists.
     */
    public boolean isDirty2 = false;
    /**
     * These save defaults (size 1920, "JPEG", quality 100) and savePath are sent to the settings
     * screen; nothing here changes them.
     */
    public int saveImageSize = 1920;
    public String saveFormat = "JPEG";
    public int saveImageQuality = 100;
    /**
     * While true and shapeView is set, touch events drive drop-target highlighting; the first
     * ACTION_UP of a drag clears it and nulls shapeView.
     */
    public boolean gestureActive = false;
    /**
     * Subtracted from event Y before Collage and Poster hit tests; Splicing uses the scroll view's
     * own scrollY instead.
     */
    public float scrollOffset = 0.0F;
    /**
     * Records whether the last drag move found a drop target other than the dragged item; while it
     * is true a lift does not close the operate panels, and every ACTION_UP resets it.
     */
    public boolean selectionChanged = false;
    /**
     * On bottom-panel tab 3, decides whether bottomImageView is shown after a lift.
     */
    public boolean hasHistory = false;
    /**
     * When set, onStart cancels single-editor work, restores history into the preview and unlocks.
     */
    public boolean actionLocked = false;
    /**
     * The text panel is removed on an outside tap only while this is true; removing it clears the
     * flag.
     */
    public boolean isSaved = false;
    public boolean exitPending = false;
    public boolean historyChanged = false;
    /**
     * Together with adShown, decides whether a save first tries an interstitial ad.
     */
    public boolean adsEnabled = true;
    /**
     * System screen-off timeout in milliseconds as read in onResume; stays 0 if the read fails.
     */
    public int screenTimeout = 0;
    /**
     * Re-entry guard while onResume reads the system setting; it is true only during that read.
     */
    public boolean readingScreenTimeout = false;
    /**
     * Sent to the settings screen as "key_device_level".
     */
    public int deviceLevel = 3;
    /**
     * Set to true on every toolbar click and every touch event; nothing here sets it back.
     */
    public boolean isPosterOrSplicing = false;
    /**
     * Picks the popup's horizontal offset in the detail menu: a fixed -70 when true, otherwise 40%
     * of the popup width to the left.
     */
    public boolean allowSave = true;
    public boolean transparentBackground = true;
    /**
     * The bottom bar is reworked after a lift only while this is true.
     */
    public boolean fitToScreen = true;
    /**
     * Passed to animateBottomBar; a lift with a non-zero bottom-panel tab sets it to true, and tab
     * 0 leaves it unchanged.
     */
    public boolean isDirty = false;
    /**
     * Must be set elsewhere before a lift can rework the bottom bar; it is cleared once the rework
     * runs.
     */
    public boolean controlsDirty = false;

    /**
     * Runs only when editor_container reports a negative top. It then restores the container's
     * previous bounds and lays out editorView and curvesView inside it by hand; the left and right
     * parameters are reused as scratch values.
     */
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view.getId() == R.id.editor_container) {
            // A non-negative top leaves the layout untouched.
            if (top < 0) {
                this.editorContainer.setTop(oldTop);
                view = this.editorContainer;
                view.setBottom(oldBottom);
                // Centres editorView in the old height. For example, oldTop 0, oldBottom 1000 and
                // editor height 600 give i = 500 - 300 = 200, so the editor spans 200 to 800.
                int i = (oldBottom - oldTop) / 2 - this.editorView.getHeight() / 2;
                left = this.editorView.getHeight() + i;
                this.editorView.setTop(i);
                this.editorView.setBottom(left);
                // Places curvesView 10 px above the container bottom. The container height is
                // already oldBottom - oldTop, so with 1000 and a curves height of 100 it spans 890
                // to 990.
                left = this.editorContainer.getHeight() - this.curvesView.getHeight() - 10;
                right = this.curvesView.getHeight() + left;
                this.curvesView.setTop(left);
                this.curvesView.setBottom(right);
            }
        }
    }

    /**
     * Returns true only for the save item; the detail and settings items, and unknown ids, return
     * false after acting.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        this.isPosterOrSplicing = true;
        int i = item.getItemId();
        if (i == R.id.editor_toolbarMenuSave) {
            // Save runs only when ViewUtils.isClickAllowed(500) approves this click; a refused
            // click still consumes the item.
            if (ViewUtils.isClickAllowed(500)) {
                if (!this.adShown && this.adsEnabled) {
                    // Save right away when no interstitial could be shown
                    if (!AdsHelper.getInstance(this.getApplication()).showInterstitialAd(this, "", true, new AdListener() {
                        @Override
                        public final void onAdClosed() {
                            PhotoEditorActivity activity = PhotoEditorActivity.this;
                            int editorFlag = PhotoEditorActivity.EDITOR_FLAG;
                            activity.saveImage(true);
                        }

                        @Override
                        public final void onAdFailed() {
                        }
                    })) {
                        this.saveImage(true);
                    }
                } else {
                    // Once an ad has been shown or ads are off, the save runs without an ad.
                    this.saveImage(true);
                }
            }
            return true;
        } else if (i == R.id.editor_toolbar_detail) {
            // The layer popup is only offered in the Single editor, and only once singleEditor
            // exists.
            if (this.editorType == IController.TypeOfEditor.Single) {
                AdjustFragment singleEditor = this.singleEditor;
                if (singleEditor != null) {
                    // Reads the first image URI, so imageUris must hold at least one entry in
                    // Single mode.
                    final LayerListPopup layerListPopup = new LayerListPopup(this, this.imageUris.get(0), this.controllerManager, singleEditor.currentImage);
                    layerListPopup.listener = new LayerListPopup.LayerListener() {
                    };
                    // Vertical offset is banner height + 10 px + 5 dp. For example, without
                    // allowSave a popup 500 px wide is shifted 200 px left.
                    layerListPopup.showAsDropDown(this.findViewById(i), allowSave ? -70 : (int) (((float) (-layerListPopup.getWidth())) * 0.4F), bannerAdLayout.getHeight() + 10 + ViewUtils.dpToPx(layerListPopup.activity, 5.0F));
                }
            }
        } else if (i == R.id.editor_toolbar_setting) {
            // All current save and style settings are passed as extras; request code 6 identifies
            // the result.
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
            this.startActivityForResult(intent, 6);
        }
        return false;
    }

    /**
     * Cancels a running single-editor edit and hides the soft keyboard so neither survives the
     * activity going to the background.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (isDirty2) {
            AdjustFragment singleEditor = this.singleEditor;
            if (singleEditor != null) {
                isDirty2 = false;
                singleEditor.cancelEditing();
            }
            // The progress indicator is hidden whenever isDirty2 was set, even if singleEditor was
            // null and the flag stays true.
            this.showProgress(false);
        }
        InputMethodManager inputMethodManager = this.inputMethodManager;
        if (inputMethodManager != null) {
            View view = this.textInput;
            if (view != null) {
                // Flags 0 hide the keyboard unconditionally; this needs both the input manager and
                // the text field to exist.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Reads the system screen-off timeout, keeps the screen on when it is short, and shifts
     * bottomBar2 by the amount the visible window shrank, which is the keyboard height when it is
     * open.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!this.readingScreenTimeout) {
            this.readingScreenTimeout = true;
            int i = 0;

            try {
                // A missing setting throws and is swallowed, leaving 0; because 0 is below 180000,
                // the keep-screen-on path then runs as well.
                i = Settings.System.getInt(this.getContentResolver(), "screen_off_timeout");
            } catch (Exception ignored) {
            }

            this.readingScreenTimeout = false;
            this.screenTimeout = i;
            // Keep the screen on while the system timeout is shorter than three minutes
            if ((long) this.screenTimeout < 180000L && this.uiHandler != null) {
                this.lastTouchTime = System.currentTimeMillis();
                // 128 is the window flag that keeps the screen on.
                this.getWindow().addFlags(128);
                // Old message 3 is removed first so at most one is pending; it fires one second
                // later through uiHandler.
                this.uiHandler.removeMessages(3);
                this.uiHandler.sendEmptyMessageDelayed(3, 1000L);
            }
        }

        // 0 is View.VISIBLE; the keyboard offset is only tracked while bottomBar2 shows.
        if (this.bottomBar2.getVisibility() == 0) {
            Rect rect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            int lastHeight = this.lastWindowHeight;
            // The first measurement only stores a baseline. This return, like the equal-height
            // return below, also skips applyTheme.
            if (lastHeight == 0) {
                this.lastWindowHeight = height;
                return;
            }
            if (lastHeight == height) {
                return;
            }
            // Margin is old height minus new height, floored at 0. For example, 2000 to 1200 gives
            // a margin of 800, while 1200 back to 2000 gives -800, which becomes 0.
            lastHeight -= height;
            if (lastHeight < 0) {
                lastHeight = 0;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomBar2.getLayoutParams();
            this.lastWindowHeight = height;
            layoutParams.bottomMargin = lastHeight;
            this.bottomBar2.setLayoutParams(layoutParams);
        }
        this.applyTheme(editorStyle, false);
    }

    /**
     * After a locked action, onStart drops any single-editor edit and rebuilds the collage preview
     * from the history steps, then unlocks input.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (actionLocked) {
            AdjustFragment singleEditor = this.singleEditor;
            if (singleEditor != null) {
                isDirty2 = false;
                singleEditor.cancelEditing();
            }

            if (this.collageEditor != null) {
                HistorySteps steps = this.historySteps;
                EditorSession session = this.getEditorSession();
                if (steps != null && session != null) {
                    // Steps are restored with all three options false, and only when both the
                    // history and the editor session exist.
                    this.showImagesInPreview(session.restoreSteps(steps.steps, new StepOptions(false, false, false)));
                }
            }
            this.showProgress(false);
            this.actionLocked = false;
            // Clearing isCapturing here lets onTouchEvent handle drags and taps again.
            this.isCapturing = false;
        }
    }

    /**
     * Marks every touch with isPosterOrSplicing and updates the Single editor's gesture
     * permission. It then runs the drag-and-swap flow or, on a plain lift, closes panels and
     * refreshes the bottom bar, and always passes the event on to super.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        this.isPosterOrSplicing = true;
        if (this.ctlContext != null && this.editorType == IController.TypeOfEditor.Single) {
            AdjustFragment singleEditor = this.singleEditor;
            if (singleEditor != null) {
                // Operate modes 1 to 6 leave gestureLayout unchanged; any other mode blocks canvas
                // gestures while a layer is selected, so the touch edits that layer instead.
                switch (this.singleEditor.operateMode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        break;
                    default:
                        if (this.hasSelectedLayer()) {
                            this.gestureLayout.resetTransform();
                            this.gestureLayout.setCanOperate(false);
                        } else {
                            this.gestureLayout.setCanOperate(true);
                        }
                }
            }
        }
        if (this.splicingEditor != null && this.gestureActive) {
            // While a splicing item is being dragged the scroll view may not scroll, so the drag
            // is not eaten by scrolling.
            if (this.splicingEditor.isDragging) {
                this.scrollView.setCanScroll(false);
            } else {
                this.scrollView.setCanScroll(true);
            }
        }
        // While an item is dragged, highlight the item under the finger as swap target
        if (this.shapeView != null && this.gestureActive && !this.isCapturing) {

            if (this.editorType == IController.TypeOfEditor.Collage) {

                OverlayFragment overlay = this.currentOverlay;
                if (overlay != null) {
                    overlay.isTouching = true;
                }

                if (this.collageEditor != null && this.editorView != null) {

                    // Finger position in content coordinates is event Y minus scrollOffset.
                    float f = this.scrollOffset;

                    float f2 = event.getX();

                    float f3 = event.getY() - f;
                    CollageHelper collage = this.collageEditor;
                    // hasTarget is recomputed from scratch on every event.
                    collage.hasTarget = false;

                    for (FirstImagePage child : ((ArrayList<FirstImagePage>) collage.items)) {

                        boolean h = child.contains(f2, f3);
                        if (h) {

                            // Every item under the finger gets state 8, and every other item
                            // except the dragged one gets state 32. The dragged item is never
                            // highlighted, and when it is outside the finger it keeps its state.
                            // If several items overlap, the last one in list order becomes
                            // targetItem.
                            child.state = 8;
                            if (child == collage.draggedItem) {

                                child.setHighlighted(false);

                            } else {
                                collage.hasTarget = true;

                                child.setHighlighted(true);
                                if (collage.targetItem != child) {

                                    collage.targetItem = child;
                                }
                            }
                        } else if (child != collage.draggedItem) {

                            child.state = 32;

                            child.setHighlighted(false);

                        }
                    }
                    // selectionChanged mirrors whether a drop target other than the dragged item
                    // was found.
                    selectionChanged = collage.hasTarget;
                }
            } else if (this.editorType == IController.TypeOfEditor.Poster) {

                EditorPanel poster = this.frameController;

                if (poster != null && this.editorView != null) {
                    EditorOperateFragment operateFragment = this.editorView2;
                    if (operateFragment != null) {
                        operateFragment.isTouching = true;
                    }

                    float f = this.scrollOffset;

                    float f2 = event.getX();

                    float f3 = event.getY() - f;
                    // Poster hit tests use each item's frame rather than the item itself;
                    // otherwise it follows the same state and highlight rules as Collage.
                    poster.hasTarget = false;

                    for (ImagePage child : ((ArrayList<ImagePage>) poster.items)) {

                        boolean h = child.frame.contains(f2, f3);
                        if (h) {
                            child.state = 8;
                            if (child == poster.draggedItem) {
                                child.setHighlighted(false);
                            } else {
                                poster.hasTarget = true;
                                child.setHighlighted(true);
                                if (poster.targetItem != child) {

                                    poster.targetItem = child;
                                }
                            }
                        } else if (child != poster.draggedItem) {

                            child.state = 32;
                            child.setHighlighted(false);

                        }
                    }

                    selectionChanged = poster.hasTarget;
                }
            } else if (this.editorType == IController.TypeOfEditor.Splicing && this.splicingEditor != null && this.editorView != null) {
                ToolOperateFragment toolFragment = this.cutoutFragment;
                if (toolFragment != null) {
                    toolFragment.isDisabled = true;
                }

                // Splicing content scrolls, so its y is scrollY plus event Y. For example, scrollY
                // 300 and a touch at 150 test against y 450.
                float f = scrollView.getScrollY();
                float f2 = f + event.getY();

                EditorState splicing = this.splicingEditor;

                float f4 = event.getX();
                splicing.hasTarget = false;

                for (ThirdImagePage child : ((ArrayList<ThirdImagePage>) splicing.items)) {

                    boolean h = child.contains(f4, f2);
                    if (h) {

                        child.state = 8;

                        if (child == splicing.draggedItem) {

                            child.setHighlighted(false);

                        } else {

                            splicing.hasTarget = true;

                            child.setHighlighted(true);
                            if (splicing.targetItem != child) {
                                splicing.targetItem = child;
                            }
                        }
                    } else if (child != splicing.draggedItem) {

                        child.state = 32;

                        child.setHighlighted(false);

                    }
                }
                selectionChanged = splicing.hasTarget;
                // Splicing also gets its own touch handling after the highlight pass.
                this.handleSplicingTouch(event);
            }
            // The shape view receives each event along with whether a drop target exists.
            this.shapeView.handleTouch(event, selectionChanged);
        }

        // Action 1 is ACTION_UP; everything below runs only when the finger lifts.
        if (event.getAction() == 1) {

            if (this.gestureActive && !this.isCapturing) {

                if (this.editorType == IController.TypeOfEditor.Collage) {

                    OverlayFragment overlay = this.currentOverlay;
                    if (overlay != null) {
                        overlay.isTouching = false;
                    }

                    if (this.collageEditor != null && this.processingService != null) {
                        // On release the dragged item keeps state 8 and finishes its drag, every
                        // other item returns to 32, and no item stays highlighted. The swap is
                        // then committed; Collage needs processingService and passes its
                        // processor.
                        Iterator<FirstImagePage> iterator = this.collageEditor.items.iterator();

                        while (iterator.hasNext()) {

                            FirstImagePage child = iterator.next();
                            if (child == this.collageEditor.draggedItem) {

                                child.state = 8;

                                child.setHighlighted(false);

                                this.collageEditor.draggedItem.finishDrag();

                            } else {

                                child.state = 32;

                                child.setHighlighted(false);

                            }
                        }

                        this.collageEditor.commitSwap(this.processingService.processor);

                    }

                } else if (this.editorType == IController.TypeOfEditor.Poster) {

                    EditorOperateFragment operateFragment = this.editorView2;
                    if (operateFragment != null) {
                        operateFragment.isTouching = false;
                    }

                    if (this.frameController != null) {

                        for (ImagePage child : ((ArrayList<ImagePage>) this.frameController.items)) {

                            if (child == this.frameController.draggedItem) {

                                child.state = 8;

                                child.setHighlighted(false);

                                this.frameController.draggedItem.finishDrag();

                            } else {

                                child.state = 32;

                                child.setHighlighted(false);

                            }
                        }

                        // Poster and Splicing commit with this activity as their argument.
                        this.frameController.commitSwap(this);

                    }

                } else if (this.editorType == IController.TypeOfEditor.Splicing) {

                    ToolOperateFragment toolFragment = this.cutoutFragment;
                    if (toolFragment != null) {
                        toolFragment.isDisabled = false;
                    }

                    if (this.splicingEditor != null) {

                        for (ThirdImagePage child : ((ArrayList<ThirdImagePage>) this.splicingEditor.items)) {
                            if (child == this.splicingEditor.draggedItem) {

                                child.state = 8;

                                child.setHighlighted(false);

                                this.splicingEditor.draggedItem.finishDrag();

                            } else {

                                child.state = 32;

                                child.setHighlighted(false);

                            }
                        }

                        this.splicingEditor.commitSwap(this);
                    }
                }
                // Clearing both ends the drag, so the next move does not highlight again until
                // another drag sets them.
                this.gestureActive = false;
                this.shapeView = null;
            } else {

                if (this.bannerAdLayout != null && this.editorView != null) {

                    // Raw screen Y is compared with editorView bounds shifted by the banner
                    // height. For example, banner 150, editor 0 to 1200, decor 2200 and bottom
                    // container 400 treat Y between 1350 and 1800, or below 150, as outside.
                    float rawY = event.getRawY();
                    int height = this.bannerAdLayout.getHeight();

                    int height2 = this.getWindow().getDecorView().getHeight();

                    // Tap outside the editing area closes the open panels
                    if (rawY > (float) (this.editorView.getBottom() + height) && rawY < (float) (height2 - this.bottomContainer.getHeight()) || rawY < (float) (this.editorView.getTop() + height)) {

                        if (this.editorType == IController.TypeOfEditor.Poster) {

                            EditorOperateFragment operateFragment = this.editorView2;
                            if (operateFragment != null) {
                                this.removeFragment(operateFragment);
                                this.editorView2 = null;
                            }

                            if (this.frameController != null) {
                                this.frameController.clearSelection();
                            }

                        } else {
                            OverlayFragment overlay = this.currentOverlay;
                            if (overlay != null) {
                                this.removeFragment(overlay);
                                this.currentOverlay = null;
                            }

                            if (this.collageEditor != null) {
                                this.collageEditor.clearSelection();
                            }
                            // Image, text and brush controllers drop their current element to
                            // state 16, and activeItem is cleared.
                            ListIterator iterator = this.controllerManager.controllers.listIterator();
                            while (iterator.hasNext()) {
                                Controllable o = (Controllable) iterator.next();

                                if (o instanceof ImageTouchController || o instanceof TextLayerEditor || o instanceof BrushTouchController) {

                                    DrawableElement element;

                                    if ((element = ((BaseTouchController) o).current) != null) {

                                        this.activeItem = null;
                                        element.setState(16);
                                    }
                                }
                            }
                            TextEditorFragment fragmentTextOperation = this.adjustPanel;
                            // The text panel closes on an outside tap only when isSaved is set;
                            // Splicing scrolling is re-enabled afterwards.
                            if (fragmentTextOperation != null && this.isSaved) {
                                this.removeFragment(fragmentTextOperation);
                                this.adjustPanel = null;
                                this.isSaved = false;
                                this.selectedLayer = null;
                                if (this.editorType == IController.TypeOfEditor.Splicing) {
                                    this.scrollView.setCanScroll(true);
                                }
                            }
                        }
                    }
                }

                // z reports whether the current mode's helper has a selection; only the branch for
                // editorType can match.
                boolean z = false;

                if (this.editorType == IController.TypeOfEditor.Poster && this.frameController != null) {
                    z = this.frameController.hasSelection();
                }

                if (this.editorType == IController.TypeOfEditor.Collage && this.collageEditor != null) {
                    z = this.collageEditor.hasSelection();
                }

                if (this.editorType == IController.TypeOfEditor.Free && this.freeEditor != null) {
                    z = this.freeEditor.hasSelection();
                }

                if (this.editorType == IController.TypeOfEditor.Splicing && this.splicingEditor != null) {
                    z = this.splicingEditor.hasSelection();
                }

                // The bottom bar is reworked only when fitToScreen and controlsDirty are set, the
                // crop view exists and nothing is selected. Visibility 8 is GONE and 0 is VISIBLE.
                if (this.fitToScreen && this.bottomPanelFragment != null && this.controlsDirty && !z) {

                    this.controlsDirty = false;
                    int n;

                    if ((n = this.bottomPanelFragment.currentTab) != 0) {
                        // Tab 3 hides undo and redo and shows bottomImageView only when there is
                        // history; any other non-zero tab defers to updateHistoryVisibility.
                        if (n == 3) {
                            this.isDirty = true;
                            this.redoButton.setVisibility(8);
                            this.undoButton.setVisibility(8);
                            if (this.hasHistory) {
                                this.bottomImageView.setVisibility(0);
                            } else {
                                this.bottomImageView.setVisibility(8);
                            }
                        } else {
                            this.isDirty = true;
                            this.updateHistoryVisibility();
                        }
                    } else {

                        // Tab 0 hides both buttons and lets updateUndoVisibility decide what shows
                        // again.
                        this.redoButton.setVisibility(8);
                        this.undoButton.setVisibility(8);
                        this.updateUndoVisibility();
                    }
                    this.animateBottomBar(this.isDirty);
                }
            }

            // After a plain tap with no drop target, the collage overlay is closed when the helper
            // reports a selection but no item actually has isSelected set; all flags are cleared
            // first.
            if (this.currentOverlay != null && this.collageEditor != null && !this.gestureActive && !this.isCapturing && !this.selectionChanged) {

                CollageHelper collage = this.collageEditor;
                if (collage.hasSelection()) {

                    ArrayList<FirstImagePage> list = collage.items;

                    boolean anySelected = false;
                    if (list != null) {

                        Iterator<FirstImagePage> iterator4 = list.iterator();
                        while (iterator4.hasNext()) {

                            if (iterator4.next().isSelected) {
                                anySelected = true;
                                break;
                            }
                        }
                    }
                    if (!anySelected) {

                        ArrayList<FirstImagePage> list2 = this.collageEditor.items;
                        if (list2 != null) {
                            Iterator<FirstImagePage> iterator5 = list2.iterator();
                            while (iterator5.hasNext()) {
                                iterator5.next().isSelected = false;
                            }
                        }
                        this.removeFragment(this.currentOverlay);
                        this.currentOverlay = null;
                    }
                }
            }
            // Poster applies the same check to the operate panel editorView2.
            if (this.editorView2 != null && this.frameController != null && !this.gestureActive && !this.isCapturing && !this.selectionChanged) {

                EditorPanel poster = this.frameController;

                if (poster.hasSelection()) {

                    boolean anySelected = false;
                    ArrayList<ImagePage> items = poster.items;
                    if (items != null) {
                        Iterator<ImagePage> iterator4 = items.iterator();
                        while (iterator4.hasNext()) {
                            if (iterator4.next().isSelected) {
                                anySelected = true;
                                break;
                            }
                        }
                    }
                    if (!anySelected) {

                        ArrayList<ImagePage> h2 = this.frameController.items;
                        if (h2 != null) {
                            Iterator<ImagePage> iterator5 = h2.iterator();
                            while (iterator5.hasNext()) {

                                iterator5.next().isSelected = false;
                            }
                        }

                        this.removeFragment(this.editorView2);
                        this.editorView2 = null;
                    }
                }
            }

            // Splicing also resets every item to state 32 without highlight, clears draggedItem,
            // re-enables scrolling and removes cutoutFragment.
            if (this.cutoutFragment != null && this.splicingEditor != null && !this.gestureActive && !this.isCapturing && !this.selectionChanged) {
                EditorState splicing = this.splicingEditor;

                if (splicing.hasSelection()) {

                    boolean anySelected = false;

                    if (splicing.items != null) {
                        for (ThirdImagePage child2 : ((ArrayList<ThirdImagePage>) splicing.items)) {
                            if (child2.isSelected) {
                                anySelected = true;
                                break;
                            }
                        }
                    }
                    if (!anySelected) {

                        EditorState splicing2 = this.splicingEditor;
                        ArrayList<ThirdImagePage> items = splicing2.items;
                        if (items != null) {
                            for (ThirdImagePage child : items) {
                                child.state = 32;
                                child.isSelected = false;
                                child.setHighlighted(false);
                            }
                            if (splicing2.draggedItem != null) {

                                splicing2.draggedItem = null;
                            }
                        }
                        this.scrollView.setCanScroll(true);
                        this.removeFragment(this.cutoutFragment);
                        this.cutoutFragment = null;

                    }
                }
            }
            // Reset after every lift so the next gesture starts with no drop target recorded.
            this.selectionChanged = false;
            // In Free mode, with the operating panel and galneZa both present, a remaining
            // selection gets setItemState(8) on the free editor.
            if (this.freeOperateFragment != null && this.galneZa != null) {
                FreeLayoutPresenter freeEditor = this.freeEditor;
                if (freeEditor != null && freeEditor.hasSelection()) {

                    this.freeEditor.setItemState(8);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
