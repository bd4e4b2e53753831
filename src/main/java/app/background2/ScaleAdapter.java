/*
 * Shows the fixed aspect-ratio choices, each with an icon and a title, and marks the selected row
 * with its alternate image and a highlight color. A tap stores the choice in the RadioFragment
 * listener. It then either opens a custom-ratio dialog or sends the item's aspect ratio to the
 * editor callback. Afterwards it moves the highlight here and clears the id-photo list's
 * selection, the mirror of what RadioAdapter does, so a tap in one list empties the other. The two
 * adapters share this state through the fragment's radioAdapter and idAdapter fields.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cutout.listeners.EditorFragment;
import app.cutout.ui2.RadioFragment;
import app.cutout.ui2.RadioItemListener;
import app.layer.dialog.CustomRadioDialog;

import collage.collagemaker.photoeditor.R;

import model.RadioItem;

import java.util.ArrayList;

public final class ScaleAdapter extends RecyclerView.Adapter {
    public Listener listener;
    public ArrayList items = new ArrayList<>();

    /**
     * Row drawn as selected; RadioAdapter sets it to -1 when an id-photo ratio is picked, leaving
     * no row here highlighted.
     */
    public int selectedPosition = 0;
    public int previousPosition = 0;
    /**
     * Used to resolve the two text colors during binding.
     */
    public Context context;
    public LayoutInflater inflater;

    public ScaleAdapter(FragmentActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleText.setText(((RadioItem) items.get(position)).titleId);
        if (position == selectedPosition) {
            // The selected row swaps to its labelId image and the select color; every other row
            // uses iconId and the normal text color.
            viewHolder.radioImage.setImageResource(((RadioItem) items.get(position)).labelId);
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.bg_radio_select_color));
        } else {
            viewHolder.radioImage.setImageResource(((RadioItem) items.get(position)).iconId);
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.cutout_shape_text_color));
        }
        previousPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_scale, parent, false);
        return new ViewHolder(view);
    }

    public interface Listener {}

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView radioImage;
        public AppCompatTextView titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            radioImage = (AppCompatImageView) itemView.findViewById(R.id.adapter_radio_image);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.adapter_radio_title);
            LinearLayoutCompat linearLayout = (LinearLayoutCompat) itemView.findViewById(R.id.rl_scale_adapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Listener listener = ScaleAdapter.this.listener;
                if (listener != null) {
                    RadioFragment fragment = (RadioFragment) listener;
                    // Mirrors RadioAdapter: this list takes the choice, and idPosition becomes -1.
                    fragment.radioPosition = position;
                    fragment.idPosition = -1;
                    // type 1 opens the custom ratio dialog instead of applying a fixed ratio
                    if (((RadioItem) fragment.radioItems.get(position)).type == 1) {
                        // The dialog gets the fragment's maxSize and a RadioItemListener bound to
                        // the fragment and the item; no ratio is applied in this branch.
                        RadioItem item = (RadioItem) fragment.radioItems.get(1);
                        if (item != null) {
                            CustomRadioDialog dialog = new CustomRadioDialog(fragment.getActivity(), fragment.maxSize, item);
                            dialog.listener = new RadioItemListener(fragment, item);
                            dialog.show();
                        }
                    } else if (fragment.editorCallback != null) {
                        // The ratio is stored on the fragment and applied only when an editor
                        // callback exists.
                        float ratio = fragment.aspectRatio = ((RadioItem) fragment.radioItems.get(position)).aspectRatio;
                        ((EditorFragment.EditorCallbackImpl) fragment.editorCallback).applyRatio(ratio);
                    }
                    // The highlight moves even when the dialog branch ran or no callback is set.
                    ScaleAdapter scaleAdapter = fragment.radioAdapter;
                    // previousPosition is saved before the change, so both affected rows are
                    // rebound.
                    scaleAdapter.previousPosition = scaleAdapter.selectedPosition;
                    scaleAdapter.selectedPosition = position;
                    scaleAdapter.notifyItemChanged(position);
                    scaleAdapter.notifyItemChanged(scaleAdapter.previousPosition);
                    // picking a scale clears the id photo selection
                    RadioAdapter radioAdapter = fragment.idAdapter;
                    radioAdapter.previousPosition = radioAdapter.selectedPosition;
                    radioAdapter.selectedPosition = -1;
                    radioAdapter.notifyItemChanged(-1);
                    radioAdapter.notifyItemChanged(radioAdapter.previousPosition);
                }
            }
        }
    }
}
