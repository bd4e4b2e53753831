/*
 * The picture's bytes are read into memory and decoded twice: first for the size only, then for
 * the pixels at a power-of-two sample size. The drawable reaches callback on the main thread in
 * onPostExecute. callback has to be set before the task runs, or the result is dropped.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import layer.BaseLayer;

/**
 * Loads the picture at uri off the main thread (its long side at most 2048 pixels) and gives it
 * to the callback layer as a drawable.
 */
public final class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {
    public final int mode;
    public final int tileSize;
    public final Context context;
    public final String uri;
    /**
     * Not final, so the layer can be attached after the task is constructed.
     */
    public BaseLayer callback;

    public ImageLoadTask(int mode, int tileSize, Context context, String uri) {
        this.mode = mode;
        this.tileSize = tileSize;
        this.context = context;
        this.uri = uri;
    }

    @Override
    protected Drawable doInBackground(Void... voids) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole stream is buffered because both decode passes below need the same bytes.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // The sample size doubles until the long side fits. For example, 5000x3000 gives 5000,
            // then 2500, then 1250, so the sample is 4. An unreadable header leaves the size at
            // -1, so the loop does not run.
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException | RuntimeException e) {
            // A missing stream, a read error or a failed decode all end as null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        // With no drawable, the layer keeps what it had.
        if (callback != null && drawable != null) callback.setDrawable(drawable);
    }
}
