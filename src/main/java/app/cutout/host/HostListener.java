package app.cutout.host;

import java.io.File;

/** The save page as the editor drives it while it saves. */
public interface HostListener {
    void loadSavedImage();

    void showSaveFailed(int sampleSize, File file);
}
