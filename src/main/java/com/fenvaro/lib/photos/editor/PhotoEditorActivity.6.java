/*
 * Hosts the photo editor screen: it picks an editor mode from the requested type and the number of
 * picked images, then sizes the preview and loads settings in the background before the views are
 * built. Panels such as the category, sticker and seek-bar fragments are attached and removed
 * through fragment transactions, with value animators sliding them in while the toolbar is hidden.
 * Mode, sizes, history and the active panel live in public fields that the nested task, the panel
 * listeners and the pipeline items read. initEditorType must run first, because the later calls
 * branch on editorType.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import action.ActionListener;

import animation.StickerShowListener;

import app.background.BackgroundGroup;
import app.background.BackgroundLoader;
import app.background.BackgroundsListener;

import callback.PageChangeListener;
import callback.RatioChangeListener;
import com.fenvaro.lib.photos.editor.ScrollListener;
import callback.ShareListener;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.collage2.activity.MainActivity;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.view.CropView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import cutout.CutoutProvider;

import app.zoom.GalneZaItem;
import app.galneza.ImagePickController;

import panel.PanelController;

import app.editor.ui.BorderFragment;
import panels.CategoryFragment;
import panels.EffectFragment;
import panels.OverlayFragment;
import panels.SeekBarFragment;
import panels.TextFragment;

import pipe.PipeEngine;

import pipeline.PipelineItem;
import app.pipeline.PipelineManager;

import resource.ResourceLoader;
import resource.ResourceStore;
import resource.ResourceViewModel;

import app.poster.shop.StickerFragment;

import tools.ToolController;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements IController, BackgroundLoader.BackgroundsCallback, BackgroundsListener, View.OnClickListener,
        View.OnLayoutChangeListener, PageChangeListener, RatioChangeListener, ShareListener, ActionListener, Toolbar.OnMenuItemClickListener {
    public SharedPreferences preferences;
    public ToolController toolController;
    public FragmentManager fragmentManager;
    public EditorView editorView;
    public EditorGestureFrameLayout gestureLayout;
    public PipelineManager controllerHost;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public AppCompatImageView bottomImageView;
    public PanelController adjustController;
    public int screenWidth;
    public EditorCurvesView curvesView;
    public int screenHeight;
    public ProcessingService processingService;
    public HistorySteps historySteps;
    public CategoryFragment categoryFragment;
    public SeekBarFragment seekFragment;
    public BorderFragment borderFragment;
    public OverlayFragment overlayFragment;
    public int selectedIndex;
    public TextFragment textFragment;
    public FrameLayout topLayout;
    public LottieAnimationView lottieView;
    public FrameLayout bottomLayout;
    public CutoutProvider adConfig;
    public CropView cropView;
    public FrameLayout categoryFragmentLayout;
    public FrameLayout categoryContentLayout;
    public EffectFragment effectFragment;
    public FrameLayout bottomContainer2;
    public Fragment currentFragment2;
    public ImagePickController backgroundController;
    public ArrayList<Uri> imageUris;
    public String albumName;
    /**
     * Set to the sticker panel by showStickerFragment, so it tracks the panel opened last.
     */
    public Fragment currentFragment = null;
    /**
     * Stays None until initEditorType finds a matching type or image count.
     */
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    public String selectMode = "single";
    public String editorStyle = "default";
    public boolean immersiveStatusBar = false;
    public long lastActionTime = -1L;
    public boolean hasSaved = false;
    public int currentIndex = 0;
    public boolean hasHistory = false;
    public int backgroundColor = -16777216;
    public int customBarColor = -1;
    public int deviceLevel = 3;
    /**
     * Used as the preview size unless useFixedPreviewSize is false, in which case initEditorType
     * replaces it with a value from the screen size.
     */
    public int previewSize = 1080;
    /**
     * Filled in the background by LoadImageSizeTask from saved preferences.
     */
    public int saveImageSize;
    public boolean singleImageMode = true;
    public boolean useFixedPreviewSize = true;
    /**
     * Passed to animateBottomBar when the bottom bar is restored.
     */
    public boolean controlsHidden = false;
    public PresetListener presetListener;
    public ToolCallbacks toolCallbacks;
    public HookCallbacks hookCallbacks;
    public ScrollHandler layerChangeListener;

    /**
     * Reads the saved image size on a worker thread, then finishes setup on the UI thread, because
     * onPostExecute runs on the main thread.
     */
    public final class LoadImageSizeTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... strings) {
            // Splicing falls back to 1080 when nothing is saved, and every other mode falls back
            // to 1920.
            if (editorType == IController.TypeOfEditor.Splicing) {
                saveImageSize = preferences.getInt("save_image_size", 1080);
            } else {
                saveImageSize = preferences.getInt("save_image_size", 1920);
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isBackgroundEnabled) {
                lottieView.setVisibility(View.GONE);
            }
            // Builds the views only after saveImageSize is set, so the setup that follows can rely
            // on it.
            setupViewByType(PhotoEditorActivity.this);
        }
    }

    /**
     * Decides the mode, hides the loading animation where it is not needed, computes previewSize,
     * and then starts one of the two settings tasks.
     */
    public final void initEditorType(String type, boolean loadSettings) {
        // Pick the editor type from the requested mode and the number of images
        if (imageUris != null) {
            // An explicit poster or splicing request wins over the image count.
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
        // The editor view gets the mode even when it is still None.
        editorView.setTypeOfEditor(this.editorType);
        IController.TypeOfEditor typeOfEditor = this.editorType;
        // The loading animation is hidden (8 is View.GONE) for Single, and for Poster only when
        // exactly one image was picked.
        if (typeOfEditor != IController.TypeOfEditor.Single) {
            if (typeOfEditor == IController.TypeOfEditor.Poster) {
                ArrayList<Uri> uris = imageUris;
                if (uris != null && uris.size() == 1) {
                    lottieView.setVisibility(8);
                }
            }
        } else {
            lottieView.setVisibility(8);
        }
        // Example: on a 1080 by 2340 screen, min is 1080. Splicing at level 2 gives 1620 and at
        // level 1 gives 1296. Any other level or mode keeps 1080.
        if (!useFixedPreviewSize) {
            WindowManager windowManager = (WindowManager) getSystemService("window");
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
        // Either task eventually builds the views, so exactly one is started.
        if (loadSettings) {
            new LoadEditorSettingsTask().execute(new String[0]);
        } else {
            new LoadImageSizeTask().execute(new String[0]);
        }
    }

    @Override
    public final void restoreBottomBar() {
        animateBottomBar(controlsHidden);
    }

    /**
     * Removes the panel with the category exit animation, and tells categoryFragment even when
     * fragment is null or no manager exists.
     */
    public final void removeCategoryFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = fragmentManager;
            if (manager != null) {
                BackStackRecord backStackRecord = new BackStackRecord(manager);
                backStackRecord.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                backStackRecord.g(fragment);
                backStackRecord.m();
            }
        }
        CategoryFragment category = this.categoryFragment;
        if (category != null) {
            category.onCategoryRemoved();
        }
    }

    /**
     * Marks backgrounds as loaded in preferences, then stores the groups followed by the items of
     * each group.
     */
    public final void saveBackgrounds(List<BackgroundGroup> list) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }
        Application application = new ViewModelProvider(this).get(ResourceViewModel.class).application;
        // The shared ResourceLoader is created lazily from the application held by the ViewModel.
        if (ResourceLoader.instance == null && application != null) {
            ResourceLoader.instance = new ResourceLoader(application);
        }
        ResourceStore store = ResourceLoader.instance.getStore();
        // Groups are inserted before their items.
        store.insertGroups(list);
        for (BackgroundGroup group : list) {
            store.insertItems(group.items);
        }
    }

    @Override
    public final PresetListener getPresetListener() {
        return presetListener;
    }

    @Override
    public final ToolCallbacks getToolCallbacks() {
        return toolCallbacks;
    }

    /**
     * Locks editor scaling while a category panel is open. In Single mode, gestures are also
     * disabled and the image transform is reset.
     */
    public final void showCategoryFragment(Fragment fragment) {
        editorView.setCanScale(false);
        if (editorType == IController.TypeOfEditor.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }
        this.currentFragment2 = fragment;
        // The fragment is added and animated only under this check on its state.
        if (!fragment.i1() && !fragment.n1()) {
            // The content starts transparent so the animator can reveal it.
            categoryContentLayout.setAlpha(0.0F);
            BackStackRecord backStackRecord = new BackStackRecord(fragmentManager);
            backStackRecord.b(R.id.editor_category_content, fragment);
            backStackRecord.p();
            animateToolbar(false);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, categoryFragmentLayout.getHeight() * 1.0F);
            // Duration scales with the panel height. For example, a height of 500 gives a 400 ms
            // slide.
            animator.setDuration((int) (categoryFragmentLayout.getHeight() * 0.8F));
            animator.addUpdateListener(new CategoryShowListener(this, fragment));
            animator.start();
        }
    }

    @Override
    public final HookCallbacks getHookCallbacks() {
        return hookCallbacks;
    }

    @Override
    public final EditorCurvesView getCurvesView() {
        return curvesView;
    }

    @Override
    public final HistorySteps getHistorySteps() {
        // Returns the service's history rather than the historySteps field, and null before the
        // service exists.
        if (null != processingService) {
            return processingService.historySteps;
        }
        return null;
    }

    /**
     * Puts the seek bar back to its midpoint of 50 and shows the value relative to progressOffset.
     * For example, with an offset of 50 the label reads 0. Nothing happens when the bar is already
     * at 50.
     */
    public final void resetSeekProgress() {
        SeekBarFragment seek = this.seekFragment;
        if (seek != null && seek.progress != 50) {
            seek.progress = 50;
            seek.seekBar.setProgress(50);
            seek.valueText.setText("" + (seek.progress - seek.progressOffset));
        }
    }

    /**
     * Clears the recorded operations of every picked image, returns the saved Uri when one is
     * given, and always closes the activity.
     */
    @Override
    public final void finishWithResult(Uri data) {
        ProcessingService service = processingService;
        if (service != null) {
            PipeEngine pipeEngine = service.pipeEngine;
            // imageUris is iterated here without a null check, so it must be set before this
            // method runs with a service present.
            for (Uri uri : imageUris) {
                ArrayList arrayList = pipeEngine.getImageData(uri).operations;
                if (arrayList != null) {
                    arrayList.clear();
                }
            }
        }
        if (null != data) {
            // When adConfig is present, MainActivity is also brought to the front, with the
            // activities above it cleared.
            if (adConfig != null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("key_go_home", true);
            resultIntent.putExtra("key_go_home_type", "saveBack");
            resultIntent.setData(data);
            // -1 is RESULT_OK. With a null Uri no result is set, so the caller receives the
            // default cancelled result.
            setResult(-1, resultIntent);
        }
        finish();
    }

    /**
     * Opens the sticker panel for a category. The panel also becomes the current fragment and the
     * adjust controller, and it takes the editor's style and colours.
     */
    public final void showStickerFragment(String paramCategory) {
        boolean isImmersiveStatusBar = immersiveStatusBar;
        int stickerType = StickerFragment.DEFAULT_TYPE;

        Bundle bundle = new Bundle();
        bundle.putString("key-group-name", paramCategory);
        bundle.putBoolean("isImmersiveStatusBar", isImmersiveStatusBar);
        bundle.putBoolean("key_is_from_editor", true);
        StickerFragment fragment = new StickerFragment();
        fragment.Q1(bundle);
        String str = editorStyle;
        int fgColor = backgroundColor;
        int bgColor = customBarColor;
        // Style and colours are copied onto the fragment before it is attached.
        fragment.editorStyle = str;
        fragment.backgroundColor = fgColor;
        fragment.barColor = bgColor;
        currentFragment = fragment;
        adjustController = fragment;
        // Same lock as showCategoryFragment: no scaling, and in Single mode no gestures and a
        // reset transform.
        editorView.setCanScale(false);

        if (this.editorType == IController.TypeOfEditor.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }

        currentFragment2 = fragment;
        // The container is made visible but transparent so the listener can fade it in as the
        // animator runs.
        bottomContainer2.setAlpha(0.0F);
        bottomContainer2.setVisibility(View.VISIBLE);
        BackStackRecord backStackRecord = new BackStackRecord(fragmentManager);
        backStackRecord.b(R.id.editor_sticker_fragment_layout, fragment);
        backStackRecord.m();
        animateToolbar(false);
        float height = 1.0F * (float) categoryFragmentLayout.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, height);
        // Unlike the category panel, the duration equals the height. For example, a height of 500
        // gives 500 ms.
        animator.setDuration((long) categoryFragmentLayout.getHeight());

        animator.addUpdateListener(new StickerShowListener(this));
        animator.start();
        // Undo, redo and the bottom image are hidden while stickers are edited.
        redoButton.setVisibility(8);
        undoButton.setVisibility(8);
        bottomImageView.setVisibility(8);
        int childCount = controllerHost.size();

        // Every GalneZaItem in the pipeline is given the sticker panel as its controller.
        for (int index = 0; index < childCount; ++index) {
            PipelineItem controller = controllerHost.getItem(index);
            if (controller instanceof GalneZaItem) {
                ((GalneZaItem) controller).setPanelController(adjustController);
            }
        }

        // Layer type is updated for every mode except Splicing.
        if (editorType != IController.TypeOfEditor.Splicing) {
            updateLayerType(fragment);
        }

    }

    /**
     * Shows the bottom image only when the history holds more than one step, with hasHistory kept
     * in sync. Nothing changes while historySteps is null.
     */
    public final void updateUndoVisibility() {
        if (null != historySteps) {
            if (historySteps.getCount() > 1) {
                hasHistory = true;
                bottomImageView.setVisibility(0);
            } else {
                hasHistory = false;
                bottomImageView.setVisibility(8);
            }
        }
    }

    @Override
    public final ScrollListener getScrollListener() {
        return layerChangeListener;
    }

    /**
     * Records the viewport size on the background controller, and is ignored until that controller
     * exists.
     */
    @Override
    public final void setViewportSize(final int width, final int height) {
        if (null != backgroundController) {
            backgroundController.viewportWidth = width;
            backgroundController.viewportHeight = height;
        }
    }

    @Override
    public final IController.TypeOfEditor getTypeOfEditor() {
        return editorType;
    }

    /**
     * Removes a panel without animation, but only while no overlay fragment is set.
     */
    public final void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = fragmentManager;
            if (manager != null && overlayFragment == null) {
                BackStackRecord backStackRecord = new BackStackRecord(manager);
                backStackRecord.g(fragment);
                backStackRecord.m();
            }
        }
    }
}
