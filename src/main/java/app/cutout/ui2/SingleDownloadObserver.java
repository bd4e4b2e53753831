/*
 * Mirrors one single-file download's WorkInfo into the BackgroundItem at a fixed position in
 * SingleShopFragment's list and refreshes that row. The fragment's progress field serves as a
 * scratch value: it is seeded from the item, replaced per state, then copied back before the
 * adapter is notified with the item as payload.
 */
package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;

import model.BackgroundItem;

public final class SingleDownloadObserver implements Observer<WorkInfo> {
    public final SingleShopFragment fragment;
    public final int position;

    public SingleDownloadObserver(SingleShopFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onChanged(WorkInfo result) {
        Data progressData = result.getProgress();
        if (progressData != null) {
            ArrayList<BackgroundItem> items = fragment.items;
            // Updates are ignored once the position no longer fits the current list.
            if (items != null && position < items.size()) {
                BackgroundItem backgroundItem = fragment.items.get(position);
                SingleShopFragment shopFragment = fragment;
                shopFragment.progress = backgroundItem.downloadProgress;
                WorkInfo.State state = result.getState();
                // SUCCEEDED forces 100; FAILED clears progress to 0, marks uploadStatus 1 and
                // shows a toast; any other state keeps the seeded value.
                if (state == WorkInfo.State.SUCCEEDED) {
                    shopFragment.progress = 100;
                    backgroundItem.uploadStatus = 0;
                    backgroundItem.downloadStatus = 2;
                } else if (state == WorkInfo.State.RUNNING) {
                    // Falls back to 0 when the worker has not published this key yet.
                    shopFragment.progress = progressData.getInt("key-download-progress", 0);
                    backgroundItem.downloadStatus = 1;
                } else if (state == WorkInfo.State.FAILED) {
                    backgroundItem.uploadStatus = 1;
                    backgroundItem.downloadProgress = 0;
                    backgroundItem.downloadStatus = 0;
                    shopFragment.progress = 0;
                    Toast.makeText(shopFragment.T0(), "Download failed ", 0).show();
                }
                backgroundItem.downloadProgress = fragment.progress;
                fragment.adapter.notifyItemChanged(position, backgroundItem);
            }
        }
    }
}
