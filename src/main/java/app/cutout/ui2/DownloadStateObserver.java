package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkInfo.State;

import entity.CutoutBackground;
import model.DownloadEntry;

/**
 * Tracks one background download in the fragment's merged list and pushes its state to the
 * adapter.
 */
public final class DownloadStateObserver implements Observer {

    public final ShopFragment controller;
    public final int position;

    public DownloadStateObserver(ShopFragment controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public final void onChanged(Object value) {
        WorkInfo workInfo = (WorkInfo) value;
        // value must be non-null, because workInfo is read before any check.
        Data data = workInfo.e;
        // Only the upper bound is checked, so position must be non-negative.
        if (data != null && controller.mergedItems != null && position < controller.mergedItems.size()) {
            CutoutBackground background = ((DownloadEntry) controller.mergedItems.get(position)).background;
            controller.columnCount = background.progress;
            State state = workInfo.b;
            if (state == State.SUCCEEDED) {
                controller.columnCount = 100;
                background.status = 0;
                background.downloadState = 2;
            } else if (state == State.RUNNING) {
                // The single-download key, unlike the multiple-download key used for stencils.
                controller.columnCount = data.getInt("key-download-progress", 0);
                background.downloadState = 1;
            } else if (state == State.FAILED) {
                background.status = 1;
                background.progress = 0;
                background.downloadState = 0;
                controller.columnCount = 0;
                Toast.makeText(controller.T0(), "Download failed ", Toast.LENGTH_SHORT).show();
            }
            // This runs after every branch, keeping background.progress equal to columnCount.
            background.progress = controller.columnCount;
            controller.adapter.setItemState(null, background, position, 1);
        }
    }
}
