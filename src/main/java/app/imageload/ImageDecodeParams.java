/*
 * Holds the header parsers, bitmap pool, array pool and content resolver passed to its constructor
 * in final public fields. Loading the class constructs one DefaultService and discards the
 * reference.
 */
package app.imageload;

import android.content.ContentResolver;

import com.bumptech.glide.load.ImageHeaderParser;

import pool.ArrayPool;

import java.util.List;

public final class ImageDecodeParams {
    public final BitmapPool bitmapPool;
    public final ArrayPool arrayPool;
    public final ContentResolver contentResolver;
    public final List<ImageHeaderParser> headerParsers;

    static {
        new DefaultService();
    }

    public ImageDecodeParams(List<ImageHeaderParser> headerParsers, BitmapPool bitmapPool, ArrayPool arrayPool, ContentResolver contentResolver) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
        this.contentResolver = contentResolver;
        this.headerParsers = headerParsers;
    }
}
