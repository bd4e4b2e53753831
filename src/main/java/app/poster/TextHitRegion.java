package app.poster;

import android.graphics.RectF;

/** Where a poster text was last drawn, so a tap there finds it. */
public class TextHitRegion {
    public TextSpec spec;
    public RectF bounds;
}
