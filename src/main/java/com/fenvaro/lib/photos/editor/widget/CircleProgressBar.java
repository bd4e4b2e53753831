/*
 * A view that draws a full ring in defaultColor and, over it, an arc in paintColor. The arc starts
 * at the top and runs clockwise over progress/max of the circle. Only setProgress triggers a
 * redraw.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filled clockwise to progress out of max. */
public class CircleProgressBar extends View {
    public int max = 100;
    public int progress;
    public int paintColor = 0xFFFF4081;
    public int defaultColor = 0x33FFFFFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setPaintColor(int color) {
        // There is no invalidate here, nor in setMax or setDefaultColor, so these changes show
        // only at the next redraw, such as the next setProgress.
        paintColor = color;
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width but at least 2 px, and the oval is inset by that
        // width on each side; a 120 px square view gets a 10 px stroke on an oval from 10 to 110.
        float stroke = Math.max(2f, getWidth() / 12f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStrokeWidth(stroke);
        paint.setColor(defaultColor);
        canvas.drawOval(oval, paint);
        paint.setColor(paintColor);
        // With max 0 the division is skipped and only the ring shows; progress 25 of 100 sweeps 90
        // degrees from -90, which is 12 o'clock.
        if (max > 0) canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
