package app.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.JsonWriter;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;

import app.zoom.EditableItem;
import layer.Layer;

/**
 * Strokes drawn with a finger on the canvas, in canvas coordinates. Each stroke keeps the colour,
 * size, alpha (0 to 255) and hardness (0 to 100; softer blurs the edge) it was drawn with.
 */
public class BrushElement extends EditableItem {

    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;
        final ArrayList<Float> points = new ArrayList<>();
        /** Read back for a save: the width as a share of the canvas width; the path follows the canvas. */
        float sizeShare;
        /** The hardness it was drawn with. */
        int hardness;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    public final int index;
    public int color = 0xFFFF4081;
    public int alpha = 255;
    public int brushSize = 20;
    public int hardness = 100;
    public boolean savedFlag;
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private Stroke drawing;

    public BrushElement(Layer layer, int index) {
        super(layer);
        this.index = index;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
    }

    private Paint newPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(color);
        p.setAlpha(alpha);
        p.setStrokeWidth(Math.max(1, brushSize));
        if (hardness < 100) {
            p.setMaskFilter(new BlurMaskFilter(Math.max(1, brushSize * (100 - hardness) / 200f), BlurMaskFilter.Blur.NORMAL));
        }
        return p;
    }

    @Override
    public float contentWidth() {
        return canvasBounds.width();
    }

    @Override
    public float contentHeight() {
        return canvasBounds.height();
    }

    @Override
    public void drawContent(Canvas canvas) {
        for (Stroke s : strokes) canvas.drawPath(s.path, s.paint);
    }

    /** Strokes are drawn on the canvas, so the element sits at the canvas's origin. */
    @Override
    public void setBounds(float left, float top, float right, float bottom, android.graphics.Matrix m, boolean preview) {
        canvasBounds.set(left, top, right, bottom);
        matrix.reset();
        for (Stroke s : strokes) {
            if (s.sizeShare > 0) layOut(s);
        }
        updateBounds();
    }

    /** Draws a stroke read back for a save along its points on the canvas as it now is. */
    private void layOut(Stroke s) {
        s.paint.setStrokeWidth(Math.max(1, s.sizeShare * canvasBounds.width()));
        s.paint.setMaskFilter(s.hardness < 100 ? new BlurMaskFilter(Math.max(1, s.paint.getStrokeWidth() * (100 - s.hardness) / 200f), BlurMaskFilter.Blur.NORMAL) : null);
        s.path.reset();
        for (int i = 0; i + 1 < s.points.size(); i += 2) {
            float x = canvasBounds.left + s.points.get(i) * canvasBounds.width();
            float y = canvasBounds.top + s.points.get(i + 1) * canvasBounds.height();
            if (i == 0) s.path.moveTo(x, y);
            else s.path.lineTo(x, y);
        }
    }

    /** Takes away the last stroke; false when there is none. */
    public boolean undo() {
        if (strokes.isEmpty()) return false;
        strokes.remove(strokes.size() - 1);
        refresh();
        return true;
    }

    public int strokeCount() {
        return strokes.size();
    }

    /** Takes the strokes serialize wrote; they are drawn once the layer has its area. */
    public void read(org.json.JSONObject o) throws org.json.JSONException {
        org.json.JSONArray list = o.getJSONArray("strokes");
        for (int i = 0; i < list.length(); i++) {
            org.json.JSONObject so = list.getJSONObject(i);
            int savedColor = so.getInt("color");
            Stroke s = new Stroke(newPaint());
            s.paint.setColor(savedColor);
            s.sizeShare = (float) so.getDouble("size");
            s.hardness = so.getInt("hardness");
            org.json.JSONArray p = so.getJSONArray("points");
            for (int k = 0; k < p.length(); k++) s.points.add((float) p.getDouble(k));
            strokes.add(s);
        }
    }

    /** Taps never select strokes. */
    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            drawing = new Stroke(newPaint());
            drawing.hardness = hardness;
            drawing.path.moveTo(x, y);
            strokes.add(drawing);
        } else if (drawing != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            drawing.path.lineTo(x, y);
        } else {
            return false;
        }
        drawing.points.add((x - canvasBounds.left) / Math.max(1, canvasBounds.width()));
        drawing.points.add((y - canvasBounds.top) / Math.max(1, canvasBounds.height()));
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) drawing = null;
        dirty = true;
        refresh();
        return true;
    }

    /** Each stroke with its paint and points (fractions of the canvas). */
    @Override
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            out.name("index").value(index);
            out.name("strokes").beginArray();
            for (Stroke s : strokes) {
                out.beginObject();
                out.name("color").value(s.paint.getColor());
                out.name("size").value(s.paint.getStrokeWidth() / Math.max(1, canvasBounds.width()));
                out.name("hardness").value(s.hardness);
                out.name("points").beginArray();
                for (Float f : s.points) out.value(f);
                out.endArray();
                out.endObject();
            }
            out.endArray();
            out.endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
