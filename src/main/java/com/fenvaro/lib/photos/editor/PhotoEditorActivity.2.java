/*
 * Runs the photo editor screen, and its constructor builds each callback object that the rest of
 * the screen is given: service binding, fragment clean-up, category page toggles, item selection
 * and drag previews, text styling, brushing, backgrounds, blending and erasing. Almost every
 * callback reads and writes the same public fields, so the activity works as one shared state hub:
 * fragment references, the controller references registered with controllerManager, menu
 * visibility flags, and the compare, seek bar and cursor views. Deferred work goes through
 * editorHandler by message number: 1 after the service binds, 4 after a brush change and 5 to
 * retry opening a page while a layout loads. Image work is packed into tasks and handed to
 * submitTask. Floating category pages use a toggle pattern: a non-null fragment field means the
 * page is open, and closing it also clears that field.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.e0_2;

import action.ActionListener;

import brush.BrushItem;

import app.editor.adapter.BackgroundListener;
import callback.BrushListener;
import callback.BrushSizeListener;
import com.fenvaro.lib.photos.editor.CategoryListener;
import callback.CollageItemListener;
import callback.CropListener;
import callback.DrawListener;
import callback.EditorListener;
import callback.EditorTypeListener;
import callback.EraseModeListener;
import callback.FilterListener;
import callback.FilterParamsListener;
import callback.FrameListener;
import callback.ItemListener;
import callback.PosterItemListener;
import callback.PosterListener;
import callback.RotateListener;
import callback.SaveListener;
import callback.SeekBarListener;
import callback.SplicingItemListener;
import callback.SplicingListener;
import com.fenvaro.lib.photos.editor.TextListener;
import callback.TextStyleListener;
import callback.WhiteBalanceListener;

import canvas.Controller;
import canvas.ControllerManager;
import canvas.EditorContext;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.model.BrushLine;
import com.fenvaro.lib.photos.editor.view.MenuPanel;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.pipeline.EditorConfig;

import controller.AdjustController;
import controller.BackgroundController;
import controller.BlendController;
import controller.BrushController;
import controller.CollageController;
import controller.DoodleController;
import controller.EraseController;
import controller.FrameController;
import controller.ImageController;
import controller.ItemController;
import controller.ItemTouchListener;
import controller.MosaicController;
import controller.PosterController;
import controller.SingleController;
import controller.SplicingController;
import controller.StickerController;
import controller.TextController;

import data.DataSource;

import filter.FilterParams;

import fragment.AdjustFragment;
import fragment.BorderPageFragment;
import fragment.BrushFragment;
import fragment.CategoryFragment;
import fragment.CategoryRatioFragment;
import fragment.CollageItemFragment;
import fragment.CollageLayoutPageFragment;
import fragment.EffectFragment;
import app.editor.ui.FilterFragment;
import fragment.FrameFragment;
import fragment.LayoutGridFragment;
import app.editor.ui.PosterFragment;
import fragment.PosterItemFragment;
import fragment.ReplaceFragment;
import fragment.SplicingFragment;
import fragment.SplicingItemFragment;
import app.poster.shop.StickerFragment;
import fragment.TextEditFragment;

import item.BlendItem;
import item.BounceEndListener;
import item.BounceUpdateListener;
import item.CollageItem;
import item.EditorItem;
import item.EraseItem;
import item.PosterItem;
import item.SplicingItem;
import item.TextItem;

import java.util.ArrayList;

import panel.BrushPanel;

import poster.PosterTemplate;

import processing.ProcessingListener;
import processing.ProcessingQueue;
import processing.ProcessingTask;

import resource.ResourceItem;

import sheet.PopupFragment;

import state.BackgroundState;
import state.BlendModeItem;

import task.ImageTask;
import task.TaskItem;

import template.TemplateInfo;

import tool.ToolFragment;

/**
 * The activity implements many listener interfaces itself, while the more specific callbacks live
 * in the fields below. Each callback reaches back into this instance through
 * PhotoEditorActivity.this rather than keeping its own copies, so a field changed by one callback
 * is seen at once by all the others.
 */
public class PhotoEditorActivity extends AppCompatActivity implements IController, ProcessingQueue.Callback,
        ProcessingListener, View.OnClickListener, View.OnLayoutChangeListener, EditorListener, ItemListener,
        SaveListener, ActionListener, Toolbar.OnMenuItemClickListener {
    public static final int defaultMargin;
    public String savePath;
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    /**
     * The collage piece last reported by collageItemListener.onItemSelected. Its bounds and bitmap
     * feed the floating ShapeView when a drag starts, so it must already be set when
     * onItemDragStart runs, or no preview appears.
     */
    public CollageItem selectedCollageItem;
    public AppCompatImageView headerImage;
    public DataSource<ResourceItem> resourceSource;
    /**
     * The poster piece last reported by posterItemListener.onItemSelected. Its bounds and bitmap
     * are used for the drag preview in the same way as selectedCollageItem.
     */
    public PosterItem selectedPosterItem;
    /**
     * The manager passed to c_2.c by every category toggle and by the poster and splicing close
     * handlers. onMenuClick also requires it to be non-null before it calls showMenuPanel.
     */
    public e0_2 fragmentManager;
    public DataSource<TaskItem> taskSource;
    /**
     * The splicing piece last reported by splicingItemListener.onItemSelected. Its bounds and
     * bitmap build the splicing drag preview, and its fullSize flag decides whether that preview
     * is shrunk.
     */
    public SplicingItem selectedSplicingItem;
    public EditorView editorView;
    public DataSource<PosterTemplate> posterSource;
    /**
     * Copied from the scale of whichever collage, poster or splicing item was selected last. It is
     * set on deselection too, so it follows the last reported item of any of the three kinds.
     */
    public float itemScale;
    public EditorGestureFrameLayout gestureLayout;
    public DataSource<TemplateInfo> templateSource;
    /**
     * The floating drag preview. Each onItemDragStart builds a new one only while this field is
     * null, so a preview that is still referenced here blocks a second one until something clears
     * the field.
     */
    public ShapeView shapeView;
    public EditorConfig editorConfig;
    public TemplateInfo templateInfo;
    /**
     * Path of the chosen poster template. onPosterSelected sets it, PosterFragment receives it
     * under "key_select_path", and onEditorTypeChanged resets it to null.
     */
    public String selectPath;
    public MosaicController mosaicController;
    /**
     * The item that last got the bounce animation on release. A release on the item stored here
     * does not bounce it again. The selection callbacks and some touches set it back to null,
     * which lets the next release bounce again.
     */
    public EditorItem lastTouchedItem;
    /**
     * Holds the registered controllers and the current one. The text style, brush and blend
     * callbacks act only when current is of the matching controller type. onEditorTypeChanged
     * empties its controllers list before the editor is rebuilt.
     */
    public ControllerManager controllerManager;
    public BackgroundController backgroundController;
    public ImageButton undoButton;
    public StickerController stickerController;
    public ImageButton redoButton;
    public PosterController posterController;
    /**
     * Shown or hidden by many callbacks. Item selection shows it only when the matching controller
     * reports an original that canCompare accepts. A finished brush shows it when more than two
     * controllers are registered. The seek bar shows it, and loadImage hides it unless
     * keepCompareButton is true.
     */
    public AppCompatImageView compareButton;
    public DoodleController doodleController;
    public SplicingController splicingController;
    public PopupFragment popupFragment;
    public EditorCurvesView curvesView;
    public FrameController frameController;
    public ImageView cursorImage;
    public CollageController collageController;
    public BrushPanel brushPanel;
    public SingleController singleController;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so code that uses it must
     * check for null, as the compare check in collageItemListener does.
     */
    public ProcessingService processingService;
    public AppCompatTextView titleText;
    public IndicatorSeekBar seekBar;
    public TextEditFragment textEditFragment;
    /**
     * Added or subtracted when moving between screen coordinates and editor view coordinates in
     * the cursor and drag-preview math, and passed to every ShapeView.
     */
    public int statusBarHeight;
    public AppCompatTextView seekBarText;
    /**
     * Receives message 1 once the processing service connects on a fresh start, message 4 after a
     * brush change while the cursor is visible, and message 5 as a delayed retry when a poster or
     * splicing page is requested while a layout is loading.
     */
    public EditorHandler editorHandler;
    public ProgressBar progressBar;
    public LinearLayout seekBarLayout;
    public EditText textInput;
    /**
     * Copied from the bound service in onServiceConnected, so it stays unset until the service has
     * connected.
     */
    public HistorySteps historySteps;
    public FrameLayout contentLayout;
    public EditorScrollView scrollView;
    public AppCompatImageView backgroundImage;
    public LinearLayout bottomLayout;
    /**
     * The category strip. Item selection calls clearSelection on it, and onMenuClick sets item 0
     * from isMenuVisible.
     */
    public CategoryFragment categoryFragment;
    public ConstraintLayout editorLayout;
    public CategoryRatioFragment ratioFragment;
    public ReplaceFragment replaceFragment;
    public BorderPageFragment borderFragment;
    public InputMethodManager inputMethodManager;
    public CollageLayoutPageFragment collageLayoutFragment;
    public boolean keyboardShown;
    public EffectFragment effectFragment;
    public boolean textEditing;
    public CollageItemFragment collageItemFragment;
    public BrushFragment brushFragment;
    public LayoutGridFragment layoutGridFragment;
    public int navigationBarHeight;
    public StickerFragment stickerFragment;
    public FrameLayout bannerLayout;
    /**
     * Hidden as soon as a collage, poster or splicing item is selected or deselected.
     */
    public LottieAnimationView guideAnimation;
    public FrameLayout bottomBannerLayout;
    public MenuPanel menuPanel;
    public FrameFragment frameFragment;
    public PosterFragment posterFragment;
    public FrameLayout fragmentContainer;
    public PosterItemFragment posterItemFragment;
    public FrameLayout menuContainer;
    public SplicingFragment splicingFragment;
    public SplicingItemFragment splicingItemFragment;
    public EraseController eraseController;
    public BlendController blendController;
    /**
     * The bottom tool fragment on screen. The item selection callbacks either reuse an existing
     * item page as current or show a new one. The fragment lifecycle callback clears this field
     * when it is handed the same fragment.
     */
    public Fragment currentFragment;
    /**
     * Poster and splicing pages set its background to 0, fully transparent, when they are first
     * created.
     */
    public FrameLayout categoryFloatLayout;
    public String outputDir;
    public ImageController imageController;
    /**
     * The input images. Their count is passed to pages as the image or layout size, and the first
     * entry is the fallback source for blur backgrounds. The blur and restore paths call get(0),
     * so the list must be non-null and non-empty there.
     */
    public ArrayList<Uri> imageUris;
    public String appName;
    public int imageCount;
    public String shareText;
    public boolean isCapturing = false;
    /**
     * The floating category page opened last. New border, layout grid, collage layout, poster,
     * splicing and ratio pages store themselves here. onRatioClick clears it on close, and the
     * fragment lifecycle callback clears it when it is handed the matching fragment.
     */
    public Fragment currentCategoryFragment = null;
    /**
     * Single turns on the touch-again rule for lastTouchedItem. Splicing sends touches to
     * onSplicingTouch, controls scroll locking and recentres the scroll view after a brush
     * finishes.
     */
    public IController.TypeOfEditor typeOfEditor = IController.TypeOfEditor.None;
    /**
     * Starts as "single" and is replaced by onEditorTypeChanged, where any value other than
     * "splicing" recentres editorView with wrap-content size.
     */
    public String editorMode = "single";
    /**
     * Any style other than DEFAULT gives the seek bar strip a dark background while it is shown.
     * DEFAULT leaves the strip transparent.
     */
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public String editorName = "photoEditor";
    public int selectedPosition = -1;
    public boolean hasChanges = false;
    public boolean firstLoad = false;
    public boolean fullScreen = false;
    public boolean isImmersiveStatusBar = false;
    public long lastClickTime = -1L;
    public boolean isSaved = false;
    public String saveFormat = "JPEG";
    public boolean isShared = false;
    /**
     * Set to true by each onItemDragStart, including drags that end up making no preview.
     */
    public boolean gestureActive = false;
    public float dragOffset = 0.0F;
    /**
     * The selected layout index shared by the layout grid, collage layout, poster and splicing
     * pages through their Bundles. onPosterSelected updates it with the chosen position.
     */
    public int layoutSelectPosition = 0;
    public boolean isLoading = false;
    /**
     * Passed to the ratio page under the key "radioSelectPosition".
     */
    public int ratioSelectPosition = 0;
    /**
     * Becomes BrushController.defaultMode and the mode argument of a new BrushItem when brush
     * settings change while no brush item is current.
     */
    public int brushMode = 0;
    public boolean menuExpanded = false;
    /**
     * While true and a replace page exists, the next item touch sets skipBounce. Creating a new
     * poster or splicing item page resets it to false.
     */
    public boolean isReplacing = false;
    public boolean isCropping = false;
    public boolean isExporting = false;
    public boolean isPaused = false;
    public boolean isRestored = false;
    /**
     * When true, loadImage leaves the compare button as it is instead of hiding it.
     */
    public boolean keepCompareButton = false;
    /**
     * Mirrors whether gestureLayout accepts gestures. White-balance mode turns both off, and
     * leaving it or closing the brush panel turns this flag back on.
     */
    public boolean canOperate = true;
    /**
     * While true, poster and splicing page requests are put off through message 5 instead of
     * opening at once.
     */
    public boolean isLayoutLoading = false;
    public boolean isEdited = false;
    /**
     * Set from each onSeekBarStateChanged call before the destroyed or finishing check, so it is
     * kept even when the views are not touched.
     */
    public boolean isSeekBarTracking = false;
    /**
     * True only for the first PosterFragment created after start or after an editor type change.
     * That fragment receives the value, and the flag is then cleared.
     */
    public boolean layoutInitLoad = true;
    /**
     * Set by a touch while a replace page is open and used up by the next release that passes the
     * bounce checks, so it stops at most one bounce.
     */
    public boolean skipBounce = false;
    public boolean isDomestic = false;
    public boolean isFromShare = false;
    /**
     * The intended menu state. onMenuClick flips it on tab 0, and several callbacks call
     * setMenuVisible(isMenuVisible) to apply the current state again.
     */
    public boolean isMenuVisible = false;
    /**
     * Set to true when selecting an item hid the menu and to false when deselecting showed it
     * again. The splicing listener instead sets it straight from the selected flag.
     */
    public boolean menuHiddenByItem = false;
    public ServiceConnection serviceConnection;
    public FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    public CategoryListener categoryListener;
    public BrushItem.DrawListener brushItemListener;
    public ItemTouchListener itemTouchListener;
    public DrawListener drawListener;
    public FilterListener filterListener;
    public BackgroundListener backgroundListener;
    public PosterListener posterListener;
    public StickerController.Listener stickerListener;
    public SplicingListener splicingListener;
    public CollageItemListener collageItemListener;
    public PosterItemListener posterItemListener;
    public SplicingItemListener splicingItemListener;
    public DoodleController.Listener doodleListener;
    public TextListener textListener;
    public EditorTypeListener editorTypeListener;
    public CropListener cropListener;
    public RotateListener rotateListener;
    public FrameListener frameListener;
    public TextStyleListener textStyleListener;
    public BrushListener brushListener;
    public Object emptyCallback;
    public Object imageListener;
    public WhiteBalanceListener whiteBalanceListener;
    public BrushSizeListener brushSizeListener;
    public FilterParamsListener filterParamsListener;
    public SeekBarListener seekBarListener;
    public AdjustController.Listener adjustListener;
    public EraseModeListener eraseModeListener;
    public Object shareCallback;
    public Object saveCallback;
    public Object exitCallback;
    public LayoutCallback layoutCallback;

    /**
     * Builds each callback object once per activity instance. Each callback reads the activity's
     * fields when it runs, not when it is built, so fields such as editorView and fragmentManager
     * may still be null at this point without harm.
     */
    public PhotoEditorActivity() {
        new ArrayList<>();
        serviceConnection = new ServiceConnection() {
            // Casts the binder to ProcessingService.LocalBinder, so only that service's own binder
            // may be delivered here, or a ClassCastException follows.
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                ProcessingService.LocalBinder localBinder = (ProcessingService.LocalBinder) binder;
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.processingService = localBinder.service;
                // On a fresh start the handler gets message 1 once the service is available. When
                // isRestored is true no message is sent.
                if (!activity.isRestored) {
                    activity.editorHandler.obtainMessage(1).sendToTarget();
                }
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                ProcessingService service = activity1.processingService;
                // The binder's service field may be null, so the history is copied only when a
                // service was actually obtained.
                if (service != null) {
                    activity1.historySteps = service.historySteps;
                }
            }

            // After a disconnect processingService is null until the next connection, and each
            // reader must handle that.
            @Override
            public final void onServiceDisconnected(ComponentName name) {
                PhotoEditorActivity.this.processingService = null;
            }
        };
        fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            // Given a fragment, drops the activity's references to it. Replace and effect
            // fragments are also passed to detachFragment before their field is cleared, and a
            // brush fragment clears both brushFragment and brushPanel. Ratio and border fragments
            // skip this type-specific step. Then any of currentFragment, currentCategoryFragment
            // and popupFragment that is this same fragment is set to null, so these fields no
            // longer point at it.
            public final void a(FragmentManager manager, Fragment fragment) {
                if (fragment instanceof ReplaceFragment) {
                    PhotoEditorActivity activity = PhotoEditorActivity.this;
                    ReplaceFragment replaceFragment = activity.replaceFragment;
                    if (replaceFragment != null) {
                        activity.detachFragment(replaceFragment);
                        PhotoEditorActivity.this.replaceFragment = null;
                    }
                } else if (!(fragment instanceof CategoryRatioFragment) && !(fragment instanceof BorderPageFragment)) {
                    if (fragment instanceof EffectFragment) {
                        PhotoEditorActivity activity = PhotoEditorActivity.this;
                        EffectFragment effectFragment = activity.effectFragment;
                        if (effectFragment != null) {
                            activity.detachFragment(effectFragment);
                            PhotoEditorActivity.this.effectFragment = null;
                        }
                    } else if (fragment instanceof BrushFragment) {
                        PhotoEditorActivity activity = PhotoEditorActivity.this;
                        activity.brushFragment = null;
                        activity.brushPanel = null;
                    } else {
                        boolean isCollageLayout = fragment instanceof CollageLayoutPageFragment;
                    }
                }
                // This clean-up runs for each fragment type, including those handled above, so a
                // fragment can be both detached and cleared from the shared fields.
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.currentFragment == fragment) {
                    activity.currentFragment = null;
                }
                if (activity.currentCategoryFragment == fragment) {
                    activity.currentCategoryFragment = null;
                }
                if (activity.popupFragment == fragment) {
                    activity.popupFragment = null;
                }
            }
        };
        categoryListener = new CategoryListener() {
            // Each page toggle follows one pattern. If the page's field is set, the transaction
            // gets only an exit animation plus the page through g, and the field is cleared.
            // Otherwise a new page is created, given its arguments in a Bundle via Q1, and passed
            // through h to editor_categoryFloatFragment with enter and exit animations. m is
            // called in both cases.
            @Override
            public final void onBorderClick() {
                e0_2 manager = PhotoEditorActivity.this.fragmentManager;
                androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.borderFragment != null) {
                    transaction.i(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.g(PhotoEditorActivity.this.borderFragment);
                    PhotoEditorActivity.this.borderFragment = null;
                } else {
                    activity.borderFragment = new BorderPageFragment();
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.currentCategoryFragment = activity1.borderFragment;
                    // The border widths and the regular flag come from collageController. Without
                    // a collage controller the border page is created with no arguments at all.
                    if (activity1.collageController != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("outerBorderWidth", PhotoEditorActivity.this.collageController.outerBorderWidth);
                        bundle.putInt("innerBorderWidth", PhotoEditorActivity.this.collageController.innerBorderWidth);
                        bundle.putInt("filletBorderWidth", PhotoEditorActivity.this.collageController.filletBorderWidth);
                        bundle.putBoolean("isRegular", PhotoEditorActivity.this.collageController.isRegular);
                        PhotoEditorActivity.this.borderFragment.Q1(bundle);
                    }
                    transaction.i(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.h(R.id.editor_categoryFloatFragment, PhotoEditorActivity.this.borderFragment, "BorderPageFragment");
                }
                transaction.m();
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                // updateCategorySelection receives currentCategoryFragment after both opening and
                // closing.
                PhotoEditorActivity.updateCategorySelection(activity1, activity1.currentCategoryFragment);
            }

            @Override
            public final void onLayoutGridClick() {
                e0_2 manager = PhotoEditorActivity.this.fragmentManager;
                androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.layoutGridFragment != null) {
                    transaction.i(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.g(PhotoEditorActivity.this.layoutGridFragment);
                    PhotoEditorActivity.this.layoutGridFragment = null;
                } else {
                    activity.layoutGridFragment = new LayoutGridFragment();
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.currentCategoryFragment = activity1.layoutGridFragment;
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                    PhotoEditorActivity.this.layoutGridFragment.Q1(bundle);
                    transaction.i(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.h(R.id.editor_categoryFloatFragment, PhotoEditorActivity.this.layoutGridFragment, null);
                }
                transaction.m();
            }

            // Same toggle as the border page, but the page takes only layoutSelectPosition and is
            // tagged "CollageLayoutPageFragment", so it can be found by that tag.
            @Override
            public final void onCollageLayoutClick() {
                e0_2 manager = PhotoEditorActivity.this.fragmentManager;
                androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.collageLayoutFragment != null) {
                    transaction.i(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.g(PhotoEditorActivity.this.collageLayoutFragment);
                    PhotoEditorActivity.this.collageLayoutFragment = null;
                } else {
                    activity.collageLayoutFragment = new CollageLayoutPageFragment();
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.currentCategoryFragment = activity1.collageLayoutFragment;
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                    PhotoEditorActivity.this.collageLayoutFragment.Q1(bundle);
                    transaction.i(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.h(R.id.editor_categoryFloatFragment, PhotoEditorActivity.this.collageLayoutFragment, "CollageLayoutPageFragment");
                }
                transaction.m();
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                PhotoEditorActivity.updateCategorySelection(activity1, activity1.currentCategoryFragment);
            }

            // Handles the menu button: undo and redo are hidden first in every case where a menu
            // panel exists. When there is no panel yet, showMenuPanel creates it, but only once
            // fragmentManager and categoryFragment exist.
            @Override
            public final void onMenuClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.menuExpanded = false;
                if (activity.menuPanel != null) {
                    activity.redoButton.setVisibility(View.GONE);
                    PhotoEditorActivity.this.undoButton.setVisibility(View.GONE);
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    // On the first tab a click flips visibility. On any other tab it forces the
                    // menu visible and switches back to tab 0, so a click from another tab never
                    // hides the menu.
                    if (activity1.menuPanel.currentTab == 0) {
                        // Toggles the menu: hide it when it was shown, show it otherwise
                        if (!(activity1.isMenuVisible ^= true)) {
                            activity1.menuExpanded = false;
                            activity1.compareButton.setVisibility(View.GONE);
                            PhotoEditorActivity.this.menuPanel.setShown(200, false);
                        } else {
                            activity1.showActionButtons();
                            PhotoEditorActivity.this.menuPanel.setShown(500, true);
                        }
                    } else {
                        activity1.showActionButtons();
                        PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                        if (!activity2.isMenuVisible) {
                            activity2.isMenuVisible = true;
                            activity2.menuPanel.setShown(500, true);
                        }
                        MenuPanel menuPanel = PhotoEditorActivity.this.menuPanel;
                        if (menuPanel != null) {
                            menuPanel.selectTab(0);
                        }
                    }
                    PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                    // Category item 0 stays highlighted exactly while isMenuVisible is true.
                    activity2.categoryFragment.setItemSelected(0, activity2.isMenuVisible);
                } else if (activity.fragmentManager != null && activity.categoryFragment != null) {
                    PhotoEditorActivity.showMenuPanel(activity);
                }
            }

            // The show flag only matters when a poster page already exists. A new page is always
            // created shown.
            @Override
            public final void onPosterClick(boolean show) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // While a layout is loading, the request becomes message 5, sent 500 ms later.
                // removeMessages(5) first keeps at most one retry pending, so rapid clicks fold
                // into one. If editorHandler is null the page opens at once instead.
                if (activity.isLayoutLoading) {
                    Handler handler = activity.editorHandler;
                    if (handler != null) {
                        handler.removeMessages(5);
                        PhotoEditorActivity.this.editorHandler.sendEmptyMessageDelayed(5, 500L);
                        return;
                    }
                }
                e0_2 manager = activity.fragmentManager;
                androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                PosterFragment posterFragment = activity1.posterFragment;
                // An existing poster page is shown or hidden in place rather than rebuilt.
                // setPageShown(true) follows show, and setPageShown(false) comes before hide.
                if (posterFragment != null) {
                    if (show) {
                        posterFragment.show(200);
                        PhotoEditorActivity.this.setPageShown(true);
                    } else {
                        activity1.setPageShown(false);
                        PhotoEditorActivity.this.posterFragment.hide(200, true);
                    }
                } else {
                    activity1.setPageShown(true);
                    PhotoEditorActivity.this.posterFragment = new PosterFragment();
                    PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                    activity2.currentCategoryFragment = activity2.posterFragment;
                    activity2.categoryFloatLayout.setBackgroundColor(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_select_path", PhotoEditorActivity.this.selectPath);
                    bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                    ArrayList<Uri> uris = PhotoEditorActivity.this.imageUris;
                    // The image count key is added only when imageUris is non-null.
                    if (uris != null) {
                        bundle.putInt("posterImageSize", uris.size());
                    }
                    bundle.putBoolean("key_is_domestic", PhotoEditorActivity.this.isDomestic);
                    bundle.putBoolean("layoutInitLoad", PhotoEditorActivity.this.layoutInitLoad);
                    bundle.putBoolean("isImmersiveStatusBar", PhotoEditorActivity.this.isImmersiveStatusBar);
                    PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                    // layoutInitLoad goes into the Bundle before it is cleared here, so only the
                    // first poster page since start or since the last editor type change receives
                    // true.
                    activity3.layoutInitLoad = false;
                    activity3.posterFragment.Q1(bundle);
                    transaction.i(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.h(R.id.editor_categoryFloatFragment, PhotoEditorActivity.this.posterFragment, null);
                }
                transaction.m();
            }

            @Override
            public final void onRatioClick() {
                e0_2 manager = PhotoEditorActivity.this.fragmentManager;
                androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // Closing the ratio page also clears currentCategoryFragment and currentFragment,
                // unlike the border and layout toggles.
                if (activity.ratioFragment != null) {
                    transaction.i(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.g(PhotoEditorActivity.this.ratioFragment);
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.ratioFragment = null;
                    activity1.currentCategoryFragment = null;
                    activity1.currentFragment = null;
                } else {
                    activity.ratioFragment = new CategoryRatioFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("radioSelectPosition", PhotoEditorActivity.this.ratioSelectPosition);
                    PhotoEditorActivity.this.ratioFragment.Q1(bundle);
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.currentCategoryFragment = activity1.ratioFragment;
                    transaction.i(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.h(R.id.editor_categoryFloatFragment, PhotoEditorActivity.this.ratioFragment, "CategoryRatioFragment");
                }
                transaction.m();
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                PhotoEditorActivity.updateCategorySelection(activity1, activity1.currentCategoryFragment);
            }

            // Mirrors onPosterClick, including the message 5 retry while loading, but sends the
            // image count under "splicingImageSize" and no path, domestic or initial-load values.
            @Override
            public final void onSplicingClick(boolean show) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.isLayoutLoading) {
                    Handler handler = activity.editorHandler;
                    if (handler != null) {
                        handler.removeMessages(5);
                        PhotoEditorActivity.this.editorHandler.sendEmptyMessageDelayed(5, 500L);
                        return;
                    }
                }
                e0_2 manager = activity.fragmentManager;
                androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                SplicingFragment splicingFragment = activity1.splicingFragment;
                if (splicingFragment != null) {
                    if (show) {
                        splicingFragment.show(200);
                        PhotoEditorActivity.this.setPageShown(true);
                    } else {
                        activity1.setPageShown(false);
                        PhotoEditorActivity.this.splicingFragment.hide(200, true);
                    }
                } else {
                    activity1.setPageShown(true);
                    PhotoEditorActivity.this.splicingFragment = new SplicingFragment();
                    PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                    activity2.currentCategoryFragment = activity2.splicingFragment;
                    activity2.categoryFloatLayout.setBackgroundColor(0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                    ArrayList<Uri> uris = PhotoEditorActivity.this.imageUris;
                    if (uris != null) {
                        bundle.putInt("splicingImageSize", uris.size());
                    }
                    bundle.putBoolean("isImmersiveStatusBar", PhotoEditorActivity.this.isImmersiveStatusBar);
                    PhotoEditorActivity.this.splicingFragment.Q1(bundle);
                    transaction.i(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.h(R.id.editor_categoryFloatFragment, PhotoEditorActivity.this.splicingFragment, null);
                }
                transaction.m();
            }
        };
        // Connects the active brush stroke to the brush page's controls and to the on-screen
        // cursor.
        brushItemListener = new BrushItem.DrawListener() {
            @Override
            public final void onDrawingChanged(boolean drawing) {
                BrushPanel panel = PhotoEditorActivity.this.brushPanel;
                if (panel != null) {
                    // brushPanel is cast to BrushFragment, so any other BrushPanel kind here would
                    // throw a ClassCastException.
                    BrushFragment fragment = (BrushFragment) panel;
                    // While a stroke is being drawn, the brush, eraser, colour, size and confirm
                    // controls and touches on both adapters are all turned off, so settings cannot
                    // change during the stroke. All of them come back together when drawing stops.
                    if (drawing) {
                        fragment.menuAdapter.touchEnabled = false;
                        fragment.toolAdapter.touchEnabled = false;
                        fragment.brushButton.setClickable(false);
                        fragment.eraserButton.setClickable(false);
                        fragment.colorButton.setClickable(false);
                        fragment.sizeLayout.setClickable(false);
                        fragment.confirmButton.setClickable(false);
                    } else {
                        fragment.menuAdapter.touchEnabled = true;
                        fragment.toolAdapter.touchEnabled = true;
                        fragment.brushButton.setClickable(true);
                        fragment.eraserButton.setClickable(true);
                        fragment.colorButton.setClickable(true);
                        fragment.sizeLayout.setClickable(true);
                        fragment.confirmButton.setClickable(true);
                    }
                }
            }

            @Override
            public final void onHistoryStateChanged(int state) {
                BrushPanel panel = PhotoEditorActivity.this.brushPanel;
                if (panel != null) {
                    BrushFragment fragment = (BrushFragment) panel;
                    // History state codes map to buttons: 2 enables undo only, 1 enables redo
                    // only, 3 disables both, and any other value enables both.
                    if (state == 2) {
                        fragment.undoButton.setEnabled(true);
                        fragment.redoButton.setEnabled(false);
                    } else if (state == 1) {
                        fragment.undoButton.setEnabled(false);
                        fragment.redoButton.setEnabled(true);
                    } else if (state == 3) {
                        fragment.undoButton.setEnabled(false);
                        fragment.redoButton.setEnabled(false);
                    } else {
                        fragment.undoButton.setEnabled(true);
                        fragment.redoButton.setEnabled(true);
                    }
                }
            }

            @Override
            public final void onTouchMoved(float x, float y) {
                // Moves cursorImage so it follows the finger, measured from the centre of
                // editorView. x is taken from the view's horizontal centre, where getWidth() / 2
                // is integer division. Example: x 600, editorView left 40 and width 1000,
                // gestureLayout left 0 gives translationX 600 - 40 - 500 - 0 = 60.
                if (PhotoEditorActivity.this.cursorImage.getVisibility() == View.GONE) {
                    PhotoEditorActivity.this.cursorImage.setVisibility(View.VISIBLE);
                }
                float translationX;
                float offsetY;
                int halfHeight;
                // The two branches differ only in the banner height term, and a banner of height 0
                // is treated as absent.
                if (PhotoEditorActivity.this.bannerLayout.getHeight() == 0) {
                    translationX = x - PhotoEditorActivity.this.editorView.getLeft() - PhotoEditorActivity.this.editorView.getWidth() / 2
                            - PhotoEditorActivity.this.gestureLayout.getLeft();
                    float top = y - PhotoEditorActivity.this.editorView.getTop() - PhotoEditorActivity.this.gestureLayout.getTop();
                    PhotoEditorActivity activity = PhotoEditorActivity.this;
                    offsetY = top - activity.statusBarHeight;
                    halfHeight = activity.editorView.getHeight() / 2;
                } else {
                    translationX = x - PhotoEditorActivity.this.editorView.getLeft() - PhotoEditorActivity.this.editorView.getWidth() / 2
                            - PhotoEditorActivity.this.gestureLayout.getLeft();
                    float top = y - PhotoEditorActivity.this.editorView.getTop() - PhotoEditorActivity.this.gestureLayout.getTop();
                    PhotoEditorActivity activity = PhotoEditorActivity.this;
                    offsetY = top - activity.statusBarHeight - activity.bannerLayout.getHeight();
                    halfHeight = PhotoEditorActivity.this.editorView.getHeight() / 2;
                }
                // Example without a banner: y 900, editorView top 100, gestureLayout top 0 and
                // status bar 60 give offsetY 740. With editorView height 1200, halfHeight is 600
                // and translationY is 740 - 600 = 140.
                float translationY = offsetY - halfHeight;
                PhotoEditorActivity.this.cursorImage.setTranslationX(translationX);
                PhotoEditorActivity.this.cursorImage.setTranslationY(translationY);
            }
        };
        itemTouchListener = new ItemTouchListener() {
            @Override
            public final void onItemTouch(MotionEvent event, EditorItem item, boolean selected) {
                PhotoEditorActivity activity;
                // By operator precedence the test reads: in a Single editor the same item is
                // touched again while its state isn't 8, or the item is a TextItem. Either case
                // clears lastTouchedItem so a later release can bounce it. Both parts need a
                // non-null item.
                if (item != null && (activity = PhotoEditorActivity.this).typeOfEditor == IController.TypeOfEditor.Single
                        && item == activity.lastTouchedItem && item.state != 8 || item != null && item instanceof TextItem) {
                    PhotoEditorActivity.this.lastTouchedItem = null;
                }
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                // A touch while a replace page is open stops the next bounce.
                if (activity1.isReplacing && activity1.replaceFragment != null) {
                    activity1.skipBounce = true;
                }
                // Only splicing editors lock scrolling here, and every such touch is then passed
                // on to onSplicingTouch.
                if (item instanceof EditorItem && activity1.typeOfEditor == IController.TypeOfEditor.Splicing) {
                    boolean dragging = item.dragging;
                    // Scrolling is turned off only when the item's state is 8 and it is dragging,
                    // scaling, selected or rotating. Every other combination turns it on.
                    if (!dragging && !item.scaling && !selected && !item.rotating || item.state != 8) {
                        if (!dragging && !item.scaling && item.state == 8 && !selected) {
                            activity1.scrollView.setCanScroll(true);
                        } else {
                            activity1.scrollView.setCanScroll(true);
                        }
                    } else {
                        activity1.scrollView.setCanScroll(false);
                    }
                    // Action value 1 is MotionEvent.ACTION_UP, so lifting the finger always turns
                    // scrolling back on, whatever the test above decided.
                    if (event.getAction() == 1) {
                        PhotoEditorActivity.this.scrollView.setCanScroll(true);
                    }
                    PhotoEditorActivity.this.onSplicingTouch(event);
                }
                // Bounce runs only on release of an item in state 8 whose itemType is 1 or 2. The
                // item must also not be lastTouchedItem and not be rotating, dragging or scaling.
                if (item != null && item.state == 8 && event.getAction() == 1) {
                    int itemType = item.itemType;
                    if (itemType == 1 || itemType == 2) {
                        PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                        if (item != activity2.lastTouchedItem && !item.rotating && !item.dragging && !item.scaling) {
                            activity2.lastTouchedItem = item;
                            // A bounce that is already running (item.bouncing) is not restarted,
                            // and skipBounce stops this one. Otherwise the animator steps 10, 11,
                            // 10 over 300 ms with an overshoot interpolator, and both listeners
                            // receive the item.
                            if (!activity2.skipBounce && !item.bouncing) {
                                (item.bounceAnimator = ValueAnimator.ofInt(10, 11, 10)).setDuration(300L);
                                item.bounceAnimator.setInterpolator(new OvershootInterpolator());
                                item.bounceAnimator.addUpdateListener(new BounceUpdateListener(item));
                                item.bounceAnimator.addListener(new BounceEndListener(item));
                                item.bounceAnimator.start();
                            }
                            // skipBounce is cleared here whether or not a bounce ran, so it
                            // affects only this one release.
                            PhotoEditorActivity.this.skipBounce = false;
                        }
                    }
                }
            }
        };
        drawListener = new DrawListener() {};
        filterListener = new FilterListener() {};
        // Each background choice first sets the controller's colour mode and blurMode to match the
        // choice. Colour then redraws at once, while image and blur build an ImageTask for
        // submitTask, so colour, blur and image stay exclusive of one another.
        backgroundListener = new BackgroundListener() {
            @Override
            public final void onImageSelected(int index, String path) {
                BackgroundController controller = PhotoEditorActivity.this.backgroundController;
                ImageTask task;
                if (controller != null) {
                    controller.setColorMode(false);
                    BackgroundController controller1 = PhotoEditorActivity.this.backgroundController;
                    controller1.blurMode = false;
                    controller1.imagePath = path;
                    controller1.imageIndex = index;
                    task = controller1.createImageTask(path);
                } else {
                    // With no backgroundController the task stays null, so nothing is submitted
                    // and no background field changes.
                    task = null;
                }
                if (task != null) {
                    PhotoEditorActivity.this.submitTask(task);
                }
            }

            @Override
            public final void onBlurSelected(int level) {
                BackgroundController controller = PhotoEditorActivity.this.backgroundController;
                if (controller != null) {
                    String sourcePath = controller.sourcePath;
                    controller.setColorMode(false);
                    BackgroundController controller1 = PhotoEditorActivity.this.backgroundController;
                    controller1.blurMode = true;
                    controller1.blurLevel = level;
                    ImageTask task;
                    // Blur uses the controller's sourcePath when it is set, or else the first
                    // entry of imageUris. In that case imageUris must be non-null and non-empty,
                    // or get(0) throws.
                    if (TextUtils.isEmpty(sourcePath)) {
                        PhotoEditorActivity activity = PhotoEditorActivity.this;
                        task = activity.backgroundController.createUriTask(activity.imageUris.get(0));
                    } else {
                        BackgroundController controller2 = PhotoEditorActivity.this.backgroundController;
                        task = controller2.createImageTask(controller2.sourcePath);
                    }
                    PhotoEditorActivity.this.submitTask(task);
                }
            }

            @Override
            public final void onColorSelected(int color, int colorIndex) {
                BackgroundController controller = PhotoEditorActivity.this.backgroundController;
                if (controller != null) {
                    // A solid colour needs no image task: the controller redraws with the new
                    // colour at once, and gradient and colorIndex are then recorded.
                    controller.setColorMode(true);
                    BackgroundController controller1 = PhotoEditorActivity.this.backgroundController;
                    controller1.blurMode = false;
                    controller1.color = color;
                    controller1.redraw();
                    BackgroundController controller2 = PhotoEditorActivity.this.backgroundController;
                    controller2.gradient = false;
                    controller2.colorIndex = colorIndex;
                }
            }

            // Rebuilds the background from a saved state. Blur mode reloads from the saved
            // imagePath, or from the first image URI when that path is empty. Colour mode sets the
            // colour and redraws. Any other state reloads the saved imagePath as an image
            // background. A null state or controller does nothing.
            @Override
            public final void onStateRestored(BackgroundState state) {
                BackgroundController controller = PhotoEditorActivity.this.backgroundController;
                if (controller != null && state != null) {
                    String path = state.imagePath;
                    controller.setColorMode(state.colorMode);
                    BackgroundController controller1 = PhotoEditorActivity.this.backgroundController;
                    boolean blurMode = controller1.blurMode = state.blurMode;
                    controller1.blurLevel = state.blurLevel;
                    controller1.imagePath = path;
                    controller1.colorIndex = state.colorIndex;
                    int imageIndex = controller1.imageIndex = state.imageIndex;
                    ImageTask task = null;
                    // blurMode here is the value just copied from the state, so the restored mode
                    // decides the branch, not the controller's earlier one.
                    if (blurMode) {
                        if (!TextUtils.isEmpty(path)) {
                            task = PhotoEditorActivity.this.backgroundController.createImageTask(path);
                        } else {
                            PhotoEditorActivity activity = PhotoEditorActivity.this;
                            task = activity.backgroundController.createUriTask(activity.imageUris.get(0));
                        }
                    } else if (state.colorMode) {
                        int color = state.color;
                        controller1.blurMode = false;
                        controller1.color = color;
                        controller1.redraw();
                    } else {
                        controller1.imageIndex = imageIndex;
                        task = controller1.createImageTask(path);
                    }
                    if (task != null) {
                        PhotoEditorActivity.this.submitTask(task);
                    }
                }
            }
        };
        posterListener = new PosterListener() {
            @Override
            public final void onPosterClosed() {
                // Only when a poster page exists is a closing transaction finished and the field
                // cleared. Without a page the transaction is left unused.
                e0_2 manager = PhotoEditorActivity.this.fragmentManager;
                androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                if (PhotoEditorActivity.this.posterFragment != null) {
                    transaction.i(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.g(PhotoEditorActivity.this.posterFragment);
                    PhotoEditorActivity.this.posterFragment = null;
                    transaction.m();
                }
            }

            @Override
            public final void onPosterSelected(PosterTemplate template, String path, int position) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.posterController != null) {
                    activity.layoutSelectPosition = position;
                    activity.selectPath = path;
                    int width = template.width;
                    int height = template.height;
                    EditorView view = activity.editorView;
                    if (view != null) {
                        // The editor view's ratio comes from the template size: 1080 by 1920 gives
                        // 1080 / 1920 = 0.5625. Multiplying by 1.0F forces float division, since
                        // plain int division would give 0.
                        view.setRadio(width * 1.0F / height);
                    }
                    // The controller applies the template before applyPosterTemplate runs with the
                    // selected path, and both are skipped when posterController is null.
                    PhotoEditorActivity.this.posterController.applyTemplate(template);
                    PhotoEditorActivity.applyPosterTemplate(PhotoEditorActivity.this, path, template);
                }
            }
        };
        stickerListener = new StickerController.Listener() {};
        splicingListener = new SplicingListener() {
            @Override
            public final void onSplicingClosed() {
                // Same close pattern as onPosterClosed, for the splicing page.
                e0_2 manager = PhotoEditorActivity.this.fragmentManager;
                androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(manager, manager);
                if (PhotoEditorActivity.this.splicingFragment != null) {
                    transaction.i(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.g(PhotoEditorActivity.this.splicingFragment);
                    PhotoEditorActivity.this.splicingFragment = null;
                    transaction.m();
                }
            }
        };
        collageItemListener = new CollageItemListener() {
            @Override
            public final void onItemSelected(CollageItem item, boolean selected) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.lastTouchedItem = null;
                activity.selectedCollageItem = item;
                activity.guideAnimation.setVisibility(View.GONE);
                // The selection border is reset to editor_color_bolder on every call, for select
                // and deselect alike.
                item.borderColor = PhotoEditorActivity.this.getResources().getColor(R.color.editor_color_bolder);
                item.updateBorder();
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                activity1.itemScale = item.scale;
                // While loading or exporting, the normal flow is skipped. A deselect still removes
                // the item page, and a select during export is undone by clearing the controller's
                // selection.
                if (!activity1.isLoading && !activity1.isExporting) {
                    if (selected) {
                        // When the menu was visible, selecting an item hides it and sets
                        // menuHiddenByItem so that deselection can bring it back.
                        if (activity1.isMenuVisible) {
                            activity1.menuHiddenByItem = true;
                            activity1.setMenuVisible(false);
                        }
                        CategoryFragment categoryFragment = PhotoEditorActivity.this.categoryFragment;
                        if (categoryFragment != null) {
                            categoryFragment.clearSelection();
                        }
                        // Open floating category pages are closed before the item page appears, so
                        // the two never overlap.
                        PhotoEditorActivity.closeFloatFragments(PhotoEditorActivity.this);
                        PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                        CollageItemFragment collageItemFragment = activity2.collageItemFragment;
                        // An item page that already exists is reused as currentFragment rather
                        // than shown a second time.
                        if (collageItemFragment == null) {
                            activity2.collageItemFragment = new CollageItemFragment();
                            PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                            activity3.showFragment(activity3.collageItemFragment);
                        } else {
                            activity2.currentFragment = collageItemFragment;
                        }
                        PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                        CollageController collageController = activity3.collageController;
                        ProcessingService service = activity3.processingService;
                        // Compare is shown only when the collage controller exists and has an
                        // original, the service is bound, and canCompare accepts the service's
                        // imageSource. Any failed condition hides it.
                        if (collageController != null && collageController.hasOriginal && service != null
                                && collageController.canCompare(service.imageSource)) {
                            PhotoEditorActivity.this.compareButton.setVisibility(View.VISIBLE);
                        } else {
                            PhotoEditorActivity.this.compareButton.setVisibility(View.GONE);
                        }
                    } else {
                        // Deselection shows the menu again only when isMenuVisible is true.
                        if (activity1.isMenuVisible) {
                            activity1.menuHiddenByItem = false;
                            activity1.setMenuVisible(true);
                        }
                        PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                        CollageItemFragment collageItemFragment = activity2.collageItemFragment;
                        if (collageItemFragment != null) {
                            activity2.removeFragment(collageItemFragment);
                            CollageController collageController = PhotoEditorActivity.this.collageController;
                            if (collageController != null) {
                                collageController.clearSelection();
                            }
                            PhotoEditorActivity.this.collageItemFragment = null;
                        }
                    }
                } else {
                    // During loading or export a deselect still removes the item page and clears
                    // the controller's selection, so no stale item page stays open.
                    if (!selected) {
                        CollageItemFragment collageItemFragment = activity1.collageItemFragment;
                        if (collageItemFragment != null) {
                            activity1.removeFragment(collageItemFragment);
                            CollageController collageController = PhotoEditorActivity.this.collageController;
                            if (collageController != null) {
                                collageController.clearSelection();
                            }
                            PhotoEditorActivity.this.collageItemFragment = null;
                        }
                    }
                    PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                    if (activity2.isExporting && selected) {
                        CollageController collageController = activity2.collageController;
                        if (collageController != null) {
                            collageController.clearSelection();
                        }
                    }
                }
            }

            @Override
            public final void onItemDragStart(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.gestureActive = true;
                CollageItem item = activity.selectedCollageItem;
                // Builds a floating ShapeView copy of the selected piece at its position on
                // screen. Nothing happens without a selected item, while a preview is still
                // referenced, while capturing, or without editorView.
                if (item != null && activity.shapeView == null && !activity.isCapturing) {
                    RectF bounds = item.bounds;
                    if (activity.editorView != null) {
                        // bottomOffset is the distance from the touch point down to the piece's
                        // bottom, and half the piece height is taken off when it is larger than
                        // that half. Example: bounds top 100 and bottom 500 (height 400), touch y
                        // 150 gives 350 > 200, so dragOffset = editorView top + status bar + 150.
                        // Touch y 400 gives 100, so dragOffset = editorView top + status bar +
                        // 100.
                        float bottomOffset = bounds.bottom - event.getY();
                        if (bottomOffset > bounds.height() / 2.0F) {
                            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                            activity1.dragOffset = activity1.editorView.getTop() + PhotoEditorActivity.this.statusBarHeight + bottomOffset - bounds.height() / 2.0F;
                        } else {
                            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                            activity1.dragOffset = activity1.editorView.getTop() + PhotoEditorActivity.this.statusBarHeight + bottomOffset;
                        }
                        // rawY - getY() is the touched view's top on screen, so adding bounds.top
                        // and half the height gives the piece's centre in screen coordinates.
                        // Example: rawY 700, y 150, bounds.top 100 and height 400 give top 650 and
                        // centreY 850. x is handled the same way.
                        float top = rawY - event.getY() + bounds.top;
                        float centerY = bounds.height() / 2.0F + top;
                        float left = rawX - event.getX() + bounds.left;
                        float centerX = bounds.width() / 2.0F + left;
                        PhotoEditorActivity activity1;
                        PhotoEditorActivity.this.shapeView = new ShapeView(activity1 = PhotoEditorActivity.this, bounds, centerX, centerY,
                                activity1.statusBarHeight);
                        PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                        activity2.shapeView.setBitmap(activity2.selectedCollageItem.image.bitmap);
                        PhotoEditorActivity.this.shapeView.show();
                        PhotoEditorActivity.this.shapeView.playAnimation();
                    }
                }
            }
        };
        posterItemListener = new PosterItemListener() {
            @Override
            public final void onItemSelected(PosterItem item, boolean selected) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.lastTouchedItem = null;
                // Any poster item callback first closes the poster template page if it is open,
                // before the selection is handled.
                if (activity.posterFragment != null) {
                    activity.setPageShown(false);
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.detachFragment(activity1.posterFragment);
                    PhotoEditorActivity.this.posterFragment = null;
                }
                PhotoEditorActivity.this.guideAnimation.setVisibility(View.GONE);
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                activity1.selectedPosterItem = item;
                item.borderColor = activity1.getResources().getColor(R.color.editor_color_bolder);
                item.updateBorder();
                PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                activity2.itemScale = item.scale;
                // Here both the selection and the deselection paths clear the category selection,
                // unlike the collage listener.
                if (!activity2.isLoading && !activity2.isExporting) {
                    CategoryFragment categoryFragment = activity2.categoryFragment;
                    if (categoryFragment != null) {
                        categoryFragment.clearSelection();
                    }
                    if (selected) {
                        PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                        if (activity3.isMenuVisible) {
                            activity3.menuHiddenByItem = true;
                            activity3.setMenuVisible(false);
                        }
                        PhotoEditorActivity activity4 = PhotoEditorActivity.this;
                        Fragment current = activity4.currentFragment;
                        // Filter and adjust tool fragments are detached so the poster item page
                        // can take their place.
                        if (current instanceof FilterFragment || current instanceof AdjustFragment) {
                            activity4.detachFragment(current);
                            PhotoEditorActivity.this.currentFragment = null;
                        }
                        PhotoEditorActivity activity5 = PhotoEditorActivity.this;
                        PosterItemFragment posterItemFragment = activity5.posterItemFragment;
                        if (posterItemFragment == null) {
                            activity5.posterItemFragment = new PosterItemFragment();
                            // layoutSize is the number of input images. Without imageUris the page
                            // gets no arguments.
                            if (PhotoEditorActivity.this.imageUris != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("layoutSize", PhotoEditorActivity.this.imageUris.size());
                                PhotoEditorActivity.this.posterItemFragment.Q1(bundle);
                            }
                            PhotoEditorActivity activity6 = PhotoEditorActivity.this;
                            activity6.isReplacing = false;
                            activity6.showFragment(activity6.posterItemFragment);
                        } else {
                            activity5.currentFragment = posterItemFragment;
                        }
                        PhotoEditorActivity activity6 = PhotoEditorActivity.this;
                        PosterController posterController = activity6.posterController;
                        // canCompare receives the activity itself here, while the collage case
                        // passes the service's imageSource.
                        if (posterController != null && posterController.hasOriginal && posterController.canCompare(activity6)) {
                            PhotoEditorActivity.this.compareButton.setVisibility(View.VISIBLE);
                        } else {
                            PhotoEditorActivity.this.compareButton.setVisibility(View.GONE);
                        }
                    } else {
                        PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                        if (activity3.isMenuVisible) {
                            activity3.menuHiddenByItem = false;
                            activity3.setMenuVisible(true);
                        }
                        PhotoEditorActivity activity4 = PhotoEditorActivity.this;
                        PosterItemFragment posterItemFragment = activity4.posterItemFragment;
                        if (posterItemFragment != null) {
                            activity4.removeFragment(posterItemFragment);
                            PosterController posterController = PhotoEditorActivity.this.posterController;
                            if (posterController != null) {
                                posterController.clearSelection();
                            }
                            PhotoEditorActivity.this.posterItemFragment = null;
                        }
                    }
                } else {
                    // During loading or export a deselect removes the item page, and a new
                    // selection is undone by clearing the controller's selection.
                    if (!selected) {
                        PosterItemFragment posterItemFragment = activity2.posterItemFragment;
                        if (posterItemFragment != null) {
                            activity2.removeFragment(posterItemFragment);
                            PosterController posterController = PhotoEditorActivity.this.posterController;
                            if (posterController != null) {
                                posterController.clearSelection();
                            }
                            PhotoEditorActivity.this.posterItemFragment = null;
                        }
                    }
                    if (selected) {
                        PosterController posterController = PhotoEditorActivity.this.posterController;
                        if (posterController != null) {
                            posterController.clearSelection();
                        }
                    }
                }
            }

            @Override
            public final void onItemDragStart(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.gestureActive = true;
                PosterItem item = activity.selectedPosterItem;
                // Same placement and offset math as the collage drag preview, using the poster
                // item's bounds and bitmap.
                if (item != null && activity.shapeView == null && !activity.isCapturing) {
                    RectF bounds = item.bounds;
                    if (activity.editorView != null) {
                        float bottomOffset = bounds.bottom - event.getY();
                        if (bottomOffset > bounds.height() / 2.0F) {
                            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                            activity1.dragOffset = activity1.editorView.getTop() + PhotoEditorActivity.this.statusBarHeight + bottomOffset - bounds.height() / 2.0F;
                        } else {
                            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                            activity1.dragOffset = activity1.editorView.getTop() + PhotoEditorActivity.this.statusBarHeight + bottomOffset;
                        }
                        float top = rawY - event.getY() + bounds.top;
                        float centerY = bounds.height() / 2.0F + top;
                        float left = rawX - event.getX() + bounds.left;
                        float centerX = bounds.width() / 2.0F + left;
                        PhotoEditorActivity activity1;
                        PhotoEditorActivity.this.shapeView = new ShapeView(activity1 = PhotoEditorActivity.this, bounds, centerX, centerY,
                                activity1.statusBarHeight);
                        PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                        activity2.shapeView.setBitmap(activity2.selectedPosterItem.image.bitmap);
                        PhotoEditorActivity.this.shapeView.show();
                        PhotoEditorActivity.this.shapeView.playAnimation();
                    }
                }
            }
        };
        splicingItemListener = new SplicingItemListener() {
            @Override
            public final void onItemReleased() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // Releasing turns scrolling back on and removes the item page only when one is
                // open. Otherwise nothing changes.
                if (activity.splicingItemFragment != null) {
                    activity.scrollView.setCanScroll(true);
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.removeFragment(activity1.splicingItemFragment);
                    SplicingController splicingController = PhotoEditorActivity.this.splicingController;
                    if (splicingController != null) {
                        splicingController.clearSelection();
                    }
                    PhotoEditorActivity.this.splicingItemFragment = null;
                }
            }

            @Override
            public final void onItemSelected(SplicingItem item, boolean selected) {
                PhotoEditorActivity.this.guideAnimation.setVisibility(View.GONE);
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.lastTouchedItem = null;
                if (activity.splicingFragment != null) {
                    activity.setPageShown(false);
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.detachFragment(activity1.splicingFragment);
                    PhotoEditorActivity.this.splicingFragment = null;
                }
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                activity1.selectedSplicingItem = item;
                item.borderColor = activity1.getResources().getColor(R.color.editor_color_bolder);
                item.updateBorder();
                PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                activity2.itemScale = item.scale;
                // Only isLoading guards this listener. An export in progress does not stop
                // splicing selection.
                if (!activity2.isLoading) {
                    CategoryFragment categoryFragment = activity2.categoryFragment;
                    if (categoryFragment != null) {
                        categoryFragment.clearSelection();
                    }
                    PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                    // menuHiddenByItem follows selected directly, so a deselect sets it false
                    // whether or not the menu was visible.
                    activity3.menuHiddenByItem = selected;
                    if (selected) {
                        if (activity3.isMenuVisible) {
                            activity3.setMenuVisible(false);
                        }
                        PhotoEditorActivity activity4 = PhotoEditorActivity.this;
                        Fragment current = activity4.currentFragment;
                        // Filter, adjust, tool and replace fragments give way to the splicing item
                        // page.
                        if (current instanceof FilterFragment || current instanceof AdjustFragment || current instanceof ToolFragment
                                || current instanceof ReplaceFragment) {
                            activity4.detachFragment(current);
                            PhotoEditorActivity.this.currentFragment = null;
                        }
                        PhotoEditorActivity activity5 = PhotoEditorActivity.this;
                        if (activity5.splicingItemFragment == null) {
                            activity5.splicingItemFragment = new SplicingItemFragment();
                            if (PhotoEditorActivity.this.imageUris != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("layoutSize", PhotoEditorActivity.this.imageUris.size());
                                // templateInfo is read whenever imageUris is non-null, so it must
                                // already be set then.
                                bundle.putBoolean("isUseTemplates", PhotoEditorActivity.this.templateInfo.useTemplates);
                                PhotoEditorActivity.this.splicingItemFragment.Q1(bundle);
                            }
                            PhotoEditorActivity activity6 = PhotoEditorActivity.this;
                            activity6.isReplacing = false;
                            // A full-size piece locks the scroll view while its page is open.
                            // Releasing or deselecting unlocks it.
                            if (item.fullSize) {
                                activity6.scrollView.setCanScroll(false);
                            }
                            PhotoEditorActivity activity7 = PhotoEditorActivity.this;
                            activity7.showFragment(activity7.splicingItemFragment);
                        } else {
                            activity5.currentFragment = activity5.splicingItemFragment;
                        }
                        PhotoEditorActivity activity6 = PhotoEditorActivity.this;
                        SplicingController splicingController = activity6.splicingController;
                        if (splicingController != null && splicingController.hasOriginal && splicingController.canCompare(activity6)) {
                            PhotoEditorActivity.this.compareButton.setVisibility(View.VISIBLE);
                        } else {
                            PhotoEditorActivity.this.compareButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (activity3.splicingItemFragment != null) {
                            activity3.scrollView.setCanScroll(true);
                            PhotoEditorActivity activity4 = PhotoEditorActivity.this;
                            activity4.removeFragment(activity4.splicingItemFragment);
                            SplicingController splicingController = PhotoEditorActivity.this.splicingController;
                            if (splicingController != null) {
                                splicingController.clearSelection();
                            }
                            PhotoEditorActivity.this.splicingItemFragment = null;
                        }
                        PhotoEditorActivity activity4 = PhotoEditorActivity.this;
                        // Applies the current menu state again once the item page is gone.
                        activity4.setMenuVisible(activity4.isMenuVisible);
                    }
                } else {
                    // While loading, scrolling is turned back on and any selection is either
                    // undone or has its page removed.
                    activity2.scrollView.setCanScroll(true);
                    if (!selected) {
                        PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                        SplicingItemFragment splicingItemFragment = activity3.splicingItemFragment;
                        if (splicingItemFragment != null) {
                            activity3.removeFragment(splicingItemFragment);
                            SplicingController splicingController = PhotoEditorActivity.this.splicingController;
                            if (splicingController != null) {
                                splicingController.clearSelection();
                            }
                            PhotoEditorActivity.this.splicingItemFragment = null;
                        }
                    }
                    if (selected) {
                        SplicingController splicingController = PhotoEditorActivity.this.splicingController;
                        if (splicingController != null) {
                            splicingController.clearSelection();
                        }
                    }
                }
            }

            @Override
            public final void onItemDragStart(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.gestureActive = true;
                // Scrolling is locked as soon as a drag starts, before the checks below. A drag
                // that makes no preview leaves scrolling locked until another callback turns it
                // back on.
                activity.scrollView.setCanScroll(false);
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                SplicingItem item = activity1.selectedSplicingItem;
                if (item != null && activity1.shapeView == null && !activity1.isCapturing) {
                    RectF bounds = item.bounds;
                    if (activity1.editorView != null) {
                        if (!item.fullSize) {
                            // Preview the dragged piece at half size
                            RectF scaled = new RectF();
                            Matrix matrix = new Matrix();
                            // Example: bounds (0, 0, 100, 200) have centre (50, 100), so the
                            // half-size rect is (25, 50, 75, 150), keeping the same centre.
                            matrix.setScale(0.5F, 0.5F, bounds.centerX(), bounds.centerY());
                            matrix.mapRect(scaled, bounds);
                            bounds = scaled;
                        }
                        PhotoEditorActivity activity2;
                        // Unlike the collage and poster previews, this one is placed at the raw
                        // touch point rather than at the piece's computed centre.
                        PhotoEditorActivity.this.shapeView = new ShapeView(activity2 = PhotoEditorActivity.this, bounds, rawX,
                                rawY, activity2.statusBarHeight);
                        PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                        activity3.shapeView.setBitmap(activity3.selectedSplicingItem.image.bitmap);
                        PhotoEditorActivity.this.shapeView.setShapeViewListener(new ShapeView.ShapeViewListener() {
                            // Dismissal always turns scrolling back on. Only a preview that is
                            // still shown is taken off its window.
                            @Override
                            public final void onDismiss() {
                                PhotoEditorActivity.this.scrollView.setCanScroll(true);
                                View view = PhotoEditorActivity.this.shapeView;
                                if (view != null && view.isShown()) {
                                    ShapeView view1 = PhotoEditorActivity.this.shapeView;
                                    // windowManager is set to null after removal, so a second
                                    // dismiss finds it null and skips removeViewImmediate. The
                                    // preview is hidden and its shadow gone before that.
                                    if (view1.windowManager != null) {
                                        view1.setAlpha(0.0F);
                                        view1.shadowView.setVisibility(View.GONE);
                                        view1.setVisibility(View.GONE);
                                        view1.windowManager.removeViewImmediate(view1);
                                        view1.windowManager = null;
                                    }
                                }
                            }
                        });
                        PhotoEditorActivity.this.shapeView.show();
                        PhotoEditorActivity.this.shapeView.playAnimation();
                    }
                }
            }
        };
        doodleListener = new DoodleController.Listener() {};
        textListener = new TextListener() {};
        editorTypeListener = new EditorTypeListener() {
            @Override
            public final void onEditorTypeChanged(String mode) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.editorMode = mode;
                // Every mode except "splicing" recentres editorView: new FrameLayout.LayoutParams
                // are built from the current ones, then set to centre gravity and wrap-content
                // width and height.
                if (!"splicing".equals(mode)) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.editorView.getLayoutParams());
                    params.gravity = Gravity.CENTER;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    activity.editorView.setLayoutParams(params);
                }
                activity.selectPath = null;
                // selectPath is cleared and layoutInitLoad is turned on again, so the next
                // PosterFragment is told it is an initial load.
                activity.layoutInitLoad = true;
                // The controller list and the nine controller fields below are cleared before
                // initEditor, so no controller of the old mode stays registered. singleController,
                // eraseController and blendController are not cleared here.
                activity.controllerManager.controllers.clear();
                activity.posterController = null;
                activity.backgroundController = null;
                activity.stickerController = null;
                activity.imageController = null;
                activity.mosaicController = null;
                activity.collageController = null;
                activity.frameController = null;
                activity.splicingController = null;
                activity.doodleController = null;
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                // initEditor runs with the new mode and false, then reloadEditor, in that order,
                // after all the resets above.
                activity1.initEditor(activity1.editorMode, false);
                PhotoEditorActivity.reloadEditor(PhotoEditorActivity.this);
            }
        };
        cropListener = new CropListener() {};
        rotateListener = new RotateListener() {};
        frameListener = new FrameListener() {};
        // Every handler acts only when the current controller is a TextController with a selected
        // item. Each writes the value both into item.style and into the item's live field and
        // paint, then calls refresh.
        textStyleListener = new TextStyleListener() {
            @Override
            public final void onStrokeColorChanged(int color) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        textItem.style.strokeColor = color;
                        // The stroke's on state follows the existing width, so a colour change
                        // while the width is 0 leaves the stroke off.
                        if (textItem.strokeWidth == 0.0F) {
                            textItem.strokeEnabled = false;
                        } else {
                            textItem.strokeEnabled = true;
                        }
                        textItem.strokeColor = color;
                        textItem.strokePaint.setColor(color);
                        textItem.refresh();
                    }
                }
            }

            @Override
            public final void onStrokeWidthChanged(int width) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        // Width 0 turns the stroke off and any other width turns it on. For
                        // example, width 3 gives stroke width 3.0 and stroke on.
                        float strokeWidth = width;
                        textItem.style.strokeWidth = strokeWidth;
                        textItem.strokeWidth = strokeWidth;
                        textItem.strokePaint.setStrokeWidth(strokeWidth);
                        if (textItem.strokeWidth == 0.0F) {
                            textItem.strokeEnabled = false;
                        } else {
                            textItem.strokeEnabled = true;
                        }
                        textItem.refresh();
                    }
                }
            }

            @Override
            public final void onTextColorChanged(int color) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        textItem.style.textColor = color;
                        textItem.textColor = color;
                        textItem.textPaint.setColor(color);
                        textItem.refresh();
                    }
                }
            }

            @Override
            public final void onBackgroundColorChanged(int color) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        textItem.style.backgroundColor = color;
                        // With empty text only style.backgroundColor changes. With text, the
                        // background alpha is set again after setColor, because Paint.setColor
                        // also replaces the alpha with the colour's own.
                        if (textItem.text.length() > 0) {
                            textItem.backgroundEnabled = true;
                            textItem.backgroundColor = color;
                            textItem.backgroundPaint.setColor(color);
                            textItem.backgroundPaint.setAlpha(textItem.backgroundAlpha);
                            textItem.refresh();
                        }
                    }
                }
            }

            @Override
            public final void onAlignmentChanged(Layout.Alignment alignment) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        textItem.style.alignment = alignment;
                        textItem.alignment = alignment;
                        // ALIGN_NORMAL gives "left", ALIGN_CENTER gives "center" and
                        // ALIGN_OPPOSITE gives "right". Any other value leaves alignName
                        // unchanged.
                        switch (alignment) {
                            case ALIGN_NORMAL:
                                textItem.alignName = "left";
                                break;
                            case ALIGN_CENTER:
                                textItem.alignName = "center";
                                break;
                            case ALIGN_OPPOSITE:
                                textItem.alignName = "right";
                                break;
                            default:
                                break;
                        }
                        textItem.refresh();
                    }
                }
            }

            @Override
            public final void onSpacingChanged(int spacing) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        textItem.style.spacing = spacing;
                        textItem.spacing = spacing;
                        // Spacing changes the text layout, so both layoutChanged and boundsChanged
                        // are flagged before refresh.
                        textItem.layoutChanged.set(true);
                        textItem.boundsChanged.set(true);
                        textItem.refresh();
                    }
                }
            }

            @Override
            public final void onShadowColorChanged(int color) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        textItem.style.shadowColor = color;
                        textItem.shadowEnabled = true;
                        textItem.shadowColor = color;
                        // Setting a shadow colour also turns the shadow on and reuses the current
                        // radius and offsets.
                        textItem.textPaint.setShadowLayer(textItem.shadowRadius, textItem.shadowDx, textItem.shadowDy, color);
                        textItem.refresh();
                    }
                }
            }

            @Override
            public final void onShadowXChanged(int offset) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        float value = offset;
                        textItem.style.shadowDx = value;
                        textItem.shadowEnabled = true;
                        // The style keeps the slider value while the item and paint use twice
                        // that: offset 5 stores 5 in style.shadowDx and draws with dx 10.
                        // updateShadowBounds then runs before refresh.
                        float shadowDx = textItem.shadowDx = value * 2.0F;
                        textItem.textPaint.setShadowLayer(textItem.shadowRadius, shadowDx, textItem.shadowDy, textItem.shadowColor);
                        textItem.updateShadowBounds();
                        textItem.refresh();
                    }
                }
            }

            @Override
            public final void onShadowYChanged(int offset) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof TextController) {
                    TextItem textItem = ((TextController) current).getSelectedItem();
                    if (textItem != null) {
                        float value = offset;
                        textItem.style.shadowDy = value;
                        textItem.shadowEnabled = true;
                        // Same doubling as the x offset: offset -4 stores -4 in the style and
                        // draws with dy -8.
                        float shadowDy = textItem.shadowDy = value * 2.0F;
                        textItem.textPaint.setShadowLayer(textItem.shadowRadius, textItem.shadowDx, shadowDy, textItem.shadowColor);
                        textItem.updateShadowBounds();
                        textItem.refresh();
                    }
                }
            }
        };
        // Sends brush page settings to the current BrushController's item and keeps the size
        // cursor and the scroll position in step.
        brushListener = new BrushListener() {
            @Override
            public final void onBrushChanged(int color, int type, int size) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof BrushController) {
                    BrushController brushController = (BrushController) current;
                    BrushItem currentItem = brushController.currentItem;
                    if (currentItem != null) {
                        // The current item is moved to state 16 before its settings change.
                        currentItem.setState(16);
                    }
                    for (BrushItem brushItem : (ArrayList<BrushItem>) brushController.items) {
                        brushItem.getClass();
                    }
                    // With a current item, the new type, colour and size update it in place.
                    // Otherwise a new BrushItem is built with brushMode, which also becomes the
                    // controller's defaultMode, and is added to the controller.
                    if (currentItem != null) {
                        currentItem.brushType = type;
                        currentItem.setColor(color);
                        currentItem.painting = true;
                        currentItem.setStrokeSize(size);
                    } else {
                        int mode = brushController.defaultMode = PhotoEditorActivity.this.brushMode;
                        BrushItem newItem = new BrushItem(brushController, mode);
                        newItem.brushType = type;
                        newItem.setColor(color);
                        newItem.painting = true;
                        newItem.setStrokeSize(size);
                        brushController.addItem(newItem);
                    }
                }
                // While the size cursor is visible, message 4 is sent 100 ms later.
                if (PhotoEditorActivity.this.cursorImage.getVisibility() == View.VISIBLE) {
                    Handler handler = PhotoEditorActivity.this.editorHandler;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(4, 100L);
                    }
                }
            }

            // Same as onBrushChanged, but it also records texturePath, does not set painting, and
            // sends no cursor message.
            @Override
            public final void onBrushTextureChanged(int color, int type, int size, String texturePath) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof BrushController) {
                    BrushController brushController = (BrushController) current;
                    BrushItem currentItem = brushController.currentItem;
                    if (currentItem != null) {
                        currentItem.setState(16);
                    }
                    for (BrushItem brushItem : (ArrayList<BrushItem>) brushController.items) {
                        brushItem.getClass();
                    }
                    if (currentItem != null) {
                        currentItem.brushType = type;
                        currentItem.setColor(color);
                        currentItem.setStrokeSize(size);
                        currentItem.texturePath = texturePath;
                    } else {
                        int mode = brushController.defaultMode = PhotoEditorActivity.this.brushMode;
                        BrushItem newItem = new BrushItem(brushController, mode);
                        newItem.brushType = type;
                        newItem.setColor(color);
                        newItem.setStrokeSize(size);
                        newItem.texturePath = texturePath;
                        brushController.addItem(newItem);
                    }
                }
            }

            @Override
            public final void onBrushFinished() {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof BrushController) {
                    BrushController brushController = (BrushController) current;
                    // Finishing commits the brush work: the controller's item state is set to 8,
                    // changed is true, editing is false, and there is no current item.
                    brushController.setItemState(8);
                    brushController.changed = true;
                    brushController.editing = false;
                    brushController.currentItem = null;
                    PhotoEditorActivity activity = PhotoEditorActivity.this;
                    if (activity.collageController != null) {
                        // When a collage is being edited, select mode 1 is applied.
                        activity.controllerManager.setSelectMode(1);
                    }
                    for (BrushItem brushItem : (ArrayList<BrushItem>) brushController.items) {
                        brushItem.setState(8);
                        brushItem.finished = true;
                        // An item whose first point is 0 is rebuilt before it is refreshed. Every
                        // item ends in state 8, finished, not painting and not selected.
                        if (brushItem.points[0] == 0.0F) {
                            brushItem.rebuild();
                        }
                        brushItem.painting = false;
                        brushItem.setController(brushController);
                        brushItem.selected = false;
                        brushItem.refresh();
                    }
                }
                // Compare appears only when more than two controllers are registered.
                if (PhotoEditorActivity.this.controllerManager.controllers.size() > 2) {
                    PhotoEditorActivity.this.compareButton.setVisibility(View.VISIBLE);
                }
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.typeOfEditor == IController.TypeOfEditor.Splicing) {
                    View view = activity.scrollView;
                    if (view != null) {
                        // Splicing recentres the scroll view: an editor height of 3000 and a
                        // scroll view height of 1200 give scrollY 1500 - 600 = 900.
                        view.setScrollY(activity.editorView.getEditorHeight() / 2 - PhotoEditorActivity.this.scrollView.getHeight() / 2);
                    }
                }
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                activity1.setMenuVisible(activity1.isMenuVisible);
            }

            @Override
            public final void onBrushReset(boolean clear) {
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof BrushController) {
                    BrushItem currentItem = ((BrushController) current).currentItem;
                    if (currentItem != null) {
                        currentItem.setState(16);
                        // clear = true drops all lines when there are any. clear = false restores
                        // the first lineCount saved lines, so savedLines must hold at least
                        // lineCount entries. With no saved lines the item ends up empty.
                        if (clear) {
                            if (currentItem.lines.size() > 0) {
                                currentItem.lines.clear();
                                currentItem.refresh();
                            }
                        } else {
                            // Restore the saved lines up to the current count
                            currentItem.lines.clear();
                            if (currentItem.savedLines != null) {
                                for (int index = 0; index < currentItem.lineCount; index++) {
                                    currentItem.lines.add((BrushLine) currentItem.savedLines.get(index));
                                }
                            }
                            currentItem.refresh();
                        }
                    }
                }
            }

            @Override
            public final void onBrushSizePreview(float scale, boolean reset) {
                // reset = false scales the cursor to preview the size. reset = true shows it at
                // zero translation and leaves its scale unchanged.
                if (!reset) {
                    PhotoEditorActivity.this.cursorImage.setScaleX(scale);
                    PhotoEditorActivity.this.cursorImage.setScaleY(scale);
                } else {
                    PhotoEditorActivity.this.cursorImage.setVisibility(View.VISIBLE);
                    PhotoEditorActivity.this.cursorImage.setTranslationX(0.0F);
                    PhotoEditorActivity.this.cursorImage.setTranslationY(0.0F);
                }
            }
        };
        emptyCallback = new Object() {};
        imageListener = new Object() {
            // Builds the ImageController on first use: layer type 4, registered with
            // controllerManager and edit mode 1. Later calls reuse it. A task is submitted only
            // when editorView exists.
            public final void loadImage() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.editorView != null) {
                    ImageController imageController = activity.imageController;
                    ProcessingTask task;
                    if (imageController != null) {
                        task = imageController.createTask();
                    } else {
                        activity.imageController = new ImageController(activity, activity.editorConfig);
                        task = PhotoEditorActivity.this.imageController.createTask();
                        PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                        ImageController controller = activity1.imageController;
                        controller.layerType = 4;
                        activity1.controllerManager.addController(controller);
                        PhotoEditorActivity.this.controllerManager.setEditMode(1);
                    }
                    PhotoEditorActivity.this.submitTask(task);
                }
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                // The compare button is hidden unless keepCompareButton is true.
                if (!activity1.keepCompareButton) {
                    activity1.compareButton.setVisibility(View.GONE);
                    PhotoEditorActivity.this.keepCompareButton = false;
                }
            }
        };
        whiteBalanceListener = new WhiteBalanceListener() {
            @Override
            public final void onWhiteBalanceModeChanged(boolean enabled) {
                EditorView view = PhotoEditorActivity.this.editorView;
                if (view != null) {
                    view.setWBalanceMode(enabled);
                }
                // Turning white balance on resets gestureLayout and blocks its gestures.
                // canOperate follows the same on and off state.
                if (enabled) {
                    PhotoEditorActivity.this.gestureLayout.reset();
                    PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
                    PhotoEditorActivity.this.canOperate = false;
                } else {
                    PhotoEditorActivity.this.gestureLayout.setCanOperate(true);
                    PhotoEditorActivity.this.canOperate = true;
                }
            }
        };
        brushSizeListener = new BrushSizeListener() {
            @Override
            public final void onBrushSizeChanged(float size, boolean preview) {
                SingleController controller = PhotoEditorActivity.this.singleController;
                if (controller != null) {
                    controller.brushSize = size;
                    // The radius is half the size: size 40 gives radius 20 and stroke width 40.
                    controller.brushRadius = size / 2.0F;
                    controller.brushPaint.setStrokeWidth(size);
                    SingleController controller1 = PhotoEditorActivity.this.singleController;
                    // showPreview is the opposite of preview, then the controller redraws.
                    controller1.showPreview = !preview;
                    controller1.redraw();
                }
            }

            @Override
            public final void onBrushClosed() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.canOperate = true;
                activity.setDrawingMode(false);
                EditorView view = PhotoEditorActivity.this.editorView;
                if (view != null) {
                    view.setWBalanceMode(false);
                }
                SingleController controller = PhotoEditorActivity.this.singleController;
                if (controller != null) {
                    // Closing the brush turns operation back on, leaves drawing mode and turns
                    // white balance off. It then resets the brush to 10, refreshes the preview and
                    // clears the mask, in that order.
                    controller.resetBrush(10.0F);
                    PhotoEditorActivity.this.singleController.refreshPreview(true);
                    PhotoEditorActivity.this.singleController.clearMask();
                }
            }
        };
        filterParamsListener = new FilterParamsListener() {
            @Override
            public final void onFilterParamsChanged(FilterParams params) {
                SingleController controller = PhotoEditorActivity.this.singleController;
                if (controller != null) {
                    FilterParams current = controller.filterParams;
                    // Only value and mode are copied into the controller's own FilterParams, which
                    // are then applied again with currentFilter. A null on either side changes
                    // nothing.
                    if (current != null && params != null) {
                        current.value = params.value;
                        current.mode = params.mode;
                        controller.applyFilter(controller.currentFilter, current);
                    }
                }
            }
        };
        seekBarListener = new SeekBarListener() {
            @Override
            public final void onSeekBarVisibilityChanged(boolean show) {
                // Nothing is touched once the activity is destroyed or finishing.
                if (!PhotoEditorActivity.this.isDestroyed() && !PhotoEditorActivity.this.isFinishing()) {
                    int visibility = PhotoEditorActivity.this.compareButton.getVisibility();
                    int hidden = View.GONE;
                    // Showing the seek bar also shows the compare button if it was gone. Hiding
                    // the seek bar leaves the compare button as it is.
                    if (visibility == View.GONE && show) {
                        PhotoEditorActivity.this.compareButton.setVisibility(View.VISIBLE);
                    }
                    PhotoEditorActivity.this.seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    PhotoEditorActivity.this.seekBarText.setVisibility(show ? View.VISIBLE : hidden);
                    // seekBarLayout is only ever made visible here. show = false hides the bar and
                    // its text but not the strip.
                    if (show) {
                        PhotoEditorActivity.this.seekBarLayout.setVisibility(View.VISIBLE);
                    }
                    // The strip gets a dark background only while shown with a non-default style.
                    // Every other case sets it to 0, transparent.
                    if (show) {
                        PhotoEditorActivity activity = PhotoEditorActivity.this;
                        if (activity.typeStyle != IController.TypeStyle.DEFAULT) {
                            activity.seekBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.editor_black_five));
                            return;
                        }
                    }
                    PhotoEditorActivity.this.seekBarLayout.setBackgroundColor(0);
                }
            }

            @Override
            public final void onProgressChanged(int progress) {
                if (!PhotoEditorActivity.this.isDestroyed()) {
                    PhotoEditorActivity.this.seekBar.setProgress(progress);
                }
            }

            @Override
            public final void onSeekBarStateChanged(boolean enabled, boolean showToast, boolean tracking) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // Tracking is recorded before the destroyed and finishing guard, so it is kept
                // even when the views are not touched.
                activity.isSeekBarTracking = tracking;
                if (!activity.isDestroyed() && !PhotoEditorActivity.this.isFinishing()) {
                    PhotoEditorActivity.this.seekBar.setEnabled(enabled);
                    if (PhotoEditorActivity.this.seekBarLayout.getVisibility() == View.GONE) {
                        PhotoEditorActivity.this.seekBarLayout.setVisibility(View.VISIBLE);
                    }
                    // A disabled seek bar shows the "no selected" toast only when showToast is
                    // also true.
                    if (!enabled && showToast) {
                        Toast.makeText(PhotoEditorActivity.this.getApplication(), "no selected", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        adjustListener = new AdjustController.Listener() {};
        // Switches between blend editing (mode 0) and erase editing, and sends alpha, blend mode,
        // erase width and commits to the blend and erase controllers.
        eraseModeListener = new EraseModeListener() {
            @Override
            public final void onModeChanged(int mode, int eraseType) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                int defaultMargin = PhotoEditorActivity.defaultMargin;
                activity.setDrawingMode(true);
                // Mode 0 makes blendController current, turns erasing off with item state 0, and
                // leaves the blend item out of erase mode. Any other mode makes eraseController
                // current.
                if (mode == 0) {
                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                    activity1.controllerManager.setCurrent(activity1.blendController);
                    EraseController eraseController = PhotoEditorActivity.this.eraseController;
                    if (eraseController != null) {
                        eraseController.setEraseEnabled(false);
                        PhotoEditorActivity.this.eraseController.setItemState(0);
                    }
                    Controller current = PhotoEditorActivity.this.controllerManager.current;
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
                        activity1.controllerManager.setCurrent(eraseController);
                        PhotoEditorActivity.this.eraseController.setItemState(8);
                        PhotoEditorActivity.this.eraseController.setEraseEnabled(true);
                        PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                        EraseItem eraseItem = activity2.eraseController.currentItem;
                        // The erase item is set up only when singleController also exists.
                        if (eraseItem != null && activity2.singleController != null) {
                            eraseItem.setState(16);
                            eraseItem.erasing = true;
                            // eraseType 1 restores erased pixels, and any other value erases.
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
                EditorContext context = activity.editorConfig;
                // The modified flag is only ever raised here, never lowered.
                if (context != null && modified) {
                    context.modified = true;
                }
                ItemController blendController = activity.blendController;
                if (blendController != null) {
                    BlendItem blendItem = (BlendItem) blendController.currentItem;
                    if (blendItem != null) {
                        // The blend and erase items are each saved and redrawn on their own, so
                        // either may be missing.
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
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof BlendController) {
                    ItemController itemController = (BlendController) current;
                    itemController.changed = true;
                    itemController.editing = false;
                    BlendItem blendItem = (BlendItem) itemController.currentItem;
                    if (blendItem != null) {
                        blendItem.eraseMode = false;
                        // Alpha is written both to the item and to its paint, and takes the item
                        // out of erase mode.
                        blendItem.alpha = alpha;
                        blendItem.blendPaint.setAlpha(alpha);
                        blendItem.refresh();
                    }
                }
            }

            // Same set-up as the non-zero branch of onModeChanged, but it also resets and blocks
            // gestures and does not require singleController.
            @Override
            public final void onEraseStarted(int eraseType) {
                PhotoEditorActivity.this.gestureLayout.reset();
                PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                EraseController eraseController = activity.eraseController;
                if (eraseController != null) {
                    activity.controllerManager.setCurrent(eraseController);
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
                    // The blend controller is made current when it exists. Otherwise the change
                    // applies only if the current controller is already a BlendController.
                    activity.controllerManager.setCurrent(blendController);
                }
                Controller current = PhotoEditorActivity.this.controllerManager.current;
                if (current instanceof BlendController) {
                    ItemController itemController = (BlendController) current;
                    itemController.changed = true;
                    itemController.editing = false;
                    BlendItem blendItem = (BlendItem) itemController.currentItem;
                    if (blendItem != null) {
                        blendItem.eraseMode = false;
                        // blendModeItem.index must be a valid index into xfermodes, or the lookup
                        // throws.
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
                        // The same width goes to both the erase paint and the outline paint, so
                        // the outline matches the erased stroke.
                        float strokeWidth = eraseItem.strokeWidth = width;
                        eraseItem.erasePaint.setStrokeWidth(strokeWidth);
                        eraseItem.outlinePaint.setStrokeWidth(eraseItem.strokeWidth);
                    }
                }
            }
        };
        new Object() {};
        shareCallback = new Object() {};
        saveCallback = new Object() {};
        exitCallback = new Object() {};
        layoutCallback = new LayoutCallback();
    }
}
