package app.editor.ui;

import com.fenvaro.lib.photos.editor.view.MultipleFreeBackgroundFragment;

import loader.BackgroundLoader;
import loader.FreeBackgroundLoader;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

/**
 * Inserts the sticker through the fragment's background loader. The loader is read when run
 * executes, so a null loader makes this a no-op. A non-null loader must be a FreeBackgroundLoader.
 */
public final class CallbackRunnable implements Runnable {
    public final MultipleFreeBackgroundFragment view;
    public final FreeSticker item;

    public CallbackRunnable(MultipleFreeBackgroundFragment view, FreeSticker item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public final void run() {
        BackgroundLoader backgroundLoader = view.freeBackgroundLoader;
        if (backgroundLoader != null) {
            ((FreeBackgroundLoader) backgroundLoader).insertFreeSticker(item);
        }
    }
}
