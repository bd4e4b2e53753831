/*
 * Click listener that closes the stored ZoomImageActivity through finishAfterTransition, so a
 * return transition can play first.
 */
package app.cutout.listeners;

import android.view.View;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;

public final class ZoomClickListener implements View.OnClickListener {
    public final ZoomImageActivity activity;

    public ZoomClickListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAfterTransition();
    }
}
