package app.editor.ui;

import com.fenvaro.lib.photos.editor.view.MultipleFreeBackgroundFragment;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

/**
 * Saves the sticker through the fragment's background loader. The loader is read when run
 * executes, so a null loader makes this a no-op. A non-null loader must be a StickerDaoImpl.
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
        DownloadDao backgroundLoader = view.freeBackgroundLoader;
        if (backgroundLoader != null) {
            ((StickerDaoImpl) backgroundLoader).updateFreeSticker(item);
        }
    }
}
