/*
 * Decodes a drawable resource into a Bitmap through BitmapFactory with default options. The class
 * holds only static helpers, so its constructor is private.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmap helpers. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
