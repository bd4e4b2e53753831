/*
 * Renders a saved collage to an image file as one pipeline step. process works out the target
 * size, restores each serialized layer into the given EditorConfig, draws that config onto a new
 * bitmap, and compresses it to a timestamped file. It then registers the file with the media
 * store. It reports progress up to 80 while layers load and 100 at the end. The restored layers
 * are appended to the config's own layer list, so any layers already in it are drawn too.
 */
package app.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.fenvaro.layerlib.pipe.PipeType;
import com.fenvaro.photos.imageprocs.PhotoParameter;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.config.SaveParams;
import app.galneza.SavedLayers;
import saver.CacheSaver;

/**
 * Saves the canvas: rebuilds its layers from the serialized command into the given config at the
 * saved image's size (at most the largest bitmap allowed), draws them bottom to top, and writes
 * the image as the parameters say. A copy goes into the device's gallery (Pictures); the result is
 * its media-store Uri, which the save page shares, or the file's Uri when the gallery took none.
 */
public class SaveOperation extends PipeOperation<PipeType, Uri, Void> {
    /**
     * One JSON object per layer, in the order the layers are added to the config.
     */
    public final String command;
    public final EditorConfig config;
    public final SaveParams params;
    public final PhotoParameter parameter;

    public SaveOperation(String command, EditorConfig config, SaveParams params, PhotoParameter parameter) {
        super(PipeType.Final);
        this.command = command;
        this.config = config;
        this.params = params;
        this.parameter = parameter;
    }

    @Override
    public Uri process(Context context) throws Exception {
        int width = parameter.width, height = parameter.height;
        if (params != null && params.maxWidth > 0 && params.maxHeight > 0) {
            // Scales down only and keeps the aspect: 4000x3000 with a 2000x2000 limit gives k =
            // 0.5 and an output of 2000x1500, while a smaller image keeps k = 1. The limit applies
            // only when both bounds are positive.
            float k = Math.min(1f, Math.min(params.maxWidth / (float) width, params.maxHeight / (float) height));
            width = Math.round(width * k);
            height = Math.round(height * k);
        }
        RectF output = new RectF(0, 0, width, height);
        JSONArray layers = new JSONArray(command);
        for (int i = 0; i < layers.length(); i++) {
            // Each layer is rebuilt for the longer output side; a layer that can't be restored
            // comes back null and is skipped.
            Controllable layer = SavedLayers.restore(context, config, layers.getJSONObject(i), Math.max(width, height));
            if (layer != null) {
                config.layers.layers.add(layer);
                layer.applyBounds(output, output, output, false);
            }
            // Loading spans 0 to 80: with 4 layers the steps are 20, 40, 60 and 80. An empty array
            // skips the loop, so there is no division by zero.
            setProgress((i + 1) * 80 / layers.length());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only PNG output keeps transparent areas; other formats get a white ground under the
        // layers.
        if (parameter.format != Bitmap.CompressFormat.PNG) canvas.drawColor(Color.WHITE);
        // Clears the selection so the image is drawn with no layer selected.
        config.layers.clearSelection();
        config.draw(canvas);
        File file = new File(parameter.createOutputPath(System.currentTimeMillis(), parameter.outputDirectory(context),
                "Collage", parameter.format));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(parameter.format, parameter.quality, out);
        }
        Uri stored;
        // The written file is read back and stored under Pictures with the same name. The MIME
        // type is png, jpeg, or webp for any other format.
        try (FileInputStream in = new FileInputStream(file)) {
            stored = new CacheSaver(context, context.getContentResolver(), null).saveToMediaStore(new File(
                    Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + file.getName()).getPath(),
                    "image/" + (parameter.format == Bitmap.CompressFormat.PNG ? "png" : parameter.format == Bitmap.CompressFormat.JPEG ? "jpeg" : "webp"), bitmap, in);
        } catch (IOException e) {
            // An IOException here only loses the gallery copy, and the file's own Uri is returned
            // instead; any other exception leaves process.
            stored = null;
        }
        setProgress(100);
        return stored != null ? stored : Uri.fromFile(file);
    }
}
