/*
 * Saves one background record through the controller's taskManager, cast to StickerDaoImpl, when
 * it is set. With no taskManager nothing is written, and any other DownloadDao type makes the cast
 * throw.
 */
package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import entity.CutoutBackground;

public final class TaskNotifyRunnable implements Runnable {

    public final ShopFragment controller;
    public final CutoutBackground task;

    public TaskNotifyRunnable(ShopFragment controller, CutoutBackground item) {
        this.controller = controller;
        this.task = item;
    }

    @Override
    public final void run() {
        DownloadDao taskManager = controller.taskManager;
        if (taskManager != null) {
            ((StickerDaoImpl) taskManager).insertCutoutBackground(task);
        }
    }
}
