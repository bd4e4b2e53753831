/*
 * Holds a ZoomImageActivity for a SubsamplingScaleImageView state listener. It overrides no
 * callbacks, so it keeps the default empty handling.
 */
package app.cutout.listeners;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public final class ZoomImageListener extends SubsamplingScaleImageView.DefaultOnStateChangedListener {
    public final ZoomImageActivity activity;

    public ZoomImageListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

}
