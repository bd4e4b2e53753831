/*
 * Draws a round bubble with a point at the bottom and the progress text centred inside it. Its
 * size is fixed at construction from the text size. setProgress must run before the first draw,
 * because onDraw passes the text straight to drawText.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import app.imageload.AppConfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class CircleBubbleView extends View {
    public String text;
    public float bubbleWidth;
    public float textSize;
    public int textColor;
    public int bubbleColor;
    public Paint paint;
    public Context context;
    public Path path;
    public float bubbleHeight;
    public float textHeight;

    public CircleBubbleView(Context context, float textSize, int textColor, int bubbleColor) {
        super(context, null, 0);
        this.context = context;
        this.textSize = textSize;
        this.textColor = textColor;
        this.bubbleColor = bubbleColor;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);

        Rect rect = new Rect();
        // Width comes from the four-character sample "1000" plus 4 dp, with a floor of 36 dp: at
        // 2x density a 40 px sample gives 48 px, which is raised to 72.
        paint.getTextBounds("1000", 0, 4, rect);
        int width = rect.width();
        bubbleWidth = width + AppConfig.dpToPx(this.context, 4.0F);
        int dpToPx = AppConfig.dpToPx(this.context, 36.0F);
        if(bubbleWidth < (float)dpToPx) {
            bubbleWidth = (float)dpToPx;
        }
        textHeight = rect.height();
        // Height is 1.2 times the width, leaving the space below the circle for the point: a 72 px
        // circle gives an 86.4 px bubble, measured as 86.
        bubbleHeight = bubbleWidth * 1.2f;
        // Round bubble with a point at the bottom center
        path = new Path();
        RectF rectF = new RectF(0, 0, bubbleWidth, bubbleWidth);
        // The arc starts at 135 degrees and sweeps 270 clockwise, covering all but the bottom
        // quarter of the circle; the line to the bottom centre and close() join its ends into the
        // point.
        path.arcTo(rectF, 135, 270);
        path.lineTo(bubbleWidth/2f, bubbleHeight);
        path.close();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        paint.setColor(bubbleColor);
        canvas.drawPath(path, paint);
        paint.setColor(textColor);
        // The baseline is the bubble's vertical middle plus a quarter of the sample text's height;
        // centre alignment makes x the middle of the text.
        canvas.drawText(this.text, bubbleWidth/2f, bubbleHeight/2f + textHeight/4f, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the fixed bubble size whatever the parent offers; the float sizes are truncated.
        setMeasuredDimension((int) bubbleWidth, (int) bubbleHeight);
    }

    public void setProgress(String text) {
        this.text = text;
        invalidate();
    }
}
