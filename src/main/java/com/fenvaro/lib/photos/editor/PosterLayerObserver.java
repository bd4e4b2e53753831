/*
 * Reacts to a new poster layout state by setting up the editor for poster collage mode. onChanged
 * takes the first layout in the state, sets the editor's aspect ratio from it, and on the first
 * call builds an EditorPanel with one image page per poster shape, adds it to the controller host.
 * It then applies a default poster asset. After that it either opens PosterFragment in the bottom
 * category area or, in fit-to-screen mode, sends message 9 to the activity's UI handler. All of
 * its state lives in fields of PhotoEditorActivity, which it reads and writes directly.
 */
package com.fenvaro.lib.photos.editor;

import android.view.View;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import state.EditorState;
import app.editor.ui.PosterFragment;
import app.galneza.EditorPanel;
import app.pipeline.HistoryRecord;
import app.poster.PosterLayout;
import app.poster.PosterShape;
import app.zoom.ImagePage;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;

public final class PosterLayerObserver implements Observer {
    public PosterLayerObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        EditorState data = (EditorState) value;
        // A null or empty state is ignored, and the progress bar is left as it is.
        if (data != null && data.count > 0) {
            this.activity.layoutRegistry = data;
            // Only the first item is used, and it must be a PosterLayout.
            PosterLayout layer = (PosterLayout) data.items[0];
            int width = layer.width;
            int height = layer.height;
            if (this.activity.editorView != null) {
                // The ratio is width over height; for example, 1080x1920 gives 0.5625.
                this.activity.editorView.setRadio(width * 1.0F / height);
            }

            // The panel is built only once; later state changes reuse it and only re-apply the
            // poster edit below.
            if (this.activity.frameController == null) {
                this.activity.frameController = new EditorPanel(this.activity, this.activity.controllerContext);
                // In fit-to-screen mode with history present, the current record's filter edits
                // are copied into the new panel before the layout is set.
                if (this.activity.historySteps != null && this.activity.fitToScreen) {
                    HistoryRecord historyState = this.activity.historySteps.getCurrentRecord();
                    EditorPanel panel = this.activity.frameController;
                    if (panel.historyLayers != null) {
                        panel.historyLayers.clear();
                        panel.historyLayers.addAll(historyState.filterEdits);
                    }
                }

                this.activity.frameController.setPosterLayout(layer);
                EditorPanel panel = this.activity.frameController;
                panel.imageUris.clear();
                panel.imageUris.addAll(this.activity.imageUris);
                PosterLayout posterLayout = panel.posterLayout;
                if (posterLayout != null) {
                    ArrayList<PosterShape> shapes = posterLayout.shapes;
                    int size = panel.imageUris.size();
                    // Each image needs exactly one shape. For example, 3 shapes and 2 images
                    // throws InflateException, which stops the setup.
                    if (shapes.size() != size) {
                        throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");
                    }
                    // One image page per poster shape
                    for (int i = 0; i < size; i++) {
                        PosterShape shape = shapes.get(i);
                        ImagePage page = new ImagePage(panel, shape);
                        // The i-th image is paired with the i-th shape, so both lists must share
                        // the same order.
                        page.uri = (Uri) panel.imageUris.get(i);
                        page.posterElement = true;
                        panel.elements.add(page);
                    }
                }

                this.activity.frameController.selectListener = this.activity.textSelectListener;
                this.activity.controllerHost.addController(this.activity.frameController);
            }

            int imageCount = this.activity.imageUris.size();
            // The asset path is derived from the image count; for example, 3 images gives
            // ".../posterCollage3/highRes/poster_3_1.webp".
            String posterPath = "file:///android_asset/editor_posters/posterCollage" + imageCount + "/highRes/poster_" + imageCount + "_1.webp";
            PhotoEditorActivity.applyLayerEdit(this.activity, posterPath, layer);
            // selectPath is replaced only when empty, so a path chosen earlier is the one handed
            // to the fragment below.
            if (TextUtils.isEmpty(this.activity.selectPath)) {
                this.activity.selectPath = posterPath;
            }

            if (!this.activity.fitToScreen) {
                if (this.activity.fragmentManager != null && this.activity.bottomPanel != null) {
                    RecyclerView.Adapter categoryAdapter = this.activity.bottomPanel.categoryAdapter;
                    if (categoryAdapter != null) {
                        // Resets the category bar to its first item and refreshes only that row.
                        this.activity.bottomPanel.selectedPosition = 0;
                        categoryAdapter.notifyItemChanged(0);
                    }

                    FragmentManager _fragmentManager = this.activity.fragmentManager;
                    androidx.fragment.app.FragmentTransaction transaction = _fragmentManager.beginTransaction();
                    this.activity.setBottomButtonsHidden(true);
                    this.activity.posterFragment = new PosterFragment();
                    this.activity.currentFragment = this.activity.posterFragment;
                    // Colour 0 is fully transparent.
                    this.activity.backgroundFrame.setBackgroundColor(0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", this.activity.layoutSelectPosition);
                    if (this.activity.imageUris != null) {
                        bundle.putInt("posterImageSize", this.activity.imageUris.size());
                    }

                    bundle.putString("key_select_path", this.activity.selectPath);
                    bundle.putBoolean("layoutInitLoad", this.activity.isLayoutInitLoad);
                    bundle.putBoolean("isImmersiveStatusBar", this.activity.immersiveStatusBar);
                    bundle.putBoolean("key_is_domestic", this.activity.isDomestic);
                    // The flag is cleared after being passed on, so only the first PosterFragment
                    // gets an initial-load value of true.
                    this.activity.isLayoutInitLoad = false;
                    this.activity.posterFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, this.activity.posterFragment, (String) null);
                    transaction.commit();
                }
            } else if (this.activity.uiHandler != null) {
                // In fit-to-screen mode no fragment is opened; the handler's message 9 takes over
                // instead.
                this.activity.uiHandler.sendEmptyMessage(9);
            }

            // Reached in both branches, but not for an empty state.
            this.activity.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The activity whose fields this observer reads and writes.
     */
    public final PhotoEditorActivity activity;
}
