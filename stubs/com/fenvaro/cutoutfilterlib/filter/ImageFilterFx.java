package com.fenvaro.cutoutfilterlib.filter;

import android.graphics.Bitmap;

import com.fenvaro.gpuimagefilter.ImageProcess;

/**
 * Part of the cutout filter library's replacement: a colour filter, a chain of tone steps of
 * ImageProcess mixed with the source by intensity (0 to 1). The source's alpha is kept.
 */
public final class ImageFilterFx extends ImageFilter {
    private final ImageProcess.FilterIds[] ids;
    private final float[] values;
    private final float intensity;

    private ImageFilterFx(ImageProcess.FilterIds[] ids, float[] values, float intensity) {
        this.ids = ids;
        this.values = values;
        this.intensity = intensity;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap out = source;
        for (int i = 0; i < ids.length; i++) out = ImageProcess.apply(out, ids[i], values[i], 1f, 0f, 0f, 0f);
        int w = source.getWidth(), h = source.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        source.getPixels(a, 0, w, 0, 0, w, h);
        out.getPixels(b, 0, w, 0, 0, w, h);
        for (int i = 0; i < a.length; i++) {
            int c = a[i], d = b[i], mixed = c & 0xFF000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int x = (c >> shift) & 255, y = (d >> shift) & 255;
                mixed |= Math.round(x + (y - x) * intensity) << shift;
            }
            b[i] = mixed;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(b, 0, w, 0, 0, w, h);
        return result;
    }

    /** A named chain of tone steps (ids with their values). */
    public static final class FxParams extends Params {
        public final String name;
        public final ImageProcess.FilterIds[] ids;
        public final float[] values;
        public float intensity = 1f;

        public FxParams(String name, ImageProcess.FilterIds[] ids, float[] values) {
            this.name = name;
            this.ids = ids;
            this.values = values;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public ImageFilter build() {
            return new ImageFilterFx(ids, values, intensity);
        }
    }
}
