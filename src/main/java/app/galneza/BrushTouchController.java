/*
 * Brush version of the touch controller. A press that hits no existing brush layer creates a new
 * one with the last used alpha, brush size and hardness. While a layer is current, raw touches and
 * forwarded touches go to every layer. Layers and controller settings are written out as JSON.
 */
package app.galneza;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;
import android.view.MotionEvent;

import app.zoom.DrawableElement;
import app.zoom.EditableItem;
import app.brush.BrushElement;
import app.pipeline.ElementGroup;
import app.pipeline.PipeOperation;

public final class BrushTouchController extends BaseTouchController<BrushElement, Void> {
    /** The kind its save form names. */
    public static final String LAYER = "BrushNewLayer";

    public BrushTouchController(Context context, ElementGroup controller) {
        super(context, controller);
    }


    /**
     * Copied onto each layer passed to attachLayer.
     */
    public boolean savedFlag = false;
    /**
     * The last three hold the settings of the most recently attached layer, so onDown can give
     * them to the next new layer; layerIndex is handed to each new layer and saved.
     */
    public int layerIndex = 0, savedAlpha, savedBrushSize, savedHardness;

    /**
     * addElement makes the layer current and selected; its settings are then kept for the next
     * layer that onDown creates.
     */
    public final void attachLayer(BrushElement b) {
        addElement(b);
        b.savedFlag = savedFlag;
        savedAlpha = b.alpha;
        savedBrushSize = b.brushSize;
        savedHardness = b.hardness;


    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The base pass keeps or picks current; if current is still null afterwards, no layer took
        // the press.
        boolean o = super.onDown(e);

        // if we clicked outside of the list items (therefor we were unable to assign current)
        if (this.current == null) {
            // create a new brush layer
            // and give it the last used brush settings
            final BrushElement i = new BrushElement(this, layerIndex);
            // Before any layer has been attached, these settings hold the int default of 0.
            i.setHardness(savedHardness);
            i.setBrushSize(savedBrushSize);
            i.alpha = savedAlpha;

            attachLayer(i);

            // pass the event through
            o = i.onDown(e);
        }
        return o;

    }

    @Override
    public boolean onTouchEvent(MotionEvent p1) {

        // While a layer is current, every layer gets the event, not only the current one, and the
        // event is always consumed.
        if (current != null) {

            for (BrushElement l : elements) {
                if (l != null)
                    l.onTouchEvent(p1);
            }

            return true;
        }

        return super.onTouchEvent(p1);
    }


    @Override
    public final void drawContent(Canvas canvas) { }

    /**
     * Items are first written through the base serialize. If any exist, one object follows with
     * layer index, kind, state and visibility, and an array in which each item is written again.
     * Any failure, including the writer's checked IOException, goes through sneakyThrow and
     * reaches the caller unchanged.
     */
    @Override
    public final void serialize(JsonWriter out) {
        try {

            super.serialize(out);
            if (elements.size() > 0) {
                out.beginObject();


                out.name("brushLayerIndex");
                out.value(layerIndex);
                out.name("LAYER");
                out.value("BrushNewLayer");
                out.name("SHOW_STATE");
                out.value(state);
                out.name("isShowLayer");
                out.value(visible);

                // store the brush elements as an array
                out.name("BrushNewElement").beginArray();

                for (BrushElement i : elements) {
                    i.serialize(out);
                }

                // close the array
                out.endArray();

                out.endObject();
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    @Override
    public final PipeOperation getOwner() {
        return null;
    }

    /**
     * Unlike the base, which forwards only to the current item, every layer receives the event.
     */
    @Override
    public final void forwardTouch(MotionEvent e) {
        if (elements == null)
            return;

        for (DrawableElement i : elements)
            if (i instanceof EditableItem)
                ((EditableItem) i).forwardTouch(e);
    }

    @Override
    public final boolean isTouchConsumed(MotionEvent e) {
        return false;
    }


    @Override
    public final int getLayerType() {
        return 0;
    }

    /** rethrows the given throwable unchanged, checked or not */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is unchecked and is not checked at run time, so the throwable passes
        // through as it is; the return type only lets callers write throw.
        throw (E) thrown;
    }

}
