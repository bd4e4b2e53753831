/*
 * Asks an ordered list of ImageHeaderParser instances about an image and returns the first answer
 * that is not the no-answer value: -1 for orientation, UNKNOWN for type. The two stream methods
 * first make sure the stream supports mark, wrapping it in a RecyclableBufferedInputStream backed
 * by the ArrayPool if it does not. They then mark it once and reset it after every parser, so each
 * parser reads from the same starting byte. c does the same with a ByteBuffer by rewinding it, and
 * failures on the stream paths leave unchanged through rethrow.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.util.ByteBufferUtil;

public final class a_2 {

    public static int a(ArrayPool arrayPool, InputStream inputStream, List list) {
        try {
            if (inputStream == null) {
                return -1;
            }
            if (!inputStream.markSupported()) {
                inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
            }
            // The mark limit is 5242880 bytes (5 MiB); if a parser reads past it, the InputStream
            // contract allows reset to fail.
            inputStream.mark(5242880);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i);
                int orientation;
                try {
                    orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
                } finally {
                    // Reset sits in finally so the stream is back at the mark before the next
                    // parser runs; with parsers [P1, P2] where P1 returns -1, P2 still reads the
                    // header from byte 0.
                    inputStream.reset();
                }
                if (orientation != -1) {
                    return orientation;
                }
            }
            // An empty list, or one in which every parser answers -1, ends here.
            return -1;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        // A null buffer returns UNKNOWN without asking any parser.
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            ImageHeaderParser.ImageType type;
            try {
                type = imageHeaderParser.getType(byteBuffer);
            } finally {
                // Rewinding in finally puts the position back to zero, so every parser starts at
                // the first byte of the buffer.
                ByteBufferUtil.rewind(byteBuffer);
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType b(ArrayPool arrayPool, InputStream inputStream, List list) {
        try {
            if (inputStream == null) {
                return ImageHeaderParser.ImageType.UNKNOWN;
            }
            if (!inputStream.markSupported()) {
                inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
            }
            inputStream.mark(5242880);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i);
                ImageHeaderParser.ImageType type;
                try {
                    type = imageHeaderParser.getType(inputStream);
                } finally {
                    inputStream.reset();
                }
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }
            return ImageHeaderParser.ImageType.UNKNOWN;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked stream exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
