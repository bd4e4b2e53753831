/*
 * Draws a square for item's hue, with saturation growing from left to right and value falling from
 * top to bottom, plus a ring at the current pick. Touches set item's saturation and value from the
 * finger's position, and setHue changes the hue. Both go through changed, which hands item to the
 * listener's popup and redraws. setInit copies a colour in and only redraws, without notifying the
 * listener.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.cutoutbackgroud.model.CustomColorItem;

import app.cutout.ui2.ColorPickerListener;

/**
 * The saturation (left to right) and value (bottom to top) square of one hue. A touch picks the
 * colour under it into the popup that listens.
 */
public class BackgroundColorPickerView extends View {
    public interface OnColorChangedListener {
    }

    public OnColorChangedListener listener;
    public final CustomColorItem item = new CustomColorItem();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BackgroundColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setInit(CustomColorItem from) {
        item.hue = from.hue;
        item.saturation = from.saturation;
        item.value = from.value;
        invalidate();
    }

    public void setHue(float hue) {
        item.hue = hue;
        changed();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Horizontal ramp from white at the left to the fully saturated, full-value hue at the
        // right.
        Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[]{item.hue, 1f, 1f}), Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // The vertical white-to-black ramp is multiplied over the horizontal one, darkening every
        // column alike toward black at the bottom; at mid-height on the right edge the pure hue
        // comes out at roughly half brightness.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, w, h, paint);
        // The ring sits at (saturation × w, (1 − value) × h), so value 1 is the top edge; for
        // example, value 0.25 in a 400 px tall view puts it at y 300.
        canvas.drawCircle(item.saturation * w, (1 - item.value) * h, 8 * getResources().getDisplayMetrics().density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view that has not been laid out would divide by zero below, so its touches are not
        // taken.
        if (getWidth() == 0 || getHeight() == 0) return false;
        item.saturation = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        // Both fractions are clamped to 0..1, so a drag past an edge pins the pick to that border;
        // y is inverted so that the top gives value 1.
        item.value = 1f - Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        changed();
        return true;
    }

    private void changed() {
        // A set listener must be a ColorPickerListener, because changed casts it to one; the popup
        // gets this view's item itself, not a copy, so later touches keep changing the selected
        // item.
        if (listener != null) {
            ((ColorPickerListener) listener).popup.selectedItem = item;
        }
        invalidate();
    }
}
