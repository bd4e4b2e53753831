/*
 * Feeds each emitted sticker list into a StickerAdapter and sizes the items from the
 * RecyclerView's current width; null emissions are ignored.
 */
package app.poster.shop;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.sticker.StickerAdapter;

public final class ShowListObserver implements Observer<List> {
    public final RecyclerView recyclerView;
    public final StickerAdapter adapter;

    public ShowListObserver(RecyclerView recyclerView, StickerAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(List stickers) {
        if (stickers != null) {
            // Five items fit across the list width.
            int itemSize = this.recyclerView.getWidth() / 5;
            this.adapter.itemSize = itemSize;
            this.adapter.items = stickers;
            this.adapter.notifyDataSetChanged();
        }

    }
}
