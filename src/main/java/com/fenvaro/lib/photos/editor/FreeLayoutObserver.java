/*
 * Builds the free-layout editing layer from a non-empty EditorState whose first item is an
 * EffectSet. Each image URI is paired with the effect slot at the same position to create one item
 * each. The layer is registered with the controller host and its render pipe is queued. A cutout
 * controller is then pointed at an image path and its load result is queued. That path is the
 * default free asset, or the pending selectPath on the first layout load only. The controller is
 * created and added to the host once, then reused on later changes. All state lives on the
 * activity: editors, registries, URIs and the load flags.
 */
package com.fenvaro.lib.photos.editor;

import android.view.View;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.fenvaro.layerlib.pipe.PipeType;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.galneza.CutoutController;
import app.galneza.FreeEffectLayer;
import app.zoom.GalneZaItem;

import free.CutoutResult;
import app.pipeline.EffectSet;
import app.pipeline.EffectSlot;

import app.pipeline.FilterEdit;

import state.EditorState;

import java.util.ArrayList;
import java.util.List;

public final class FreeLayoutObserver implements Observer<EditorState> {
    public final PhotoEditorActivity activity;

    public FreeLayoutObserver(PhotoEditorActivity photoEditorActivity) {
        this.activity = photoEditorActivity;
    }

    @Override
    public final void onChanged(EditorState editorState) {
        // Unlike the collage observer, an empty state still hides the progress bar.
        if (editorState == null || editorState.count <= 0) {
            this.activity.progressBar.setVisibility(View.GONE);
            return;
        }
        // The first item must be an EffectSet, or the cast fails.
        EffectSet effectSet = (EffectSet) editorState.items[0];
        PhotoEditorActivity photoEditorActivity = this.activity;
        photoEditorActivity.stickerRegistry = editorState;
        // A fresh layer is made on every change, replacing the activity's previous reference.
        photoEditorActivity.freeEditor = new FreeEffectLayer(photoEditorActivity.getApplicationContext(), photoEditorActivity.controllerContext);
        HistorySteps historySteps = photoEditorActivity.historySteps;
        // The current history step's filter edits are carried over only in fitToScreen mode and
        // when the layer's edit list exists.
        if (historySteps != null && photoEditorActivity.fitToScreen) {
            List<FilterEdit> edits = historySteps.getCurrent().filterEdits;
            FreeEffectLayer freeEffectLayer = photoEditorActivity.freeEditor;
            ArrayList<FilterEdit> filterEdits = freeEffectLayer.filterEdits;
            if (filterEdits != null) {
                filterEdits.clear();
                freeEffectLayer.filterEdits.addAll(edits);
            }
        }
        photoEditorActivity.freeEditor.setListener(photoEditorActivity.categoryListener2);
        FreeEffectLayer layer = photoEditorActivity.freeEditor;
        ArrayList<Uri> imageUris = photoEditorActivity.imageUris;
        layer.uris.clear();
        layer.uris.addAll(imageUris);
        // The effect set is stored even if no items end up being built below.
        layer.effectSet = effectSet;
        ArrayList<Uri> uris = layer.uris;
        // Items are built only when there are URIs and the slot count equals the URI count. Any
        // mismatch leaves the layer empty and throws no exception.
        if (uris != null && uris.size() > 0 && effectSet != null) {
            ArrayList<EffectSlot> slots = effectSet.slots;
            if (slots != null && layer.uris.size() == slots.size()) {
                for (int index = 0; index < layer.uris.size(); index++) {
                    EffectSlot effectSlot = slots.get(index);
                    // Each slot's index is rewritten to its position, so the third slot gets 2 and
                    // its item matches URI 2.
                    effectSlot.index = index;
                    Uri uri = layer.uris.get(index);
                    GalneZaItem galneZaItem = new GalneZaItem(layer, effectSlot);
                    galneZaItem.uri = uri;
                    galneZaItem.index = effectSlot.index;
                    galneZaItem.selected = false;
                    galneZaItem.flipped = false;
                    galneZaItem.visible = true;
                    galneZaItem.alpha = 1.0f;
                    // Each item goes both through addElement and into elements2.
                    layer.addElement(galneZaItem);
                    galneZaItem.setMode(16);
                    layer.elements2.add(galneZaItem);
                    if (layer.fromHistory) {
                        PipeType pipeType = PipeType.Icon;
                        new ArrayList();
                        new ArrayList();
                        new ArrayList();
                    }
                }
            }
        }
        photoEditorActivity.controllerHost.addLayer(photoEditorActivity.freeEditor);
        // The photos are decoded by the processing service.
        photoEditorActivity.enqueueTask(photoEditorActivity.freeEditor.createRenderPipe());
        // The default asset path is used unless this is the first layout load and a non-empty
        // selectPath is pending.
        String str = "file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png";
        if (photoEditorActivity.isLayoutInitLoad && !TextUtils.isEmpty(photoEditorActivity.selectPath)) {
            // The flag is cleared so later changes fall back to the default asset.
            photoEditorActivity.isLayoutInitLoad = false;
            str = photoEditorActivity.selectPath;
        }
        CutoutController cutoutController = photoEditorActivity.cutoutController;
        CutoutResult cutoutResult;
        // An existing controller is only re-pointed at the new path and reloaded. It is not added
        // to the host again.
        if (cutoutController != null) {
            cutoutController.setEnabled(false);
            CutoutController currentController = photoEditorActivity.cutoutController;
            currentController.changed = false;
            currentController.path = str;
            currentController.type = 1;
            cutoutResult = currentController.load(str);
        } else {
            // On first use the controller is created and disabled, then loaded and added to the
            // host, and the host's layer type is set to 1.
            photoEditorActivity.cutoutController = new CutoutController(photoEditorActivity, photoEditorActivity.controllerContext);
            photoEditorActivity.cutoutController.setEnabled(false);
            CutoutController newController = photoEditorActivity.cutoutController;
            newController.changed = false;
            newController.path = str;
            newController.type = 1;
            cutoutResult = newController.load(str);
            photoEditorActivity.controllerHost.addLayer(photoEditorActivity.cutoutController);
            photoEditorActivity.controllerHost.setLayerType(1);
        }
        // The cutout load is queued after the layer's render pipe.
        photoEditorActivity.enqueueTask(cutoutResult);
        Handler handler = photoEditorActivity.uiHandler;
        // The handler message is sent only in fitToScreen mode and when a handler exists.
        if (handler != null && photoEditorActivity.fitToScreen) {
            handler.sendEmptyMessage(9);
        }
        this.activity.progressBar.setVisibility(View.GONE);
    }
}
