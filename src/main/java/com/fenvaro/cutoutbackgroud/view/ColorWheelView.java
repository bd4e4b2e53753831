/*
 * Draws a horizontal hue bar with a draggable thumb and turns touches into a hue that runs from
 * 360 at the left edge down to 0 at the right. onDraw lays out wheelBounds from the current view
 * size, paints the bar with a cached gradient and places the thumb from the hue field.
 * onTouchEvent reads those bounds, so a draw must come before the first touch. A touch stores the
 * new hue, pushes it to the wheel and picker of the listener's popup, and redraws.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import collage.collagemaker.photoeditor.R;


import app.cutout.ui2.HueWheelListener;

public class ColorWheelView extends View {
    // Height of the wheel
    public int wheelHeight = 12;

    public RectF wheelBounds;

    // Margin around of the wheel
    public int padding;

    // Half width of thumb
    public int thumbHalfWidth;

    // Half height of thumb
    public int thumbHalfHeight;

    public Drawable thumb;

    public Paint backgroundPaint, wheelPaint, thumbPaint;

    public LinearGradient gradient;

    public float density = 1.0f;

    public int backgroundColor = 0xFF6E6E6E;

    public OnColorChangedListener listener;

    /**
     * Starting at 360 puts the thumb at its special left-edge position in getThumbPoint.
     */
    public float hue = 360;

    public ColorWheelView(Context context) {
        this(context, null);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // density scales the thumb stroke width and the thumb radius used in onDraw.
        density = getContext().getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        backgroundPaint = new Paint();
        wheelPaint = new Paint();
        thumbPaint = new Paint();
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStrokeWidth(2 * density);
        thumbPaint.setAntiAlias(true);
        thumb = getResources().getDrawable(R.drawable.ic_color_button_gradient);
        // Half sizes let the thumb be centered on its point, with bounds from x minus half the
        // width to x plus half the width.
        thumbHalfWidth = thumb.getIntrinsicWidth() / 2;
        padding = getResources().getDimensionPixelSize(R.dimen.bg_color_wheel_padding);
        wheelHeight = getResources().getDimensionPixelSize(R.dimen.bg_color_wheel_height);
        thumbHalfHeight = thumb.getIntrinsicHeight() / 2;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is vertically centered and wheelHeight tall. Its right edge stops short of the
        // view edge by the padding plus a quarter of the thumb width.
        wheelBounds = new RectF(padding, getHeight() / 2 - wheelHeight / 2, getWidth() - thumbHalfWidth / 2 - padding, getHeight() / 2 + wheelHeight / 2);
        backgroundPaint.setColor(backgroundColor);
        // The gradient is built only on the first draw, from the bounds at that time, and is
        // reused on every later draw.
        if (gradient == null) {
            gradient = new LinearGradient(wheelBounds.left, wheelBounds.top, wheelBounds.right, wheelBounds.bottom, getHueGradientColors(), null, Shader.TileMode.CLAMP);
            wheelPaint.setShader(gradient);
        }
        canvas.drawRoundRect(wheelBounds, wheelHeight, wheelHeight, wheelPaint);
        float thumbRadius = 4 * density / 2;
        RectF thumbRect = getThumbRect(thumbRadius);
        Point thumbPoint = getThumbPoint(wheelBounds.width());
        if (thumb != null) {
            // thumb.y is always 0, so adding half the view height centers the thumb vertically on
            // the bar.
            thumb.setBounds(thumbPoint.x - thumbHalfWidth, thumbPoint.y + getHeight() / 2 - thumbHalfHeight, thumbPoint.x + thumbHalfWidth, thumbPoint.y + getHeight() / 2 + thumbHalfHeight);
            thumb.draw(canvas);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float width = wheelBounds.width();
        float left = wheelBounds.left;
        // Near either end, x is pinned to a fixed offset. In between, it is measured from the
        // bar's left edge.
        if (x < left + thumbHalfWidth - padding) {
            x = thumbHalfWidth - padding;
        } else if (x > wheelBounds.right - thumbHalfWidth + padding) {
            x = width - thumbHalfWidth + padding;
        } else {
            x = x - left;
        }
        // Position maps linearly to hue. With a 300 px bar, x = 75 gives 360 - 75*360/300 = 270,
        // and x = 300 gives 0.
        hue = 360.0F - x * 360.0F / width;
        if (listener != null) {
            // The listener is used as a HueWheelListener, and the same hue goes to both controls
            // of its popup so they stay in step.
            HueWheelListener hueListener = (HueWheelListener) this.listener;
            hueListener.popup.colorWheel.setHue(hue);
            hueListener.popup.colorPicker.setHue(hue);
        }
        invalidate();
        return true;
    }

    /**
     * Only stores the hue and redraws; unlike a touch, it does not notify the listener.
     */
    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private int[] getHueGradientColors() {
        // There are 361 entries, from hue 360 first down to 0 last, at full saturation and value.
        // The bar starts and ends on red and runs opposite to rising hue.
        int[] colors = new int[361];
        int i = 0;
        for (int angle = 360; angle >= 0; angle--) {
            colors[i] = Color.HSVToColor(new float[]{angle, 1.0f, 1.0f});
            i++;
        }
        return colors;
    }

    private RectF getThumbRect(float w) {
        Point point = getThumbPoint(wheelBounds.width());
        RectF rectF = new RectF();
        rectF.top = wheelBounds.top;
        rectF.bottom = wheelBounds.bottom;
        rectF.left = point.x - w;
        rectF.right = point.x + w;
        return rectF;
    }

    /**
     * Inverse of the touch mapping, offset by the bar's left edge. Hue 90 on a 300 px bar with
     * left 20 gives 300 - 75 + 20 = 245. A hue of exactly 360 returns thumbHalfWidth instead.
     */
    private Point getThumbPoint(float width) {
        Point thumb = new Point();
        // Calculate x
        if (hue == 360) {
            thumb.x = thumbHalfWidth;
        } else {
            thumb.x = (int) (width - hue * width / 360.0F + wheelBounds.left);
        }
        thumb.y = 0;
        return thumb;
    }

    public interface OnColorChangedListener {
    }
}
