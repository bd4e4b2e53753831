package pb;

import android.graphics.RectF;

/** Shared default geometry: the unit rectangle that layer bounds start from. */
public final class Defaults {
    public static final RectF DEFAULT_RECT = new RectF(0, 0, 1, 1);
    public static final RectF defaultBounds = DEFAULT_RECT;

    private Defaults() {
    }
}
