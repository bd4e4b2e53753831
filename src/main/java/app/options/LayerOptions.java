package app.options;

/** What a layer is built with: the canvas it draws on, redrawn through it. */
public interface LayerOptions {
    void invalidate();
}
