package app.cutout.listeners;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.cutoutbackgroud.scaleview.SubsamplingScaleImageView;

/**
 * Keeps a reference to the activity and overrides no callback methods here.
 */
public final class ZoomImageListener implements SubsamplingScaleImageView.l_2 {
    public final ZoomImageActivity activity;

    public ZoomImageListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

}
