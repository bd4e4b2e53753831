package callback;

import java.io.File;

/** The save panel as the save reports to it. */
public interface SaveCallbacks {
    /** The saved file is missing or unreadable; size is the failure image's side in pixels. */
    void handleSaveFailed(int size, File file);
}
