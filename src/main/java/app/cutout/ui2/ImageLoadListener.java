package app.cutout.ui2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import q4.e_2;

/**
 * Handles the saved-image load. A successful result goes to SaveSuccessToastRunnable on the UI
 * thread, and failures are ignored.
 */
public final class ImageLoadListener implements e_2<Drawable> {

    public final SaveFragment fragment;

    public ImageLoadListener(SaveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void l(Object obj, boolean isFirstResource) {
        Drawable drawable = (Drawable) obj;

        if (fragment.T0() != null) {
            fragment.T0().runOnUiThread(new SaveSuccessToastRunnable(this, drawable, isFirstResource));
        }

    }


    @Override
    public void h(GlideException glideException) {

    }

}
