/*
 * Writes one reset PosterSticker back through the fragment's download DAO, on a thread that
 * LoadStickersTask starts for each item whose file is missing. The write is skipped while the
 * fragment has no database.
 */
package app.poster.shop;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.PosterSticker;

public final class RetryDownloadRunnable implements Runnable {
    public final PosterShopFragment.LoadStickersTask task;

    public RetryDownloadRunnable(PosterShopFragment.LoadStickersTask loadStickersTask, PosterSticker posterSticker) {
        this.task = loadStickersTask;
        this.item = posterSticker;
    }

    public final PosterSticker item;

    @Override
    public final void run() {
        DownloadDao downloadDao = this.task.fragment.database;
        if (downloadDao != null) {
            ((StickerDaoImpl) downloadDao).updatePosterSticker(this.item);
        }
    }
}
