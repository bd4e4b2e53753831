/*
 * Loads an image path into a Drawable through Glide, with target size and processing chosen from
 * quality and mode. doWork blocks the calling thread on the future until the request finishes.
 */
package app.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

import task.BackgroundTask;

import transformation.ImageTransformation;

public final class DrawableLoadTask extends BackgroundTask {
    public String path;
    public String type;
    public Context context;
    public int quality;
    public int mode;

    public DrawableLoadTask(int mode, int quality, Context context, String path) {
        this.path = path;
        this.mode = mode;
        this.type = "photo";
        this.context = context;
        this.quality = quality;
    }

    @Override
    public final Object doWork() {
        RequestOptions options2;
        // Quality 0 or mode 5 requests a 1440 by 1440 target with no transformation; any other
        // case requests 800 by 800 and applies ImageTransformation with the quality. For example,
        // quality 0 with mode 2, or quality 60 with mode 5, takes the first branch, while quality
        // 60 with mode 2 takes the second.
        if (quality == 0 || mode == 5) {
            options2 = RequestOptions.O().override(1440, 1440);
        } else {
            RequestOptions options = RequestOptions.O().override(800, 800);
            options2 = options.apply(RequestOptions.M(new ImageTransformation(quality, 3)));
        }
        FutureTarget<Drawable> futureTarget = null;
        if ("photo".equals(type)) {
            futureTarget = Glide.with(context)
                    .asDrawable()
                    .load(path)
                    .apply(options2)
                    .submit();
        } else {
            futureTarget = Glide.with(context)
                    .asDrawable()
                    .load(path)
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
