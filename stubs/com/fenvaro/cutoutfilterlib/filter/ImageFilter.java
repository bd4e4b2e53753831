package com.fenvaro.cutoutfilterlib.filter;

import android.graphics.Bitmap;

/**
 * Replacement for the maker's cutout filter library, which is not in the tree: a filter built
 * from its Params computes a new bitmap from a source on the CPU (the source is left as it is).
 */
public abstract class ImageFilter {

    public abstract Bitmap apply(Bitmap source);

    /** What a filter is built from. */
    public abstract static class Params {
        public abstract String getName();

        public abstract ImageFilter build();
    }
}
