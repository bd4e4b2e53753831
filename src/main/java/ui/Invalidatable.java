package ui;

/** A view that redraws when the canvas it shows changes. */
public interface Invalidatable {
    void requestRedraw();
}
