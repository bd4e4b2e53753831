/*
 * A view that paints a repeating pattern from a bitmap across its whole area.
 * setCutoutBackgroundBitmap wraps the bitmap in a tiled drawable, and onDraw sets the drawable's
 * bounds to the current view size on every pass, so the tiles cover the view after any resize. It
 * also stores a ratio value for callers to read back.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import collage.collagemaker.photoeditor.R;

public class CutoutBgView  extends View {
    public Context appContext;

    public BitmapDrawable backgroundDrawable;

    public float bitmapRadio = 1;

    public float getBitmapRadio() {
        return bitmapRadio;
    }

    public CutoutBgView(Context context) {
        this(context, null);
    }

    public CutoutBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Matrix();
        appContext = context;

        getResources().getDimensionPixelSize(R.dimen.cutout_padding);
    }

    public void setBitmap(Bitmap bmp) {
        requestLayout();
    }

    public void setBitmapRadio(float radio) {
        bitmapRadio =  radio;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Replaces any earlier drawable. It does not invalidate, so the new pattern shows on the next
     * draw pass.
     */
    public void setCutoutBackgroundBitmap(Bitmap groundBitmap) {
        backgroundDrawable = new BitmapDrawable(appContext.getResources(), groundBitmap);
        // REPEAT on both axes tiles the bitmap at its own size instead of scaling it to the
        // bounds.
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backgroundDrawable.setDither(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = backgroundDrawable;
        // Until a background bitmap is set, nothing beyond the default view drawing appears.
        if (drawable != null) {

            drawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
    }
}
