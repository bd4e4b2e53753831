package layer;

import android.graphics.RectF;

/** The geometry a canvas was last laid out with. */
public class EditorLayerState {
    public final RectF layoutRect = new RectF(0, 0, 1, 1);
    public final RectF sourceRect = new RectF(0, 0, 1, 1);
    public final RectF contentRect = new RectF(0, 0, 1, 1);
    public boolean laidOut;
}
