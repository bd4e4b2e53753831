/*
 * Ad listener for MainActivity: when an ad finishes it opens the gallery selector with fixed
 * arguments, and a cancelled ad opens nothing.
 */
package app.mivarex;

import com.fenvaro.collage2.activity.MainActivity;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;

import ads.AdListener;

public final class ActivityOpenListener implements AdListener {
    public final MainActivity activity;

    public ActivityOpenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        SimpleGalleryLauncher.openSelector(activity, 6, 1, 1);
    }

    @Override
    public void onCancel() {
    }
}
