/*
 * Fills a RecyclerView row from the values array of an EditorState of CollageLayer items. Each
 * cell is a thumbnail, loaded through the shared Glide request builder, and a label that shows
 * only for tool items. A holder turns a click into its adapter position, and the adapter looks up
 * the item there and passes both to itemClickListener. selectedPosition decides the highlight, and
 * only layout items show it. The adapter never moves it on a tap, so the caller sets it and
 * notifies the rows. Until layouts is assigned, getItemCount reports 0 and the row is empty.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.util.function.IntConsumer;

import collage.CollageLayer;
import collage.collagemaker.photoeditor.R;
import state.EditorState;

/**
 * The multiple collage's row: its tool items (with their labels) and then the layouts, each
 * under its position as key. A tap reports the item; the caller moves the selection.
 */
public class CollageAdapter extends RecyclerView.Adapter<CollageAdapter.IconHolder> {
    public interface ItemClickListener {
        void onItemClick(int position, CollageLayer<?> item);
    }

    public ItemClickListener itemClickListener;
    public EditorState<CollageLayer<?>> layouts;
    public int selectedPosition;
    public int previousPosition;
    private final LayoutInflater inflater;
    private final RequestBuilder<Drawable> requestBuilder;

    public CollageAdapter(Context context, RequestBuilder<Drawable> requestBuilder) {
        inflater = LayoutInflater.from(context);
        this.requestBuilder = requestBuilder;
    }

    private CollageLayer<?> item(int position) {
        // The entry is cast to CollageLayer<?> with no check against size(), so callers pass only
        // positions the row already counts.
        return (CollageLayer<?>) layouts.values[position];
    }

    /** The item at position takes the new one (a tool showing its current state). */
    public void updateItem(int position, CollageLayer<?> item) {
        // Only a position below size() is written. A null layouts or a later position is dropped
        // without notifying.
        if (layouts != null && position < layouts.size()) {
            layouts.values[position] = item;
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return layouts != null ? layouts.size() : 0;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is looked up when the tap happens, not when the cell is bound, so a tap after
        // updateItem reports the replacement.
        return new IconHolder(inflater.inflate(R.layout.editor_collage_item, parent, false), position -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, item(position));
            }
        });
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        CollageLayer<?> item = item(position);
        requestBuilder.load(item.getThumbnail()).into(holder.icon);
        // Tool items never show as selected: if selectedPosition 3 is a tool, no icon in the row
        // is highlighted.
        holder.icon.setSelected(item.isLayout && position == selectedPosition);
        holder.label.setText(item.label);
        // GONE rather than INVISIBLE, so a layout's hidden label takes no space in the cell.
        holder.label.setVisibility(item.isLayout ? View.GONE : View.VISIBLE);
    }

    /** A row item of icon and label; a tap hands its position on. */
    public static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        IconHolder(View itemView, IntConsumer onTap) {
            super(itemView);
            icon = itemView.findViewById(R.id.editor_collage_item_icon);
            label = itemView.findViewById(R.id.editor_collage_item_label);
            itemView.setOnClickListener(v -> {
                // While the holder is being removed or re-laid out, getAdapterPosition gives
                // NO_POSITION, and such taps are dropped instead of reporting -1.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onTap.accept(position);
                }
            });
        }
    }
}
