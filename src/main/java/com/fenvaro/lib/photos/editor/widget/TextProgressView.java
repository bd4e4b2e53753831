/*
 * Draws a horizontal track with a filled part and a round thumb at progress out of max. When a
 * finger lifts, onTouchEvent turns the touch x into the nearest step, sets it through setProgress
 * and reports it to the listener. The thumb's radius is a quarter of the height, and the track is
 * inset by that radius at both ends so the thumb stays inside the view.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of steps 0..max with a thumb on the chosen one; a tap picks the step under the finger and
 * tells the listener.
 */
public class TextProgressView extends View {

    public interface OnSeekBarProgressClickListener {
        void onProgressClick(TextProgressView view, int progress);
    }

    public int max = 10;
    public int progress;
    public OnSeekBarProgressClickListener listener;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFF555555);
        progressPaint.setColor(0xFFFF4081);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setSeekBarProgressClickListener(OnSeekBarProgressClickListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // max is at least 1, so the division in onDraw and the step count stay valid.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, so taps past either end pick the first or last step.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, r = getHeight() / 4f;
        // The thumb centre moves along the inset track: at 400x40, r = 10, and progress 3 of 10
        // gives 10 + 380 * 3 / 10 = 124.
        float x = r + (getWidth() - 2 * r) * progress / max;
        canvas.drawRect(r, cy - 2, getWidth() - r, cy + 2, bgPaint);
        canvas.drawRect(r, cy - 2, x, cy + 2, progressPaint);
        canvas.drawCircle(x, cy, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // The nearest step across the full width: x = 130 in 400 pixels with max 10 gives
            // 3.25, which rounds to 3.
            setProgress(Math.round(event.getX() / getWidth() * max));
            // The listener hears the step after clamping, on every lift, even when the step has
            // not changed.
            if (listener != null) listener.onProgressClick(this, progress);
        }
        return true;
    }
}
