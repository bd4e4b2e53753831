/*
 * A RecyclerView subclass that adds no behaviour of its own; its three constructors pass straight
 * to RecyclerView's, so it can be built in code or inflated from a layout, with or without a
 * default style.
 */
package com.fenvaro.lib.photos.mivarex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The sticker panel's list of the user's own stickers. */
public class StickerRecyclerView extends RecyclerView {
    public StickerRecyclerView(Context context) {
        super(context);
    }

    public StickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
