/*
 * Applies WorkManager progress for one shop stencil download to the entry at position in the
 * controller's shopItems and passes it to hotAdapter. The controller's loadCount holds the value
 * through the state mapping. SUCCEEDED gives 100 and downloadState 2, and RUNNING gives the value
 * under key-download-multiple-progress with state 1. FAILED gives 0 with state 0 plus a toast.
 */
package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkInfo.State;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import shop.DownloadEntry;

import java.util.ArrayList;

public final class MultiDownloadStateObserver implements Observer {

    public final ShopStencilBackgroundFragment controller;
    public final int position;

    public MultiDownloadStateObserver(ShopStencilBackgroundFragment controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public final void onChanged(Object value) {
        WorkInfo workInfo = (WorkInfo) value;
        if (workInfo != null) {
            Data data = workInfo.getProgress();
            if (data != null) {
                ArrayList merged = controller.shopItems;
                // Both bounds of position are checked; an out-of-range position ignores the
                // update.
                if (merged != null && position < merged.size() && position >= 0) {
                    CutoutStencil task = ((DownloadEntry) controller.shopItems.get(position)).stencil;
                    // loadCount serves as the working progress value for this update.
                    controller.loadCount = task.progress;
                    State state = workInfo.getState();
                    if (state == State.SUCCEEDED) {
                        controller.loadCount = 100;
                        task.cutoutStencilType = 0;
                        task.downloadState = 2;
                    } else if (state == State.RUNNING) {
                        // A missing key yields 0, so a RUNNING update without progress shows 0.
                        controller.loadCount = data.getInt("key-download-multiple-progress", 0);
                        task.downloadState = 1;
                    } else if (state == State.FAILED) {
                        task.cutoutStencilType = 1;
                        task.progress = 0;
                        task.downloadState = 0;
                        controller.loadCount = 0;
                        Toast.makeText(controller.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                    }
                    // This runs after every branch, keeping task.progress equal to loadCount.
                    task.progress = controller.loadCount;
                    // The stencil goes first with 0 last; the background observer passes its item
                    // second with 1.
                    controller.hotAdapter.updateProgress(task, null, position, 0);
                }
            }
        }
    }
}
