/*
 * Turns WorkManager progress reports for one background download into item state and a UI refresh.
 * Each report first starts from the item's stored progress. The work state then sets the
 * fragment's shared loadCount and the item's type and download state. The result is written back
 * to the item and pushed to the adapter row at the captured position.
 */
package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;

public final class DownloadProgressObserver implements Observer {
    public final ShopStencilBackgroundFragment fragment;
    /**
     * Index into fragment.backgroundItems, fixed at creation. If the list has since shrunk,
     * updates are dropped.
     */
    public final int position;

    public DownloadProgressObserver(final ShopStencilBackgroundFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onChanged(final Object value) {
        final WorkInfo workInfo = (WorkInfo)value;
        final Data data = workInfo.getProgress();
        if (data == null) return;
        final ArrayList backgroundItems = this.fragment.backgroundItems;
        if (backgroundItems == null || this.position >= backgroundItems.size()) return;
        final CutoutBackground backgroundItem = (CutoutBackground)this.fragment.backgroundItems.get(this.position);
        final ShopStencilBackgroundFragment fragment = this.fragment;
        // The fallback for states other than the three below, such as ENQUEUED or CANCELLED, so
        // those reports leave the stored progress unchanged.
        fragment.loadCount = backgroundItem.progress;
        final WorkInfo.State state = workInfo.getState();
        // On success the item is marked fully downloaded, with progress 100, type 0 and
        // downloadState 2.
        if (state == WorkInfo.State.SUCCEEDED) {
            fragment.loadCount = 100;
            backgroundItem.cutoutBackgroundType = 0;
            backgroundItem.downloadState = 2;
        }
        else if (state == WorkInfo.State.RUNNING) {
            // The worker reports a percent under "key-download-progress". A missing key reads as
            // 0.
            fragment.loadCount = data.getInt("key-download-progress", 0);
            backgroundItem.downloadState = 1;
        }
        else if (state == WorkInfo.State.FAILED) {
            // A failure resets the item to type 1, state 0 and progress 0, and shows a short
            // toast.
            backgroundItem.cutoutBackgroundType = 1;
            backgroundItem.progress = 0;
            backgroundItem.downloadState = 0;
            fragment.loadCount = 0;
            Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
        }
        final ShopStencilBackgroundFragment fragment2 = this.fragment;
        // For example, a RUNNING report of 40 stores 40 in the item and redraws only that row.
        backgroundItem.progress = fragment2.loadCount;
        fragment2.backgroundAdapter.updateProgress(this.position, backgroundItem);
    }
}
