package app.zoom;

import layer.Layer;

/** A text a user added to the canvas. */
public class TextElement extends SelectableElement {

    public TextElement(Layer layer) {
        super(layer);
    }
}
