/*
 * Loads an image path into a Bitmap through Glide. doWork blocks the calling thread on the
 * request's future until it finishes, and returns null if the load fails.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

import task.BackgroundTask;

public final class BitmapLoadTask extends BackgroundTask {

    public String path;
    public Context context;
    public int width;
    public int height;

    public BitmapLoadTask(int width, Context context, String path) {
        this.path = path;
        this.context = context;
        this.width = width;
        // Height copies width, so the target size is always square; for example, width 300 gives
        // an override of 300 by 300.
        this.height = width;
    }

    @Override
    public final Object doWork() {
        RequestOptions options2 = RequestOptions.O().override(width, height);
        FutureTarget<Bitmap> futureTarget = null;
        // A null or empty path takes the second request, which passes null in place of the path.
        if (!TextUtils.isEmpty(path)) {
            futureTarget = Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .apply(options2)
                    .submit();
        } else {
            futureTarget = Glide.with(context)
                    .asBitmap()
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
        // Reached after a failed or interrupted load, so callers get null rather than an
        // exception.
        return null;
    }
}
