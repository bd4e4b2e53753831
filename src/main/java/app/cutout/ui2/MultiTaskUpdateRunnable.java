/*
 * Runs the same insert as the notify runnable: a non-null controller taskManager is cast to
 * StickerDaoImpl and the stencil is inserted, otherwise nothing is written.
 */
package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import entity.CutoutStencil;

public final class MultiTaskUpdateRunnable implements Runnable {

    public final ShopFragment controller;
    public final CutoutStencil task;

    public MultiTaskUpdateRunnable(ShopFragment controller, CutoutStencil task) {
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final void run() {
        DownloadDao taskManager = controller.taskManager;
        if (taskManager != null) {
            ((StickerDaoImpl) taskManager).insertCutoutStencil(task);
        }
    }
}
