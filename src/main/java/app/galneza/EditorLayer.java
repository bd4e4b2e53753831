package app.galneza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import app.options.LayerOptions;
import app.pipeline.CanvasLayer;
import app.pipeline.EditStep;
import app.pipeline.ElementGroup;

/**
 * A canvas layer showing one piece of content (setContent) over its whole area; enabled layers
 * take touches.
 */
public abstract class EditorLayer extends CanvasLayer {
    public boolean enabled;

    protected EditorLayer(Context context, LayerOptions options) {
        super(context, (ElementGroup) options);
    }

    public abstract void setContent(Object content);

    /** Takes the canvas area; input and output are the source and content rectangles. */
    public boolean setBounds(RectF area, RectF input, RectF output, boolean preview) {
        bounds.set(area);
        return false;
    }

    @Override
    public boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        return setBounds(new RectF(left, top, right, bottom), null, null, preview);
    }

    public void redraw() {
        invalidate();
    }

    /** The picture at path (a Uri string) at the given size, or null when it can't be read. */
    public static BitmapDrawable picture(Context context, String path, int width, int height) {
        try {
            Bitmap bitmap = EditStep.load(context, path, Math.max(width, height));
            return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
        } catch (Exception e) {
            Log.e("EditorLayer", "picture " + path + ": " + e);
            return null;
        }
    }
}
