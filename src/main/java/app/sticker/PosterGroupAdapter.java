/*
 * Poster strip over a list of ShopPosterGroup entries; each new selection is reported together
 * with that group's poster type.
 */
package app.sticker;

import android.content.Context;

import com.fenvaro.lib.photos.mivarex.model.ShopPosterGroup;

import java.util.List;

/** The poster strip: hot, then one to nine pictures. */
public final class PosterGroupAdapter extends GroupStripAdapter {
    public interface PosterItemListener {
        void onPosterSelected(int oldPosition, int newPosition, ShopPosterGroup.EditPosterType editPosterType);
    }

    public final List<ShopPosterGroup> groups;
    public final PosterItemListener listener;

    public PosterGroupAdapter(Context context, List<ShopPosterGroup> groups, PosterItemListener listener, String styleType) {
        super(context, styleType);
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    protected CharSequence label(int position) {
        ShopPosterGroup group = groups.get(position);
        // A group without its own label shows the string resource at titleResId.
        return group.label != null ? group.label : context.getString(group.titleResId);
    }

    @Override
    protected void onSelected(int oldPosition, int newPosition) {
        if (listener != null) {
            // The listener is optional; with none, a tap only changes the positions held by the
            // base class.
            listener.onPosterSelected(oldPosition, newPosition, groups.get(newPosition).posterType);
        }
    }
}
