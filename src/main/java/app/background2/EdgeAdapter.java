/*
 * Lists EffectConfig edge levels as numbered text cells. Unlike the other row adapters, the holder
 * moves the selection itself. On a tap it casts the listener to EdgeFragment and asks that
 * fragment's provider to apply the tapped config. It then copies the position into both the
 * adapter and the fragment and redraws the old and new cells. items is filled from outside, and
 * nothing here notifies after that.
 */
package app.background2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.cutout.ui2.EdgeFragment;
import collage.collagemaker.photoeditor.R;
import model.EffectConfig;

/** The edge levels of the edge panel; a click softens the selected cutout's edge by that level. */
public final class EdgeAdapter extends RecyclerView.Adapter<EdgeAdapter.ViewHolder> {
    /**
     * Declares no methods. It only types the slot that holds the fragment, which the click handler
     * casts back.
     */
    public interface OnEdgeSelectedListener {
    }

    public final LayoutInflater inflater;
    public final ArrayList<EffectConfig> items = new ArrayList<>();
    public OnEdgeSelectedListener listener;
    public int selectedPosition;
    public int previousPosition;

    public EdgeAdapter(FragmentActivity activity) {
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_edge, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Shows the level as a plain number: an edgeLevel of 3 shows "3".
        holder.text.setText(String.valueOf(items.get(position).edgeLevel));
        holder.text.setSelected(position == selectedPosition);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.edge_adapter_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) return;
            // Any listener that is not an EdgeFragment throws ClassCastException here.
            EdgeFragment fragment = (EdgeFragment) listener;
            // With no provider the selection still moves, though no edge is applied.
            if (fragment.provider != null) fragment.provider.applyEdge(items.get(position));
            previousPosition = selectedPosition;
            selectedPosition = position;
            fragment.selectedPosition = position;
            // Redrawing both rows takes the highlight off the old cell. Tapping the selected cell
            // redraws that row twice.
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);
        }
    }
}
