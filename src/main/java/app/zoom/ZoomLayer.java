package app.zoom;

import android.graphics.Matrix;

import layer.Layer;

/**
 * A sticker added to a sticker layer. It starts centred in the layer, or with its centre at
 * (startX, startY) when hasStart is set.
 */
public class ZoomLayer extends ZoomElement {
    public final Object sticker;
    public int index;
    public int type;
    public boolean hasStart;
    public float startX;
    public float startY;
    public boolean fixed;
    public boolean hasRecognizer;
    public boolean useDefaultStyle = true;
    private boolean started;

    public ZoomLayer(Layer layer, Object sticker) {
        super(layer);
        this.sticker = sticker;
    }

    @Override
    public void setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        super.setBounds(left, top, right, bottom, m, preview);
        if (hasStart && !started) {
            started = true;
            matrix.postTranslate(startX - bounds.centerX(), startY - bounds.centerY());
            updateBounds();
        }
    }
}
