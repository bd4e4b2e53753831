/*
 * Splicing strip over a list of ShopSplicingGroup entries; a new selection is reported by position
 * only.
 */
package app.sticker;

import android.content.Context;

import com.fenvaro.lib.photos.mivarex.model.ShopSplicingGroup;

import java.util.List;

/** The splicing strip: one to nine pictures. */
public final class SplicingGroupAdapter extends GroupStripAdapter {
    public interface SplicingItemListener {
        void onSplicingSelected(int oldPosition, int newPosition);
    }

    public final List<ShopSplicingGroup> groups;
    public final SplicingItemListener listener;

    public SplicingGroupAdapter(Context context, List<ShopSplicingGroup> groups, SplicingItemListener listener, String styleType) {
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
        // Labels come straight from the group, with no fallback to a string resource as in the
        // poster strip.
        return groups.get(position).label;
    }

    @Override
    protected void onSelected(int oldPosition, int newPosition) {
        if (listener != null) {
            // With no listener, a tap only updates the base class's positions.
            listener.onSplicingSelected(oldPosition, newPosition);
        }
    }
}
