/*
 * Loads an image path into a Drawable through Glide, using the width and height fields as the
 * target size. doWork blocks on the request's future until it ends.
 */
package app.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

import task.BackgroundTask;

public final class ImageDrawableTask extends BackgroundTask {

    public String path;
    public Context context;
    /**
     * Both sizes default to 1500 and are public, so a caller can change them at any time before
     * doWork reads them.
     */
    public int width = 1500;
    public int height = 1500;

    public ImageDrawableTask(Context context, String path) {
        this.path = path;
        this.context = context;
    }

    @Override
    public final Object doWork() {
        RequestOptions options2 = RequestOptions.O().override(width, height);
        FutureTarget<Drawable> futureTarget = null;
        // A null or empty path takes the second request, which passes null instead of the path.
        if (!TextUtils.isEmpty(path)) {
            futureTarget = Glide.with(context)
                    .asDrawable()
                    .load(path)
                    .apply(options2)
                    .submit();
        } else {
            futureTarget = Glide.with(context)
                    .asDrawable()
                    .V(null)
                    .apply(options2)
                    .submit();
        }
        try {
            return futureTarget.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Null after a failed or interrupted load; the errors are only printed.
        return null;
    }
}
