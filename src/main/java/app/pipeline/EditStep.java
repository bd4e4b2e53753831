package app.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenvaro.layerlib.pipe.PipeType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Edits one item: decodes its input, applies the local (brushed) edits of records, then the
 * filters in list order, and gives an EditResult for the item.
 */
public class EditStep extends PipeOperation<PipeType, EditResult, Void> {
    public final int op;
    public int pipeId;
    /** A Bitmap, a Uri, or a file path or Uri string. */
    public Object input;
    public Object item;
    /** StepOptions.a of the session that built the step. */
    public boolean strength;
    public final ArrayList<FilterEdit> filters = new ArrayList<>();
    public final ArrayList<HistoryRecord> localEdits = new ArrayList<>();
    /** The part of the input kept, as fractions of it; null keeps it whole. */
    public android.graphics.RectF crop;

    public EditStep(PipeType pipeType, int op) {
        super(pipeType);
        this.op = op;
    }

    /** Adds the FilterEdits of the collection; other entries are skipped. */
    public void addAll(Collection<?> edits) {
        if (edits == null) return;
        for (Object o : edits) {
            if (o instanceof FilterEdit) filters.add((FilterEdit) o);
        }
    }

    @Override
    public EditResult process(Context context) throws Exception {
        if (input == null && item instanceof EditResult.Target) input = ((EditResult.Target) item).stepInput();
        Bitmap bitmap = load(context, input, maxSize);
        if (bitmap == null) throw new IllegalStateException("no input for " + item);
        Bitmap original = bitmap;
        if (crop != null && (crop.left > 0 || crop.top > 0 || crop.right < 1 || crop.bottom < 1)) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int x = Math.round(crop.left * w), y = Math.round(crop.top * h);
            bitmap = Bitmap.createBitmap(bitmap, x, y, Math.max(1, Math.min(w - x, Math.round(crop.width() * w))),
                    Math.max(1, Math.min(h - y, Math.round(crop.height() * h))));
        }
        for (HistoryRecord record : localEdits) bitmap = record.applyLocal(bitmap);
        bitmap = FilterEdit.applyAll(bitmap, filters);
        EditResult result = new EditResult(item, bitmap, filters);
        result.source = input;
        result.original = original;
        return result;
    }

    /** Decodes the input, scaled down by powers of two while its long side exceeds maxSize. */
    public static Bitmap load(Context context, Object input, int maxSize) throws Exception {
        if (input instanceof Bitmap) return (Bitmap) input;
        if (input == null) return null;
        Uri uri = input instanceof Uri ? (Uri) input : Uri.parse(input.toString());
        if (uri.getScheme() == null) uri = Uri.fromFile(new java.io.File(input.toString()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / sample > maxSize) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = open(context, uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The file behind the Uri; file:///android_asset/ names a file of the app's assets. */
    public static InputStream open(Context context, Uri uri) throws java.io.IOException {
        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && path != null && path.startsWith("/android_asset/")) {
            return context.getAssets().open(path.substring("/android_asset/".length()));
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /** All the steps' filters, for callers that show them. */
    public static List<FilterEdit> filtersOf(List<EditStep> steps) {
        ArrayList<FilterEdit> all = new ArrayList<>();
        for (EditStep step : steps) all.addAll(step.filters);
        return all;
    }
}
