/*
 * Shows poster templates by each item's sticker localPath and hands a tap, with the tapped item,
 * to the listener. Selection and framing come from TemplateAdapter.
 */
package app.editor.adapter;

import android.content.Context;

import java.util.List;

import app.editor.poster.PosterItem;

/** The poster panel's templates; a tap applies the template through the listener. */
public class PosterAdapter extends TemplateAdapter<PosterItem> {
    public interface OnPosterSelectListener {
        void selectPoster(int position, PosterItem item);
    }

    public final boolean multiple;
    public OnPosterSelectListener listener;

    public PosterAdapter(Context context, List<PosterItem> items, boolean multiple) {
        super(context, items);
        this.multiple = multiple;
    }

    @Override
    protected String picture(PosterItem item) {
        // Needs item.sticker to be set; binding a row whose sticker is null throws here.
        return item.sticker.localPath;
    }

    @Override
    protected void onPicked(int position, PosterItem item) {
        // With no listener set, a tap still moves the frame but nothing is applied.
        if (listener != null) listener.selectPoster(position, item);
    }
}
