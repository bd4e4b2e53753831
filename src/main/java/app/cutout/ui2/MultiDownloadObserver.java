/*
 * Uses the same state-to-progress mapping as the background observer, applied to the stencil of
 * the item at index, with progress read under key-download-multiple-progress. The fragment's
 * shared pageIndex carries the working value, and the stencil's progress and downloadState are
 * then copied into adapter group downloadType, entry index. That group is refreshed. The adapter
 * is switched to track this stencil by clearing backgroundProgress and setting stickerProgress.
 */
package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkInfo.State;

import app.background2.BackgroundAdapter2;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import app.background2.model.BackgroundGroup;
import app.background2.model.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

public final class MultiDownloadObserver implements Observer {

    public final BackgroundFragment fragment;
    public final List items;
    public final int index;
    /**
     * Index of the adapter group holding the stencil.
     */
    public final int downloadType;

    public MultiDownloadObserver(BackgroundFragment fragment, List items, int index, int downloadType) {
        this.fragment = fragment;
        this.items = items;
        this.index = index;
        this.downloadType = downloadType;
    }

    @Override
    public final void onChanged(Object value) {
        WorkInfo workInfo = (WorkInfo) value;
        if (workInfo != null) {
            Data data = workInfo.getProgress();
            if (data != null) {
                // This lookup has no bounds check, so index must be valid in items and the item
                // must carry a stencil.
                CutoutStencil s = ((BackgroundItem) items.get(index)).stencil;
                // Starting from the stored progress keeps it unchanged for states outside the
                // three branches.
                fragment.pageIndex = s.progress;
                State state = workInfo.getState();
                if (state == State.SUCCEEDED) {
                    fragment.pageIndex = 100;
                    s.cutoutStencilType = 0;
                    s.downloadState = 2;
                } else if (state == State.RUNNING) {
                    fragment.needsSelection = true;
                    // e.g. a reported 65 gives pageIndex 65, stencil progress 65 and downloadState
                    // 1.
                    fragment.pageIndex = data.getInt("key-download-multiple-progress", 0);
                    s.downloadState = 1;
                } else if (state == State.FAILED) {
                    fragment.needsSelection = false;
                    s.cutoutStencilType = 1;
                    s.progress = 0;
                    s.downloadState = 0;
                    fragment.pageIndex = 0;
                    Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                }
                s.progress = fragment.pageIndex;
                BackgroundAdapter2 adapter = fragment.adapter;
                int idx = index;
                int grp = downloadType;
                adapter.backgroundProgress = null;
                ArrayList groups = adapter.groups;
                // Both indexes are checked against the grouped data on each side, so an
                // out-of-range group or entry skips the adapter copy while the stencil itself
                // keeps the new values.
                if (groups != null && grp >= 0 && grp < groups.size() && idx >= 0
                        && idx < ((BackgroundGroup) groups.get(grp)).items.size()) {
                    adapter.stickerProgress = s;
                    adapter.progressItemIndex = idx;
                    adapter.progressGroupIndex = grp;
                    // Copy the progress into the adapter's grouped data and refresh that group
                    int progress = s.progress;
                    BackgroundGroup bg = (BackgroundGroup) adapter.groups.get(grp);
                    bg.items.get(idx).stencil.progress = progress;
                    BackgroundGroup bg2 = (BackgroundGroup) adapter.groups.get(grp);
                    bg2.items.get(idx).stencil.downloadState = s.downloadState;
                    // The group position is the adapter position that gets redrawn.
                    adapter.notifyItemChanged(grp);
                }
            }
        }
    }
}
