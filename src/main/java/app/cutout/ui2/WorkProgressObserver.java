/*
 * Follows one WorkManager job's progress for the stencil at a fixed position in a
 * ShopStencilBackgroundFragment and pushes each result to the stencil adapter. Each update maps
 * the job state onto the stencil. Success marks it downloaded at 100, running copies the reported
 * percentage, and failure resets it and shows a toast. Any other state keeps the stencil's last
 * progress. The fragment's loadCount holds the progress while it is worked out and is then written
 * back to the stencil.
 */
package app.cutout.ui2;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;

public final class WorkProgressObserver implements Observer {

    public final ShopStencilBackgroundFragment owner;
    public final int position;

    public WorkProgressObserver(ShopStencilBackgroundFragment shopStencilBackgroundFragment, int position) {
        this.owner = shopStencilBackgroundFragment;
        this.position = position;
    }

    @Override
    public final void onChanged(Object obj) {
        WorkInfo info = (WorkInfo) obj;

        if (info != null) {
            Data data = info.getProgress();

            if (data != null) {
                ArrayList list = owner.stencilItems;
                // A missing list, or a position at or past its size, makes the update be ignored,
                // for example after the list has shrunk.
                if (list != null && position < list.size()) {
                    CutoutStencil stencil = (CutoutStencil) owner.stencilItems.get(position);
                    ShopStencilBackgroundFragment fragment = owner;
                    // Because it starts from the stored progress, states other than the three
                    // below leave the progress unchanged.
                    fragment.loadCount = stencil.progress;
                    WorkInfo.State state = info.getState();
                    if (state == WorkInfo.State.SUCCEEDED) {
                        fragment.loadCount = 100;
                        stencil.cutoutStencilType = 0;
                        stencil.downloadState = 2;
                    } else if (state == WorkInfo.State.RUNNING) {
                        // If the progress data lacks this key, the value read is 0.
                        fragment.loadCount = data.getInt("key-download-multiple-progress", 0);
                        stencil.downloadState = 1;
                    } else if (state == WorkInfo.State.FAILED) {
                        stencil.cutoutStencilType = 1;
                        stencil.progress = 0;
                        stencil.downloadState = 0;
                        fragment.loadCount = 0;
                        Toast.makeText(fragment.requireContext(), "Download failed ", Toast.LENGTH_SHORT).show();
                    }
                    ShopStencilBackgroundFragment current = owner;
                    stencil.progress = current.loadCount;
                    // The adapter is refreshed for every state, including those that change
                    // nothing.
                    current.stencilAdapter.updateProgress(position, stencil);
                }
            }
        }
    }
}
