package app.zoom;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import layer.Layer;

/** A sticker on the canvas: a drawable shown at its intrinsic size (or 200 px when it has none). */
public class ZoomElement extends EditableItem {
    public Drawable displayDrawable;
    /** The image file the picture comes from, written with the canvas. */
    public String path;

    public ZoomElement(Layer layer) {
        super(layer);
    }

    public void setDrawable(Drawable drawable) {
        displayDrawable = drawable;
        updateBounds();
        refresh();
    }

    @Override
    public float contentWidth() {
        return displayDrawable == null || displayDrawable.getIntrinsicWidth() <= 0 ? 200 : displayDrawable.getIntrinsicWidth();
    }

    @Override
    public float contentHeight() {
        return displayDrawable == null || displayDrawable.getIntrinsicHeight() <= 0 ? 200 : displayDrawable.getIntrinsicHeight();
    }

    @Override
    public void serialize(android.util.JsonWriter out) {
        try {
            out.beginObject();
            writeMatrix(out);
            out.name("path").value(path);
            out.endObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the picture and the placement written by serialize, on the layer's area given. */
    public void restore(org.json.JSONObject o, android.graphics.RectF area, Drawable drawable) throws org.json.JSONException {
        path = o.getString("path");
        displayDrawable = drawable;
        readMatrix(o, area);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (displayDrawable == null) return;
        displayDrawable.setBounds(0, 0, (int) contentWidth(), (int) contentHeight());
        displayDrawable.draw(canvas);
    }
}
