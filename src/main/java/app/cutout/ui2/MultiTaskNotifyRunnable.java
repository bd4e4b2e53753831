/*
 * Saves one stencil record through the controller's taskManager, cast to StickerDaoImpl, when it
 * is set. A null taskManager skips the write, and any other DownloadDao type makes the cast throw.
 */
package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import entity.CutoutStencil;

public final class MultiTaskNotifyRunnable implements Runnable {

    public final ShopFragment controller;
    public final CutoutStencil task;

    public MultiTaskNotifyRunnable(ShopFragment controller, CutoutStencil task) {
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
