/*
 * Paints a background from a drawable, but only while mode is MODE_NONE, a drawable is set and
 * visible is true. A BitmapDrawable is scaled to cover the whole view and centred, and a
 * BitmapHolderDrawable's bitmap is stretched to exactly the view size. Any other drawable,
 * including the ColorDrawable set by setColor, becomes a full-view rectangle in the paint's
 * colour. setDrawable records source bounds and requests a redraw, while every input callback
 * returns false or does nothing.
 */
package app.cutout.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;


import app.event.GestureEvent;

import drawables.BitmapHolderDrawable;

import layer.BaseLayer;
import layer.LayerCanvas;

import gesture.Gestureable;

public final class SolidBackgroundLayer extends BaseLayer implements Gestureable {
    public Drawable drawable;
    /**
     * Source rectangle chosen by setDrawable; for holder drawables, draw resets it to the view
     * size.
     */
    public RectF bounds;
    /**
     * Rebuilt from scratch on every bitmap draw.
     */
    public Matrix matrix;
    public Paint paint;
    public int mode = MODE_NONE;
    public boolean visible = true;
    /**
     * Copy of the last displayBounds given to applyBounds.
     */
    public RectF clipBounds = new RectF();

    public SolidBackgroundLayer(Context context, LayerCanvas canvas) {
        super(context, canvas);
        paint    = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2f);
        matrix   = new Matrix();
    }

    @Override
    public int getPriority() {
        // Returns 3, while TileBackgroundLayer returns 1.
        return 3;
    }

    @Override
    public void setDrawable(Object drawable) {
        // A non-Drawable argument throws ClassCastException. Null keeps the previous bounds, as
        // does a holder whose bitmap is still null, and notifyChanged runs in every case.
        this.drawable = (Drawable) drawable;
        if (this.drawable != null) {
            if (this.drawable instanceof BitmapDrawable) {
                bounds = new RectF(0,0,this.drawable.getIntrinsicWidth(),this.drawable.getIntrinsicHeight());
            } else if (this.drawable instanceof BitmapHolderDrawable){
                if (((BitmapHolderDrawable) this.drawable).getBitmap() != null){
                    bounds = new RectF(0,0,getWidth(),getHeight());
                }
            } else  {
                // Other drawables contribute their current bounds, which for a new ColorDrawable
                // are empty until set.
                bounds = new RectF(this.drawable.copyBounds());
            }
        }
        notifyChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        // only drawn while the layer value is MODE_NONE
        if (mode!=MODE_NONE || drawable==null || !visible) return;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            if (matrix != null) {
                float vw = getWidth(), vh = getHeight();
                float iw = bitmap.getWidth(), ih = bitmap.getHeight();
                float tx = 0, ty = 0, s;
                // Cover scaling: the side that would fall short sets the scale. A 2000x1000 image
                // in a 1080x1920 view gives 2000*1920 > 1080*1000, so s = 1920/1000 = 1.92, scaled
                // width 3840 and tx = (1080 - 3840) / 2 = -1380, cropping equally left and right.
                if (iw * vh > vw * ih) { //image is fatter
                    s = vh / ih;
                    tx = (vw - iw * s) * 0.5f;
                } else { // image is thinner
                    s = vw / iw;
                    ty = (vh - ih * s) * 0.5f;
                }
                tx += vw / 2f - vw / 2f;
                ty += vh / 2f - vh / 2f;
                matrix.reset();
                matrix.setScale(s, s);
                // Offsets are rounded to whole pixels after scaling.
                matrix.postTranslate(Math.round(tx),Math.round(ty));

                RectF rectf = new RectF();
                if (bounds != null) {
                    matrix.mapRect(rectf, bounds);
                }
            }
            canvas.drawBitmap(bitmap,matrix,paint);
        } else if (drawable instanceof BitmapHolderDrawable) {
            Bitmap bitmap = ((BitmapHolderDrawable)drawable).getBitmap();
            if (bitmap != null) {
                if (bounds == null) bounds = new RectF();
                // Reset on each frame, so the bitmap is stretched to the current view size and its
                // aspect ratio is ignored.
                bounds.set(0,0,getWidth(),getHeight());
                canvas.drawBitmap(bitmap,null,bounds,paint);
            }
        } else {
            // The colour comes from paint, which setColor updates.
            canvas.drawRect(0,0,getWidth(),getHeight(),paint);
        }
    }

    /** Fills the layer with one colour (the one picked from the cutout). */
    public void setColor(int color) {
        // draw fills from paint rather than from the ColorDrawable, so this paint colour is what
        // appears.
        paint.setColor(color);
        setDrawable(new ColorDrawable(color));
    }

    @Override
    public void setLayer(int mode) {
        // Any value other than MODE_NONE makes draw skip the layer entirely.
        this.mode = mode;
        notifyChanged();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public int getLayer() {
        return mode;
    }

    @Override
    public boolean applyBounds(RectF displayBounds, RectF documentBounds, RectF visibleBounds, boolean animate) {
        // Stores displayBounds, forces animate off and always reports false.
        if(displayBounds != null && clipBounds != null){
            clipBounds.set(displayBounds);
        }
        super.applyBounds(displayBounds, documentBounds, visibleBounds, false);
        return false;
    }

    public static final int MODE_NONE = 0;

    @Override
    public void onPause() {

    }

    /**
     * Every input callback below returns false or does nothing, so none reports an event as
     * handled.
     */
    @Override
    public boolean onGesture(GestureEvent e) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onTouchCutout(MotionEvent ev) {

    }
}
