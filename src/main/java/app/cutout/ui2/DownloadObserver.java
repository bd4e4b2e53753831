/*
 * Applies WorkManager progress for one background download to the item at index in items, then
 * mirrors it into the background adapter's grouped data. Each change starts from the item's stored
 * progress and overrides it by state in the fragment's shared pageIndex field. It writes that
 * value back to the item, copies progress and downloadState into group downloadType, entry index,
 * and refreshes that group. LiveData delivers changes on the main thread, where these fragment and
 * adapter fields are written.
 */
package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkInfo.State;

import app.background2.BackgroundAdapter2;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import app.background2.model.BackgroundGroup;
import app.background2.model.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

public final class DownloadObserver implements Observer {

    public final BackgroundFragment fragment;
    public final List items;
    /**
     * Position of the item in items and also its entry position inside the adapter group.
     */
    public final int index;
    /**
     * Used only as the index of the adapter group that holds the item.
     */
    public final int downloadType;

    public DownloadObserver(BackgroundFragment fragment, List items, int index, int downloadType) {
        this.fragment = fragment;
        this.items = items;
        this.index = index;
        this.downloadType = downloadType;
    }

    @Override
    public final void onChanged(Object value) {
        WorkInfo workInfo = (WorkInfo) value;
        Data data = workInfo.getProgress();
        // index must be non-negative; only its upper bound is checked, and a null list or
        // out-of-range index drops the update.
        if (data != null && items != null && index < items.size()) {
            BackgroundItem bg = (BackgroundItem) items.get(index);
            CutoutBackground bgItem = bg.background;
            if (bgItem != null) {
                // Starting from the stored progress means ENQUEUED, BLOCKED or CANCELLED updates,
                // which match no branch, write the same value back; e.g. stored 30 with ENQUEUED
                // stays 30.
                fragment.pageIndex = bgItem.progress;
                State state = workInfo.getState();
                if (state == State.SUCCEEDED) {
                    fragment.pageIndex = 100;
                    bgItem.cutoutBackgroundType = 0;
                    bgItem.downloadState = 2;
                } else if (state == State.RUNNING) {
                    fragment.needsSelection = true;
                    // The worker reports progress under key-download-progress, 0 when absent; e.g.
                    // 42 gives pageIndex 42, item progress 42 and downloadState 1.
                    fragment.pageIndex = data.getInt("key-download-progress", 0);
                    bgItem.downloadState = 1;
                } else if (state == State.FAILED) {
                    fragment.needsSelection = false;
                    bgItem.cutoutBackgroundType = 1;
                    bgItem.progress = 0;
                    bgItem.downloadState = 0;
                    fragment.pageIndex = 0;
                    Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                }
                bgItem.progress = fragment.pageIndex;
                BackgroundAdapter2 adapter = fragment.adapter;
                int idx = index;
                int grp = downloadType;
                // Clearing the sticker progress leaves this background item as the only one the
                // adapter tracks as downloading.
                adapter.stickerProgress = null;
                ArrayList groups = adapter.groups;
                // The adapter fields and grouped data change only when groups exist and
                // downloadType is below their count.
                if (groups != null && grp < groups.size()) {
                    adapter.backgroundProgress = bgItem;
                    adapter.progressGroupIndex = grp;
                    adapter.progressItemIndex = idx;
                    // Copy the progress into the adapter's grouped data and refresh that group
                    int progress = bgItem.progress;
                    BackgroundGroup bg2 = (BackgroundGroup) adapter.groups.get(grp);
                    bg2.items.get(idx).background.progress = progress;
                    BackgroundGroup bg3 = (BackgroundGroup) adapter.groups.get(grp);
                    bg3.items.get(idx).background.downloadState = bgItem.downloadState;
                    // The group index is passed as the adapter position, so each group occupies
                    // one adapter row.
                    adapter.notifyItemChanged(grp);
                }
            }
        }
    }
}
