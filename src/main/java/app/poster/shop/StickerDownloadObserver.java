/*
 * Applies WorkManager updates for one poster download to the item at a fixed grid position. The
 * fragment's downloadProgress field is the working value. It is seeded from the item, set
 * according to the work state, then copied back before adapter.updateItem redraws that cell. An
 * update whose position is no longer inside items is dropped.
 */
package app.poster.shop;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;

import com.fenvaro.lib.photos.download.bean.PosterSticker;

public final class StickerDownloadObserver implements Observer<WorkInfo> {
    public final PosterShopFragment fragment;
    public final int position;

    public StickerDownloadObserver(PosterShopFragment posterShopFragment, int position) {
        this.fragment = posterShopFragment;
        this.position = position;
    }

    @Override
    public final void onChanged(WorkInfo workInfo) {
        Data progress = workInfo.getProgress();
        if (progress != null) {
            ArrayList arrayList = this.fragment.items;
            if (arrayList != null && this.position < arrayList.size()) {
                PosterSticker status = (PosterSticker) this.fragment.items.get(this.position);
                this.fragment.downloadProgress = status.progress;
                WorkInfo.State state = workInfo.getState();
                WorkInfo.State succeeded = WorkInfo.State.SUCCEEDED;
                if (state == succeeded) {
                    this.fragment.downloadProgress = 100;
                    status.downloadState = 2;
                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    this.fragment.downloadProgress = progress.getInt("key-download-progress", 0);
                    status.downloadState = 1;
                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                    // FAILED resets the item to posterType 1, progress 0 and downloadState 0, the
                    // same values LoadStickersTask uses for an item whose file is missing, and
                    // shows a toast.
                    status.posterType = 1;
                    status.progress = 0;
                    status.downloadState = 0;
                    this.fragment.downloadProgress = 0;
                    Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                }
                // Any other state, such as ENQUEUED, writes the item's stored progress back
                // unchanged.
                status.progress = this.fragment.downloadProgress;
                this.fragment.adapter.updateItem(status, this.position);
            }
        }
    }
}
