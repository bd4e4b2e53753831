/*
 * Handles a splicing layout state. It stores the state and its first SplicingImage on the activity
 * and sets the editor view's aspect ratio from that image. The SplicingHelper and its per-image
 * adapters are built only on the first emission and reused after that. Each later emission
 * re-applies the text editor asset and the background. The follow-up UI then depends on two flags:
 * without fitToScreen it opens the splicing cover fragment; with it, a first launch messages the
 * UI handler and otherwise the crop view reselects its current item. The progress bar is hidden
 * last.
 */
package com.fenvaro.lib.photos.editor;

import android.view.View;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.view.CropView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import galneza.BackgroundLayer;
import app.galneza.SplicingHelper;
import zoom.FreeBackgroundAdapter;

import app.editor.ui.CategoryMainFragment;
import app.editor.ui.SplicingCoverFragment;

import app.pipeline.FilterEdit;
import splicing.SplicingCell;
import splicing.SplicingImage;
import splicing.SplicingShape;

import state.EditorState;

import java.util.ArrayList;
import java.util.List;

public final class SplicingObserver implements Observer<EditorState> {
    public final PhotoEditorActivity activity;

    public SplicingObserver(PhotoEditorActivity photoEditorActivity) {
        this.activity = photoEditorActivity;
    }

    @Override
    public final void onChanged(EditorState editorState) {
        if (editorState == null || editorState.count <= 0) {
            return;
        }
        PhotoEditorActivity photoEditorActivity = this.activity;
        photoEditorActivity.splicingImages = editorState;
        // The first item must be a SplicingImage, or the cast fails.
        SplicingImage splicingImage = (SplicingImage) editorState.items[0];
        photoEditorActivity.currentLayoutInfo = splicingImage;
        int width = splicingImage.width;
        int height = splicingImage.height;
        EditorView editorView = photoEditorActivity.editorView;
        if (editorView != null) {
            // The ratio uses float division: 1080 by 1920 gives 0.5625, and a zero height gives
            // Infinity or NaN rather than an exception.
            editorView.setRadio((width * 1.0f) / height);
        }
        // The helper is built once, so later emissions change only the ratio, the text asset, the
        // background and the follow-up UI, not the images.
        if (photoEditorActivity.splicingEditor == null) {
            photoEditorActivity.splicingEditor = new SplicingHelper(photoEditorActivity, photoEditorActivity.controllerContext);
            HistorySteps historySteps = photoEditorActivity.historySteps;
            if (historySteps != null && photoEditorActivity.fitToScreen) {
                List<FilterEdit> edits = historySteps.getCurrent().filterEdits;
                SplicingHelper splicingHelper = photoEditorActivity.splicingEditor;
                ArrayList<FilterEdit> filterEdits = splicingHelper.filterEdits;
                if (filterEdits != null) {
                    filterEdits.clear();
                    // History edits are copied only in fitToScreen mode and when the helper's list
                    // exists.
                    splicingHelper.filterEdits.addAll(edits);
                }
            }
            photoEditorActivity.splicingEditor.applyLayout(splicingImage, false);
            SplicingHelper helper = photoEditorActivity.splicingEditor;
            ArrayList<Uri> uris = photoEditorActivity.imageUris;
            // The helper's URIs are replaced with the activity's, so the counts compared below
            // come from the current selection.
            helper.uris.clear();
            helper.uris.addAll(uris);
            SplicingImage layout = helper.layout;
            if (layout != null) {
                ArrayList<SplicingShape> shapes = layout.shapes;
                ArrayList<SplicingCell> cells = layout.cells;
                int size = helper.uris.size();
                // Shapes must match the URI count one to one. When cells are used they are read at
                // the same index, so they need at least that many entries.
                if (shapes.size() != size) {
                    throw new InflateException("deSerialize SplicingHelper failed:[Shape.size != element.Size]");
                }
                for (int index = 0; index < size; index++) {
                    SplicingShape splicingShape = shapes.get(index);
                    splicingShape.getClass();
                    FreeBackgroundAdapter freeBackgroundAdapter = new FreeBackgroundAdapter(helper, splicingShape);
                    // If there are no cells, or the layout is restored from history, the adapter
                    // gets no cell geometry and keeps only shape, URI and index.
                    if (cells == null || helper.fromHistory || cells.size() <= 0) {
                        freeBackgroundAdapter.hasCell = false;
                    } else {
                        SplicingCell splicingCell = cells.get(index);
                        freeBackgroundAdapter.applyCell(splicingCell);
                        float scale = splicingCell.scale;
                        freeBackgroundAdapter.scale = scale;
                        SplicingImage currentLayout = helper.layout;
                        freeBackgroundAdapter.spacing = currentLayout.spacing;
                        freeBackgroundAdapter.layoutWidth = currentLayout.width;
                        // The last cell's scale and the layout offset are kept on the helper. With
                        // 4 cells this happens at index 3.
                        if (index == cells.size() - 1) {
                            helper.lastScale = scale;
                            helper.lastOffset = helper.layout.offset;
                        }
                    }
                    freeBackgroundAdapter.uri = helper.uris.get(index);
                    freeBackgroundAdapter.fromHistory = helper.fromHistory;
                    freeBackgroundAdapter.index = index;
                    helper.elements.add(freeBackgroundAdapter);
                }
            }
            // The helper is added to the host only in this first-build branch, so it is registered
            // once.
            helper.selectListener = photoEditorActivity.pictureSelectListener;
            photoEditorActivity.controllerHost.addLayer(photoEditorActivity.splicingEditor);
        }
        int imageCount = photoEditorActivity.imageUris.size();
        StringBuilder pathBuilder = new StringBuilder("file:///android_asset/editor_splicings/splicingCollage");
        pathBuilder.append(imageCount);
        pathBuilder.append("/highRes/splicing_");
        pathBuilder.append(imageCount);
        pathBuilder.append("_1.webp");
        photoEditorActivity.showTextEditor(pathBuilder.toString(), splicingImage);
        BackgroundLayer backgroundLayer = photoEditorActivity.splicingController;
        if (backgroundLayer != null) {
            backgroundLayer.style = splicingImage.backgroundStyle;
            String str = splicingImage.backgroundColor;
            backgroundLayer.hasImage = false;
            // Color.parseColor throws IllegalArgumentException on a color string it cannot parse,
            // which would skip the rest of this method.
            backgroundLayer.color = Color.parseColor(str);
            backgroundLayer.refresh();
        }
        // Without fitToScreen, the cover fragment opens when both a fragment manager and a bottom
        // panel exist. selectPath is cleared either way.
        if (!photoEditorActivity.fitToScreen) {
            if (photoEditorActivity.fragmentManager != null) {
                CategoryMainFragment categoryMainFragment = photoEditorActivity.bottomPanel;
                if (categoryMainFragment != null) {
                    RecyclerView.Adapter adapter = categoryMainFragment.categoryAdapter;
                    if (adapter != null) {
                        // Category selection goes back to position 0 before the cover panel
                        // replaces the float container.
                        categoryMainFragment.selectedPosition = 0;
                        adapter.notifyItemChanged(0);
                    }
                    FragmentManager fragmentManager = photoEditorActivity.fragmentManager;
                    fragmentManager.getClass();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    photoEditorActivity.setBottomButtonsHidden(true);
                    SplicingCoverFragment splicingCoverFragment = new SplicingCoverFragment();
                    photoEditorActivity.adjustFragment2 = splicingCoverFragment;
                    photoEditorActivity.currentFragment = splicingCoverFragment;
                    photoEditorActivity.backgroundFrame.setBackgroundColor(0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", photoEditorActivity.layoutSelectPosition);
                    ArrayList<Uri> imageUris = photoEditorActivity.imageUris;
                    if (imageUris != null) {
                        bundle.putInt("splicingImageSize", imageUris.size());
                    }
                    // The fragment gets the load flag's current value, and the flag is cleared
                    // right after, so only the first opening sees it set.
                    bundle.putBoolean("layoutInitLoad", photoEditorActivity.isLayoutInitLoad);
                    bundle.putString("initSelectPath", photoEditorActivity.selectPath);
                    bundle.putInt("deviceLevel", photoEditorActivity.deviceLevel);
                    bundle.putBoolean("isImmersiveStatusBar", photoEditorActivity.immersiveStatusBar);
                    photoEditorActivity.isLayoutInitLoad = false;
                    photoEditorActivity.adjustFragment2.setArguments(bundle);
                    // Enter and exit animations are set, with none for back-stack pops.
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, photoEditorActivity.adjustFragment2, null);
                    transaction.commit();
                }
            }
            photoEditorActivity.selectPath = null;
        } else if (photoEditorActivity.firstLaunch) {
            Handler handler = photoEditorActivity.uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(9);
            }
        } else {
            CropView cropView = photoEditorActivity.bottomPanelFragment;
            if (cropView != null) {
                // Reselecting the crop view's current index reapplies that choice for the new
                // layout.
                cropView.select(cropView.selectedIndex);
            }
        }
        // The progress bar is hidden only when nothing above has thrown.
        photoEditorActivity.progressBar.setVisibility(View.GONE);
    }
}
