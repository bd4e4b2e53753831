/*
 * Builds a collage layer on the activity whenever a non-empty EditorState arrives, treating the
 * state's first item as the collage layout. A new CollageHelper is created on each change. When
 * fitToScreen is set it takes the current history step's filter edits, then gets the layout and
 * one image element per cell, pairing cell i with the activity's URI i. The finished helper is
 * added to the controller host, its render pipe is queued on the activity and the progress bar is
 * hidden. The steps must keep this order, because the per-cell loop reads the layout that
 * applyLayout sets.
 */
package com.fenvaro.lib.photos.editor;

import android.view.View;
import android.net.Uri;
import android.os.Handler;
import android.view.InflateException;

import androidx.lifecycle.Observer;

import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.galneza.CollageHelper;
import app.zoom.FirstImagePage;

import collage.CollageCell;
import collage.CollageLayer;

import app.pipeline.FilterEdit;

import state.EditorState;

import java.util.ArrayList;
import java.util.List;

public final class CollageObserver implements Observer<EditorState> {
    public final PhotoEditorActivity activity;

    public CollageObserver(PhotoEditorActivity photoEditorActivity) {
        this.activity = photoEditorActivity;
    }

    @Override
    public final void onChanged(EditorState editorState) {
        // A null or empty state is ignored and the progress bar is left as it is.
        if (editorState == null || editorState.count <= 0) {
            return;
        }
        PhotoEditorActivity photoEditorActivity = this.activity;
        photoEditorActivity.filterRegistry = editorState;
        // The first item must be a CollageLayer, or the cast throws ClassCastException.
        CollageLayer collageLayer = (CollageLayer) editorState.items[0];
        photoEditorActivity.collageEditor = new CollageHelper(photoEditorActivity, photoEditorActivity.controllerContext);
        HistorySteps historySteps = photoEditorActivity.historySteps;
        // History edits are copied only in fitToScreen mode, and only when the helper already owns
        // an edit list.
        if (historySteps != null && photoEditorActivity.fitToScreen) {
            List<FilterEdit> edits = historySteps.getCurrent().filterEdits;
            CollageHelper collageHelper = photoEditorActivity.collageEditor;
            ArrayList<FilterEdit> filterEdits = collageHelper.filterEdits;
            if (filterEdits != null) {
                filterEdits.clear();
                collageHelper.filterEdits.addAll(edits);
            }
        }
        photoEditorActivity.collageEditor.applyLayout(collageLayer);
        CollageHelper helper = photoEditorActivity.collageEditor;
        ArrayList<Uri> uris = photoEditorActivity.imageUris;
        // Clearing before adding makes the helper's list match the activity's URIs exactly,
        // without entries from earlier runs.
        helper.uris.clear();
        helper.uris.addAll(uris);
        CollageLayer layout = helper.layout;
        if (layout != null) {
            ArrayList<CollageCell> cells = layout.cells;
            int size = helper.uris.size();
            // For example, 3 cells with 2 URIs throws here, so the layer is never added and the
            // progress bar stays visible.
            if (cells.size() != size) {
                throw new InflateException("deSerialize CollageLayer failed:[Shape.size != element.Size]");
            }
            for (int index = 0; index < size; index++) {
                CollageCell collageCell = cells.get(index);
                // Each cell is reset before it is wrapped, so the page starts from the cell's
                // default state.
                collageCell.reset();
                FirstImagePage firstImagePage = new FirstImagePage(helper, collageCell);
                firstImagePage.uri = helper.uris.get(index);
                helper.elements.add(firstImagePage);
            }
        }
        helper.selectListener = photoEditorActivity.itemSelectListener;
        photoEditorActivity.controllerHost.addLayer(photoEditorActivity.collageEditor);
        // The cells' photos are decoded by the processing service.
        photoEditorActivity.enqueueTask(photoEditorActivity.collageEditor.createRenderPipe());
        photoEditorActivity.progressBar.setVisibility(View.GONE);
        Handler handler = photoEditorActivity.uiHandler;
        // The UI handler message is sent only when a handler exists and fitToScreen is true.
        if (handler == null || !photoEditorActivity.fitToScreen) {
            return;
        }
        handler.sendEmptyMessage(9);
    }
}
