/*
 * Loads one image through Glide as a Drawable and waits for it, for the LoadTask framework.
 * loadDrawable picks request options from the constructor's fields, submits the request and blocks
 * on the returned future. Any failure comes back as null.
 */
package app.background;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

import task.LoadTask;

import transform.EffectTransformation;

public final class GlideImageTask extends LoadTask<Drawable> {
    public String url;
    public String type;
    public Context context;
    public int resId;
    public boolean applyOverlay;

    public GlideImageTask(Context mContext, String imageType, String url, int resId, boolean applyOverlay) {
        this.url = url;
        this.type = imageType;
        this.context = mContext;
        this.resId = resId;
        this.applyOverlay = applyOverlay;
    }

    @Override
    public final Drawable loadDrawable() {
        RequestOptions requestOptions;
        // A resId of 0 means no effect resource, so the plain 500x500 options are used even when
        // applyOverlay is set.
        if (resId != 0 && applyOverlay) {
            RequestOptions sizedOptions = new RequestOptions().override(500, 500);
            // Only this branch applies EffectTransformation, on top of the 500x500 override.
            requestOptions = sizedOptions.apply(RequestOptions.bitmapTransform(new EffectTransformation(resId, 3)));
        } else {
            requestOptions = new RequestOptions().override(500, 500);
        }

        // Both branches build the same request, so type does not change the result.
        final FutureTarget<Drawable> submit = "photo".equals(type)
                ? Glide.with(context).asDrawable().load(url).apply(requestOptions).submit()
                : Glide.with(context).asDrawable().load(url).apply(requestOptions).submit();
        try {
            // Blocks until Glide finishes, so loadDrawable must run off the main thread.
            return submit.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack still sees the interrupt.
            Thread.currentThread().interrupt();
            e.printStackTrace();
            return null;
        }
    }
}
