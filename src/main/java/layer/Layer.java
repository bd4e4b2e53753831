package layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.event.GestureEvent;

/**
 * One layer of the editor canvas. Layers draw in stack order and take touches from the topmost
 * down. The state (also read as the mode) is 8 for the selected layer, 4 for a layer hidden while
 * a colour is picked, and 0 otherwise.
 */
public interface Layer extends GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    int STATE_SELECTED = 8;
    int STATE_HIDDEN = 4;

    void draw(Canvas canvas);

    default void drawOverlay(Canvas canvas) {
    }

    int getState();

    void setState(int state);

    float getWidth();

    float getHeight();

    /** Sets the layer's drawing area; m maps the old area onto the new one, or is null. */
    boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview);

    /** bounds: the canvas area; input: the source image's rectangle; output: the content area. */
    boolean applyBounds(RectF bounds, RectF input, RectF output, boolean preview);

    default int getPriority() {
        return 0;
    }

    default boolean isActive() {
        return false;
    }

    default boolean isVisible() {
        return true;
    }

    default boolean isLocked() {
        return false;
    }

    /** A layer whose editing is over. */
    default boolean isFinished() {
        return false;
    }

    default boolean beginGesture(GestureEvent event) {
        return false;
    }

    default boolean updateGesture(GestureEvent event) {
        return false;
    }

    default void endGesture(GestureEvent event) {
    }

    default boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    default void onActionUp(MotionEvent event) {
    }

    /** Touches while the canvas picks a colour. */
    default boolean onShieldedTouch(MotionEvent event) {
        return false;
    }

    default void forwardTouch(MotionEvent event) {
    }

    default boolean isTouchConsumed(MotionEvent event) {
        return false;
    }

    default boolean onFlingEvent(MotionEvent event) {
        return false;
    }

    default void invalidate() {
    }

    default boolean consumeDirtyFlag() {
        return false;
    }

    default void serialize(JsonWriter out) {
    }

    default int getLayerType() {
        return 0;
    }

    default int getTitleResId() {
        return 0;
    }

    /** A thumbnail for layer lists, or null. */
    default Bitmap getPreview() {
        return null;
    }

    default void layout(RectF layoutRect, RectF sourceRect, RectF contentRect, boolean preview) {
        applyBounds(layoutRect, sourceRect, contentRect, preview);
    }

    default void resize(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        setBounds(left, top, right, bottom, m, preview);
    }

    default int getMode() {
        return getState();
    }

    default void setMode(int mode) {
        setState(mode);
    }

    @Override
    default boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    default void onShowPress(MotionEvent e) {
    }

    @Override
    default boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    default boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    default void onLongPress(MotionEvent e) {
    }

    @Override
    default boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    default boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    default boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    default void onScaleEnd(ScaleGestureDetector detector) {
    }
}
