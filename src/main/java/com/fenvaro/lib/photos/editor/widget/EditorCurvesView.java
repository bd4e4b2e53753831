/*
 * Draws one white 3-pixel stroke: a quadratic curve from the view's bottom-left corner to its
 * top-right corner, bent by a control point held as fractions of the width and height, with y
 * counted upward. setPoint stores the point and asks for a redraw, and onDraw rebuilds the path
 * from the current size on every pass; the controller is only stored here.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.lib.photos.editor.controller.IController;

/**
 * The tone curve drawn over the canvas while the curves panel is open: through (0, 0), the
 * control point (pointX, pointY) and (1, 1), as fractions of the view.
 */
public class EditorCurvesView extends View {
    public IController controller;
    public float pointX = 0.5f;
    public float pointY = 0.5f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditorCurvesView(Context context) {
        this(context, null);
    }

    public EditorCurvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.WHITE);
    }

    public void setController(IController controller) {
        this.controller = controller;
    }

    public void setPoint(float x, float y) {
        pointX = x;
        pointY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        Path path = new Path();
        path.moveTo(0, h);
        // pointY counts from the bottom, so it is flipped: with h = 400 and pointY = 0.75 the
        // control point sits at y = 100. A quadratic curve bends toward its control point but,
        // except in a straight line, does not reach it.
        path.quadTo(pointX * w, (1 - pointY) * h, w, 0);
        canvas.drawPath(path, paint);
    }
}
