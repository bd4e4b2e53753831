package layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;

import app.event.GestureEvent;
import app.pipeline.Controllable;
import gesture.Gestureable;
import sticker.BaseSticker;

/**
 * A canvas layer of stickers. Touches go first to the current sticker (it may keep them, as a
 * colour picking sticker does); otherwise a tap selects the sticker under it, a drag moves the
 * current sticker and a pinch scales it. The owner hears when the layer is selected or left, the
 * callback when the current sticker changes.
 */
public abstract class CutoutController<T extends BaseSticker, R> implements Controllable<Object, R>, Gestureable {

    public interface ChangeListener {
        void onFinished(boolean finished, Layer layer);
    }

    public interface Callback {
        void onItemChanged(boolean selected, Layer layer);
    }

    public static final class TouchState {
        /** While true, taps don't reach the stickers' owners. */
        public boolean blocked;
    }

    public final Context context;
    public final LayerCanvas layerController;
    public final ArrayList<T> items = new ArrayList<>();
    public final RectF bounds = new RectF();
    public final TouchState touchState = new TouchState();
    public T currentItem;
    public ChangeListener owner;
    public Callback callback;
    public boolean interactive;
    /** Also lets the layer take touches (a layer of image stickers sets this). */
    public boolean gesturesEnabled;
    public boolean visible = true;
    public int state;
    private boolean boundsSet;
    private final GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;

    public CutoutController(Context context, LayerCanvas canvas) {
        this.context = context;
        this.layerController = canvas;
        detector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        boolean changed = (this.state == Layer.STATE_SELECTED) != (state == Layer.STATE_SELECTED);
        this.state = state;
        if (changed && owner != null) owner.onFinished(state == Layer.STATE_SELECTED, this);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides the stickers' frames and handles (see BaseSticker.setVisibility). */
    public void setVisibility(int visibility) {
        for (T item : items) item.setVisibility(visibility);
        invalidate();
    }

    @Override
    public float getWidth() {
        return bounds.width();
    }

    @Override
    public float getHeight() {
        return bounds.height();
    }

    @Override
    public boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        // A new size of the canvas carries the stickers along, scaled about its centre.
        if (m == null && boundsSet && !bounds.isEmpty() && (bounds.width() != right - left || bounds.height() != bottom - top)) {
            float s = Math.min((right - left) / bounds.width(), (bottom - top) / bounds.height());
            m = new Matrix();
            m.setTranslate(-bounds.centerX(), -bounds.centerY());
            m.postScale(s, s);
            m.postTranslate((left + right) / 2, (top + bottom) / 2);
        }
        bounds.set(left, top, right, bottom);
        boundsSet = true;
        for (T item : items) item.setBounds(left, top, right, bottom, m, preview);
        return false;
    }

    @Override
    public boolean applyBounds(RectF layout, RectF input, RectF output, boolean preview) {
        return setBounds(layout.left, layout.top, layout.right, layout.bottom, null, preview);
    }

    public void addItem(T item) {
        items.add(item);
        if (boundsSet) item.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom, null, false);
        select(item);
        onItemAdded(item);
    }

    public void onItemAdded(T item) {
        invalidate();
    }

    /** Makes the sticker current and selected (8), the others unselected (16). */
    public void select(T item) {
        for (T i : items) i.setState(i == item ? BaseSticker.SELECTED : BaseSticker.UNSELECTED);
        boolean changed = currentItem != item;
        currentItem = item;
        if (changed && callback != null) callback.onItemChanged(item != null, this);
        invalidate();
    }

    public void notifyChanged() {
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void invalidate() {
        if (layerController != null) layerController.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible || state == Layer.STATE_HIDDEN) return;
        for (T item : items) item.draw(canvas);
        drawLayers(canvas);
    }

    /** Drawn over the stickers. */
    public void drawLayers(Canvas canvas) {
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (visible && currentItem != null) currentItem.drawOverlay(canvas);
    }

    /** The topmost sticker at (x, y), or null. */
    public T find(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).containsPoint(x, y)) return items.get(i);
        }
        return null;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /** Every touch of the layer, before the gestures are read from it. */
    public void dispatchTouch(MotionEvent ev) {
    }

    /** The end of a touch on the layer. */
    public void onTouchCutout(MotionEvent ev) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!(interactive || gesturesEnabled) || onInterceptTouchEvent(e)) return false;
        dispatchTouch(e);
        if (currentItem == null || !currentItem.onTouchEvent(e)) {
            scaleDetector.onTouchEvent(e);
            if (!scaleDetector.isInProgress()) detector.onTouchEvent(e);
        }
        invalidate();
        return true;
    }

    @Override
    public void onActionUp(MotionEvent e) {
        onTouchCutout(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return (interactive || gesturesEnabled) && (find(e.getX(), e.getY()) != null
                || currentItem != null && currentItem.state == BaseSticker.SELECTED);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (currentItem != null && currentItem.onSingleTapUp(e)) {
            invalidate();
            return true;
        }
        T hit = find(e.getX(), e.getY());
        if (hit != null && hit.selectable) select(hit);
        // A layer of image stickers lets its sticker go on a tap beside it, so the layers under it
        // can be reached again.
        if (hit == null && gesturesEnabled) select(null);
        return hit != null;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (currentItem == null || currentItem.state != BaseSticker.SELECTED) return false;
        currentItem.translate(-distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        if (currentItem == null || currentItem.state != BaseSticker.SELECTED) return false;
        currentItem.postScale(d.getScaleFactor(), d.getScaleFactor());
        return true;
    }

    @Override
    public boolean updateGesture(GestureEvent event) {
        return onGesture(event);
    }

    @Override
    public boolean onGesture(GestureEvent e) {
        return false;
    }
}
