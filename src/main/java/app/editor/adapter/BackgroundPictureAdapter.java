package app.editor.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.background.BackgroundItem;

/**
 * The pictures of one page (group) of the collage's background panel. A tap selects the picture
 * and tells the listener its position and item; the selected one shows framed.
 */
public final class BackgroundPictureAdapter extends PictureListAdapter {

    public interface PictureListener {
        void onPictureSelected(int position, BackgroundItem item);
    }

    public final Context context;
    public final ArrayList<BackgroundItem> items = new ArrayList<>();
    public PictureListener listener;

    public BackgroundPictureAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setItems(List<BackgroundItem> pictures, int selected) {
        items.clear();
        items.addAll(pictures);
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        Glide.with(context).load(items.get(position).getIconUrl()).centerCrop().into(holder.icon);
        // The selected picture sits in a white frame.
        holder.icon.setBackgroundColor(position == selectedPosition ? 0xFFFFFFFF : 0);
    }

    @Override
    protected void onPicked(int position) {
        if (listener != null) listener.onPictureSelected(position, items.get(position));
    }
}
