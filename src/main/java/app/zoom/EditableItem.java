package app.zoom;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import java.io.IOException;

import layer.Layer;

/**
 * An element the user moves, turns and zooms freely (sticker, text, free-layout photo). matrix
 * maps its content (0, 0, contentWidth, contentHeight) onto the canvas; bounds is the rectangle
 * the content covers there. A new element starts centred in the layer's bounds.
 */
public abstract class EditableItem extends DrawableElement {
    public final Matrix matrix = new Matrix();
    public final RectF bounds = new RectF();
    /** The layer's area. */
    public final RectF canvasBounds = new RectF();
    public int selectionState = UNSELECTED;
    public float scaleFactorX = 1f;
    public float scaleFactorY = 1f;
    public float totalScale = 1f;
    public float angle;
    public boolean dirty;
    public boolean allowScrollOutside;
    /** True once the element has a place on the canvas (a new one is centred first). */
    public boolean placed;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected EditableItem(Layer layer) {
        super(layer);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public abstract float contentWidth();

    public abstract float contentHeight();

    /** Draws the content in its own coordinates. */
    public abstract void drawContent(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restoreToCount(save);
    }

    /** The frame of the selected element. */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (selectionState != SELECTED) return;
        float[] c = {0, 0, contentWidth(), 0, contentWidth(), contentHeight(), 0, contentHeight()};
        matrix.mapPoints(c);
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        for (int i = 2; i < 8; i += 2) frame.lineTo(c[i], c[i + 1]);
        frame.close();
        canvas.drawPath(frame, framePaint);
    }

    public void setSelectionState(int state) {
        selectionState = state;
        setState(state);
    }

    /** Recomputes bounds after matrix changed. */
    public void updateBounds() {
        bounds.set(0, 0, contentWidth(), contentHeight());
        matrix.mapRect(bounds);
        dirty = true;
    }

    public void rotateBy(float degrees) {
        angle += degrees;
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
        updateBounds();
        refresh();
    }

    public void scaleBy(float sx, float sy, boolean keepCenter) {
        scaleBy(sx, sy);
    }

    public void scaleBy(float sx, float sy) {
        scaleFactorX *= sx;
        scaleFactorY *= sy;
        totalScale *= sx;
        matrix.postScale(sx, sy, bounds.centerX(), bounds.centerY());
        updateBounds();
        refresh();
    }

    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= contentWidth() && p[1] <= contentHeight();
    }

    public boolean onDown(MotionEvent e) {
        return containsPoint(e.getX(), e.getY());
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return containsPoint(e.getX(), e.getY());
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        matrix.postTranslate(-dx, -dy);
        updateBounds();
        refresh();
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    public void forwardTouch(MotionEvent e) {
    }

    /** Takes the layer's new area; m maps the old area onto it (null: keep the placement). */
    public void setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        canvasBounds.set(left, top, right, bottom);
        if (m != null) {
            matrix.postConcat(m);
        } else if (!placed) {
            matrix.setTranslate(canvasBounds.centerX() - contentWidth() / 2, canvasBounds.centerY() - contentHeight() / 2);
        }
        placed = true;
        updateBounds();
    }

    public void applyBounds(RectF bounds, RectF input, RectF output, boolean preview) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom, null, preview);
    }

    /** Writes the placement as the matrix's nine values, relative to the layer's area. */
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            writeMatrix(out);
            out.endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes "matrix": the placement's nine values, relative to the layer's area (its width is 1). */
    protected void writeMatrix(JsonWriter out) throws IOException {
        float[] v = new float[9];
        Matrix relative = new Matrix(matrix);
        relative.postTranslate(-canvasBounds.left, -canvasBounds.top);
        relative.postScale(1 / Math.max(1, canvasBounds.width()), 1 / Math.max(1, canvasBounds.width()));
        relative.getValues(v);
        out.name("matrix").beginArray();
        for (float f : v) out.value(f);
        out.endArray();
    }

    /** Takes the placement writeMatrix wrote, on the layer's area given. */
    protected void readMatrix(org.json.JSONObject o, android.graphics.RectF area) throws org.json.JSONException {
        org.json.JSONArray m = o.getJSONArray("matrix");
        float[] v = new float[9];
        for (int i = 0; i < 9; i++) v[i] = (float) m.getDouble(i);
        matrix.setValues(v);
        matrix.postScale(area.width(), area.width());
        matrix.postTranslate(area.left, area.top);
        canvasBounds.set(area);
        placed = true;
        updateBounds();
    }
}
