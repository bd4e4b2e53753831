/*
 * Routes results from the picker and settings screens that this activity starts, choosing a branch
 * by request code. The single-pick and multi-pick results reset imageUris, and the multi-pick
 * result builds a CollageHelper from view-model data. The replace branches (4, 10, 11, 8) first
 * swap the URI in the activity's imageUris, then in the active editor's own list. They then clear
 * the new URI's edit session, queue an operation-1 preview step, and replay the old session's edit
 * steps onto the new image. The background (5) and cutout (7) branches create their controller on
 * first use, register it with controllerHost and queue the load task. Request 6 stores export
 * settings and request 12 hands a background URI with a size to applyCutoutResult.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import app.background.BackgroundLoader;
import app.background.BackgroundsListener;
import app.background.GlideImageTask;
import c7.EditorListener;
import c7.PageChangeListener;
import c7.ProgressOverlay;
import c7.RatioChangeListener;
import c7.ShareListener;
import f7.CutoutResult;
import collage.CollageLayer;
import h7.ActionListener;
import app.galneza.CollageHelper;
import app.galneza.CutoutController;
import app.galneza.EditorPanel;
import app.galneza.EditorState;
import app.galneza.FreeEffectLayer;
import app.galneza.ImagePickController;
import app.galneza.ToolController;
import app.zoom.FirstImagePage;
import app.zoom.GalneZaItem;
import app.zoom.ImagePage;
import app.zoom.ThirdImagePage;
import app.pipeline.EditStep;
import app.pipeline.PipeResult;
import app.pipeline.PipelineManager;
import r7.ImageBeanList;
import app.editor.ui.BorderFragment;
import app.editor.ui.CategoryMainFragment;
import app.editor.ui.EditorOperateFragment;
import app.editor.ui.FreeBackgroundFragment;
import app.editor.ui.SplicingCoverFragment;
import sb.PipeEngine;
import sb.PipeSession;
import sb.StepRecord;
import t7.PhotoViewModel;
import app.pipeline.PipeOperation;
import app.pipeline.EditorConfig;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.view.CropView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.layerlib.pipe.PipeType;
import com.fenvaro.cutoutbackgroud.ProcessingService;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片编辑器Activity。
 */
public class PhotoEditorActivity extends AppCompatActivity implements IController,
        BackgroundLoader.BackgroundsCallback,
        BackgroundsListener,
        View.OnClickListener,
        View.OnLayoutChangeListener, PageChangeListener,
        RatioChangeListener, ShareListener, ActionListener, Toolbar.OnMenuItemClickListener {

    /**
     * Written only by the background-image branch, which sets is_background_color to false after
     * an image is picked; skipped when null.
     */
    public SharedPreferences preferences;

    /**
     * Selected collage cell for request 4: the path of its imageUri picks the imageUris entries to
     * overwrite, and a null value stops that branch with a toast.
     */
    public FirstImagePage currentStickerItem;

    public AppCompatImageView previewImage;

    /**
     * Selected item for request 10; its imageUri path picks the imageUris entries to overwrite,
     * and null stops the branch with a toast.
     */
    public ImagePage currentTextItem;

    /**
     * Selected item for request 11; its imageUri path picks the imageUris entries to overwrite,
     * and null stops the branch with a toast.
     */
    public ThirdImagePage cropPanelController;

    /**
     * Request codes 5 and 7 ignore the picked image while this is null.
     */
    public EditorView editorView;

    /**
     * Passed to every controller and CollageHelper constructed in this file.
     */
    public EditorConfig controllerContext;

    public FreeEffectLayer freeEditor;

    /**
     * Receives the controllers created here through addEditor; after a new background or cutout
     * controller is added, setCurrentStack(1) is called as well.
     */
    public PipelineManager controllerHost;

    /**
     * Created on the first request-7 result and reused afterwards, so later picks only reset its
     * fields before addImage.
     */
    public CutoutController cutoutController;

    /**
     * Request 8 needs this non-null; the first imageUris entry whose path matches its sourceUri is
     * the one overwritten.
     */
    public GalneZaItem pageController;

    /**
     * Editor whose selectedItem, imageUris and items are updated by request 10.
     */
    public EditorPanel frameController;

    public AppCompatImageView bottomImageView;

    public ToolController mosaicController;

    /**
     * Editor whose selectedItem, imageUris and items are updated by request 11.
     */
    public EditorState splicingEditor;
    /**
     * 拼图对象
     */
    public CollageHelper collageEditor;

    /**
     * Its pipeEngine supplies the sessions for request 4, while the other replace branches use
     * getSession.
     */
    public ProcessingService processingService;

    /**
     * Set to loading before background and cutout tasks are queued, and cleared when request 5 or
     * 7 returns code 0 with no data.
     */
    public ProgressOverlay progressOverlay;

    public AppCompatTextView titleText;

    /**
     * Receives message 1 after a single image is picked under request 1.
     */
    public UiHandler uiHandler;

    public EditText textInput;

    public FrameLayout editorContainer;

    public CategoryMainFragment bottomPanel;

    public BorderFragment borderFragment;

    public boolean hasPendingUpdate;

    public int selectedIndex;

    /**
     * Reset when a cutout image is added under request 7: free-adapter selection cleared,
     * colour-adapter selection set to colorPosition, colour layout redrawn with showColor false.
     */
    public FreeBackgroundFragment effectPanel;

    public LottieAnimationView lottieView;

    public FrameLayout bannerAdBottomLayout;

    public CropView cropView;

    public SplicingCoverFragment coverFragment;

    public EditorOperateFragment operateFragment;

    public String currentTag;

    /**
     * Created on the first request-5 result and reused afterwards, like cutoutController.
     */
    public ImagePickController backgroundController;
    /**
     * 导出的文件路径
     */
    public String savePath;
    /**
     * 原始图片URIs
     */
    public ArrayList<Uri> imageUris;

    public int editorMode;

    public Fragment currentFragment = null;
    /**
     * 当前编辑器模式
     */
    public String selectMode = "single";

    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;

    public String editorTag = "photoEditor";

    public int selectedPosition = -1;

    public boolean adShown = false;

    public long lastTouchTime = -1L;
    /**
     * 保存图片尺寸
     */
    public int saveImageSize = 1920;
    /**
     * Replaced together with savePath, quality and size only when a request-6 result reports
     * isChange.
     */
    public String saveFormat = "JPEG";

    /**
     * 100 is also the fallback when a request-6 result lacks the quality extra.
     */
    public int saveImageQuality = 100;

    /**
     * Set to false at the start of the replace branches for request codes 4, 10 and 11.
     */
    public boolean isServiceBound = false;

    public boolean forceSave = false;

    /**
     * Every branch runs only for RESULT_OK with non-null data, except the final branch, which
     * handles cancelled background and cutout picks.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checking data here lets every branch read extras without its own null check on the
        // intent.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {//添加图片回调
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                if (uris != null && !uris.isEmpty()) {
                    // Only the first pick is kept: a result of [u1, u2] leaves imageUris as [u1].
                    Uri uri = uris.get(0);
                    imageUris = new ArrayList<>();
                    imageUris.add(uri);
                    // The handler sends the message only after imageUris is replaced, so its
                    // handling sees the new single-item list.
                    uiHandler.obtainMessage(1).sendToTarget();
                }
            } else if (requestCode == 2) {//添加多图
                // imageUris is overwritten even when the extra is missing or holds one URI; the
                // collage is built only for two or more.
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");
                if (imageUris != null && imageUris.size() > 1) {
                    ViewModelProvider viewModelProvider = new ViewModelProvider(this);
                    PhotoViewModel viewModel = viewModelProvider.get(PhotoViewModel.class);
                    // The count of picked images is passed to loadImageBeans, and the returned
                    // LiveData is observed with this activity as lifecycle owner.
                    viewModel.loadImageBeans(imageUris.size()).observe(this, new Observer() {
                                @Override
                                public final void onChanged(Object value) {
                                    r.i_2 entityImageBeans = (ImageBeanList) value;
                                    // Acts only when the c field is above zero; the first element
                                    // of b is then cast to CollageLayer.
                                    if (entityImageBeans != null && entityImageBeans.c > 0) {
                                        CollageLayer layer = (CollageLayer) entityImageBeans.b[0];
                                        // A new CollageHelper is built for each delivered value
                                        // and added to controllerHost.
                                        CollageHelper collage = new CollageHelper(PhotoEditorActivity.this, controllerContext);
                                        collage.setCollageLayer(layer);
                                        controllerHost.addEditor(collage);
                                    }
                                }
                            }
                    );
                }
            } else if (requestCode == 4) {//拼图-更换图片
                isServiceBound = false;
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                if (uris != null && uris.size() > 0) {
                    Uri uri = uris.get(0);
                    // All three objects are read below; if any is null the branch shows a toast
                    // and returns before changing any list.
                    if (collageEditor == null || currentStickerItem == null || processingService == null) {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A URI already in imageUris is rejected before any list or session is
                    // touched.
                    if (imageUris.contains(uri)) {
                        Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Matches by path and does not stop at the first hit, so every entry with that
                    // path is overwritten: [a, b, c] with b matching becomes [a, new, c].
                    for (int i = 0; i < imageUris.size(); i++) {
                        if (currentStickerItem.imageUri.getPath().equals(imageUris.get(i).getPath()))
                            imageUris.set(i, uri);
                    }
                    CollageHelper collage = collageEditor;
                    PipeEngine pm = processingService.pipeEngine;
                    // Without a selected cell there is nothing to re-target, so the branch ends
                    // after imageUris was already updated.
                    FirstImagePage collageLayerItem = collage.selectedItem;
                    if (collageLayerItem == null)
                        return;
                    collage.imageReplaced = true;

                    collage.selectedItem.replaced = true;
                    // The editor's own list is matched with Uri.equals, not by path, and the loop
                    // stops after the first match.
                    for (int i = 0; i < collage.imageUris.size(); i++) {
                        if (collage.selectedItem.imageUri.equals(collage.imageUris.get(i))) {
                            collage.imageUris.set(i, uri);
                            // The old session must be fetched while selectedItem.imageUri still
                            // holds the old URI; it is overwritten further down.
                            PipeSession oldSession = pm.obtainSession(collage.selectedItem.imageUri);
                            PipeSession newSession = pm.obtainSession(uri);
                            // Steps already recorded under the new URI are dropped, so the new
                            // session holds only what is queued below.
                            if (newSession.steps.size() > 0)
                                newSession.steps.clear();
                            // An operation-1 preview step for the new image is queued first, ahead
                            // of the replayed steps.
                            EditStep clearStep = new EditStep(PipeType.Preview, 1);
                            clearStep.uri = uri;
                            clearStep.target = collage.selectedItem;
                            // Steps reach the activity only through the collage listener cast to
                            // PageCallback; with no listener neither the first step nor the replay
                            // is queued, though the URIs still change.
                            EditorListener editorListener = collage.listener;
                            if (editorListener != null) {
                                PageCallback pageCallback = (PageCallback) editorListener;
                                PhotoEditorActivity editorActivity = pageCallback.activity;
                                editorActivity.enqueueTask(clearStep);
                            }
                            // All replayed steps go into one preview PipeResult so they are queued
                            // as a single task.
                            PipeResult pipeResult = new PipeResult<>(PipeType.Preview);
                            // Records how many steps the replaced image had, including any that
                            // are skipped below.
                            collage.stepCount = oldSession.steps.size();
                            if (oldSession.steps.size() > 0) {
                                // Walks the old steps from last to first, so they are queued in
                                // reverse: old [A op 1, B op 3, C op 5] yields C then B, and A is
                                // left out.
                                for (int j = oldSession.steps.size() - 1; j >= 0; j--) {
                                    PipeOperation pipeOperation = ((StepRecord) oldSession.steps.get(j)).operation;
                                    if (pipeOperation instanceof EditStep) {
                                        EditStep baseImageStep = (EditStep) pipeOperation;
                                        int op = baseImageStep.operationCode;
                                        EditStep imageStep = new EditStep(PipeType.Preview, op);
                                        imageStep.uri = uri;
                                        imageStep.setParams(baseImageStep.params);
                                        imageStep.target = collage.selectedItem;
                                        // Each copy keeps the old parameters but targets the new
                                        // URI and selected cell; replay marks it as a replayed
                                        // step.
                                        imageStep.replay = true;
                                        // Operation-1 steps are not copied, since the branch has
                                        // already queued its own operation-1 step.
                                        if (op != 1) {
                                            pipeResult.addStep(imageStep);
                                        }
                                    }
                                }
                                EditorListener editorListener2 = collage.listener;
                                if (editorListener2 != null) {
                                    ((PageCallback) editorListener2).activity.enqueueTask(pipeResult);
                                }
                            }
                            // The cell takes the new URI only after both sessions are read, then
                            // is written back at the matched index.
                            collage.selectedItem.imageUri = uri;
                            collage.items.set(i, collage.selectedItem);
                            break;
                        }
                    }
                    // Clears the pending replace target whether or not a match was found in the
                    // editor's list.
                    collage.replaceTarget = null;
                }
            } else if (requestCode == 10) {//更换图片
                isServiceBound = false;
                List<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                if (uris != null && uris.size() > 0) {
                    Uri uri = uris.get(0);
                    // Both objects are read below; if either is null the branch shows a toast and
                    // returns.
                    if (frameController == null || currentTextItem == null) {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (imageUris.contains(uri)) {
                        Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Path match with no early exit, as in request 4, so every entry with that
                    // path is overwritten.
                    for (int i = 0; i < imageUris.size(); i++) {
                        if (currentTextItem.imageUri.getPath().equals(imageUris.get(i).getPath()))
                            imageUris.set(i, uri);
                    }
                    EditorPanel zoomEditor = frameController;
                    // Without a selected item the branch ends after imageUris was already updated.
                    if (zoomEditor.selectedItem == null)
                        return;
                    zoomEditor.selectedItem.replaced = true;
                    for (int i = 0; i < zoomEditor.imageUris.size(); i++) {
                        if (zoomEditor.selectedItem.imageUri.equals(zoomEditor.imageUris.get(i))) {
                            zoomEditor.imageUris.set(i, uri);
                            // Sessions come from getSession here, and the old one is read before
                            // imageUris on the item changes.
                            PipeSession oldSession = getSession(zoomEditor.selectedItem.imageUri);
                            PipeSession newSession = getSession(uri);
                            if (newSession.steps.size() > 0)
                                newSession.steps.clear();
                            EditStep clearStep = new EditStep(PipeType.Preview, 1);
                            clearStep.uri = uri;
                            clearStep.target = zoomEditor.selectedItem;
                            // Unlike request 4, steps are queued directly on this activity, with
                            // no listener in between.
                            enqueueTask(clearStep);
                            PipeResult pipeResult = new PipeResult<>(PipeType.Preview);
                            // Same reverse replay as request 4, skipping operation-1 steps; the
                            // PipeResult is queued only when the old session had steps.
                            if (oldSession.steps.size() > 0) {
                                for (int j = oldSession.steps.size() - 1; j >= 0; j--) {
                                    PipeOperation basePipeStep = ((StepRecord) oldSession.steps.get(j)).operation;
                                    if (basePipeStep instanceof EditStep) {
                                        EditStep baseImageStep = (EditStep) basePipeStep;
                                        int op = baseImageStep.operationCode;
                                        EditStep imageStep = new EditStep(PipeType.Preview, op);
                                        imageStep.uri = uri;
                                        imageStep.setParams(baseImageStep.params);
                                        imageStep.target = zoomEditor.selectedItem;
                                        imageStep.replay = true;
                                        if (op != 1) {
                                            pipeResult.addStep(imageStep);
                                        }
                                    }
                                }
                                enqueueTask(pipeResult);
                            }
                            // The item is updated after the sessions are read and stored back at
                            // the matched index.
                            zoomEditor.selectedItem.imageUri = uri;
                            zoomEditor.items.set(i, zoomEditor.selectedItem);
                            break;
                        }
                    }
                    // Cleared even when no entry in the editor's list matched.
                    zoomEditor.replaceTarget = null;
                }
            } else if (requestCode == 11) {//更换图片
                isServiceBound = false;
                List<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                if (uris != null && uris.size() > 0) {
                    Uri uri = uris.get(0);
                    // Both objects are read below; if either is null the branch shows a toast and
                    // returns.
                    if (splicingEditor == null || cropPanelController == null) {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (imageUris.contains(uri)) {
                        Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < imageUris.size(); i++) {
                        if (cropPanelController.imageUri.getPath().equals(imageUris.get(i).getPath()))
                            imageUris.set(i, uri);
                    }
                    EditorState cropEditor = splicingEditor;
                    if (cropEditor.selectedItem == null)
                        return;
                    // Both the editor and its selected item are flagged as replaced before the URI
                    // swap.
                    cropEditor.imageReplaced = true;
                    cropEditor.selectedItem.replaced = true;
                    for (int i = 0; i < cropEditor.imageUris.size(); i++) {
                        if (cropEditor.selectedItem.imageUri.equals(cropEditor.imageUris.get(i))) {
                            cropEditor.imageUris.set(i, uri);
                            // The old session is read by the item's current URI, which is
                            // overwritten only after the replay is queued.
                            PipeSession oldSession = getSession(cropEditor.selectedItem.imageUri);
                            PipeSession newSession = getSession(uri);
                            if (newSession.steps.size() > 0)
                                newSession.steps.clear();

                            EditStep clearStep = new EditStep(PipeType.Preview, 1);
                            clearStep.uri = uri;
                            clearStep.target = cropEditor.selectedItem;
                            enqueueTask(clearStep);
                            PipeResult pipeResult = new PipeResult<>(PipeType.Preview);
                            if (oldSession.steps.size() > 0) {
                                for (int j = oldSession.steps.size() - 1; j >= 0; j--) {
                                    PipeOperation pipeOperation = ((StepRecord) oldSession.steps.get(j)).operation;
                                    if (pipeOperation instanceof EditStep) {
                                        EditStep baseImageStep = (EditStep) pipeOperation;
                                        int op = baseImageStep.operationCode;
                                        EditStep imageStep = new EditStep(PipeType.Preview, op);
                                        imageStep.uri = uri;
                                        imageStep.setParams(baseImageStep.params);
                                        imageStep.target = cropEditor.selectedItem;
                                        imageStep.replay = true;
                                        if (op != 1) {
                                            pipeResult.addStep(imageStep);
                                        }
                                    }
                                }
                                enqueueTask(pipeResult);
                            }
                            // Stored back at the matched index after the replay, then the loop
                            // stops at this first match.
                            cropEditor.selectedItem.imageUri = uri;
                            cropEditor.items.set(i, cropEditor.selectedItem);
                            break;
                        }
                    }
                    cropEditor.replaceTarget = null;
                }
            } else if (requestCode == 5) {//背景-更换图片
                List<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                if (uris != null && uris.size() > 0) {
                    Uri uri = uris.get(0);
                    if (editorView != null) {
                        GlideImageTask task;
                        // An existing controller is reused and switched from colour to image mode;
                        // its colour index is kept.
                        if (backgroundController != null) {
                            backgroundController.isColor = false;
                            backgroundController.colorIndex = backgroundController.colorIndex;
                            task = backgroundController.loadImage(uri);
                        } else {
                            // A new controller starts at colour index 0 and is registered with
                            // controllerHost before its task is queued.
                            backgroundController = new ImagePickController(this, controllerContext);
                            backgroundController.isColor = false;
                            backgroundController.colorIndex = 0;
                            task = backgroundController.loadImage(uri);

                            controllerHost.addEditor(backgroundController);
                            controllerHost.setCurrentStack(1);
                        }
                        // The overlay is shown before the task is queued, and the code-0 branch at
                        // the end turns it off again.
                        if (progressOverlay != null) {
                            progressOverlay.setLoading(true);
                        }
                        enqueueTask(task);
                    }
                    // The flag is written whenever an image was picked, even if editorView was
                    // null and no task was queued.
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        if (editor != null) {
                            editor.putBoolean("is_background_color", false);
                            editor.apply();
                        }
                    }
                }
            } else if (requestCode == 6) {
                // Without isChange the save settings stay as they were.
                boolean isChange = data.getBooleanExtra("isChange", false);
                if (isChange) {
                    savePath = data.getStringExtra("save_path");
                    saveFormat = data.getStringExtra("save_image_format");
                    // 100 and 1920 are used when the result lacks the numeric extras; the two
                    // strings are stored as delivered.
                    saveImageQuality = data.getIntExtra("save_image_quality", 100);
                    saveImageSize = data.getIntExtra("save_image_size", 1920);
                }
            } else if (requestCode == 7) {//添加图片
                List<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                if (uris != null && uris.size() > 0) {
                    Uri uri = uris.get(0);
                    if (editorView != null) {
                        CutoutResult cutoutResult;
                        // An existing controller is reset for a new image: editing off, index -1,
                        // type 1, path set from the URI, before addImage builds the result.
                        if (cutoutController != null) {
                            cutoutController.setEditing(false);
                            cutoutController.isNewImage = true;
                            cutoutController.imagePath = uri.toString();
                            cutoutController.stickerIndex = -1;
                            cutoutController.stickerType = 1;
                            cutoutResult = cutoutController.addImage(uri);
                        } else {
                            // The first cutout pick creates the controller with the same field
                            // values and registers it with controllerHost.
                            cutoutController = new CutoutController(this, controllerContext);
                            cutoutController.setEditing(false);
                            cutoutController.isNewImage = true;
                            cutoutController.imagePath = uri.toString();
                            cutoutController.stickerIndex = -1;
                            cutoutController.stickerType = 1;
                            cutoutResult = cutoutController.addImage(uri);

                            controllerHost.addEditor(cutoutController);
                            controllerHost.setCurrentStack(1);
                        }
                        if (progressOverlay != null) {
                            progressOverlay.setLoading(true);
                        }
                        // The panel is switched away from colour mode: no free item selected,
                        // colour selection restored to colorPosition.
                        if (effectPanel != null) {
                            effectPanel.showColor = false;
                            if (effectPanel.freeAdapter != null) {
                                effectPanel.freeAdapter.setSelectPosition(-1);
                            }
                            if (effectPanel.colorAdapter != null) {
                                effectPanel.colorAdapter.setSelectPosition(effectPanel.colorPosition);
                            }
                            effectPanel.showColorLayout(effectPanel.showColor);
                        }
                        // Queued last, after the overlay and panel state are updated.
                        enqueueTask(cutoutResult);
                    }
                }
            } else if (requestCode == 8) {
                // Nothing happens for this request while freeEditor is null.
                if (freeEditor != null) {
                    List<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                    // Returns when no image was picked, leaving all state unchanged.
                    if (uris == null || uris.size() <= 0)
                        return;
                    Uri uri = uris.get(0);
                    // A URI already in imageUris is rejected with a toast before any list changes.
                    if (imageUris.contains(uri)) {
                        Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without pageController the branch only shows a toast.
                    if (pageController != null) {
                        for (int i = 0; i < imageUris.size(); i++) {
                            // Unlike requests 4, 10 and 11, only the first entry with a matching
                            // path is overwritten.
                            if (pageController.sourceUri.getPath().equals(imageUris.get(i).getPath())) {
                                imageUris.set(i, uri);
                                break;
                            }
                        }
                        FreeEffectLayer effectEditor = freeEditor;
                        GalneZaItem layerItem = effectEditor.selectedItem;
                        // Drops the item's cache before its source changes.
                        layerItem.cache = null;

                        // Saved so the editor's list can still be matched after sourceUri is
                        // reassigned below.
                        Uri oldUri = layerItem.sourceUri;
                        layerItem.replaced = true;
                        for (int j = 0; j < effectEditor.imageUris.size(); j++) {
                            if (oldUri.equals(effectEditor.imageUris.get(j))) {
                                // The old session must be fetched here, because the next line
                                // replaces sourceUri with the new URI.
                                PipeSession oldSession = getSession(layerItem.sourceUri);
                                layerItem.sourceUri = uri;
                                layerItem.uriChanged = true;
                                effectEditor.imageUris.set(j, uri);
                                effectEditor.items.set(j, layerItem);

                                PipeSession newSession = getSession(uri);
                                // Steps already recorded under the new URI are dropped before the
                                // fresh steps are queued.
                                if (newSession.steps.size() > 0)
                                    newSession.steps.clear();

                                // An operation-1 step for the new image is queued first, as in the
                                // other replace branches.
                                EditStep startStep = new EditStep(PipeType.Preview, 1);
                                startStep.uri = uri;
                                startStep.target = layerItem;
                                enqueueTask(startStep);
                                PipeResult pipeResult = new PipeResult<>(PipeType.Preview);
                                if (oldSession.steps.size() > 0) {
                                    // Reverse replay of the old steps, skipping operation-1 steps;
                                    // an old list [A op 1, B op 2] queues only B.
                                    for (int i1 = oldSession.steps.size() - 1; i1 >= 0; i1--) {
                                        PipeOperation basePipeStep = ((StepRecord) oldSession.steps.get(i1)).operation;
                                        if (basePipeStep instanceof EditStep) {
                                            EditStep baseImageStep = (EditStep) basePipeStep;
                                            int op = baseImageStep.operationCode;
                                            EditStep baseStep = new EditStep(PipeType.Preview, op);
                                            baseStep.uri = uri;
                                            baseStep.setParams(baseImageStep.params);
                                            // Targets the editor's selected item, which is
                                            // layerItem read at the start of this block.
                                            baseStep.target = effectEditor.selectedItem;
                                            baseStep.replay = true;
                                            if (op != 1) {
                                                pipeResult.addStep(baseStep);
                                            }
                                        }
                                    }
                                    enqueueTask(pipeResult);
                                }
                                // Stops after the first match in the editor's list.
                                break;
                            }
                        }
                    } else {
                        // Nothing is replaced in this case, not even imageUris.
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (requestCode == 12) {
                // The background URI comes from the intent's data field, not from the
                // key-select-uris extra.
                Uri backgroundUri = data.getData();

                // 720 by 1280 is used when the result lacks the size extras.
                int cutoutWidth = data.getIntExtra("cutoutWidth", 720);
                int cutoutHeight = data.getIntExtra("cutoutHeight", 1280);
                if (backgroundUri != null) {
                    // Called only when the URI is present; the size defaults apply otherwise.
                    applyCutoutResult(backgroundUri, cutoutWidth, cutoutHeight);
                }
            }
        } else if (resultCode == 0 && data == null
                && (requestCode == 7 || requestCode == 5)) {
            // Turns the overlay off when a background or cutout pick comes back with code 0 and no
            // data.
            if (progressOverlay != null) {
                progressOverlay.setLoading(false);
            }
        }
    }
}
