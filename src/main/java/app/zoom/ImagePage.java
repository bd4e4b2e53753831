package app.zoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;

import com.fenvaro.layerlib.util.Mirror;

import app.pipeline.EditResult;
import layer.Layer;

/**
 * One image cell of a collage, poster or splicing layout. The photo fills the cell (centre crop),
 * then is moved by offsetX/offsetY, zoomed by scaleX/scaleY, turned by rotation degrees and
 * mirrored, about the cell's centre, and clipped to the cell's outline.
 */
public class ImagePage extends ElementPanel implements EditResult.Target {
    /** The layer the cell belongs to. */
    public final Object panel;
    /** The layout's description of the cell. */
    public Object shape;
    public final RectF cellRect = new RectF();
    public Path clip;
    public Uri uri;
    /** The photo as decoded, before edits. */
    public Bitmap source;
    /** The photo as shown. */
    public Bitmap bitmap;
    public EditResult editResult;
    /** True for a poster's frame. */
    public boolean posterElement;
    public int borderColor;
    public float borderWidth = 4f;
    public Mirror mirror = Mirror.NONE;
    public float rotation;
    public boolean rotationChanged;
    public boolean rotating;
    public float offsetX;
    public float offsetY;
    /** Offsets as fractions of the cell, taken over when the cell is next placed. */
    public float[] relativeOffset;
    public final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImagePage(Object panel, Object shape) {
        this.panel = panel;
        this.shape = shape;
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Places the cell; clip may be null for a plain rectangle. */
    public void setCell(RectF rect, Path clip) {
        cellRect.set(rect);
        this.clip = clip;
        if (relativeOffset != null) {
            offsetX = relativeOffset[0] * rect.width();
            offsetY = relativeOffset[1] * rect.height();
            relativeOffset = null;
        }
        applyScale(true);
    }

    public void setBitmap(Bitmap bitmap) {
        if (source == null) source = bitmap;
        this.bitmap = bitmap;
        applyScale(true);
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror == null ? Mirror.NONE : mirror;
        refresh();
    }

    @Override
    public void applyResult(EditResult result) {
        editResult = result;
        if (source == null) source = result.original;
        setBitmap(result.bitmap);
        refresh();
    }

    public void applyZoom(boolean keepCenter) {
        applyScale(keepCenter);
    }

    @Override
    public void applyScale(boolean keepCenter) {
        matrix.reset();
        if (bitmap == null || cellRect.isEmpty()) {
            bounds.set(cellRect);
            return;
        }
        float fill = Math.max(cellRect.width() / bitmap.getWidth(), cellRect.height() / bitmap.getHeight());
        boolean flipX = mirror == Mirror.HORIZONTAL || mirror == Mirror.BOTH;
        boolean flipY = mirror == Mirror.VERTICAL || mirror == Mirror.BOTH;
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(fill * scaleX * (flipX ? -1 : 1), fill * scaleY * (flipY ? -1 : 1));
        matrix.postRotate(rotation);
        matrix.postTranslate(cellRect.centerX() + offsetX, cellRect.centerY() + offsetY);
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
    }

    @Override
    public void refresh() {
        applyScale(true);
        if (panel instanceof Layer) ((Layer) panel).invalidate();
    }

    public boolean containsPoint(float x, float y) {
        return cellRect.contains(x, y);
    }

    public void draw(Canvas canvas) {
        int save = canvas.save();
        if (clip != null) canvas.clipPath(clip);
        else canvas.clipRect(cellRect);
        if (bitmap != null) canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(save);
        if (borderColor != 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            if (clip != null) canvas.drawPath(clip, borderPaint);
            else canvas.drawRect(cellRect, borderPaint);
        }
    }
}
