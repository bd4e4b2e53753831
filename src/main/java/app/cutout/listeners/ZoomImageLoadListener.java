package app.cutout.listeners;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;

import app.gallery.anim.ImageSource;

/**
 * h receives a GlideException and l the loaded Bitmap. Both call K1() first. Only l then shows the
 * bitmap in zoomImageView as an ImageSource.
 */
public final class ZoomImageLoadListener implements q4.e_2<Bitmap> {
    public final ZoomImageActivity activity;

    public ZoomImageLoadListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void h(GlideException e) {
        activity.K1();
    }

    @Override
    public void l(Bitmap resource, boolean z) {
        activity.K1();
        activity.zoomImageView.setImage(new ImageSource(resource));
    }
}
