/*
 * Shows the filter group titles and keeps the FilterFragment's filter strip aligned with the
 * tapped group. Binding colors the selected title with the theme color and shows its underline
 * view, and selectPosition rebinds the old and new rows. A tap records the group on the fragment
 * and scrolls the filter list to the group's start index, further ahead when moving forward; then
 * it moves the highlight. FilterAdapter also calls selectPosition, so picking a filter highlights
 * its group here.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cutout.ui2.FilterFragment;

import collage.collagemaker.photoeditor.R;

import model.FilterTitleItem;

import java.util.ArrayList;

public final class TitleAdapter extends RecyclerView.Adapter {
    public Listener listener;
    public ArrayList items = new ArrayList<>();
    /**
     * Changed through selectPosition, both by this adapter's clicks and by FilterAdapter after a
     * filter is applied.
     */
    public int selectedPosition = 0;
    public Context context;
    public LayoutInflater inflater;

    public TitleAdapter(FragmentActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public final void selectPosition(int position) {
        // The old position is read before it is overwritten, so both rows are rebound; selecting
        // the current title notifies the same row twice.
        int lastPos = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastPos);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleText.setText(((FilterTitleItem) items.get(position)).title);
        // The selected title gets the theme color and a visible underline; the others get the
        // normal color with the underline hidden.
        if (position == selectedPosition) {
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.cutout_theme_color));
            viewHolder.lineText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineText.setVisibility(View.GONE);
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.cutout_shape_text_color));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_filter_title, parent, false);
        return new ViewHolder(view);
    }

    public interface Listener {}

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView titleText;
        public AppCompatTextView lineText;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.tv_filter_adapter_title);
            lineText = (AppCompatTextView) itemView.findViewById(R.id.tv_filter_adapter_line);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Listener listener = TitleAdapter.this.listener;
                if (listener != null) {
                    FilterFragment fragment = (FilterFragment) listener;
                    // Compared against the previous group before it is overwritten, so tapping the
                    // current or a later title counts as forward.
                    int forward = position < fragment.selectedTitlePosition ? 0 : 1;
                    fragment.selectedTitlePosition = position;
                    ArrayList titles = fragment.titleItems;
                    // With no title list, the scroll is skipped but the highlight still moves.
                    if (titles != null) {
                        // The first group always scrolls the filter strip back to its start.
                        if (position == 0) {
                            fragment.filterRecycler.scrollToPosition(0);
                        } else {
                            // startIndex is the group's first position in the filter strip.
                            // Example: startIndex 12 scrolls to 17 when moving forward and to 12
                            // when moving back.
                            int start = ((FilterTitleItem) titles.get(position)).startIndex;
                            // moving forward scrolls five items past the group's first filter
                            if (forward != 0) {
                                RecyclerView recycler = fragment.filterRecycler;
                                start += 5;
                                recycler.scrollToPosition(start);
                            } else {
                                fragment.filterRecycler.scrollToPosition(start);
                            }
                        }
                    }
                    fragment.titleAdapter.selectPosition(position);
                }
            }
        }
    }
}
