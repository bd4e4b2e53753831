/*
 * Runs the photo editor screen. It shows or hides the undo, redo and history views based on the
 * size of the history stack. When a tool fragment closes, it slides the bottom panel out and the
 * category bar back in. It also applies aspect-ratio and background picks to the background
 * controller, builds styled text layers and rebuilds editor state after a cutout result. Boolean
 * fields such as hasHistory, isPanelShown, cropVisible and needsAutoScroll carry state between
 * these handlers and the animation callbacks. Leaving the screen goes through an exit dialog or an
 * interstitial ad before it finishes with a result.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e0_2;

import adapters.OnCategorySelectedListener;
import adapters.ToolAdapter;
import ads.AdCloseCallback;
import callbacks.LayerSelectListener;
import listeners.PageChangeListener;
import listeners.RatioChangeListener;
import listeners.ShareListener;

import collage.collagemaker.photoeditor.R;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.view.CropView;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import com.fenvaro.lib.photos.editor.view.MosaicEditorFragment;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.PhotoParameter;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import cutout.CutoutProvider;
import dialogs.CutoutDialogProvider;
import editing.EditingContext;
import app.zoom.SelectableElement;
import engine.Layer;
import engine.LayerContainer;
import engine.LayerHost;
import fragments.AdjustFragment;
import fragments.BackgroundFragment;
import app.editor.ui.BorderFragment;
import fragments.BrushFragment;
import fragments.CropFragment;
import fragments.EffectFragment;
import app.editor.ui.ExitDialog;
import app.editor.ui.LayoutPageFragment;
import app.editor.ui.RatioFragment;
import app.editor.ui.TextEditorFragment;
import app.editor.ui.ToolOperateFragment;
import geometry.GeometryUtils;
import app.pipeline.HistoryRecord;
import app.galneza.CollageHelper;
import layers.ImageLayer;
import app.galneza.ImagePickController;
import app.galneza.TextLayerEditor;
import models.BackgroundSource;
import models.TextStyle;
import state.LayerState;
import app.poster.shop.StickerFragment;
import util.SizePair;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements many listener interfaces so that adapters, fragments and layers can call back into
 * this one activity instead of into separate handler objects.
 */
public class PhotoEditorActivity extends AppCompatActivity implements IController, ToolAdapter.OnToolClickListener,
        OnCategorySelectedListener, View.OnClickListener, View.OnLayoutChangeListener, PageChangeListener,
        RatioChangeListener, ShareListener, LayerSelectListener, Toolbar.OnMenuItemClickListener {
    /**
     * Used in onFragmentChanged to build the transaction that takes the closing fragment off
     * screen once the bottom container has slid away.
     */
    public e0_2 fragmentManager;
    public EditorView editorView;
    public EditorGestureFrameLayout gestureLayout;
    public EditingContext controllerContext;
    public LayerHost controllerHost;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public AppCompatImageView bottomImageView;
    public CollageHelper collageEditor;
    public ImageLayer imageLayer;
    /**
     * Sets the top edge of the auto-scroll zone in autoScrollOnDrag, which is 300 px below this
     * height.
     */
    public int statusBarHeight;
    /**
     * Gets message 3 one second after a touch ends while screenOnPending is set.
     */
    public UiHandler uiHandler;
    public ProgressBar progressBar;
    /**
     * A size above one means there is something to undo, so the first entry acts as the baseline
     * and never enables undo by itself.
     */
    public HistorySteps historySteps;
    public FrameLayout editorContainer;
    public EditorScrollView scrollView;
    public AppCompatImageView toolbarImageView;
    public LinearLayout bottomBar2;
    public CutoutFragment cutoutFragment;
    public BackgroundFragment backgroundFragment;
    public ConstraintLayout rootLayout;
    public RatioFragment ratioFragment;
    public BrushFragment brushFragment;
    public BorderFragment borderFragment;
    public InputMethodManager inputMethodManager;
    public boolean inputShown;
    public boolean pendingSave;
    public AdjustFragment adjustFragment;
    public TextEditorFragment textEditorFragment;
    /**
     * Night-mode bits of the last applied theme, so applyThemeStyle can skip repeat calls when the
     * mode has not changed.
     */
    public int lastUiMode;
    public LayoutPageFragment layoutFragment;
    public FrameLayout bannerAdLayout;
    /**
     * Cast to CutoutDialogProvider in onCutoutResult to reach the dialog it holds.
     */
    public CutoutProvider adConfig;
    public CropView cropView;
    public FrameLayout categoryFragmentLayout;
    public FrameLayout bottomContainer;
    public FrameLayout fragmentContainer;
    public ToolOperateFragment toolOperateFragment;
    public FrameLayout bottomContainer3;
    // 当前底部面板实例，供各模式共用
    public Fragment currentFragment2;
    public ImagePickController backgroundController;
    public ArrayList<Uri> uris;
    public String imagePath;
    /**
     * Single mode keeps canvas gestures tied to layer selection. Splicing mode places new text
     * relative to the scroll position.
     */
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public boolean followSystem = false;
    public boolean dialogShown = false;
    /**
     * Stays -1 until the first ACTION_UP is seen in dispatchTouchEvent.
     */
    public long lastTouchTime = -1L;
    public boolean screenOnPending = false;
    /**
     * Set back to true only when the category bar animation reaches zero offset, so it is false
     * during the whole slide sequence.
     */
    public boolean isPanelShown = false;
    public boolean cropVisible = false;
    public boolean isSaved = false;
    /**
     * Switched to "png" by onCutoutResult so a transparent cutout can be saved.
     */
    public String saveFormat = "JPEG";
    public boolean saveRequested = false;
    /**
     * Used by autoScrollOnDrag as the number of pixels to scroll per drag event.
     */
    public int panelState = 0;
    public int aspectRatioIndex = 0;
    /**
     * Controls bottomImageView in updateUndoRedoVisibility. It is written by
     * updateHistoryVisibility and addTextLayer.
     */
    public boolean hasHistory = false;
    public boolean filterApplied = false;
    public boolean adjustApplied = false;
    /**
     * As ARGB ints, -16777216 is opaque black and -1 is opaque white. applyThemeStyle replaces
     * both from colour resources.
     */
    public int themeBackgroundColor = -16777216;
    public int themePrimaryColor = -1;
    public boolean showExitDialog = false;
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Replaced by the longer side of the image after a cutout.
     */
    public int maxImageSize = 1080;
    /**
     * When false, dispatchTouchEvent swallows every touch event.
     */
    public boolean touchEnabled = true;
    public boolean transparentBackground = true;
    /**
     * 标记画布改变
     */
    public boolean isEditorChanged = false;
    public boolean isCanvasReady = false;
    public boolean containsEraser = false;
    public boolean controlsHidden = false;
    /**
     * Read and cleared once at the end of the category bar animation, so the crop view scrolls
     * only a single time per request.
     */
    public boolean needsAutoScroll = false;
    public TextLayerListener categoryListener2;
    public AdjustCallback adjustCallback;
    public FilterCallback filterCallback;
    public StickerCallback stickerCallback;
    public FrameCallback frameCallback;

    /**
     * Shows the exit dialog when showExitDialog is set. Otherwise it tries an interstitial ad and
     * finishes with the same result intent, either after the ad closes or at once if no ad is
     * shown.
     */
    public final void exitEditor() {
        if (showExitDialog) {
            ExitDialog dialog = new ExitDialog(this);
            dialog.exitListener = new ExitDialog.ExitListener() {
            };
            dialog.show();
        } else {
            Application application = getApplication();
            // 插屏广告未展示时直接返回
            if (!AdsHelper.Companion.getInstance(application).showInterstitialAd(this, "", true, new AdCloseCallback() {
                @Override
                public final void onAdClosed() {
                    // Uses the same extras as the no-ad branch, so the caller gets an identical
                    // result whether or not an ad ran.
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    PhotoEditorActivity.this.setResult(RESULT_OK, intent);
                    PhotoEditorActivity.this.finish();
                }

                @Override
                public final void onAdShown() {
                }
            })) {
                // Reached only when showInterstitialAd returns false, meaning onAdClosed will not
                // finish the activity.
                Intent intent = new Intent();
                intent.putExtra("key_go_home", false);
                intent.putExtra("key_go_home_type", "onBackPressed");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Shows undo and redo only when the history holds more than its baseline entry.
     * bottomImageView follows hasHistory, which this method reads but never changes.
     */
    public final void updateUndoRedoVisibility() {
        HistorySteps steps = historySteps;
        boolean canUndo = steps != null && steps.size() > 1;
        if (canUndo) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
        }

        if (hasHistory) {
            bottomImageView.setVisibility(View.VISIBLE);
        } else {
            bottomImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onFragmentChanged(Fragment fragment) {
        editorView.setCanScale(true);
        // In Single mode, canvas gestures are turned off while any layer of type 8 exists, so
        // touches go to that layer instead.
        if (editorType == TypeOfEditor.Single) {
            if (hasSelectedLayer()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        } else {
            // Other editor types always lose canvas gestures, and any gesture in progress is
            // reset.
            gestureLayout.setCanOperate(false);
            gestureLayout.resetState();
        }
        boolean isCropFragment = fragment instanceof CropFragment;
        // Closing the crop panel brings back the history view that was hidden while crop was
        // showing.
        if (isCropFragment && cropVisible) {
            cropVisible = false;
            bottomImageView.setVisibility(View.VISIBLE);
        }
        isPanelShown = false;
        // No panel is open until the category bar finishes sliding in, which sets isPanelShown
        // again.
        currentFragment2 = null;
        animateToolbar(true);
        // Moves the bottom container from 0 down to its full height. The duration is taken from
        // the category bar height in pixels as milliseconds, so a 150 px bar gives a 150 ms slide.
        final ValueAnimator anim = ValueAnimator.ofFloat(0, 1.0f * bottomContainer.getHeight());
        anim.setDuration(categoryFragmentLayout.getHeight());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                bottomContainer.setTranslationY(value);

                // Only the final frame equals the full height, so the removal and second slide run
                // once at the end of the first animation.
                if (value == 1 * bottomContainer.getHeight()) {
                    // 底部容器收起后移除面板，再展开分类栏
                    e0_2 fragmentManager = PhotoEditorActivity.this.fragmentManager;
                    androidx.fragment.app.a_2 transaction;
                    transaction = androidx.appcompat.widget.c_2.c(fragmentManager, fragmentManager);
                    transaction.g(fragment);
                    transaction.m();

                    // Slides the category bar from its own height back to zero, using the same
                    // height-based duration.
                    ValueAnimator anim = ValueAnimator.ofFloat(1.0f * categoryFragmentLayout.getHeight(), 0);
                    anim.setDuration(categoryFragmentLayout.getHeight());
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            categoryFragmentLayout.setTranslationY(value);

                            if (value == 0) {
                                isPanelShown = true;
                            }
                        }
                    });
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the bar is back in place, scrolls the crop view to its current
                            // item over 200 ms, but only when controls are hidden and a scroll was
                            // requested.
                            if (cropView != null && controlsHidden && needsAutoScroll) {
                                needsAutoScroll = false;
                                cropView.scrollToCurrent(200, true);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.start();
                }
            }
        });

        anim.start();

        // Called after starting the animation, so the undo views update straight away and do not
        // wait for the slide.
        updateUndoRedoVisibility();

        // 是否隐藏滤镜及相关view
        if (isCropFragment ||
                fragment instanceof EffectFragment) {
            setFilterViewsHidden(false);
            if (fragment instanceof EffectFragment) {
                LayerContainer container = controllerContext;
                if (container != null) {
                    // Only an effect panel closing marks the layer container for a refresh.
                    container.needsRefresh = true;
                }
            }
        }
    }

    @Override
    public final void onBackgroundSelected(int position, BackgroundSource source) {
        ImagePickController controller = backgroundController;
        if (controller != null) {
            controller.imageBackground = true;
            controller.backgroundChanged = true;
            controller.colorBackground = false;
            controller.gradientBackground = false;
            controller.selectedIndex = position;
            controller.refresh();
            ImagePickController current = backgroundController;
            current.colorIndex = -1;
            current.backgroundSource = source;
        } else {
            createBackgroundController();
        }
    }

    /**
     * Uses the same more-than-one-step rule as updateUndoRedoVisibility. It also stores the result
     * in hasHistory, so bottomImageView is shown or hidden together with undo and redo.
     */
    public final void updateHistoryVisibility() {
        HistorySteps steps = historySteps;
        boolean hasSteps = true;
        if (steps == null || steps.size() <= 1) {
            hasSteps = false;
        }
        hasHistory = hasSteps;
        if (hasSteps) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            bottomImageView.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            bottomImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public final FrameCallback getFrameCallback() {
        return frameCallback;
    }

    @Override
    public final void onAspectRatioChanged(int selectPosition, AspectRatio ratio) {
        aspectRatioIndex = selectPosition;
        if (editorView != null) {
            AspectRatio ratio1 = editorView.getRatio();
            if (ratio1 == null) {
                ratio1 = AspectRatio.OneToOne;
            }
            SizePair<Integer, Integer> widthAndHeight = PhotoParameter.PhotoSize.P1920.convert(ratio1);
            if (backgroundController != null) {
                float scaleW = widthAndHeight.first * 1.0f / editorView.getEditorWidth();
                float scaleH = widthAndHeight.second * 1.0f / editorView.getEditorHeight();
                // Example: an output of 1920x1920 against an 960x800 editor gives scaleW 2.0 and
                // scaleH 2.4, so the scale is 2.4 and the background covers both dimensions.
                float scale = Math.max(scaleW, scaleH);
                backgroundController.scale = scale;
                backgroundController.ratioIndex = selectPosition;
            }
        }
    }

    /**
     * For the effect, adjust, brush, sticker and mosaic panels, the editor view draws with a
     * software layer below API 28 and with no layer type from API 28 up. Other fragments leave the
     * layer type unchanged.
     */
    public final void updateLayerType(Fragment fragment) {
        if (fragment instanceof EffectFragment ||
                fragment instanceof AdjustFragment ||
                fragment instanceof BrushFragment ||
                fragment instanceof StickerFragment ||
                fragment instanceof MosaicEditorFragment) {
            if (Build.VERSION.SDK_INT < 28) {
                editorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else if (Build.VERSION.SDK_INT <= 24) {
                if (Build.VERSION.SDK_INT <= 24) {
                    editorView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    editorView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            } else {
                editorView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    @Override
    public final StickerCallback getStickerCallback() {
        return stickerCallback;
    }

    @Override
    public final void onEditorChanged() {
        isEditorChanged = true;
    }

    /**
     * Skips work when the style is empty, or when this is not the initial call and the night-mode
     * bits match the last applied theme. When following the system, night picks "default" and day
     * picks "white". The theme is redrawn only after the initial call, and lastUiMode is updated
     * whenever the method gets past the early return.
     */
    public final void applyThemeStyle(String style, boolean isInit) {
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if ((!isInit && uiMode == lastUiMode) || TextUtils.isEmpty(style)) {
            return;
        }
        // 跟随系统时按夜间模式选择主题
        if (followSystem) {
            if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
                style = "default";
            } else {
                style = "white";
            }
        }
        // Stored in shared editor settings before the colours are chosen, so other screens see the
        // same style name.
        EditorSettings.style = style;
        if ("white".equals(style)) {
            typeStyle = IController.TypeStyle.WHITE;
            themeBackgroundColor = getResources().getColor(R.color.editor_white_mode_color);
            themePrimaryColor = getResources().getColor(R.color.editor_white);
        } else {
            typeStyle = IController.TypeStyle.DEFAULT;
            themeBackgroundColor = getResources().getColor(R.color.editor_colorBackground);
            themePrimaryColor = getResources().getColor(R.color.editor_colorPrimary);
        }
        if (!isInit) {
            refreshTheme();
        }
        lastUiMode = uiMode;
    }

    /**
     * Adds a text layer to the host before any content is set. A styled element is built and
     * attached only when the text is non-empty, so empty text still leaves an empty layer in the
     * host.
     */
    public final void addTextLayer(SpannableStringBuilder builder, TextStyle style) {
        TextLayerEditor layer = new TextLayerEditor(this, controllerContext);
        layer.setLayerListener(categoryListener2);
        controllerHost.addLayer(layer);

        SelectableElement selectableElement = new SelectableElement(layer);
        // Tells the element whether it lives in a collage, based on whether a collage helper
        // exists.
        selectableElement.inCollage = collageEditor != null;
        selectableElement.host = this;

        if (!TextUtils.isEmpty(builder)) {
            selectableElement.append(builder);
            selectableElement.resetStyle();
            selectableElement.textStyle = style;
            // The font path is stored on the element, and the loaded typeface is shared by the
            // fill and stroke paints so the outline matches the glyphs.
            Typeface typeface = selectableElement.loadTypeface(selectableElement.fontPath = style.font);
            selectableElement.textPaint.setTypeface(typeface);
            selectableElement.strokePaint.setTypeface(typeface);

            //文字阴影
            selectableElement.shadowEnabled = true;
            // Style shadow offsets are doubled and the radius is raised by one. For example, dx 3
            // and radius 4 become 6 and 5.
            selectableElement.shadowDx = style.shadowDx * 2;
            selectableElement.shadowDy = style.shadowDy * 2;
            selectableElement.shadowRadius = style.shadowRadius + 1;
            selectableElement.textAlpha = style.textAlpha;          //透明度
            selectableElement.textPaint.setAlpha(selectableElement.textAlpha);
            selectableElement.strokeWidth = style.strokeWidth;      //描边粗细
            selectableElement.strokePaint.setStrokeWidth(selectableElement.strokeWidth);
            selectableElement.backgroundEnabled = true;
            selectableElement.backgroundColor = style.backgroundColor;           //背景颜色
            selectableElement.backgroundPaint.setColor(selectableElement.backgroundColor);
            selectableElement.backgroundAlpha = style.backgroundAlpha;
            selectableElement.backgroundPaint.setAlpha(selectableElement.backgroundAlpha);            //背景透明度
            selectableElement.textColor = style.textColor;
            selectableElement.textPaint.setColor(selectableElement.textColor);
            // The final size is the element's base size plus the style offset. The same value goes
            // to both paints so the fill and stroke line up.
            selectableElement.textSize = selectableElement.baseTextSize + style.textSizeOffset;    //字体大小
            selectableElement.textPaint.setTextSize(selectableElement.textSize);
            selectableElement.strokePaint.setTextSize(selectableElement.textSize);
            // Stroke drawing is turned on only for a non-zero stroke width.
            if (selectableElement.strokeWidth == 0.0f) {
                selectableElement.strokeEnabled = false;
            } else {
                selectableElement.strokeEnabled = true;
            }
            selectableElement.strokeColor = style.strokeColor;            //描边颜色
            selectableElement.strokePaint.setColor(selectableElement.strokeColor);
            selectableElement.shadowColor = style.shadowColor;          //阴影颜色
            selectableElement.shadowStyle = style.shadowStyle;
            // The style value is divided by 500 to get Paint letter spacing in ems. For example,
            // 50 becomes 0.1 em.
            selectableElement.letterSpacing = style.letterSpacing / 500f;         // 字距
            selectableElement.lineSpacing = style.lineSpacing;
            selectableElement.textPaint.setLetterSpacing(selectableElement.letterSpacing);
            selectableElement.strokePaint.setLetterSpacing(selectableElement.letterSpacing);
            // The shadow is set on the fill paint only, so the stroke paint draws without a
            // shadow.
            selectableElement.textPaint.setShadowLayer(selectableElement.shadowRadius, selectableElement.shadowDx, selectableElement.shadowDy, selectableElement.shadowColor);
            selectableElement.alignment = style.alignment;
            // Alignments other than the three listed leave alignName unchanged.
            switch (selectableElement.alignment) {
                case ALIGN_NORMAL:
                    selectableElement.alignName = "left";
                    break;
                case ALIGN_CENTER:
                    selectableElement.alignName = "center";
                    break;
                case ALIGN_OPPOSITE:
                    selectableElement.alignName = "right";
                    break;
                default:
                    break;
            }
            selectableElement.textStyle.cornerRadius = style.cornerRadius;
            selectableElement.cornerRadius = selectableElement.textStyle.cornerRadius;
            selectableElement.setCornerRadius(selectableElement.cornerRadius);
            selectableElement.updateLayout();
            // In Splicing mode the text is placed at a quarter of the editor width across and 2.5
            // times that down, shifted by the scroll offset. A 1080-wide editor gives x 270 and y
            // 675 plus scrollY. Automatic positioning is turned off.
            if (editorType == TypeOfEditor.Splicing) {
                float w = editorView.getEditorWidth() / 4;
                float y = w * 2.5f;
                y += scrollView.getScrollY();
                layer.autoPosition = false;
                layer.positionX = w;
                layer.positionY = y;
            }

            // A layer with a fixed position passes its coordinates to the element, so the element
            // is centred there instead of being placed automatically.
            if (!layer.autoPosition) {
                selectableElement.hasCustomPosition = true;
                selectableElement.centerX = layer.positionX;
                selectableElement.centerY = layer.positionY;
                selectableElement.autoPosition = layer.autoPosition;
            }
            layer.addElement(selectableElement);
            layer.currentElement = selectableElement;

            bottomImageView.setVisibility(View.VISIBLE);
            // Adding text counts as history, so later calls to updateUndoRedoVisibility keep the
            // history view visible.
            hasHistory = true;

            // 随机偏移新建文字的位置
            if (selectableElement.random != null) {
                // Moves the new text by 0 to 99 px on each axis, with a random sign per axis, so
                // repeated additions do not stack exactly.
                selectableElement.offsetBy(selectableElement.random.nextInt(100) * (selectableElement.random.nextInt(2) == 1 ? 1 : -1),
                        selectableElement.random.nextInt(100) * (selectableElement.random.nextInt(2) == 1 ? 1 : -1));
                selectableElement.updateBounds();
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            lastTouchTime = System.currentTimeMillis();
            // 抬手后恢复屏幕常亮
            if (screenOnPending && uiHandler != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Removing any queued message 3 before posting keeps only one delayed message at a
                // time.
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessageDelayed(3, 1000L);
                screenOnPending = false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void setEditorOverflow(boolean overflow) {
        ViewGroup container = editorContainer;
        boolean clip = !overflow;
        container.setClipToPadding(clip);
        editorContainer.setClipChildren(clip);
    }

    /**
     * Replaces the edited image with a cutout result. It switches to PNG with transparency, closes
     * the cutout UI, starts a new CUTOUT history entry, reloads the image and resets crop state.
     */
    public final void onCutoutResult(Uri uri, int width, int height) {
        // The longer side becomes the size limit. For example, 800x1200 gives 1200.
        maxImageSize = Math.max(width, height);
        imageWidth = width;
        imageHeight = height;
        saveFormat = "png";
        transparentBackground = true;
        Fragment fragment = cutoutFragment;
        if (fragment != null && fragment.i1()) {
            cutoutFragment.X1();
        }
        CutoutProvider provider = adConfig;
        if (provider != null) {
            androidx.fragment.app.m_2 dialog = ((CutoutDialogProvider) provider).dialog;
            if (dialog != null) {
                dialog.X1();
            }
        }
        HistoryRecord record = new HistoryRecord();
        record.id = HistorySteps.HistoryIds.CUTOUT;
        record.items = new ArrayList<>();
        record.width = width;
        record.maxSize = maxImageSize;
        record.height = height;
        record.thumbnail = null;
        HistorySteps steps = historySteps;
        LayerState state = new LayerState(null);
        // The state stack is reset from a fresh LayerState before the new record is pushed, so
        // undo starts from the cutout image.
        steps.stateStack.reset(state.transform, state.extras);
        // A new single-item list replaces the old uris and is shared with the history record.
        uris = new ArrayList<>();
        uris.add(uri);
        record.uris = uris;
        addHistoryRecord(record);
        // A new entry has nothing to redo, so redo is disabled while undo is enabled and both stay
        // visible.
        redoButton.setEnabled(false);
        undoButton.setEnabled(true);
        redoButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        bottomImageView.setVisibility(View.VISIBLE);
        ImageLayer layer = imageLayer;
        // The layer URI is updated before toImageItem, so the reloaded item points to the cutout
        // image.
        layer.uri = uri;
        loadImages(Collections.singletonList(layer.toImageItem()));
        progressBar.setVisibility(View.GONE);
        ImageLayer current = imageLayer;
        if (current != null) {
            // Clears the crop and sets the crop, source and destination rectangles to the default
            // rect, then applies a fresh state so the old crop does not carry over.
            current.cropped = false;
            RectF cropRect = current.cropRect;
            RectF defaultRect = GeometryUtils.DEFAULT_RECT;
            cropRect.set(defaultRect);
            current.srcRect.set(defaultRect);
            current.dstRect.set(defaultRect);
            ImageLayer target = imageLayer;
            target.needsReset = true;
            target.applyState(new LayerState(null));
        }
        editorView.requestLayout();
    }

    /**
     * While dragging near the top, it scrolls up by panelState as long as the scroll is above
     * zero. Past the editor container's bottom, it scrolls down by the same amount. Example:
     * status bar 60, raw y 200, scrollY 500 and panelState 20 give a new scrollY of 480.
     */
    public final void autoScrollOnDrag(MotionEvent event) {
        float y = event.getRawY();
        int scrollY = scrollView.getScrollY();
        if (y < statusBarHeight + 300 && scrollY > 0) {
            scrollView.setScrollY(scrollY - panelState); // 屏幕上方  往上滑
        }

        if (y > editorContainer.getBottom()) {
            scrollView.setScrollY(scrollY + panelState); // 屏幕的下方  往下滑
        }
    }

    @Override
    public final FilterCallback getFilterCallback() {
        return filterCallback;
    }

    /**
     * Returns true as soon as any layer in the container reports type 8. It returns false when the
     * container is null or no layer matches.
     */
    public final boolean hasSelectedLayer() {
        LayerContainer container = controllerContext;
        if (container != null) {
            for (Layer layer : container.layers) {
                if (layer.getLayerType() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final AdjustCallback getAdjustCallback() {
        return adjustCallback;
    }
}
