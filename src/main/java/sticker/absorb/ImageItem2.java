/*
 * Puts a bitmap on a layer as a sticker. The constructor fixes contentRect from the bitmap's size,
 * and BaseSticker reads it for sizing, hit tests and handle corners, while the inherited matrix
 * carries all scale, turn and place. The layer's setBounds call does the one-time first sizing.
 * BaseSticker's onSingleTapUp calls release and onClick when a handle is tapped.
 */
package sticker.absorb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import app.cutout.draw.GestureOverlayHandler;
import editor.ItemOwner;
import sticker.BaseSticker;

/**
 * A picture sticker (a shop sticker's file) on its own GestureOverlayHandler layer. It first
 * shows centred at a third of the canvas's short side; the close handle takes its layer off the
 * stack, the mirror handle flips it.
 */
public class ImageItem2 extends BaseSticker {

    /** The layer over the items: it may keep a touch from them. */
    public interface ItemListener {
        boolean onInterceptTouch(MotionEvent event);
    }

    public final Context context;
    /** The picture's file. */
    public final String imageName;
    public final Bitmap bitmap;
    public final RectF contentRect;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public ItemOwner owner;
    public GestureOverlayHandler gestureHandler;
    public Drawable plusIcon;
    public float offsetX;
    public float offsetY;
    public boolean editable = true;
    public boolean locked;
    private boolean sized;

    public ImageItem2(GestureOverlayHandler layer, String imageName, Bitmap bitmap) {
        super(layer);
        this.context = layer.context;
        this.imageName = imageName;
        this.bitmap = bitmap;
        // The rectangle stays at the bitmap's pixel size from the origin, e.g. a 600x300 bitmap
        // gives (0, 0, 600, 300); drawContent draws there too.
        contentRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public RectF getContentRect() {
        return contentRect;
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public void setBounds(float left, float top, float right, float bottom, android.graphics.Matrix m, boolean preview) {
        super.setBounds(left, top, right, bottom, m, preview);
        // sized makes this run once, on the first call with a laid-out canvas; earlier calls with
        // empty bounds pass by, and later ones keep the user's placement.
        if (!sized && !canvasBounds.isEmpty()) {
            sized = true;
            // Example: a 1080x1920 canvas and a 600x300 bitmap give 1080 / 3 / 600 = 0.6, so the
            // long side becomes 360 px.
            float s = Math.min(canvasBounds.width(), canvasBounds.height()) / 3 / Math.max(contentRect.width(), contentRect.height());
            setScale(s, s, false);
            // setScale with false centres on the layer's centre; the offsets then shift from
            // there, and with both at 0 it stays centred.
            translate(offsetX, offsetY);
        }
    }

    public Bitmap getSource() {
        return bitmap;
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    public void activate() {
        setHighlighted(true);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        refresh();
    }

    @Override
    public void release() {
        // With no gesture handler set, a tap on the close handle does nothing.
        if (gestureHandler != null) gestureHandler.layerController.layers.removeLayer(gestureHandler);
    }

    @Override
    public void onClick() {
        // preScale flips in the sticker's own space about the content centre, before the turn and
        // placement, so the sticker stays in place. updateBounds then maps (0, 0) to where the top
        // right corner was, so the close and mirror handles swap sides.
        matrix.preScale(-1, 1, contentRect.centerX(), contentRect.centerY());
        updateBounds();
        refresh();
    }
}
