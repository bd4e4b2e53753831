package app.pipeline;

import layer.Layer;

/**
 * A canvas layer that an editor tool controls. T is the operation that owns the layer's content,
 * when there is one.
 */
public interface Controllable<T, R> extends Layer {

    default T getOwner() {
        return null;
    }
}
