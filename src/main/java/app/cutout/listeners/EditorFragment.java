/*
 * onCreate builds an EditorConfig whose layer stack holds, in this order, the tile background, a
 * hidden solid colour layer and the cutout layer; image sticker layers are appended later. Panels
 * reach the activity through small wrapper objects that the host getters create anew on every
 * call, and each wrapper holds only the editor. Decoding, filtering and the PNG write run one at a
 * time on the single worker thread, and each result is applied back on the main thread.
 * showFragment and closeFragment bracket every panel: the first hides the menu; the second drops
 * the panel's reference, ends colour picking, hides the sliders and restores the menu.
 */
package app.cutout.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.background2.CutoutResultHandler;
import app.cutout.draw.CutoutLayerView;
import app.cutout.draw.GestureOverlayHandler;
import app.cutout.draw.SolidBackgroundLayer;
import app.cutout.draw.TileBackgroundLayer;
import app.cutout.host.BackgroundCallback;
import app.cutout.host.CutoutHost;
import app.cutout.host.FilterSelectCallback;
import app.cutout.host.HostListener;
import app.cutout.host.SaveListener;
import app.cutout.host.StrokeSelectionHandler;
import app.cutout.host.TransparentController;
import app.cutout.layer.GalleryLayer;
import app.cutout.ui2.BackgroundFragment;
import app.cutout.ui2.EdgeFragment;
import app.cutout.ui2.FilterFragment;
import app.cutout.ui2.RadioFragment;
import app.cutout.ui2.SaveFragment;
import app.cutout.ui2.StrokeFragment;
import app.cutout.ui2.TransparentFragment;
import app.layer.dialog.LayerPopup;
import app.pipeline.Controllable;
import app.pipeline.EditorConfig;
import app.pipeline.PipelineManager;
import app.background2.model.BackgroundParams;
import callback.EditorCallback;
import collage.collagemaker.photoeditor.R;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutbackgroud.fragment.StickerFragment;
import com.fenvaro.cutoutfilterlib.filter.FilterManager;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;
import com.fenvaro.cutoutfilterlib.filter.ImageEdge;
import com.fenvaro.cutoutfilterlib.filter.ImageFilterFx;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.fenvaro.lib.photos.download.bean.Sticker;
import cutout.CutoutProvider;
import editor.EditorLayerListener;
import editor.ItemOwner;
import filter.FilterRequest;
import layer.Layer;
import listener.StickerHostListener;
import saver.CacheSaver;
import listener.StickerStateObserver;
import model.BackgroundItem2;
import model.EffectConfig;
import model.RadioSelection;
import sticker.absorb.AbsorbSticker;
import sticker.absorb.ImageItem2;
import util.TypedPair;

/**
 * The cutout background editor: a cutout (a transparent PNG, intent extra "imagePath") on a
 * canvas with a background layer under it. The bottom bar opens the panels (background, stroke,
 * filter, ratio, edge, transparency, stickers); the panels act on the editor through the handlers
 * that getBackgroundCallback and the other getters give. A sticker picked in the sticker panel
 * goes on its own GestureOverlayHandler layer on top; the layer list (LayerPopup) reorders and
 * hides the layers. Save renders the canvas (the long side maxSize pixels) to a PNG and shows it
 * on the save page.
 */
public abstract class EditorFragment extends AppCompatActivity implements CutoutHost, CutoutLayerView.CutoutListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, TransparentController, CutoutProvider,
        StickerHostListener, ItemOwner {

    /** The sticker panel gives the editor's mode back through this when it closes. */
    public static final class StickerObserver implements StickerStateObserver {
        public final EditorFragment editor;

        public StickerObserver(EditorFragment editor) {
            this.editor = editor;
        }
    }

    /** Hears touches of an image sticker's layer: the cutout's tools are off while it is used. */
    public static final class OverlayListener implements GestureOverlayHandler.SelectionListener {
        public final EditorFragment editor;

        public OverlayListener(EditorFragment editor) {
            this.editor = editor;
        }

        /**
         * Remembers the touched layer for prepareEditor, then greys out the menu entries that act
         * on cutoutLayerView.currentItem, because the touched layer is an image sticker layer, not
         * the cutout.
         */
        public void onSelected(GestureOverlayHandler layer) {
            editor.gestureHandler = layer;
            editor.setCutoutActive(false);
        }
    }

    /** The save page's buttons act on the editor through this. */
    public static final class EditorSaveListener implements SaveListener {
        public final EditorFragment editorFragment;

        public EditorSaveListener(EditorFragment editorFragment) {
            this.editorFragment = editorFragment;
        }
    }

    /** The ratio panel sets the canvas ratio through this. */
    public static final class EditorCallbackImpl implements EditorCallback {
        public final EditorFragment editorFragment;

        public EditorCallbackImpl(EditorFragment editorFragment) {
            this.editorFragment = editorFragment;
        }

        /**
         * Goes through setCanvasRatio, so a ratio of zero or less is ignored.
         */
        public void applyRatio(float ratio) {
            editorFragment.setCanvasRatio(ratio);
        }
    }

    /** The background panel applies backgrounds through this. */
    public static final class BackgroundCallbackImpl implements BackgroundCallback {
        public final EditorFragment editor;

        public BackgroundCallbackImpl(EditorFragment editor) {
            this.editor = editor;
        }

        /** A background that keeps the panel's ratio; a stencil had set its own (fromStencil). */
        public void onRadioChanged(float ratio, boolean fromStencil) {
            // Without fromStencil the ratio is left alone, so switching between ordinary
            // backgrounds never resizes the canvas.
            if (fromStencil) editor.setCanvasRatio(ratio);
        }

        /**
         * Unlike onRadioChanged, this always resizes the canvas, whatever fromStencil says.
         */
        public void onCanvasRatioChanged(float ratio, boolean fromStencil) {
            editor.setCanvasRatio(ratio);
        }

        /**
         * Ends any colour picking from the cutout, then brings back the default menu.
         */
        public void onBackgroundClose(int type) {
            editor.absorbTarget = 0;
            editor.restoreMenu();
        }
    }

    /**
     * Given to the stroke panel by getStrokeHandler; each call creates a new instance, and it
     * holds only the editor.
     */
    public static final class StrokeEditorHost implements StrokeSelectionHandler {
        public final EditorFragment editor;

        public StrokeEditorHost(EditorFragment editor) {
            this.editor = editor;
        }
    }

    /**
     * Given to the filter panel by getFilterCallback; like the other wrappers, it holds only the
     * editor.
     */
    public static final class FilterEditorHost implements FilterSelectCallback {
        public final EditorFragment this$0;

        public FilterEditorHost(EditorFragment editor) {
            this.this$0 = editor;
        }
    }

    /** Shows one of the bottom menus. */
    public static final class PanelSwitcher {
        public final ViewGroup container;

        public PanelSwitcher(ViewGroup container) {
            this.container = container;
        }

        /**
         * The child whose id matches becomes visible and every other child becomes GONE; an id
         * that no child has hides them all.
         */
        public void show(int id) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                child.setVisibility(child.getId() == id ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Runs every decode, filter and PNG write in submission order on one thread, so no two jobs
     * ever overlap. onDestroy shuts it down; jobs already queued still run, but new ones are
     * rejected.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * A message with what == 2 refreshes the preview. Every message is reported as handled,
     * including ones with other what values.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 2) refreshPreview(false);
        return true;
    });
    public EditorConfig canvas;
    public EditorView editorView;
    /**
     * Layers are added as tile, solid, cutout, then image sticker layers. renderCanvas draws them
     * in the stack's iteration order.
     */
    public PipelineManager layerStack;
    public TileBackgroundLayer tileLayer;
    /**
     * Shows the colour picked from the cutout (absorbTarget 1) over the tile background;
     * prepareBackground hides it again.
     */
    public SolidBackgroundLayer solidLayer;
    public CutoutLayerView cutoutLayerView;
    public AbsorbSticker cutoutSticker;
    public RadioSelection selection = new RadioSelection();
    public BackgroundParams backgroundParams;
    public GalleryLayer galleryLayer;
    /**
     * Its changed flag is cleared once each save has finished on the worker.
     */
    public final CutoutResultHandler resultHandler = new CutoutResultHandler(this);
    public FilterManager filterEngine;
    /**
     * The last filter built by the intensity slider. edgeFilterPair is sent with every refilter,
     * so the edge survives filter changes.
     */
    public TypedPair<Class<? extends ImageFilter>, ImageFilter> filterPair;
    public TypedPair<Class<? extends ImageFilter>, ImageFilter> edgeFilterPair;

    public String sourcePath;
    public String shopFileName;
    public String selectedStickerName;
    public CutoutParameter lastCutoutParameter;
    public boolean darkMode;
    public boolean lightNavigation;
    public boolean cutoutDialogShowing;
    public boolean awaitingCutout;
    public boolean isProcessing;
    public boolean isCutout;
    /**
     * Set and cleared together with isSaving.
     */
    public boolean busy;
    public boolean isEditing;
    public boolean isSaving;
    public boolean backgroundApplied;
    public boolean shapeEditable = true;

    /** 1 while the background colour is picked from the cutout, 3 while the stroke colour is. */
    public int absorbTarget;
    /**
     * The colour last picked from the cutout. A value of 0 counts as none, and the stroke panel
     * then receives opaque black instead.
     */
    public int absorbedColor;

    /**
     * The source of the last copy; loadImage passes it to the new sticker as referenceSticker.
     */
    public AbsorbSticker copiedSticker;
    public boolean copyPending;
    public boolean resetPending;
    public boolean restorePending;
    public boolean applyPending;
    public boolean applying;
    public CutoutBackground pendingBackground;
    public CutoutStencil pendingStencil;
    public String selectedSource;
    public String selectedValue;
    public int selectedOption;
    public Object pendingItem;

    public BackgroundFragment backgroundFragment;
    public StrokeFragment strokeFragment;
    public FilterFragment filterFragment;
    public Fragment childFragment;
    public HostListener currentCallback;
    public PopupWindow popup;

    public View mContentView;
    public View headerView;
    public View toolbarView;
    public View optionsView;
    public View bottomBar;
    public View backgroundToolsView;
    public View previewContainer;
    public View hintView;
    public View loadingView;
    public View progressLayout;
    public SeekBar progressSeekBar;
    public View intensityLayout;
    public SeekBar intensitySeekBar;
    public PanelSwitcher panelSwitcher;
    /** The layer list's button, hidden while the list shows. */
    public View layerView;
    public Dialog loadingDialog;
    /** The image sticker layer last touched, and the layer made active from it. */
    public GestureOverlayHandler gestureHandler;
    public Controllable activeLayer;
    /** The same stack as layerStack. */
    public PipelineManager layerController;
    /** The cutout layer, and the modes the sticker panel gives it back when it closes. */
    public CutoutLayerView cutoutController;
    public int overlayMode = 0;
    public int normalMode = Layer.STATE_SELECTED;
    public int finishedMode = Layer.STATE_SELECTED;
    /**
     * The menu that restoreMenu brings back whenever a panel closes or a background is closed.
     */
    public int defaultPanelId = R.id.cutout_editor_menu;
    public int centeredPanelId = R.id.cutout_editor_menu;

    /** Cuts out the source photo again (the sticker has no saved cutout). */
    public abstract void onCutoutRequested();

    public abstract void openMainActivity();

    public abstract void showAiCutoutDialog(String imagePath);

    /** Opens the cutout of the sticker again from its saved parameter. */
    public abstract void applyCutoutParameter(AbsorbSticker sticker);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_editor);
        mContentView = findViewById(R.id.cutout_editor_root);
        headerView = findViewById(R.id.cutout_editor_header);
        toolbarView = findViewById(R.id.cutout_editor_save);
        optionsView = findViewById(R.id.cutout_editor_options);
        bottomBar = findViewById(R.id.cutout_editor_menu);
        backgroundToolsView = findViewById(R.id.cutout_editor_ratio);
        previewContainer = findViewById(R.id.cutout_editor_preview);
        hintView = findViewById(R.id.cutout_editor_hint);
        loadingView = findViewById(R.id.cutout_editor_loading);
        progressLayout = findViewById(R.id.cutout_editor_progress_layout);
        progressSeekBar = findViewById(R.id.cutout_editor_progress);
        intensityLayout = findViewById(R.id.cutout_editor_intensity_layout);
        intensitySeekBar = findViewById(R.id.cutout_editor_intensity);
        editorView = findViewById(R.id.cutout_editor_view);
        // The options container holds the bottom menus; PanelSwitcher keeps exactly one of them
        // visible.
        panelSwitcher = new PanelSwitcher(findViewById(R.id.cutout_editor_options));
        progressSeekBar.setOnSeekBarChangeListener(this);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        // Every menu entry, plus the back, save and layer buttons, goes to onClick, which tells
        // them apart by id.
        for (int id : new int[]{R.id.cutout_editor_back, R.id.cutout_editor_save, R.id.cutout_editor_background,
                R.id.cutout_editor_stroke, R.id.cutout_editor_filter, R.id.cutout_editor_ratio, R.id.cutout_editor_edge,
                R.id.cutout_editor_transparent, R.id.cutout_editor_copy, R.id.cutout_editor_sticker, R.id.cutout_editor_layer}) {
            findViewById(id).setOnClickListener(this);
        }

        filterEngine = new FilterManager(this);
        canvas = new EditorConfig(this, this);
        canvas.editorView = editorView;
        // Both fields alias the config's own layer stack, so a layer added through either field
        // appears on the canvas.
        layerStack = layerController = canvas.layers;
        // The layer list reorders the stack and tells only the listeners.
        layerStack.listeners.add(canvas::invalidate);
        layerView = findViewById(R.id.cutout_editor_layer);
        tileLayer = new TileBackgroundLayer(this, canvas);
        solidLayer = new SolidBackgroundLayer(this, canvas);
        // Starts hidden; it shows only a colour picked from the cutout.
        solidLayer.visible = false;
        cutoutLayerView = new CutoutLayerView(this, canvas);
        cutoutLayerView.listener = this;
        cutoutController = cutoutLayerView;
        // The order matters: the two backgrounds are added before the cutout layer, so they sit
        // under it in the stack.
        layerStack.addLayer(tileLayer);
        layerStack.addLayer(solidLayer);
        layerStack.addLayer(cutoutLayerView);
        // The cutout layer starts selected, so getCurrentLayer returns it until another layer is
        // selected.
        layerStack.select(cutoutLayerView);
        selection.radioItem = cutoutLayerView.cutoutParam.radioItem;
        Intent intent = getIntent();
        // The caller may pass a starting ratio; without that extra, the RadioSelection default is
        // kept.
        selection.aspectRatio = intent.getFloatExtra("key_background_radio", selection.aspectRatio);
        editorView.setRadio(selection.aspectRatio);
        editorView.setEditor(canvas);

        sourcePath = intent.getStringExtra("sourcePath");
        String imagePath = intent.getStringExtra("imagePath");
        // Without an imagePath extra, the canvas opens with no cutout sticker.
        if (imagePath != null) loadImage(imagePath, false, false);
        // A background chosen in the shop before the cutout: the panel opens on it.
        shopFileName = intent.getStringExtra("key_shop_fileName");
        // The panel opens only when both extras are set. showBackgroundPanel passes the file name
        // on and clears it, so it is used only once.
        if (shopFileName != null && intent.getBooleanExtra("key_is_show_background_fragment", false)) {
            showBackgroundPanel();
        }
    }

    /** The navigation bar takes light colours when the subclass asks for them (lightNavigation). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The flag is ORed in, so the other system UI flags already set are kept.
        if (lightNavigation) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the worker from taking new jobs; jobs already queued still finish.
        worker.shutdown();
        super.onDestroy();
    }

    /** Adds the PNG at path as a sticker of the cutout layer; it is decoded off the main thread. */
    public void loadImage(String path, boolean centered, boolean copy) {
        // The sticker is added and becomes cutoutSticker immediately, before it has a bitmap.
        // onBitmapLoaded fills it in later; if decoding fails, it stays empty and a toast is
        // shown.
        AbsorbSticker sticker = new AbsorbSticker(cutoutLayerView, path);
        sticker.listener = cutoutLayerView;
        sticker.centered = centered;
        sticker.resetPosition = copy;
        // A copy is given the source sticker to take its settings from; a fresh load gets no
        // reference.
        sticker.referenceSticker = copy ? copiedSticker : null;
        // A new sticker has no stroke (style 0).
        sticker.setStyle(new BackgroundItem2());
        cutoutLayerView.addItem(sticker);
        cutoutSticker = sticker;
        // The file is read and decoded on the worker thread; only the sticker update and the toast
        // happen on the main thread.
        worker.execute(() -> {
            Bitmap bitmap = decode(path);
            runOnUiThread(() -> {
                if (bitmap == null) {
                    Toast.makeText(this, R.string.cutout_ai_error, Toast.LENGTH_SHORT).show();
                } else {
                    sticker.onBitmapLoaded(bitmap);
                }
            });
        });
    }

    public static Bitmap decode(String path) {
        // Reads the whole file into memory and decodes it as a mutable bitmap. A read error, a
        // runtime error, or data that BitmapFactory cannot decode (which makes it return null) all
        // give null.
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Fits the canvas to ratio (width / height). */
    public void setCanvasRatio(float ratio) {
        // A ratio of zero or less leaves both the canvas and the stored selection unchanged.
        if (ratio <= 0) return;
        selection.aspectRatio = ratio;
        editorView.setRadio(ratio);
        refreshPreview(false);
    }

    public void refreshPreview(boolean animate) {
        // Both values of animate lead to the same canvas.refresh call.
        canvas.refresh();
    }

    /** Runs the request's edge and filter on its bitmap and gives the result to its sticker. */
    public void applyFilter(FilterRequest request) {
        Bitmap source = request.source.first;
        // Nothing happens without a source bitmap and a target sticker. A missing edge or filter
        // pair is passed to the engine as null.
        if (source == null || request.sticker == null) return;
        ImageFilter edge = request.edgeFilterPair == null ? null : request.edgeFilterPair.second;
        ImageFilter filter = request.pair == null ? null : request.pair.second;
        // The request's own engine is used when it has one; otherwise the activity's shared engine
        // is used.
        FilterManager engine = request.engine != null ? request.engine : filterEngine;
        worker.execute(() -> {
            // The filter runs on the worker; the sticker is only touched back on the main thread,
            // where pendingRefresh is set before the new bitmap arrives.
            Bitmap result = engine.apply(source, edge, filter);
            runOnUiThread(() -> {
                request.sticker.pendingRefresh = true;
                request.sticker.onBitmapLoaded(result);
            });
        });
    }

    /** Filters the current sticker again with the filter named label (after a new cutout). */
    public void applyLabelFilter(String label, boolean keepIntensity) {
        AbsorbSticker sticker = cutoutLayerView.currentItem;
        if (sticker == null) return;
        // Every filter whose name matches starts its own refilter. The runs queue in order on the
        // single worker, so the last match's result is applied last.
        for (ImageFilter.Params params : FilterManager.filters) {
            if (params.getName().equals(label)) refilter(sticker, new TypedPair<>(ImageFilter.class, params.build()));
        }
    }

    /** Filters the sticker's picture again with pair and the current edge. */
    public void refilter(AbsorbSticker sticker, TypedPair<?, ? extends ImageFilter> pair) {
        // The edge in use is sent with every request. A filter change therefore keeps the current
        // edge, and an edge change keeps the filter, because applyEdge passes sticker.filterMap.
        FilterRequest request = new FilterRequest(new Pair<>(sticker.copyWorkingBitmap(), sticker.stickerName), filterEngine, pair);
        request.edgeFilterPair = edgeFilterPair;
        request.sticker = sticker;
        applyFilter(request);
    }

    @Override
    public void applyEdge(EffectConfig config) {
        AbsorbSticker sticker = cutoutLayerView.currentItem;
        if (sticker == null) return;
        // New edge params carry only the config's level. They become edgeFilterPair for this run
        // and for every later refilter of any sticker.
        config.edgeParams = new ImageEdge.EdgeParams();
        config.edgeParams.level = config.edgeLevel;
        sticker.effectConfig = config;
        edgeFilterPair = new TypedPair<>(ImageFilter.class, config.edgeParams.build());
        refilter(sticker, sticker.filterMap);
    }

    @Override
    public boolean applyTransparency(int alpha) {
        AbsorbSticker sticker = cutoutLayerView.currentItem;
        if (sticker == null) return false;
        // The value is stored on the sticker so the transparency panel reopens at it (onClick
        // reads sticker.alpha), and it is set on the paint for drawing; Paint alpha runs from 0 to
        // 255.
        sticker.alpha = alpha;
        sticker.bitmapPaint.setAlpha(alpha);
        sticker.invalidate();
        return true;
    }

    // ---- what the canvas and the stickers call

    /** The menu entries that act on the selected cutout are on only while one is active. */
    public void setCutoutActive(boolean active) {
        // Only these five entries depend on a selected cutout; background, ratio, sticker, layer,
        // save and back stay on. Disabled entries are dimmed to 40% opacity.
        for (int id : new int[]{R.id.cutout_editor_stroke, R.id.cutout_editor_filter, R.id.cutout_editor_edge,
                R.id.cutout_editor_transparent, R.id.cutout_editor_copy}) {
            View entry = findViewById(id);
            entry.setEnabled(active);
            entry.setAlpha(active ? 1f : 0.4f);
        }
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
        // Leaving edit mode only clears the flag. Entering it stops colour picking and makes the
        // cutout layer and its current sticker visible again.
        if (!editing) return;
        absorbTarget = 0;
        cutoutLayerView.setVisibility(View.VISIBLE);
        if (cutoutLayerView.currentItem != null) cutoutLayerView.currentItem.setVisibility(View.VISIBLE);
        cutoutLayerView.pending = false;
    }

    public void selectSticker(AbsorbSticker sticker) {
        cutoutSticker = sticker;
        selectedStickerName = sticker.stickerName;
    }

    public void dismissPanels() {
        // popup is set to null even when it is already gone, so a repeated call does nothing.
        if (popup != null) popup.dismiss();
        popup = null;
    }

    public void showPanels(boolean show) {
        optionsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void restoreMenu() {
        showPanels(true);
        panelSwitcher.show(defaultPanelId);
        headerView.setVisibility(View.VISIBLE);
    }

    public void finishEditing() {
        isEditing = false;
        restoreMenu();
    }

    /** Copies the current sticker: a new sticker of the same picture takes its settings. */
    public void copySticker() {
        AbsorbSticker sticker = cutoutLayerView.currentItem;
        if (sticker == null) return;
        copiedSticker = sticker;
        copyPending = true;
        // The copy loads from the source sticker's stickerName with the same centering. copy=true
        // makes the new sticker reset its position and take copiedSticker as its reference.
        loadImage(sticker.stickerName, sticker.centered, true);
    }

    /** Before a copy takes the copied sticker's settings. */
    public void prepareCopy() {
        cutoutLayerView.clearLayerSelection();
    }

    /** Shows the stroke panel of the current sticker again after its bitmap came back. */
    public void restoreState() {
        if (strokeFragment != null) showFragment(strokeFragment);
    }

    public void removeFragment(Fragment fragment) {
        // commitNowAllowingStateLoss removes the fragment at once, even after the state has been
        // saved; a fragment that is not added is ignored.
        if (fragment.isAdded()) getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
    }

    public void showFragment(Fragment fragment) {
        // replace swaps out whatever panel is in the panel container, so only one panel shows at a
        // time; a fragment that is already added stays as it is.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.cutout_editor_panel, fragment).commitNowAllowingStateLoss();
        }
        // The menu stays hidden while a panel is up, until closeFragment calls restoreMenu.
        childFragment = fragment;
        showPanels(false);
    }

    public void setControlsVisible(boolean visible) {
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshEditor(boolean animate) {
        refreshPreview(animate);
    }

    public void updateUi(boolean animate) {
        refreshPreview(animate);
    }

    // ---- backgrounds

    /** Before a new background: the picked colour layer goes and the background shows again. */
    public void prepareBackground() {
        solidLayer.visible = false;
        tileLayer.setState(0);
        // Setting hasTileOverride to false lets the no-background pattern show in the preview
        // again. save sets it to true before rendering, and it stays true until the next call
        // here.
        tileLayer.hasTileOverride = false;
        backgroundApplied = true;
    }

    /** The menu is one strip; it has no pages to turn. */
    public void enableViewPager(boolean enable) {
    }

    /** The cutout layer is current and goes on top of the stack, or is put back when picked. */
    public void updateLayerState(boolean picked) {
        // The cutout layer is reselected whatever picked says. While the background colour is
        // being picked (absorbTarget 1), the solid layer also shows absorbedColor.
        layerStack.select(cutoutLayerView);
        if (absorbTarget == 1) {
            solidLayer.visible = true;
            solidLayer.setColor(absorbedColor);
        }
    }

    public Layer getCurrentLayer() {
        return layerStack.selectedLayer;
    }

    public void applyStencil(CutoutStencil stencil, boolean animate) {
        prepareBackground();
        // The stencil download stores its background picture under cutoutBackgroundLocalPath
        if (stencil.cutoutBackgroundLocalPath != null) tileLayer.loadImage(Uri.fromFile(new File(stencil.cutoutBackgroundLocalPath))).execute();
    }

    public void applyBackgroundImage(CutoutBackground background, boolean animate) {
        applyBackground(background, animate);
    }

    public void applyBackground(CutoutBackground background, boolean animate) {
        prepareBackground();
        // A background without a local file gets only the reset from prepareBackground.
        if (background.localPath != null) tileLayer.loadImage(Uri.fromFile(new File(background.localPath))).execute();
    }

    /** A gallery photo (blurred) becomes the background. */
    public void applyGalleryBackground(Bitmap blurred) {
        prepareBackground();
        tileLayer.mode = TileBackgroundLayer.MODE_MATERIAL;
        tileLayer.loaded = true;
        // The bitmap is wrapped as it is; any blur was applied before this call.
        tileLayer.setDrawable(new BitmapDrawable(getResources(), blurred));
    }

    /** Opens the gallery to pick the background photo (request code 171). */
    public void setPanelMode(int requestCode) {
        SimpleGalleryLauncher.openSelectorWithBundle(this, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick can come back with null data, so the paths are read only when data
        // exists.
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("key-select-paths");
        // Only a successful gallery pick with at least one path counts, and only the first path is
        // used.
        if (requestCode == 171 && resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            String path = paths.get(0);
            // decode may return null; createBlur passes null straight through to
            // applyGalleryBackground.
            galleryLayer = new GalleryLayer(path, decode(path));
            // The blur follows the background panel's slider. With no panel, blurRadius stays 0
            // and createBlur returns the photo unblurred.
            if (backgroundFragment != null) galleryLayer.blurRadius = backgroundFragment.blurValue;
            applyGalleryBackground(galleryLayer.createBlur(galleryLayer.source));
            if (backgroundFragment != null) {
                // The panel's gallery entry (type 2) is now the background, with its blur slider.
                backgroundFragment.backgroundType = 2;
                backgroundFragment.updateViewVisibility(2);
                backgroundFragment.adapter.selectItem(1, 0);
            }
        }
    }

    public void setShapeLocked(boolean locked) {
        cutoutLayerView.locked = locked;
    }

    // ---- panels

    public void showBackgroundPanel() {
        BackgroundFragment fragment = new BackgroundFragment();
        Bundle args = new Bundle();
        args.putFloat("key_radio_size", selection.aspectRatio);
        // The shop extras are sent only once: shopFileName is cleared, so a later opening starts
        // on the normal list.
        if (shopFileName != null) {
            args.putString("key_shop_fileName", shopFileName);
            args.putString("key_background_title", getIntent().getStringExtra("key_background_title"));
            args.putBoolean("key_is_show_background_fragment", true);
            args.putBoolean("key_is_firstFromBackground", true);
            shopFileName = null;
        }
        // The previous background's type, positions and colour are sent, so the panel can reopen
        // on that background.
        if (backgroundParams != null) {
            args.putInt("key_background_type", backgroundParams.type);
            args.putInt("key_background_position", backgroundParams.position);
            args.putInt("key_background_title_position", backgroundParams.titlePosition);
            args.putString("key_absorb_color", backgroundParams.color);
        }
        fragment.setArguments(args);
        backgroundFragment = fragment;
        showPanels(false);
        // Shown as a dialog on its own rather than in the panel container, so showFragment and
        // closeFragment never handle it.
        fragment.show(getSupportFragmentManager(), "mNewBackgroundFragment");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cutout_editor_back) {
            finish();
        } else if (id == R.id.cutout_editor_save) {
            save();
        } else if (id == R.id.cutout_editor_background) {
            showBackgroundPanel();
        } else if (id == R.id.cutout_editor_copy) {
            copySticker();
        } else if (id == R.id.cutout_editor_sticker) {
            showFragment(new StickerFragment());
        } else if (id == R.id.cutout_editor_layer) {
            showLayerPopup();
        } else {
            // Each remaining id opens a panel for the current cutout. With no cutout selected, the
            // panel opens without the sticker's saved positions.
            AbsorbSticker sticker = cutoutLayerView.currentItem;
            Bundle args = new Bundle();
            Fragment fragment;
            if (id == R.id.cutout_editor_stroke) {
                // Kept in strokeFragment so that restoreState can show it again and closeFragment
                // can clear it.
                fragment = strokeFragment = new StrokeFragment();
                if (sticker != null && sticker.style != null) {
                    args.putInt("key_stroke_position", sticker.strokeIndex);
                    args.putInt("key_stroke_color_position", sticker.style.position);
                    args.putInt("key_stroke_color", sticker.color);
                }
                // absorbedColor 0 counts as none, so the panel receives opaque black in its place.
                args.putInt("key_absorb_color", absorbedColor != 0 ? absorbedColor : 0xFF000000);
            } else if (id == R.id.cutout_editor_filter) {
                fragment = filterFragment = new FilterFragment();
                if (sticker != null) {
                    args.putInt("key_filter_position", sticker.filterPosition);
                    args.putInt("key_filter_title_position", sticker.filterTitlePosition);
                }
            } else if (id == R.id.cutout_editor_ratio) {
                fragment = new RadioFragment();
                args.putInt("key_screen_width", getResources().getDisplayMetrics().widthPixels);
                args.putInt("key_screen_height", getResources().getDisplayMetrics().heightPixels);
                args.putInt("key_radio_position", selection.radioPosition);
                args.putInt("key_radio_id_position", selection.idPosition);
                args.putInt("key_radio_style", selection.radioStyle);
            } else if (id == R.id.cutout_editor_edge) {
                fragment = new EdgeFragment();
                if (sticker != null) args.putInt("key_edge_select_position", sticker.effectConfig.position);
            } else {
                // Of the ids onCreate wires up, only the transparency entry gets this far.
                fragment = new TransparentFragment();
                if (sticker != null) args.putInt("key_transparent_value", sticker.alpha);
            }
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }

    @Override
    public BackgroundCallback getBackgroundCallback() {
        // Each getter call makes a new wrapper. Wrappers hold nothing but the editor, so panels
        // can ask for them any number of times.
        return new BackgroundCallbackImpl(this);
    }

    @Override
    public SaveListener getSaveListener() {
        return new EditorSaveListener(this);
    }

    @Override
    public StrokeSelectionHandler getStrokeHandler() {
        return new StrokeEditorHost(this);
    }

    @Override
    public FilterSelectCallback getFilterCallback() {
        return new FilterEditorHost(this);
    }

    @Override
    public EditorCallback getEditorCallback() {
        return new EditorCallbackImpl(this);
    }

    @Override
    public TransparentController getTransparentController() {
        // The activity itself applies transparency and serves as the cutout provider.
        return this;
    }

    @Override
    public CutoutProvider getProvider() {
        return this;
    }

    @Override
    public void onPanelDone(Fragment fragment) {
        closeFragment(fragment);
    }

    @Override
    public void onRadioSelected(Fragment fragment) {
        closeFragment(fragment);
    }

    @Override
    public void onEdgeDone(Fragment fragment) {
        closeFragment(fragment);
    }

    @Override
    public void closeFragment(Fragment fragment) {
        removeFragment(fragment);
        // Only the reference of the panel being closed is dropped; the other panel's reference is
        // kept.
        if (fragment == strokeFragment) strokeFragment = null;
        if (fragment == filterFragment) filterFragment = null;
        childFragment = null;
        absorbTarget = 0;
        // The stroke width and filter intensity sliders belong to their panels.
        progressLayout.setVisibility(View.GONE);
        intensityLayout.setVisibility(View.GONE);
        restoreMenu();
    }

    // ---- stickers and layers

    @Override
    public StickerStateObserver getStateObserver() {
        return new StickerObserver(this);
    }

    @Override
    public void onStickerConfirmed(Fragment fragment) {
        closeFragment(fragment);
    }

    public void setToolsVisible(boolean visible) {
        showPanels(visible);
    }

    /** A sticker picked in the sticker panel: its downloaded picture goes on a new layer on top. */
    @Override
    public void onStickerClick(Sticker sticker) {
        // The picture is decoded on the worker. A file that cannot be read adds no layer and shows
        // no message.
        String path = sticker.localPath;
        worker.execute(() -> {
            Bitmap bitmap = decode(path);
            runOnUiThread(() -> {
                if (bitmap != null) addStickerLayer(path, bitmap);
            });
        });
    }

    public GestureOverlayHandler addStickerLayer(String path, Bitmap bitmap) {
        GestureOverlayHandler layer = new GestureOverlayHandler(this, canvas);
        layer.listener = new OverlayListener(this);
        ImageItem2 item = new ImageItem2(layer, path, bitmap);
        item.owner = this;
        // Appended to the stack after the base layers, and only then given its item.
        layerStack.addLayer(layer);
        layer.attachItem(item);
        return layer;
    }

    /** The image sticker layer whose item changed becomes the active layer. */
    public void prepareEditor() {
        // Takes whichever layer OverlayListener stored last; before any sticker layer has been
        // touched, this is null.
        activeLayer = gestureHandler;
    }

    public void onLayerChanged(boolean selected) {
        refreshEditor(false);
    }

    public void removeChildFragment(Fragment fragment) {
        closeFragment(fragment);
    }

    public void onEditStarted() {
        dismissPanels();
    }

    /** A double tap on an image sticker: its picture goes to the AI cutout, which adds the result as a cutout. */
    public void openItemEditor(Bitmap source, ImageItem2 item) {
        // Edit mode is cleared before the AI cutout opens. The dialog gets the item's imageName;
        // source is not passed on.
        isEditing = false;
        showAiCutoutDialog(item.imageName);
    }

    /** The layer list opens over the layer button, its bottom bar where the button was. */
    public void showLayerPopup() {
        // Counts only layers that hold a picture: a cutout layer with a sticker, or an image layer
        // with an image. The two background layers never count.
        int count = 0;
        for (Layer layer : layerStack) {
            if (layer instanceof CutoutLayerView && ((CutoutLayerView) layer).sticker != null
                    || layer instanceof GestureOverlayHandler && ((GestureOverlayHandler) layer).image != null) count++;
        }
        LayerPopup layerPopup = new LayerPopup(this, layerStack, count);
        layerPopup.listener = new EditorLayerListener(this);
        popup = layerPopup;
        // The button is hidden while the list is up. The offsets line up the list's right edge
        // with the button's right edge and its bottom edge with the button's bottom edge.
        layerView.setVisibility(View.INVISIBLE);
        layerPopup.showAsDropDown(layerView, layerView.getWidth() - layerPopup.getWidth(), -layerPopup.getHeight());
    }

    // ---- save

    /** The canvas as a bitmap whose long side is the cutout layer's maxSize, without overlays. */
    public Bitmap renderCanvas() {
        float w = editorView.getEditorWidth(), h = editorView.getEditorHeight();
        // Scales the longer editor side to maxSize. For example, a 1080 x 1350 editor with maxSize
        // 2048 gives a scale of about 1.517 and a 1638 x 2048 bitmap.
        float scale = cutoutLayerView.maxSize / Math.max(w, h);
        Bitmap out = Bitmap.createBitmap(Math.round(w * scale), Math.round(h * scale), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.scale(scale, scale);
        for (Layer layer : layerStack) {
            // Layers that are invisible or in STATE_HIDDEN are skipped; the rest draw in stack
            // order onto the scaled canvas.
            if (layer.isVisible() && layer.getState() != Layer.STATE_HIDDEN) layer.draw(c);
        }
        return out;
    }

    /** Renders and writes the picture to Pictures, then shows it on the save page. */
    public void save() {
        // A second save is ignored until the worker's result is back on the main thread, where
        // isSaving is cleared.
        if (isSaving) return;
        isSaving = busy = true;
        // The pattern that stands for no background is left out of the picture.
        tileLayer.hasTileOverride = true;
        // Rendered on the main thread before the worker starts, so the worker only compresses and
        // writes the bitmap.
        Bitmap bitmap = renderCanvas();
        SaveFragment page = new SaveFragment();
        currentCallback = page;
        // The save page goes up at once and shows the result when the worker reports back.
        getSupportFragmentManager().beginTransaction().replace(R.id.cutout_editor_save_page, page).commitNowAllowingStateLoss();
        // The app's own Pictures folder; the millisecond timestamp gives each save its own file
        // name.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "cutout_" + System.currentTimeMillis() + ".png");
        worker.execute(() -> {
            boolean saved;
            try (FileOutputStream out = new FileOutputStream(file)) {
                // compress returning false counts as a failure, the same as an IO error.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                saved = false;
            }
            boolean ok = saved;
            // A copy goes into the device's gallery; its uri is what the share hands on.
            Uri stored = null;
            if (ok) {
                try (FileInputStream in = new FileInputStream(file)) {
                    stored = new CacheSaver(this, getContentResolver(), null).saveToMediaStore(new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getName()).getPath(), "image/png", bitmap, in);
                } catch (IOException e) {
                    stored = null;
                }
            }
            // Without a gallery copy, the page gets a file uri of the private PNG instead.
            Uri uri = stored != null ? stored : Uri.fromFile(file);
            runOnUiThread(() -> {
                isSaving = busy = false;
                page.savedUri = uri;
                resultHandler.changed = false;
                // If setEditingEnabled has cleared currentCallback or another page has taken over,
                // the uri is still stored on the page but nothing is shown.
                if (currentCallback == page) {
                    if (ok) page.loadSavedImage();
                    else page.showSaveFailed(bitmap.getWidth(), file);
                }
            });
        });
    }

    /** Going back to editing from the save page. */
    public void setEditingEnabled(boolean saved) {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.cutout_editor_save_page);
        if (page != null) removeFragment(page);
        currentCallback = null;
    }

    public void commitItem(Object item) {
        if (item != null) refreshPreview(false);
    }

    /** Before the editor closes: the stickers let their pictures go. */
    public void prepareResult() {
        // Each sticker is paused before the list is emptied, and then the selection is cleared so
        // nothing points at a dropped sticker.
        for (AbsorbSticker sticker : cutoutLayerView.items) sticker.onPause();
        cutoutLayerView.items.clear();
        cutoutLayerView.currentItem = null;
    }

    /** The stroke width (dp) of the selected cutout, or the intensity of its filter. */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AbsorbSticker sticker = cutoutLayerView.currentItem;
        // Changes made by code, and changes with no selected cutout, are ignored.
        if (!fromUser || sticker == null) return;
        if (seekBar == progressSeekBar && sticker.style != null) {
            // The stroke width never drops below 1, so a slider at 0 still gives a width of 1.
            sticker.style.width = Math.max(1, progress);
            sticker.setStyle(sticker.style);
        } else if (seekBar == intensitySeekBar && sticker.filter instanceof ImageFilterFx.FxParams) {
            // Progress is divided by 100; for example, 35 gives an intensity of 0.35. The rebuilt
            // pair is stored both on the sticker and in filterPair, and then the sticker is
            // filtered again.
            sticker.scaleFactor = progress / 100f;
            ((ImageFilterFx.FxParams) sticker.filter).intensity = sticker.scaleFactor;
            sticker.filterMap = filterPair = new TypedPair<>(ImageFilterFx.class, sticker.filter.build());
            refilter(sticker, filterPair);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
