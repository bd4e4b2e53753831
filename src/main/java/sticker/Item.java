package sticker;

import android.graphics.Canvas;

/** Something a CutoutController holds and draws. */
public interface Item {
    void draw(Canvas canvas);

    void drawOverlay(Canvas canvas);
}
