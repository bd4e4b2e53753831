/*
 * Paints a repeating bitmap pattern over the whole view. The constructor decodes a default
 * drawable resource into a BitmapDrawable tiled with REPEAT on both axes.
 * setCutoutBackgroundBitmap replaces it with a caller's bitmap under the same tiling and requests
 * a redraw, and onDraw fills the current size with whichever drawable is held.
 */
package com.fenvaro.aicutoutlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import collage.collagemaker.photoeditor.R;

public class AiCutoutBgView extends View {

    public Context context;
    /**
     * Shared by the constructor, the setter and onDraw; it is public, so onDraw checks it for null
     * before drawing.
     */
    public BitmapDrawable backgroundDrawable;

    public interface CutoutBackgroundListener {
    }

    public void setCutoutBackgroundListener(CutoutBackgroundListener cutoutBackgroundListener) {
    }

    public AiCutoutBgView(Context context) {
        this(context, null);
    }

    public AiCutoutBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiCutoutBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_cutout_black);
        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backgroundDrawable.setDither(true);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = backgroundDrawable;
        if (drawable != null) {
            // Bounds are reset on every draw to the view's current size; with REPEAT tiling a
            // small bitmap is repeated to fill them rather than scaled.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
    }

    public void setCutoutBackgroundBitmap(Bitmap bitmap) {
        // Takes its resources from the context saved at construction, so the new drawable is given
        // the same display density as the default one.
        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backgroundDrawable.setDither(true);
        invalidate();
    }
}
