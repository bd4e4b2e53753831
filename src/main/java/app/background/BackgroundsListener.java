/*
 * Contract for a callback that takes a single BackgroundItem.
 */
package app.background;

public interface BackgroundsListener {
    void onBackgroundsLoaded(BackgroundItem backgroundItem);
}
