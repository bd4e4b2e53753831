/*
 * Glide ImageView target that shows a drawable at the view's width, with a view height matching
 * the drawable's aspect ratio.
 */
package app.drawable;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

public final class AspectRatioImageTarget extends DrawableImageViewTarget {


    public AspectRatioImageTarget(ImageView imageView) {
        super(imageView);
    }

    /**
     * Calls Glide's implementation directly, so resizeAndSet sets the drawable without re-entering
     * the override and posting again.
     */
    private void superSetResource(final Drawable drawable) {
        super.setResource(drawable);
    }

    // Sets the view height so that the drawable keeps its aspect ratio at the view's width
    public static void resizeAndSet(final AspectRatioImageTarget imageTarget, final Drawable drawable) {
        final int n = imageTarget.view.getWidth();
        if (drawable != null) {
            // A 400x300 drawable gives a ratio of 1.333; in a 1080-wide view the height becomes
            // 810.
            final float n2 = 1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            final ViewGroup.LayoutParams layoutParams = imageTarget.view.getLayoutParams();
            layoutParams.height = (int) (n / n2);
            imageTarget.view.setLayoutParams(layoutParams);
        }
        imageTarget.superSetResource(drawable);
    }

    @Override
    public final void setResource(final Drawable drawable) {
        super.setResource(drawable);
        // The drawable shows at once, and the resize runs later from the view's message queue,
        // when its width is more likely known.
        view.post(() -> resizeAndSet(this, drawable));
    }
}
