/*
 * Draws the canvas background in one of several modes chosen by the mode field: the bundled
 * repeating tile for MODE_NONE, a solidColor fill for MODE_SOLID, a tilePaint fill for MODE_TILE,
 * and the current drawable for MODE_IMAGE and MODE_MATERIAL. loadImage switches to image mode,
 * marks the layer loaded and returns an ImageLoadTask with this layer as its callback.
 * setSolidColor switches to solid mode and clears loaded. For a BitmapDrawable, loaded decides
 * between repeating the bitmap and scaling it to cover the view. The layer field set by setLayer
 * is kept apart from mode, and draw never reads it.
 */
package app.cutout.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;


import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutbackgroud.model.CustomColorItem;

import app.event.GestureEvent;

import drawables.BitmapHolderDrawable;

import layer.BaseLayer;
import layer.LayerCanvas;

import imaging.BitmapUtils;

import gesture.Gestureable;

import loader.ImageLoadTask;

public final class TileBackgroundLayer extends BaseLayer implements Gestureable {
    public Drawable drawable;
    public RectF bounds;
    public int layer = 0;
    public Matrix matrix;
    public Paint solidPaint, tilePaint;
    public BitmapDrawable tileDrawable;
    /**
     * Values: MODE_NONE 0, MODE_IMAGE 1, MODE_SOLID 2, MODE_TILE 3, MODE_MATERIAL 5.
     */
    public int mode = MODE_NONE;
    public Uri uri;
    public int solidColor = Color.WHITE;
    /**
     * loaded picks cover scaling over tiling for image bitmaps; hasTileOverride suppresses the
     * default tile in MODE_NONE.
     */
    public boolean loaded = false,hasTileOverride=false;
    public String uriString, displayUriString;
    public CustomColorItem colorItem = new CustomColorItem();
    /**
     * Passed to each ImageLoadTask created by loadImage.
     */
    public int tileSize = 5;
    public TileBackgroundLayer(Context context, LayerCanvas canvas) {
        super(context, canvas);
        solidPaint = new Paint();
        solidPaint.setStrokeWidth(2f);
        matrix = new Matrix();
        new Matrix();
        tilePaint = new Paint();
        // Default pattern: a bundled bitmap, repeated on both axes and dithered, sized to the view
        // on each MODE_NONE draw.
        Bitmap bitmap = BitmapUtils.loadBitmap(context, R.drawable.img_cutout_bg_white);
        tileDrawable = new BitmapDrawable(context.getResources(),bitmap);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        tileDrawable.setDither(true);
    }

    @Override
    public void setLayer(int layer){
        // Unlike SolidBackgroundLayer, this neither changes mode nor requests a redraw.
        this.layer = layer;
    };
    @Override
    public int getLayer() {return layer;}

    @Override
    public void setDrawable(Object drawable) {
        // Same bounds rules as SolidBackgroundLayer.setDrawable; the drawable only shows in
        // MODE_IMAGE or MODE_MATERIAL, and this method does not change mode.
        this.drawable = (Drawable) drawable;
        if (this.drawable != null) {
            if (this.drawable instanceof BitmapDrawable) {
                bounds = new RectF(0,0,this.drawable.getIntrinsicWidth(),this.drawable.getIntrinsicHeight());
            } else if (this.drawable instanceof BitmapHolderDrawable){
                if (((BitmapHolderDrawable) this.drawable).getBitmap() != null){
                    bounds = new RectF(0,0,getWidth(),getHeight());
                }
            } else  {
                bounds = new RectF(this.drawable.copyBounds());
            }
        }
        notifyChanged();
    }

    public ImageLoadTask loadImage(Uri uri) {
        this.uri = uri;
        this.mode = MODE_IMAGE;
        // String.valueOf turns a null uri into the text null rather than throwing.
        uriString = String.valueOf(uri);
        displayUriString = String.valueOf(uri);
        // From here loaded is true, so while mode stays MODE_IMAGE any BitmapDrawable is drawn
        // cover-scaled rather than tiled.
        loaded = true;

        // The current mode (MODE_IMAGE) and tileSize go to the task, which is given this layer as
        // its callback.
        ImageLoadTask task = new ImageLoadTask(mode, tileSize, context, uriString);
        task.callback = this;
        return task;
    }

    private static final int MODE_IMAGE = 1;
    @Override
    public void draw(Canvas canvas) {
        // Set on every frame, so writing solidColor directly still takes effect. The bitmap paths
        // also draw with solidPaint, so its alpha applies to the image too.
        solidPaint.setColor(solidColor);
        if (mode == MODE_NONE) {
            // repeating background pattern
            if (tileDrawable != null && !hasTileOverride) {
                tileDrawable.setBounds(0, 0, (int) getWidth(), (int) getHeight());
                tileDrawable.draw(canvas);
            }
        } else if (mode == MODE_SOLID) {
            canvas.drawRect(0,0,getWidth(),getHeight(),solidPaint);
        } else if (mode == MODE_TILE) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), tilePaint);
        }else if (mode == MODE_IMAGE || mode == MODE_MATERIAL) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                // When not loaded, a new BitmapDrawable repeats the bitmap across the view on
                // every draw.
                if(!loaded){
                    BitmapDrawable tileDrawable1 = new BitmapDrawable(context.getResources(),bitmap);
                    tileDrawable1.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
                    tileDrawable1.setDither(true);
                    tileDrawable1.setBounds(0, 0, (int) getWidth(), (int) getHeight());
                    tileDrawable1.draw(canvas);
                }else{
                    if (matrix != null) {
                        float vw = getWidth(), vh = getHeight();
                        float iw = bitmap.getWidth(), ih = bitmap.getHeight();
                        float tx = 0, ty = 0, s;
                        // Cover scaling as in SolidBackgroundLayer. A 1000x1000 image in a
                        // 1080x1920 view gives 1000*1920 > 1080*1000, so s = 1.92, scaled width
                        // 1920 and tx = (1080 - 1920) / 2 = -420.
                        if (iw * vh > vw * ih) { //image is fatter
                            s = vh/ih;
                            tx = (vw - iw * s) * 0.5f;
                        } else { // image is thinner
                            s = vw/iw;
                            ty = (vh - ih * s) * 0.5f;
                        }
                        tx += vw/2f - vw/2f;
                        ty += vh/2f - vh/2f;
                        matrix.reset();
                        matrix.setScale(s, s);
                        matrix.postTranslate(Math.round(tx),Math.round(ty));

                        RectF rectf = new RectF();
                        if (bounds != null) {
                            matrix.mapRect(rectf, bounds);
                        }
                    }
                    canvas.drawBitmap(bitmap,matrix,solidPaint);
                }
            } else if (drawable instanceof BitmapHolderDrawable) {
                Bitmap bitmap = ((BitmapHolderDrawable)drawable).getBitmap();
                if (bitmap != null) {
                    // Uses the bounds from setDrawable, which hold the view size at that time;
                    // they are not refreshed to the current size here.
                    canvas.drawBitmap(bitmap,null,bounds,solidPaint);
                }
            } else {
                // Any other drawable, or none, becomes a solidColor fill.
                canvas.drawRect(0,0,getWidth(),getHeight(),solidPaint);
            }
        }
    }

    public void setSolidColor(int color) {
        // Switches to solid mode and clears loaded before requesting a redraw.
        mode = MODE_SOLID;
        loaded = false;
        this.solidColor = color;
        notifyChanged();
    }

    public static final int MODE_NONE = 0;
    public static final int MODE_SOLID = 2;
    public static final int MODE_TILE = 3;
    public static final int MODE_MATERIAL = 5;

    @Override
    public void onPause() {

    }

    /**
     * No input callback in this class reports an event as handled.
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
    public int getPriority() {
        // Returns 1, while SolidBackgroundLayer returns 3.
        return 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onTouchCutout(MotionEvent ev) {

    }

}
