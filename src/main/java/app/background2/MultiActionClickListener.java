/*
 * Click handler that, for action 0, sets the LayerPopup's list height to wrap its content once
 * fewer than five layers remain while the recorded layer count is still above five.
 */
package app.background2;

import android.view.View;
import android.widget.LinearLayout;

import app.layer.dialog.LayerPopup;

import java.util.List;

/**
 * Shared listener whose target and payload types depend on action. Action 0 expects a LayerAdapter
 * and its ViewHolder.
 */
public final class MultiActionClickListener implements View.OnClickListener {

    public final int action;
    /**
     * For action 0, the LayerAdapter whose listener is the LayerPopup.
     */
    public final Object target;
    /**
     * For action 0, the LayerAdapter.ViewHolder of the clicked row.
     */
    public final Object payload;

    public MultiActionClickListener(Object target, Object payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                LayerAdapter.ViewHolder holder = (LayerAdapter.ViewHolder) payload;
                LayerAdapter adapter = (LayerAdapter) target;
                LayerAdapter.Listener listener = adapter.listener;
                if (listener != null) {
                    adapter.layers.get(holder.getAdapterPosition());
                    int pos = holder.getAdapterPosition();
                    LayerPopup popup = (LayerPopup) listener;
                    // Nothing happens while the popup has no project.
                    if (popup.project != null) {
                        List stickers = popup.layers;
                        int size = stickers.size();
                        // shrink the list to its content once fewer than five layers remain
                        if (size < 5) {
                            size = popup.layerCount;
                            // Example: with layerCount 6 and four layers left, layerCount becomes
                            // 4 and the recycler height becomes WRAP_CONTENT. Later clicks skip
                            // this while layerCount stays at five or below.
                            if (size > 5) {
                                popup.layerCount = stickers.size();

                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popup.recycler.getLayoutParams();
                                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                popup.recycler.setLayoutParams(params);

                            }
                        }
                    }
                }
            }
            break;
        }
    }
}
