/*
 * Mirrors WorkManager progress for one shop background download into the entry at position in the
 * controller's shopItems, then hands the result to hotAdapter. The controller's shared loadCount
 * holds the working value. SUCCEEDED forces 100 and downloadState 2, RUNNING takes the reported
 * percentage with state 1, and FAILED resets to 0 with state 0 and shows a toast. Other states
 * keep the stored progress.
 */
package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkInfo.State;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import shop.DownloadEntry;

public final class DownloadStateObserver implements Observer {

    public final ShopStencilBackgroundFragment controller;
    public final int position;

    public DownloadStateObserver(ShopStencilBackgroundFragment controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public final void onChanged(Object value) {
        WorkInfo workInfo = (WorkInfo) value;
        Data data = workInfo.getProgress();
        // position must be non-negative; only its upper bound is checked before the lookup.
        if (data != null && controller.shopItems != null && position < controller.shopItems.size()) {
            CutoutBackground background = ((DownloadEntry) controller.shopItems.get(position)).background;
            controller.loadCount = background.progress;
            State state = workInfo.getState();
            if (state == State.SUCCEEDED) {
                controller.loadCount = 100;
                background.cutoutBackgroundType = 0;
                background.downloadState = 2;
            } else if (state == State.RUNNING) {
                controller.loadCount = data.getInt("key-download-progress", 0);
                background.downloadState = 1;
            } else if (state == State.FAILED) {
                background.cutoutBackgroundType = 1;
                background.progress = 0;
                background.downloadState = 0;
                controller.loadCount = 0;
                Toast.makeText(controller.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
            }
            // This runs after every branch, keeping background.progress equal to loadCount.
            background.progress = controller.loadCount;
            // The background goes in the second argument with 1 last, while the stencil observer
            // passes its stencil first with 0.
            controller.hotAdapter.updateProgress(null, background, position, 1);
        }
    }
}
