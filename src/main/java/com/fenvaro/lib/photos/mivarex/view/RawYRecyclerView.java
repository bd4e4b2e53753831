package com.fenvaro.lib.photos.mivarex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The template grids of the shop pages. With set-location on, the list leaves a vertical drag to
 * the pager it sits in while it is scrolled to its top (no shop page turns it on).
 */
public class RawYRecyclerView extends RecyclerView {
    public boolean setLocation;

    public RawYRecyclerView(Context context) {
        super(context);
    }

    public RawYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RawYRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSetLocation(boolean setLocation) {
        this.setLocation = setLocation;
        setNestedScrollingEnabled(!setLocation);
    }
}
