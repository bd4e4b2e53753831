package app.cutout.host;

/** Where the stroke panel sends a stroke style or colour. */
public interface StrokeSelectionHandler {
}
