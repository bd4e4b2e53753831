package app.cutout.host;

/** Where the background panel sends the background it picks. */
public interface BackgroundCallback {
}
