/*
 * Glide request listener for SaveFragment's saved-image load. On success it posts a
 * SaveSuccessToastRunnable, carrying this listener, the drawable and the first-resource flag, to
 * the activity's UI thread. Both callbacks return false, so Glide still sets the image or the
 * error drawable itself.
 */
package app.cutout.ui2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadListener implements RequestListener<Drawable> {

    public final SaveFragment fragment;

    public ImageLoadListener(SaveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) obj;

        // Skipped once the fragment is detached, since getActivity() then returns null.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new SaveSuccessToastRunnable(this, drawable, isFirstResource));
        }
        return false;

    }


    @Override
    public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;

    }

}
