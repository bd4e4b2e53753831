package com.fenvaro.photos.imageprocs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.util.Pair;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Replacement for the maker's image library (not in the tree): where and how an edited image is
 * saved (folder, size, format, quality).
 */
public class PhotoParameter {

    /** Preset long sides of the saved image. */
    public enum PhotoSize {
        P720(720), P1024(1024), P1080(1080), P1660(1660), P1920(1920), P2048(2048), P3200(3200), P4096(4096);

        public final int size;
        public int width;
        public int height;

        PhotoSize(int size) {
            this.size = size;
            this.width = size;
            this.height = size;
        }

        /** The long side is this preset's size; the other side follows the ratio. */
        public Pair<Integer, Integer> convert(AspectRatio ratio) {
            if (ratio.width >= ratio.height) {
                return new Pair<>(size, Math.round(size * ratio.height / (float) ratio.width));
            }
            return new Pair<>(Math.round(size * ratio.width / (float) ratio.height), size);
        }
    }

    /** Folder the image is written to; empty means the public Pictures folder. */
    public String savePath;
    public PhotoSize photoSize;
    public int width = 1080;
    public int height = 1080;
    public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public int quality = 100;
    public String mode;
    public boolean singleImage;
    public Uri sourceUri;
    public boolean splicingMode;
    public boolean useDefaultParams;

    public PhotoParameter(String savePath) {
        this.savePath = savePath;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (photoSize != null) {
            photoSize.width = width;
            photoSize.height = height;
        }
    }

    /** "PNG", "png", "webp" or "jpg"/"jpeg"; anything else saves as JPEG. */
    public Bitmap.CompressFormat parseFormat(String name) {
        if (name == null) return Bitmap.CompressFormat.JPEG;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.equals("png")) return Bitmap.CompressFormat.PNG;
        if (n.equals("webp")) return Bitmap.CompressFormat.WEBP;
        return Bitmap.CompressFormat.JPEG;
    }

    /** The folder under the app's external files for the given type, created when missing. */
    public static String getOutputDirectory(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) dir = new File(context.getFilesDir(), type);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** dir/name_yyyyMMdd_HHmmss.ext, for example editorTempFile_20240105_093000.png */
    public String createOutputPath(long time, String dir, String name, Bitmap.CompressFormat format) {
        String ext = format == Bitmap.CompressFormat.PNG ? "png" : format == Bitmap.CompressFormat.JPEG ? "jpg" : "webp";
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
        return new File(dir, name + "_" + stamp + "." + ext).getAbsolutePath();
    }

    /** savePath when set, else the public Pictures folder. */
    public String outputDirectory(Context context) {
        if (savePath != null && !savePath.isEmpty()) {
            new File(savePath).mkdirs();
            return savePath;
        }
        return getOutputDirectory(context, Environment.DIRECTORY_PICTURES);
    }
}
