/*
 * Click handler that, for action 0, flips the visibility of the clicked row's layer in a
 * LayerAdapter, redraws the layer and refreshes that row.
 */
package app.background2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.layer.dialog.LayerPopup;

import collage.collagemaker.photoeditor.R;

import layer.CutoutController;
import layer.Layer;
import model.LayerEntry;
import sticker.BaseSticker;

/**
 * Action 0 toggles layer visibility in a LayerAdapter. The adapter and holder passed in must match
 * the action or the casts fail.
 */
public final class LayerClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick; any value other than 0 makes a click do nothing.
     */
    public final int action;

    public final RecyclerView.Adapter adapter;

    public final RecyclerView.ViewHolder viewHolder;

    public LayerClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int action) {
        this.action = action;
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                LayerAdapter.ViewHolder holder = (LayerAdapter.ViewHolder) viewHolder;
                LayerAdapter ad = (LayerAdapter) adapter;
                LayerAdapter.Listener listener = ad.listener;
                if (listener != null) {
                    // The old visibility comes from the adapter's entry, not from the layer, and
                    // the new value is its negation.
                    boolean visible = ad.layers.get(holder.getAdapterPosition()).visible;
                    LayerEntry entry = ad.layers.get(holder.getAdapterPosition());
                    int i = holder.getAdapterPosition();
                    LayerPopup popup = (LayerPopup) listener;
                    Layer layer = entry.layer;
                    CutoutController controller = (CutoutController) layer;
                    // Writes the flipped value to the controller, then refreshes and invalidates
                    // it so the change is drawn.
                    boolean newVisible = controller.visible = !visible;
                    controller.refresh();
                    ((BaseSticker) entry.sticker).setOption(16);
                    layer.invalidate();
                    LayerAdapter adapter = popup.adapter;
                    // The popup adapter's entry is updated to match, and the row is notified with
                    // the eye view's id as change payload.
                    adapter.layers.get(i).visible = newVisible;
                    adapter.notifyItemChanged(i, R.id.bg_adapter_layer_eye);
                }
            }
            break;
        }
    }
}
