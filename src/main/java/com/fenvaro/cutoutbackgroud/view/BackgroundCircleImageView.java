/*
 * Draws a filled circle in paint's colour and then lets the image view draw its image on top of
 * it; setCircleBackgroundColor changes that colour and redraws.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image drawn over a filled circle of a colour (a colour swatch with an icon). */
public class BackgroundCircleImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BackgroundCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour 0 is fully transparent, so no circle shows until a colour is set.
        paint.setColor(0);
    }

    public void setCircleBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is half the shorter side, so the circle fits a non-square view; drawing it before
        // super puts it under the image.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
