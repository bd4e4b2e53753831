/*
 * Packs four deferred actions into one Runnable, picked by kind, with target and argument holding
 * the objects each action needs. Kind 0 stores a font item through the fragment's download DAO.
 * Kind 1 copies a media item's recycled and private flags onto a detail fragment's bottom bar.
 * Kind 2 delivers an event to the listener held as a map entry's key, and any other kind runs a
 * wrapped Runnable and reports its failure to a callback. Each branch casts target and argument
 * directly, so their types must match the kind.
 */
package app.cutout.ui2;

import com.fenvaro.cutoutbackgroud.fragment.StickerDetailConstants;
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment;
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.Map;

import sg.TaskExecutor.Callback;
import sg.TaskExecutor.ErrorHandler;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import ug.Event;
import ug.EventListener;

public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionRunnable(Object obj, Object obj2, int value) {
        this.kind = value;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                int i10 = StickerDetailConstants.DEFAULT_FLAG;
                final StickerDetailConstants stickerDetailConstants = (StickerDetailConstants) this.target;
                final t6.FontItem downloadItem = (t6.FontItem) this.argument;
                zi.g_2.f(stickerDetailConstants, "this$0");
                zi.g_2.f(downloadItem, "$font");
                DownloadDao stickerDao = stickerDetailConstants.downloadDao;
                // With no DAO set, the font is simply not stored and the action ends.
                if (stickerDao != null) {
                    ((StickerDaoImpl) stickerDao).insertFont(downloadItem);
                    break;
                }
                break;
            case 1:
                int i11 = BaseGalleryDetailFragment.NO_FLAG;
                final BaseGalleryDetailFragment baseGalleryDetailFragment = (BaseGalleryDetailFragment) this.target;
                final MediaItem mediaItem = (MediaItem) this.argument;
                zi.g_2.f(baseGalleryDetailFragment, "this$0");
                GalleryDetailBottomControlBar galleryDetailBottomControlBar = baseGalleryDetailFragment.bottomControlBar;
                // The bar is read and checked separately before each flag is set. A missing bar
                // ends the action by calling the helper with the field name and throwing, instead
                // of setting that flag.
                if (galleryDetailBottomControlBar == null) {
                    zi.g_2.l("mBottomControlBar");
                    throw null;
                }
                galleryDetailBottomControlBar.setMRecycled(mediaItem.recycled);
                GalleryDetailBottomControlBar galleryDetailBottomControlBar2 = baseGalleryDetailFragment.bottomControlBar;
                if (galleryDetailBottomControlBar2 == null) {
                    zi.g_2.l("mBottomControlBar");
                    throw null;
                }
                galleryDetailBottomControlBar2.setMPrivated(mediaItem.privated);
                break;
            case 2:
                // Only the entry's key is used as the listener, and its value is ignored.
                Map.Entry entry = (Map.Entry) this.target;
                Event event = (Event) this.argument;
                ((EventListener) entry.getKey()).onEvent(event);
                break;
            default:
                Runnable runnable = (Runnable) this.target;
                Callback callback = (Callback) this.argument;
                // On failure, the exception goes to the callback, cast to ErrorHandler, and is
                // then rethrown, so whoever called run still sees it.
                try {
                    runnable.run();
                    return;
                } catch (Exception e10) {
                    ((ErrorHandler) callback).onError(e10);
                    throw e10;
                }
        }
    }
}
