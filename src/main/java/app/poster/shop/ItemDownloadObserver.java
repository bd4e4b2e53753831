/*
 * Tracks one item's WorkManager download in FreeShopFragment by list index and pushes each update
 * into that row. The fragment's pageOffset field serves as the working progress value. It starts
 * from the item's stored progress and is overwritten according to the work state. It is then
 * copied back into the item before adapter.updateItem redraws the row at that index.
 */
package app.poster.shop;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;

import com.fenvaro.lib.photos.download.bean.FreeSticker;

public final class ItemDownloadObserver implements Observer<WorkInfo> {
    public final FreeShopFragment fragment;
    public final int index;

    public ItemDownloadObserver(FreeShopFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void onChanged(WorkInfo workInfo) {
        Data progress = workInfo.getProgress();
        if (progress != null) {
            ArrayList arrayList = this.fragment.items;
            // An update whose index is at or past the current list size is dropped without
            // touching the list.
            if (arrayList != null && this.index < arrayList.size()) {
                FreeSticker status = (FreeSticker) this.fragment.items.get(this.index);
                this.fragment.pageOffset = status.progress;
                WorkInfo.State state = workInfo.getState();
                WorkInfo.State succeeded = WorkInfo.State.SUCCEEDED;
                if (state == succeeded) {
                    this.fragment.pageOffset = 100;
                    status.downloadState = 2;
                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    this.fragment.pageOffset = progress.getInt("key-download-progress", 0);
                    status.downloadState = 1;
                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                    // On FAILED only a toast is shown; progress and downloadState keep the values
                    // the item already had.
                    Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                }
                status.progress = this.fragment.pageOffset;
                this.fragment.adapter.updateItem(status, this.index);
            }
        }
    }
}
