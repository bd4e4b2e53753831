/*
 * Shows the id-photo ratio choices as text rows and marks the selected one with a border image. A
 * tap records the choice in the RadioFragment listener and passes the item's aspect ratio to the
 * editor callback when one is set. It also clears the fragment's scale selection, so a tap here
 * empties the other list's choice. Selection lives in selectedPosition here and in the matching
 * fields of ScaleAdapter, which clears this list in turn.
 */
package app.background2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cutout.listeners.EditorFragment;
import app.cutout.ui2.RadioFragment;

import collage.collagemaker.photoeditor.R;

import model.RadioIdItem;

import java.util.ArrayList;

public final class RadioAdapter extends RecyclerView.Adapter {
    public Listener listener;
    public ArrayList items = new ArrayList<>();

    /**
     * Row drawn with the border; ScaleAdapter sets it to -1 when a scale is picked, so no row here
     * matches.
     */
    public int selectedPosition = 0;
    public int previousPosition = 0;
    public LayoutInflater inflater;

    public RadioAdapter(FragmentActivity context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // items must hold RadioIdItem objects.
        viewHolder.titleText.setText(((RadioIdItem) items.get(position)).title);
        if (position == selectedPosition) {
            viewHolder.borderImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.borderImage.setVisibility(View.GONE);
        }
        previousPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_radio_id_photo, parent, false);
        return new ViewHolder(view);
    }

    public interface Listener {}

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView titleText;
        public AppCompatImageView borderImage;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.adapter_radio_id_image);
            borderImage = (AppCompatImageView) itemView.findViewById(R.id.adapter_radio_id_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Listener listener = RadioAdapter.this.listener;
                if (listener != null) {
                    RadioFragment fragment = (RadioFragment) listener;
                    // idPosition and radioPosition are kept apart, with -1 marking the list that
                    // holds no choice.
                    fragment.idPosition = position;
                    fragment.radioPosition = -1;
                    if (fragment.editorCallback != null) {
                        // The ratio is stored on the fragment and applied only when an editor
                        // callback exists; the highlights move either way.
                        float ratio = fragment.aspectRatio = ((RadioIdItem) fragment.idItems.get(position)).aspectRatio;
                        ((EditorFragment.EditorCallbackImpl) fragment.editorCallback).applyRatio(ratio);
                    }
                    // picking an id photo ratio clears the scale selection
                    ScaleAdapter scaleAdapter = fragment.radioAdapter;
                    scaleAdapter.previousPosition = scaleAdapter.selectedPosition;
                    scaleAdapter.selectedPosition = -1;
                    scaleAdapter.notifyItemChanged(-1);
                    scaleAdapter.notifyItemChanged(scaleAdapter.previousPosition);
                    RadioAdapter radioAdapter = fragment.idAdapter;
                    // previousPosition is captured first, so the old and new rows are both
                    // rebound.
                    radioAdapter.previousPosition = radioAdapter.selectedPosition;
                    radioAdapter.selectedPosition = position;
                    radioAdapter.notifyItemChanged(position);
                    radioAdapter.notifyItemChanged(radioAdapter.previousPosition);
                }
            }
        }
    }
}
