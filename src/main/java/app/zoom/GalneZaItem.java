/*
 * Places a free-layout photo from parameters instead of editing its matrix. place sizes the bitmap
 * for the canvas and slot into drawMatrix and drawBounds. recalculate derives matrix from those
 * plus the slot position, offset, zoom, mirror and rotation, and gestures only change these
 * parameters and rebuild. The first bitmap from applyResult triggers placing, setBounds re-sizes
 * for a new canvas, and serialize writes the parameters.
 */
package app.zoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.layerlib.util.Mirror;

import java.io.IOException;

import app.pipeline.EditResult;
import app.pipeline.EffectSlot;
import layer.Layer;

/**
 * A photo of the free layout. It sits at its template slot, sized by the slot and baseScale
 * (drawMatrix, drawBounds), then moved by offsetX/offsetY, turned by rotation, zoomed by
 * scaleX/scaleY and mirrored about its centre; recalculate rebuilds matrix from these.
 */
public class GalneZaItem extends EditableItem implements EditResult.Target {
    public EffectSlot effectSlot;
    public EffectSlot activeSlot;
    public Uri uri;
    /** The photo as decoded (a Bitmap) once loaded. */
    public Object source;
    public Bitmap bitmap;
    public EditResult editResult;
    public int index;
    public boolean selected;
    public boolean flipped;
    public boolean visible = true;
    public float alpha = 1f;
    public boolean fixed;
    public boolean rendering;
    public Mirror mirror = Mirror.NONE;
    /** Canvas short side / photo long side. */
    public float baseScale = 1f;
    /**
     * Pixels the centre is moved from its slot point by dragging; serialize stores them as canvas
     * fractions.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Degrees added to the slot's own rotation, turned about the photo's centre.
     */
    public float rotation;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public final RectF crop = new RectF();
    public RectF drawBounds = new RectF();
    public final Matrix drawMatrix = new Matrix();
    public Object panelController;
    /** Offsets as fractions of the canvas, taken over when the canvas is next given. */
    public float[] relativeOffset;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public GalneZaItem(Layer layer, EffectSlot effectSlot) {
        super(layer);
        this.effectSlot = effectSlot;
        this.activeSlot = effectSlot;
    }

    public void setPanelController(Object panelController) {
        this.panelController = panelController;
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror == null ? Mirror.NONE : mirror;
        recalculate();
        refresh();
    }

    @Override
    public float contentWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public float contentHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (bitmap == null || !visible) return;
        paint.setAlpha(Math.round(alpha * 255));
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public Object stepInput() {
        // The pipeline gets the decoded photo once one is held, else the uri to load it from.
        return source != null ? source : uri;
    }

    @Override
    public void applyResult(EditResult result) {
        editResult = result;
        if (source == null) source = result.original;
        boolean first = bitmap == null;
        bitmap = result.bitmap;
        // Only the first bitmap is sized here; later results keep the existing drawMatrix and
        // drawBounds.
        if (first) place();
        recalculate();
        refresh();
    }

    /** Sizes the photo for its slot. */
    private void place() {
        if (bitmap == null) return;
        if (!canvasBounds.isEmpty()) {
            // Example: a 1000x800 canvas and a 4000x3000 photo give 800 / 4000 = 0.2; with an
            // empty canvas the previous baseScale stays.
            baseScale = Math.min(canvasBounds.width(), canvasBounds.height()) / Math.max(bitmap.getWidth(), bitmap.getHeight());
        }
        float scale = (activeSlot != null ? activeSlot.scale : 1f) * baseScale;
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Scaling about the bitmap's centre keeps drawBounds centred there: slot scale 1.5 makes
        // 0.3, so drawBounds is 1200x900 around (2000, 1500).
        drawMatrix.setScale(scale, scale, rect.centerX(), rect.centerY());
        drawBounds = new RectF();
        drawMatrix.mapRect(drawBounds, rect);
    }

    /** Rebuilds matrix and bounds from the slot and the photo's own placement. */
    public void recalculate() {
        if (bitmap == null) return;
        if (drawBounds.isEmpty()) place();
        EffectSlot slot = activeSlot;
        // The centre is the slot's fractional position on the canvas (the middle when there is no
        // slot) plus the drag offset: slot x 0.25 on a 1000-wide canvas at left 0 with offsetX 100
        // gives cx 350.
        float cx = canvasBounds.left + (slot != null ? slot.x : 0.5f) * canvasBounds.width() + offsetX;
        float cy = canvasBounds.top + (slot != null ? slot.y : 0.5f) * canvasBounds.height() + offsetY;
        boolean flipX = mirror == Mirror.HORIZONTAL || mirror == Mirror.BOTH;
        boolean flipY = mirror == Mirror.VERTICAL || mirror == Mirror.BOTH;
        matrix.set(drawMatrix);
        // Moves the sized photo's centre onto that point; the mirror-signed zoom and the rotation
        // that follow pivot on it, so neither moves the centre.
        matrix.postTranslate(cx - drawBounds.centerX(), cy - drawBounds.centerY());
        matrix.postScale(scaleX * (flipX ? -1 : 1), scaleY * (flipY ? -1 : 1), cx, cy);
        matrix.postRotate(rotation + (slot != null ? slot.rotation : 0), cx, cy);
        updateBounds();
    }

    /**
     * Turning, zooming and dragging change only the parameters and rebuild matrix, whereas the
     * base class edits matrix in place; a direct matrix edit would be lost at the next
     * recalculate.
     */
    @Override
    public void rotateBy(float degrees) {
        rotation += degrees;
        recalculate();
        refresh();
    }

    @Override
    public void scaleBy(float sx, float sy) {
        scaleX *= sx;
        scaleY *= sy;
        recalculate();
        refresh();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        offsetX -= dx;
        offsetY -= dy;
        recalculate();
        refresh();
        return true;
    }

    /**
     * m and preview are ignored: the placement is rebuilt from the slot on the new canvas.
     */
    @Override
    public void setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        canvasBounds.set(left, top, right, bottom);
        if (relativeOffset != null) {
            // For example, relativeOffset {0.1, -0.05} on a 1000x800 canvas gives offsets 100 and
            // -40; clearing it means it is applied only once.
            offsetX = relativeOffset[0] * canvasBounds.width();
            offsetY = relativeOffset[1] * canvasBounds.height();
            relativeOffset = null;
        }
        // place re-derives baseScale for the new canvas size before matrix is rebuilt.
        place();
        recalculate();
    }

    @Override
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            out.name("uri").value(uri == null ? null : uri.toString());
            out.name("slot").value(activeSlot == null ? -1 : activeSlot.index);
            out.name("mirror").value(mirror.name());
            out.name("rotation").value(rotation);
            out.name("scaleX").value(scaleX);
            out.name("scaleY").value(scaleY);
            // Offsets are written as canvas fractions, the form relativeOffset takes back: 100 px
            // on a 1000-wide canvas is 0.1. Math.max keeps an empty canvas from dividing by zero.
            out.name("offsetX").value(offsetX / Math.max(1, canvasBounds.width()));
            out.name("offsetY").value(offsetY / Math.max(1, canvasBounds.height()));
            out.endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
