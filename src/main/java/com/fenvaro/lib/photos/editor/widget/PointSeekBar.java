/*
 * Draws five dots across its width, one for each entry of SIZES, with the selected dot in
 * selectColor. When a finger lifts, onTouchEvent picks the fifth of the width under it, selects it
 * through setSelectPosition and passes that entry's size, not its index, to the listener. The
 * listener is held as an Object and can be of either interface.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A brush size picker: five points of growing size on a line; a tap picks the nearest one and the
 * listener hears its size.
 */
public class PointSeekBar extends View {

    public interface PointListener {
        void onPointChanged(int point);
    }

    public interface OnPointChangeListener {
        void onPointChanged(int point);
    }

    /** The sizes the points stand for. */
    public static final int[] SIZES = {8, 16, 24, 32, 40};

    /**
     * Held as an Object so that either interface can be set; onTouchEvent checks it against both,
     * and anything else is ignored.
     */
    public Object listener;
    public int selectPosition;
    public int selectColor = Color.WHITE;
    public int pointColor = 0xFF9E9E9E;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointSeekBar(Context context) {
        this(context, null);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** listener: a PointListener or an OnPointChangeListener. */
    public void setPointSeekBar(Object listener) {
        this.listener = listener;
    }

    public void setSelectPosition(int position) {
        // Clamped to 0..4, so a tap on the right edge or an out-of-range position still picks a
        // real point.
        selectPosition = Math.max(0, Math.min(SIZES.length - 1, position));
        invalidate();
    }

    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    private float centerX(int i) {
        // Each point sits in the middle of its fifth of the width: at 500 pixels wide, the centres
        // are 50, 150, 250, 350 and 450.
        return getWidth() * (i + 0.5f) / SIZES.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < SIZES.length; i++) {
            paint.setColor(i == selectPosition ? selectColor : pointColor);
            // The radius grows with the size, from 3 + 8/4 = 5 to 3 + 40/4 = 13, but never more
            // than half the height.
            canvas.drawCircle(centerX(i), getHeight() / 2f, Math.min(getHeight() / 2f, 3 + SIZES[i] / 4f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // The fifth under the finger: x = 320 in 500 pixels gives 320 * 5 / 500 = 3.2, so
            // point 3 and size 32. An x of 500 gives 5, which is clamped to 4.
            int position = (int) (event.getX() * SIZES.length / getWidth());
            setSelectPosition(position);
            int size = SIZES[selectPosition];
            // The listener gets the size from SIZES, not the position.
            if (listener instanceof PointListener) ((PointListener) listener).onPointChanged(size);
            if (listener instanceof OnPointChangeListener) ((OnPointChangeListener) listener).onPointChanged(size);
        }
        return true;
    }
}
