package app.cutout.layer;

import android.graphics.Bitmap;

import com.fenvaro.gpuimagefilter.ImageProcess;

/** A gallery photo chosen as the background, and how much it is blurred (0 to 100). */
public final class GalleryLayer {
    public final String imagePath;
    public final Bitmap source;
    public int blurRadius;

    public GalleryLayer(String imagePath, Bitmap source) {
        this.imagePath = imagePath;
        this.source = source;
    }

    /** The source blurred by blurRadius; the source itself at 0. */
    public Bitmap createBlur(Bitmap source) {
        if (source == null || blurRadius <= 0) return source;
        return ImageProcess.apply(source, ImageProcess.FilterIds.BLUR, blurRadius / 100f, 0f, 0f, 0f, 0f);
    }
}
