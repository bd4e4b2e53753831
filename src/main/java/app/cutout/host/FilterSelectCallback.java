package app.cutout.host;

/** Where the filter panel sends a filter. */
public interface FilterSelectCallback {
}
