/*
 * Routes both detectors' callbacks through the PipelineManager's stack: taps walk it from the top
 * down, while scrolls, pinches and long presses go only to selectedLayer. A handled tap, scroll or
 * pinch asks the attached view to redraw. The gestureTracker sets dragging while a two-finger
 * rotation runs.
 */
package layer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import ui.Invalidatable;

/**
 * The layer canvas an EditorView shows. It draws the stack bottom to top (the selected layer's
 * overlay last) and, when no unlocked layer is selected, feeds the view's touches to the layers:
 * taps select the topmost layer that takes them, scrolls and pinches go to the selected one.
 */
public class LayerController extends LayerCanvas implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    public final Context context;
    public boolean wBalanceMode;
    public boolean dragging;
    public boolean scaling;
    public final GestureTracker gestureTracker = new GestureTracker(this);
    public GestureDetector gestureDetector;
    public ScaleGestureDetector touchHandler;
    public Invalidatable view;

    public LayerController(Context context) {
        this.context = context;
        // Without a context, gestureDetector and touchHandler stay null.
        if (context != null) {
            gestureDetector = new GestureDetector(context, this);
            touchHandler = new ScaleGestureDetector(context, this);
        }
    }

    public void draw(Canvas canvas) {
        Layer selected = layers.selectedLayer;
        for (Layer layer : layers) {
            // Layers paint in the stack's iteration order, so later ones cover earlier ones;
            // invisible layers and those in state 4 are skipped.
            if (layer.isVisible() && layer.getState() != Layer.STATE_HIDDEN) {
                layer.draw(canvas);
            }
        }
        // The overlay comes after the whole stack so it lies above every layer, and only the
        // selected layer gets one.
        if (selected != null && selected.isVisible()) {
            selected.drawOverlay(canvas);
        }
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void invalidate() {
        // With no view attached, redraw requests are dropped.
        if (view != null) {
            view.requestRedraw();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Every press is claimed whatever lies under it; the layers decide on the tap, scroll or
        // pinch that follows.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Walks from the top index down, so the first visible layer that takes the tap wins.
        // Example: with layers at 0, 1 and 2 under the finger, layer 2 is asked first, and lower
        // ones only if it refuses.
        for (int i = layers.size() - 1; i >= 0; i--) {
            app.pipeline.Controllable layer = layers.getLayer(i);
            if (layer.isVisible() && layer.onSingleTapUp(e)) {
                layers.select(layer);
                invalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Layer selected = layers.selectedLayer;
        // A locked selected layer gets no scroll, and nothing redraws unless the layer handled it.
        boolean handled = selected != null && !selected.isLocked() && selected.onScroll(e1, e2, distanceX, distanceY);
        if (handled) invalidate();
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Layer selected = layers.selectedLayer;
        if (selected != null) selected.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are not passed on to any layer.
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Layer selected = layers.selectedLayer;
        boolean handled = selected != null && !selected.isLocked() && selected.onScale(detector);
        if (handled) invalidate();
        return handled;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the ScaleGestureDetector go on delivering onScale for this pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
