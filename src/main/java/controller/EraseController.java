package controller;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import app.galneza.EditorImageSource;
import app.pipeline.ElementGroup;
import item.EraseItem;

/**
 * The double exposure's eraser: while erasing is on and it is the layer in hand, the finger on the
 * photo erases the picture (or restores it) through the erase item.
 */
public class EraseController extends ItemController<EraseItem> {
    public boolean eraseEnabled;

    public EraseController(Context context, ElementGroup group, EditorImageSource photo) {
        super(context, group, photo);
    }

    public void setEraseEnabled(boolean enabled) {
        eraseEnabled = enabled;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (eraseEnabled && currentItem != null) currentItem.draw(canvas);
    }

    /** The canvas hands the layer in hand its touches while the panel is open. */
    @Override
    public boolean onShieldedTouch(MotionEvent event) {
        if (!eraseEnabled || currentItem == null || !currentItem.onTouch(event, photo.imageRect)) return false;
        editing = event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL;
        changed = true;
        invalidate();
        return true;
    }
}
