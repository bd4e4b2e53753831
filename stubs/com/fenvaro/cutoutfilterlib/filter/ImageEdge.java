package com.fenvaro.cutoutfilterlib.filter;

import android.graphics.Bitmap;

import com.fenvaro.gpuimagefilter.ImageProcess;

/**
 * Part of the cutout filter library's replacement: softens a cutout's edge. The alpha is blurred
 * over level pixels and a pixel keeps the lower of its own and the blurred alpha, so the edge
 * fades inwards; level 0 leaves the image as it is.
 */
public final class ImageEdge extends ImageFilter {
    private final int level;

    private ImageEdge(int level) {
        this.level = level;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        if (level <= 0) return source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap blurred = ImageProcess.apply(source, ImageProcess.FilterIds.BLUR, level * 50f / Math.max(w, h), 0f, 0f, 0f, 0f);
        int[] a = new int[w * h], b = new int[w * h];
        source.getPixels(a, 0, w, 0, 0, w, h);
        blurred.getPixels(b, 0, w, 0, 0, w, h);
        for (int i = 0; i < a.length; i++) {
            int alpha = Math.min(a[i] >>> 24, b[i] >>> 24);
            a[i] = alpha << 24 | a[i] & 0xFFFFFF;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(a, 0, w, 0, 0, w, h);
        return result;
    }

    public static final class EdgeParams extends Params {
        public int level;

        @Override
        public String getName() {
            return "edge";
        }

        @Override
        public ImageFilter build() {
            return new ImageEdge(level);
        }
    }
}
