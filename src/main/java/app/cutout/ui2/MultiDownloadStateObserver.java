package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkInfo.State;

import entity.CutoutStencil;
import model.DownloadEntry;

import java.util.ArrayList;

/**
 * Tracks one stencil download in the fragment's merged list and pushes its state to the adapter.
 */
public final class MultiDownloadStateObserver implements Observer {

    public final ShopFragment controller;
    public final int position;

    public MultiDownloadStateObserver(ShopFragment controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public final void onChanged(Object value) {
        WorkInfo workInfo = (WorkInfo) value;
        if (workInfo != null) {
            Data data = workInfo.e;
            if (data != null) {
                ArrayList merged = controller.mergedItems;
                // Both bounds are checked, so a stale position after the list shrinks is ignored.
                if (merged != null && position < merged.size() && position >= 0) {
                    CutoutStencil task = ((DownloadEntry) controller.mergedItems.get(position)).stencil;
                    // columnCount serves as the working progress value for this update.
                    controller.columnCount = task.progress;
                    State state = workInfo.b;
                    if (state == State.SUCCEEDED) {
                        controller.columnCount = 100;
                        task.status = 0;
                        task.downloadState = 2;
                    } else if (state == State.RUNNING) {
                        controller.columnCount = data.getInt("key-download-multiple-progress", 0);
                        task.downloadState = 1;
                    } else if (state == State.FAILED) {
                        task.status = 1;
                        task.progress = 0;
                        task.downloadState = 0;
                        controller.columnCount = 0;
                        Toast.makeText(controller.T0(), "Download failed ", Toast.LENGTH_SHORT).show();
                    }
                    // This runs after every branch, keeping task.progress equal to columnCount.
                    task.progress = controller.columnCount;
                    // The stencil goes in the first slot with 0. DownloadStateObserver passes a
                    // background in the second slot with 1.
                    controller.adapter.setItemState(task, null, position, 0);
                }
            }
        }
    }
}
