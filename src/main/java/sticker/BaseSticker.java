package sticker;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.EditableItem;
import layer.CutoutController;

/**
 * A picture a CutoutController holds: its content (getContentRect) is placed on the layer by the
 * matrix. State 8 is the selected sticker, 16 the others. A selected sticker shows three handles
 * on its frame: top left closes it (release), top right mirrors it (onClick), bottom right opens
 * its cutout again (onOpenEditor).
 */
public abstract class BaseSticker extends EditableItem implements Item {
    public static final int SELECTED = 8;
    public static final int UNSELECTED = 16;

    public final CutoutController<?, ?> layerView;
    public final Resources resources;
    /** The layer's area (the same rectangle as canvasBounds). */
    public final RectF viewBounds = canvasBounds;
    /** The frame's corners on the layer: top left, top right, bottom left, bottom right. */
    public final float[] points = new float[8];
    public boolean selectable = true;
    public boolean highlighted;
    public boolean showEditor;
    public boolean visible = true;
    /** What the sticker is; 8 for a cutout that picks a colour. */
    public int type;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    protected BaseSticker(CutoutController<?, ?> layerView) {
        super(layerView);
        this.layerView = layerView;
        this.resources = layerView.context.getResources();
        handleRadius = 12 * resources.getDisplayMetrics().density;
        handlePaint.setColor(0xFFFFFFFF);
    }

    /** The content in the sticker's own coordinates, or null before it has one. */
    public abstract RectF getContentRect();

    public void onClick() {
    }

    public void onOpenEditor() {
    }

    public void release() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onTouchUp(MotionEvent event) {
    }

    /** Every touch of its layer, before the layer reads gestures from it. */
    public void handleTouch(MotionEvent event) {
        forwardTouch(event);
    }

    /** Sets the state (8 selected, 16 not). */
    public void setOption(int state) {
        setState(state);
    }

    public void drawIndicator(Canvas canvas) {
    }

    @Override
    public float contentWidth() {
        RectF r = getContentRect();
        return r == null ? 0 : r.width();
    }

    @Override
    public float contentHeight() {
        RectF r = getContentRect();
        return r == null ? 0 : r.height();
    }

    public boolean isReady() {
        return getContentRect() != null && !canvasBounds.isEmpty();
    }

    public void invalidate() {
        refresh();
    }

    /**
     * GONE hides the frame and handles and lets taps pass, while a colour is picked from the
     * picture: the picture and the picking indicator are still drawn.
     */
    public void setVisibility(int visibility) {
        visible = visibility == View.VISIBLE;
        refresh();
    }

    @Override
    public void setState(int state) {
        selectionState = state;
        super.setState(state);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getContentRect() != null) super.draw(canvas);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (getContentRect() == null) return;
        if (visible) super.drawOverlay(canvas);
        if (visible && state == SELECTED) {
            for (int i = 0; i < 8; i += 2) {
                if (i != 4) canvas.drawCircle(points[i], points[i + 1], handleRadius, handlePaint);
            }
        }
        drawIndicator(canvas);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        float w = contentWidth(), h = contentHeight();
        float[] c = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(c);
        System.arraycopy(c, 0, points, 0, 8);
    }

    /** The content's rectangle on the layer. */
    public RectF getDisplayRect() {
        RectF r = new RectF(getContentRect());
        matrix.mapRect(r);
        return r;
    }

    /** Scales the content by sx, sy and centres it on the layer (or keeps its centre). */
    public void setScale(float sx, float sy, boolean keepCentre) {
        RectF c = getContentRect();
        if (c == null) return;
        float cx = keepCentre ? bounds.centerX() : viewBounds.centerX();
        float cy = keepCentre ? bounds.centerY() : viewBounds.centerY();
        matrix.setScale(sx, sy, c.centerX(), c.centerY());
        matrix.postRotate(angle, c.centerX(), c.centerY());
        matrix.postTranslate(cx - c.centerX(), cy - c.centerY());
        scaleFactorX = sx;
        scaleFactorY = sy;
        totalScale = sx;
        updateBounds();
    }

    public void postScale(float sx, float sy) {
        scaleBy(sx, sy);
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        updateBounds();
    }

    /** Puts the sticker's centre at (x, y) from the layer's centre. */
    public void moveTo(float x, float y) {
        translate(viewBounds.centerX() + x - bounds.centerX(), viewBounds.centerY() + y - bounds.centerY());
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return visible && getContentRect() != null && super.containsPoint(x, y);
    }

    /** A tap on a handle of the selected sticker; true when one took it. */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (state != SELECTED) return false;
        float x = e.getX(), y = e.getY();
        if (near(0, x, y)) {
            release();
        } else if (near(2, x, y)) {
            onClick();
        } else if (near(6, x, y)) {
            onOpenEditor();
        } else {
            return false;
        }
        return true;
    }

    private boolean near(int i, float x, float y) {
        return Math.hypot(points[i] - x, points[i + 1] - y) <= 2 * handleRadius;
    }

}
