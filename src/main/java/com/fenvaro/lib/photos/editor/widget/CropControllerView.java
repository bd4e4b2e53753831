/*
 * Shows and edits a crop frame whose coordinates are fractions of the view, so 0 to 1 covers the
 * whole view. select fits the frame to a fixed ratio inside imageBounds. A touch drags the edge
 * nearest the finger, but only while the ratio is free. Each change goes through changed(), which
 * sends the listener a copy and redraws. commit() stores the current frame in lastCropRect, which
 * getLastCropRect returns as the live object, not a copy.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ui.EditorOverlay;

/**
 * The crop frame shown over the canvas. The frame is kept as fractions of the view (cropRect);
 * dragging moves the nearest edge, and a fixed ratio (cropRatio, width / height, 0 for free) keeps
 * its shape. The listener hears of each change.
 */
public class CropControllerView extends View implements EditorOverlay {

    public interface OnCropParamsChangeListener {
        void onCropParamsChanged(RectF cropRect);
    }

    /**
     * The frame starts as the whole view and is edited in place; callers get copies through
     * getCropRectF and the listener.
     */
    public final RectF cropRect = new RectF(0, 0, 1, 1);
    public final RectF lastCropRect = new RectF();
    /** The photo as shown, as fractions of the view: the frame lies inside it. */
    public final RectF imageBounds = new RectF(0, 0, 1, 1);
    public float cropRatio;
    public int saveImageSize;
    public int selectedIndex;
    public OnCropParamsChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The index of the edge being dragged: 0 left, 1 top, 2 right, 3 bottom; -1 while no drag is
     * under way.
     */
    private int edge = -1;

    public CropControllerView(Context context) {
        this(context, null);
    }

    public CropControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    public void setOnCropParamsChangeListener(OnCropParamsChangeListener listener) {
        this.listener = listener;
    }

    public RectF getCropRectF() {
        return new RectF(cropRect);
    }

    public RectF getLastCropRect() {
        return lastCropRect;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public void setSaveImageSize(int size) {
        saveImageSize = size;
    }

    /** Sets a fixed ratio (0: free) and fits the frame to it, the largest inside the photo. */
    public void select(int index, float ratio) {
        selectedIndex = index;
        cropRatio = ratio;
        RectF b = imageBounds;
        if (ratio > 0 && getWidth() > 0 && getHeight() > 0) {
            // The photo's on-screen width/height is each fraction times the view's pixels. Bounds
            // of 1 × 1 in a 1000 × 500 view give 2; ratio 1 is below that, so w becomes 1 × 1 / 2
            // = 0.5, a 500 × 500 px frame centred in the bounds.
            float shownRatio = b.width() * getWidth() / (b.height() * getHeight());
            float w = b.width(), h = b.height();
            if (ratio > shownRatio) h = h * shownRatio / ratio; else w = w * ratio / shownRatio;
            cropRect.set(b.centerX() - w / 2, b.centerY() - h / 2, b.centerX() + w / 2, b.centerY() + h / 2);
        } else if (ratio <= 0) {
            // A free ratio resets the frame to the whole photo.
            cropRect.set(b);
        }
        changed();
    }

    public void applyParams(Object params) {
        invalidate();
    }

    public void animatePanel(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void scrollToCurrent() {
    }

    /** Keeps the frame as the last applied crop. */
    public void commit() {
        lastCropRect.set(cropRect);
    }

    private void changed() {
        if (listener != null) listener.onCropParamsChanged(new RectF(cropRect));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        canvas.drawRect(cropRect.left * w, cropRect.top * h, cropRect.right * w, cropRect.bottom * h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // In a view not yet measured, touches are not handled, which avoids dividing by a zero
        // size.
        if (getWidth() == 0 || getHeight() == 0) return false;
        float x = e.getX() / getWidth(), y = e.getY() / getHeight();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each edge's distance to the touch along its own axis, in fractions; the smallest
            // picks the edge even when the touch is far from the frame.
            float[] d = {Math.abs(x - cropRect.left), Math.abs(y - cropRect.top), Math.abs(x - cropRect.right), Math.abs(y - cropRect.bottom)};
            edge = 0;
            for (int i = 1; i < 4; i++) if (d[i] < d[edge]) edge = i;
            return true;
        }
        // With a fixed ratio, the down event is still consumed but moves change nothing.
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && edge >= 0 && cropRatio <= 0) {
            // The point is kept inside the photo, and each edge stays at least 0.05 of the view
            // from the opposite edge, so the frame can neither invert nor collapse.
            x = Math.max(imageBounds.left, Math.min(imageBounds.right, x));
            y = Math.max(imageBounds.top, Math.min(imageBounds.bottom, y));
            if (edge == 0) cropRect.left = Math.min(x, cropRect.right - 0.05f);
            if (edge == 1) cropRect.top = Math.min(y, cropRect.bottom - 0.05f);
            if (edge == 2) cropRect.right = Math.max(x, cropRect.left + 0.05f);
            if (edge == 3) cropRect.bottom = Math.max(y, cropRect.top + 0.05f);
            changed();
        }
        if (e.getActionMasked() == MotionEvent.ACTION_UP) edge = -1;
        return true;
    }
}
