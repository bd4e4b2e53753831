package app.pipeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvaro.photos.imageprocs.history.HistorySteps;

import history.HistoryParams;
import item.BlendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of the editor's history. filterEdits is the whole set of filter edits in force after
 * the step, in the order they apply; a record added without one takes over the set of the step
 * before it. A brushed step also holds the brush points (PointF, fractions of the image's width and
 * height, a null between strokes) and the filter painted along them (filterEdit; the brush radius, filterEdit.radius, is a
 * fraction of the image's long side), so a step replays the same at any image size. A mosaic step
 * painted with a downloaded pattern (settings.localPath) paints that picture, repeated in tiles as wide
 * as the brush, instead of its filter. A double exposure step holds its picture (an item.BlendItem)
 * as settings and blends it over the photo in the brushed steps' place.
 */
public class HistoryRecord {
    public HistorySteps.HistoryIds historyId;
    public int index;
    public ArrayList<FilterEdit> filterEdits;
    /** The edit the panel was showing when the step was made. */
    public FilterEdit pendingEdit;
    /** The step's own filter, painted along points when there are points. */
    public FilterEdit filterEdit;
    public ArrayList points;
    /** A crop step: the part of the photo kept, as fractions of the photo as opened. */
    public android.graphics.RectF crop;
    /** A painted step whose filter goes everywhere but the painted strokes. */
    public boolean inverse;
    public ArrayList<Uri> uris;
    public int width;
    public int height;
    public int maxSize;
    public int previewSize;
    public ArrayList items;
    public Object settings;
    public Bitmap thumbnail;

    public void setEdits(List<? extends FilterEdit> edits) {
        filterEdits = copyOf(edits);
    }

    public void setFilters(List<? extends FilterEdit> edits) {
        setEdits(edits);
    }

    public void setFilterEdits(List<? extends FilterEdit> edits) {
        setEdits(edits);
    }

    public void setParams(ArrayList points) {
        this.points = points;
    }

    public void setPoints(ArrayList points) {
        this.points = points;
    }

    static ArrayList<FilterEdit> copyOf(List<? extends FilterEdit> edits) {
        ArrayList<FilterEdit> list = new ArrayList<>();
        if (edits != null) {
            for (FilterEdit e : edits) list.add(e.copy());
        }
        return list;
    }

    /** True when the step paints its filter along brush points, or blends a picture over the photo (settings). */
    public boolean isLocal() {
        return (filterEdit != null && points != null && !points.isEmpty()) || settings instanceof BlendItem;
    }

    /** The picture file a mosaic step paints with, or null. */
    public String pattern() {
        String path = settings instanceof HistoryParams ? ((HistoryParams) settings).localPath : null;
        return TextUtils.isEmpty(path) ? null : path;
    }

    /**
     * Paints filterEdit's result (or the pattern) into the bitmap along the brush points, or blends
     * the step's picture over it; other steps return it.
     */
    public Bitmap applyLocal(Bitmap src) {
        if (settings instanceof BlendItem) return ((BlendItem) settings).drawOver(src);
        if (!isLocal()) return src;
        int w = src.getWidth(), h = src.getHeight();
        float r = Math.max(1, filterEdit.radius * Math.max(w, h));
        Bitmap filtered = pattern() == null ? filterEdit.apply(src) : tiles(pattern(), w, h, 2 * r);
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mask);
        Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        brush.setColor(Color.BLACK);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeWidth(2 * r);
        c.drawPath(strokes(points, 0, 0, w, h), brush);
        Paint in = new Paint();
        in.setXfermode(new PorterDuffXfermode(inverse ? PorterDuff.Mode.SRC_OUT : PorterDuff.Mode.SRC_IN));
        c.drawBitmap(filtered, 0, 0, in);
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(mask, 0, 0, null);
        return out;
    }

    /**
     * The brush points joined as the finger went, over the area at left, top of w x h; a null
     * point ends a stroke. A stroke of one point is a dot.
     */
    public static Path strokes(List<?> points, float left, float top, float w, float h) {
        Path path = new Path();
        boolean down = false;
        for (Object o : points) {
            if (o instanceof PointF) {
                float x = left + ((PointF) o).x * w, y = top + ((PointF) o).y * h;
                if (!down) path.moveTo(x, y);
                path.lineTo(x, y);
            }
            down = o instanceof PointF;
        }
        return path;
    }

    /** The picture repeated over w x h in tiles of the given width. */
    private static Bitmap tiles(String path, int w, int h, float width) {
        Bitmap tile = BitmapFactory.decodeFile(path);
        BitmapShader shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix scale = new Matrix();
        scale.setScale(width / tile.getWidth(), width / tile.getWidth());
        shader.setLocalMatrix(scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawRect(0, 0, w, h, paint);
        return out;
    }
}
