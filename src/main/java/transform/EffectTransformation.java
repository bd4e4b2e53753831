/*
 * A Glide transformation that shrinks the loaded bitmap by an integer factor and then runs the
 * editor's blur filter on the small copy. The result keeps the reduced size. The cache key, equals
 * and hashCode all use the same radius and sampling pair.
 */
package transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.fenvaro.gpuimagefilter.ImageProcess;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import app.pipeline.FilterEdit;

/**
 * Blurs a picture Glide loads: scaled down by sampling, then the editor's blur of radius (in
 * percent, as the background panel's blur).
 */
public class EffectTransformation extends BitmapTransformation {
    private static final String ID = "transform.EffectTransformation";
    public final int radius;
    public final int sampling;

    public EffectTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: sampling 4 on 1000x750 gives 250x187. Math.max keeps a side of at least 1 px
        // for very small pictures.
        Bitmap small = Bitmap.createScaledBitmap(toTransform, Math.max(1, toTransform.getWidth() / sampling),
                Math.max(1, toTransform.getHeight() / sampling), true);
        // The percent becomes a fraction, e.g. radius 50 gives 0.5.
        return FilterEdit.applyAll(small, Collections.singletonList(new FilterEdit(ImageProcess.FilterIds.BLUR, radius / 100f)));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Both values enter the disk key, so each radius and sampling pair is cached apart.
        messageDigest.update((ID + "(radius=" + radius + ",sampling=" + sampling + ")").getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        // Two transforms with the same pair are equal, so Glide's memory cache can reuse a result.
        return o instanceof EffectTransformation && ((EffectTransformation) o).radius == radius && ((EffectTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return (ID + radius + sampling).hashCode();
    }
}
