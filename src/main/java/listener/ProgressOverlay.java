package listener;

/** A panel that lays itself over the tool strip while it is open. */
public interface ProgressOverlay {
}
