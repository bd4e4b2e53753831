package app.gallery.anim;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * An image to show, given as a bitmap, a {@link Uri} or a resource id.
 */
public final class ImageSource {

    public final Uri uri;

    public final Bitmap bitmap;

    public final Integer resourceId;

    /**
     * True for Uri and resource sources, false only for a bitmap. isPending starts false for every
     * constructor.
     */
    public boolean isResourceBacked;

    public boolean isPending;

    public ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.uri = null;
        this.resourceId = null;
        this.isResourceBacked = false;

        bitmap.getWidth();
        bitmap.getHeight();
        this.isPending = false;
    }

    public ImageSource(Uri uri) {
        String uriString = uri.toString();
        // A file Uri whose path does not exist may still be URL-encoded
        if (uriString.startsWith("file:///") && !new File(
                uriString.substring(7)).exists()) {
            try {
                // URLDecoder also turns '+' into a space. UTF-8 is always supported by Java, so
                // the catch keeps the encoded Uri only in theory.
                uri = Uri.parse(URLDecoder.decode(uriString, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
                // Keep the encoded Uri.
            }
        }
        this.bitmap = null;
        this.uri = uri;
        this.resourceId = null;
        this.isResourceBacked = true;
    }

    public ImageSource(int resourceId) {
        this.bitmap = null;
        this.uri = null;
        this.resourceId = resourceId;
        this.isResourceBacked = true;
    }

}
