package app.pipeline;

import java.util.ArrayList;
import java.util.Iterator;

import layer.Layer;
import layer.LayerCanvas;

/**
 * The canvas's layer stack, bottom first: the last layer draws on top and is hit-tested first.
 * One layer at most is selected (state 8). Listeners hear of every change of order or content.
 */
public class PipelineManager implements Iterable<Controllable> {

    public interface Listener {
        void onLayersChanged();
    }

    public final ArrayList<Controllable> layers = new ArrayList<>();
    /** The same list as layers. */
    public final ArrayList<Controllable> controllers = layers;
    public final ArrayList<Listener> listeners = new ArrayList<>();
    public Controllable selectedLayer;
    /**
     * 1: each layer added from now on goes to the bottom (a background); 0: it goes on top.
     */
    public int mode;
    public final LayerCanvas canvas;

    public PipelineManager(LayerCanvas canvas) {
        this.canvas = canvas;
    }

    public int size() {
        return layers.size();
    }

    public Controllable getLayer(int index) {
        return layers.get(index);
    }

    public Controllable getItem(int index) {
        return layers.get(index);
    }

    @Override
    public Iterator<Controllable> iterator() {
        return layers.iterator();
    }

    /** Adds the layer once, laid out like the canvas if the canvas already was. */
    public void addLayer(Controllable layer) {
        if (layer == null || layers.contains(layer)) return;
        if (canvas != null && canvas.laidOut) {
            layer.applyBounds(canvas.layoutRect, canvas.sourceRect, canvas.contentRect, false);
        }
        if (mode == 1) {
            layers.add(0, layer);
        } else {
            layers.add(layer);
        }
        changed();
    }

    public void addController(Controllable layer) {
        addLayer(layer);
    }

    public void addEditor(Controllable layer) {
        addLayer(layer);
    }

    public void attach(Controllable layer) {
        addLayer(layer);
    }

    /** Sets where the next layers go; with 1 the layer added last also moves to the bottom now. */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1 && layers.size() > 1) {
            layers.add(0, layers.remove(layers.size() - 1));
            changed();
        }
    }

    /** With 1, the layer added last goes to the bottom; the layers added later go on top. */
    public void setLayerType(int mode) {
        setMode(mode);
        this.mode = 0;
    }

    public void setCurrentStack(int mode) {
        setMode(mode);
    }

    public void removeLayer(Controllable layer) {
        if (layers.remove(layer)) {
            if (selectedLayer == layer) selectedLayer = null;
            changed();
        }
    }

    public void removeItem(Controllable layer) {
        removeLayer(layer);
    }

    /** Moves the layer at from to index to (both in the current order). */
    public void move(int from, int to) {
        if (from == to) return;
        layers.add(to, layers.remove(from));
        changed();
    }

    /** Moves the layer at index to the top and selects it. */
    public void bringLayerToFront(int index) {
        Controllable layer = layers.remove(index);
        layers.add(layer);
        select(layer);
        changed();
    }

    /** Selects the layer (state 8) and returns the previous selection to state 0. */
    public void select(Controllable layer) {
        if (selectedLayer != null && selectedLayer != layer && selectedLayer.getState() == Layer.STATE_SELECTED) {
            selectedLayer.setState(0);
        }
        selectedLayer = layer;
        if (layer != null) layer.setState(Layer.STATE_SELECTED);
    }

    public void setActiveLayer(Controllable layer) {
        select(layer);
    }

    /** The selected layer. */
    public Controllable getCurrent() {
        return selectedLayer;
    }

    public void clearSelection() {
        select(null);
    }

    /** Tells the listeners and the canvas that the stack changed. */
    public void changed() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onLayersChanged();
        }
        if (canvas != null) canvas.invalidate();
    }
}
