/*
 * Shows the cutout group titles and tracks which one is selected, marking it through the title's
 * selected state. A tap in a holder updates the adapter's currentPosition. If that differs from
 * lastPosition, the holder hands the chosen group's tag to the listener, which must be a
 * MivaRexFragment, and that fragment's second pager page loads the group. lastPosition is then
 * advanced, so tapping the same item again does nothing.
 */
package app.collage.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.collage2.data.ShopCutoutGroup;

import app.mivarex.MivaRexFragment;

import java.util.ArrayList;
import java.util.List;

import app.cutout.ui2.ShopStencilBackgroundFragment;

public final class CutoutGroupAdapter extends RecyclerView.Adapter<CutoutGroupAdapter.CutoutViewHolder> {
    /**
     * Passed by reference to every holder that onCreateViewHolder creates, so each holder reads
     * the same list that getItemCount counts.
     */
    public List<ShopCutoutGroup> groups;
    public CutoutSelectListener listener;
    /**
     * Position of the previous selection. It starts at 0, so a first tap on item 0 matches it and
     * changes nothing.
     */
    public int lastPosition;
    /**
     * Row drawn as selected. It also starts at 0, so the first item shows as selected before any
     * tap.
     */
    public int currentPosition;

    public CutoutGroupAdapter(Context context, ArrayList<ShopCutoutGroup> groups, CutoutSelectListener cutoutSelectListener) {
        this.groups = groups;
        this.listener = cutoutSelectListener;
    }

    @Override
    public final int getItemCount() {
        List<ShopCutoutGroup> list = this.groups;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public final CutoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CutoutViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_edit_cutout_item, parent, false), this.groups, this.listener);
    }

    @Override
    public final void onBindViewHolder(CutoutViewHolder holder, int position) {
        holder.textView.setText(holder.groups.get(position).titleRes);
        // Only the row equal to currentPosition is marked selected, so rebinding the old and new
        // rows after a tap moves the highlight.
        holder.textView.setSelected(this.currentPosition == position);
    }

    /**
     * Declares no methods. onClick casts the instance to MivaRexFragment, so the listener passed
     * in has to be that fragment.
     */
    public interface CutoutSelectListener {
    }

    /**
     * Declared as an inner class so it can read and write the adapter's lastPosition and
     * currentPosition directly.
     */
    public final class CutoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public List<ShopCutoutGroup> groups;
        public CutoutSelectListener listener;
        public ConstraintLayout itemLayout;
        public TextView textView;

        public CutoutViewHolder(View itemView, List<ShopCutoutGroup> posterGridGroups, CutoutSelectListener posterSelectListener) {
            super(itemView);
            this.groups = posterGridGroups;
            this.listener = posterSelectListener;
            this.itemLayout = (ConstraintLayout) itemView.findViewById(R.id.cutout_item_layout);
            this.textView = (TextView) itemView.findViewById(R.id.cutout_item_text);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // currentPosition is updated before the comparison, even when the listener is null.
            int selectedPos = CutoutGroupAdapter.this.currentPosition = getAdapterPosition();
            // A repeat tap skips the reload. For example, with lastPosition 2, tapping item 2
            // again leaves the pager page as it is.
            if (CutoutGroupAdapter.this.lastPosition != selectedPos) {
                // The type comes from the adapter's list, while the tag and badge flag below come
                // from a fresh createGroups() list at the same index, so both lists need the same
                // order.
                ShopCutoutGroup.EditCutoutType editCutoutType = groups.get(selectedPos).type;
                CutoutSelectListener cutoutSelectListener = this.listener;
                if (cutoutSelectListener != null) {
                    // Redraw the old and the new selection, then show the chosen group's items
                    MivaRexFragment mivaRexFragment = (MivaRexFragment) cutoutSelectListener;
                    // Rebinding both rows removes the selected look from the old row and gives it
                    // to the new one.
                    mivaRexFragment.cutoutAdapter.notifyItemChanged(CutoutGroupAdapter.this.lastPosition);
                    mivaRexFragment.cutoutAdapter.notifyItemChanged(CutoutGroupAdapter.this.currentPosition);
                    mivaRexFragment.cutoutPosition = selectedPos;
                    ShopCutoutGroup group = (ShopCutoutGroup) ShopCutoutGroup.createGroups().get(selectedPos);
                    String tag = group.tag;
                    mivaRexFragment.posterGroupName = tag;
                    // The cast holds only if page 1 of the fragment's pager is a
                    // ShopStencilBackgroundFragment.
                    ShopStencilBackgroundFragment fragment = (ShopStencilBackgroundFragment) mivaRexFragment.pagerAdapter.fragments.get(1);
                    // Hot groups pass true for both flags. Every other group passes false and its
                    // own hasBadge value.
                    if (editCutoutType == ShopCutoutGroup.EditCutoutType.hot) {
                        fragment.loadGroup(tag, true, true);
                    } else {
                        fragment.loadGroup(tag, false, group.hasBadge);
                    }
                }
                // Runs even when the listener is null, so the new selection is still remembered.
                CutoutGroupAdapter.this.lastPosition = CutoutGroupAdapter.this.currentPosition;
            }
        }
    }
}
