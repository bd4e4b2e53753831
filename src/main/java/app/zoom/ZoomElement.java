package app.zoom;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import layer.Layer;

/** A sticker on the canvas: a drawable shown at its intrinsic size (or 200 px when it has none). */
public class ZoomElement extends EditableItem {
    public Drawable displayDrawable;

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
    public void drawContent(Canvas canvas) {
        if (displayDrawable == null) return;
        displayDrawable.setBounds(0, 0, (int) contentWidth(), (int) contentHeight());
        displayDrawable.draw(canvas);
    }
}
