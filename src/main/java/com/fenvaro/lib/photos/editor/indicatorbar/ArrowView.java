/*
 * Draws a small filled triangle pointing down, 12 by 7 dp, and measures itself to exactly that
 * size; setColor changes the fill and redraws.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import app.imageload.AppConfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {
    public final Path path;
    public final Paint paint;
    public final int arrowWidth;
    public final int arrowHeight;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are converted to pixels once; onMeasure reports them whatever the parent's specs
        // are, so layout params cannot stretch the view.
        arrowWidth = AppConfig.dpToPx(context, 12.0F);
        arrowHeight = AppConfig.dpToPx(context, 7.0F);

        path = new Path();
        // The top edge spans the full width and the tip sits at the bottom centre: at 2x density,
        // a 24 by 14 px view with its tip at (12, 14).
        path.moveTo(0, 0);
        path.lineTo(arrowWidth, 0);
        path.lineTo(arrowWidth / 2f, arrowHeight);
        path.close();

        // The paint keeps its default fill style and colour until setColor is called.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(arrowWidth, arrowHeight);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
