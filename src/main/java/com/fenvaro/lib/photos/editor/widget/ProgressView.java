/*
 * Draws a ring with a tool icon inside. The ring's background is a full circle; over it an arc
 * starting at 12 o'clock sweeps progressValue / maxValue of a turn, clockwise in progressColor for
 * positive values and counter-clockwise in reverseProgressColor for negative ones. The icon is
 * tinted with progressColor while the view is selected, otherwise with iconColor. Only setSelect,
 * setResource and setProgressValue ask for a redraw; the other setters take effect on the next
 * draw.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenvaro.lib.photos.editor.controller.IController;

/**
 * A tool icon in a circle whose ring shows the tool's value: clockwise for a positive value,
 * counter-clockwise in the reverse colour for a negative one, out of maxValue.
 */
public class ProgressView extends View {
    public boolean selected;
    public int maxValue = 100;
    public int progressValue;
    public Drawable icon;
    public int circleBgColor = 0x33FFFFFF;
    public int progressColor = 0xFFFF4081;
    public int reverseProgressColor = 0xFF40C4FF;
    public int iconColor = Color.WHITE;
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setResource(int resId) {
        // A resId of 0 removes the icon.
        icon = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * A maxValue of 0 or less hides the progress arc.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setProgressValue(int value) {
        progressValue = value;
        invalidate();
    }

    public void setCircleBgColor(int color) {
        circleBgColor = color;
    }

    public void setReverseProgressColor(int color) {
        reverseProgressColor = color;
    }

    public void setStyleIconColor(int color) {
        iconColor = color;
    }

    public void setTypeStyle(IController.TypeStyle style) {
        typeStyle = style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a sixteenth of the width, but at least 2 pixels.
        float stroke = Math.max(2f, getWidth() / 16f);
        // The oval is inset by the stroke width so the stroke stays inside the view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStrokeWidth(stroke);
        paint.setColor(circleBgColor);
        canvas.drawOval(oval, paint);
        if (progressValue != 0 && maxValue > 0) {
            paint.setColor(progressValue > 0 ? progressColor : reverseProgressColor);
            // The sweep is progressValue / maxValue of 360 degrees from 12 o'clock: 30 of 100
            // sweeps 108 degrees clockwise, and -30 sweeps 108 degrees counter-clockwise.
            canvas.drawArc(oval, -90, 360f * progressValue / maxValue, false, paint);
        }
        if (icon != null) {
            // The icon is inset by 28% on each side, so it fills the middle 44% of the width and
            // height.
            int inset = (int) (getWidth() * 0.28f);
            icon.setBounds(inset, inset, getWidth() - inset, getHeight() - inset);
            icon.setTint(selected ? progressColor : iconColor);
            icon.draw(canvas);
        }
    }
}
