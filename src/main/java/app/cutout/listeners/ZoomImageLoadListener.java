package app.cutout.listeners;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;

/**
 * onLoadFailed receives a GlideException and onResourceReady the loaded Bitmap. Both start the
 * postponed enter transition first. Only onResourceReady then shows the
 * bitmap in zoomImageView as an ImageSource.
 */
public final class ZoomImageLoadListener implements RequestListener<Bitmap> {
    public final ZoomImageActivity activity;

    public ZoomImageLoadListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        activity.startPostponedEnterTransition();
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        activity.startPostponedEnterTransition();
        activity.zoomImageView.setImage(ImageSource.bitmap(resource));
        return false;
    }
}
