/*
 * An image view that paints an anti-aliased filled circle behind its drawable, centred and with a
 * diameter equal to the view's shorter side.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An icon over a filled circle of a colour that can be set (the colour it stands for). */
public class CircleImageView extends AppCompatImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour 0 is fully transparent, so no circle shows until setCircleBackgroundColor is
        // called.
        circlePaint.setColor(0);
    }

    public void setCircleBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        // The circle is drawn before super.onDraw so that the icon lands on top of it.
        super.onDraw(canvas);
    }
}
