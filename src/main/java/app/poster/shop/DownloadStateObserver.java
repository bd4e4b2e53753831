/*
 * Mirrors the state of one WorkManager download onto the detail fragment's progress view and
 * flags. RUNNING copies the worker's 'key-download-progress' value into downloadPercent and the
 * view. SUCCEEDED pins progress at 100, clears downloading, marks the view downloaded and asks the
 * fragment to apply the sticker. FAILED resets progress to 0, clears downloading and shows a
 * toast. Any other state, such as enqueued, blocked or cancelled, changes nothing.
 */
package app.poster.shop;

import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

public final class DownloadStateObserver implements Observer<WorkInfo> {
    public final MivaRexDetailFragment owner;

    public DownloadStateObserver(MivaRexDetailFragment mivaRexDetailFragment) {
        this.owner = mivaRexDetailFragment;
    }

    @Override
    public final void onChanged(WorkInfo workInfo) {
        Data progress = workInfo.getProgress();
        WorkInfo.State state = workInfo.getState();
        WorkInfo.State succeeded = WorkInfo.State.SUCCEEDED;
        if (state == succeeded) {
            this.owner.downloadPercent = 100;
            this.owner.downloading = false;
            this.owner.progressView.setProgress(100);
            this.owner.progressView.setText(this.owner.downloadPercent + "%");
            MivaRexDetailFragment.updateDownloadView(this.owner, true);
            try {
                // applyPending is set before applySticker is called. A NullPointerException thrown
                // while applying is only logged under the ShopDetailFragment tag, so the progress
                // and download-view updates made above stay in place.
                this.owner.applyPending = true;
                this.owner.applySticker();
            } catch (NullPointerException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(e);
                Log.e("ShopDetailFragment", sb.toString());
            }
        } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
            this.owner.downloadPercent = progress.getInt("key-download-progress", 0);
            this.owner.progressView.setProgress(this.owner.downloadPercent);
            this.owner.progressView.setText(this.owner.downloadPercent + "%");
        } else if (workInfo.getState() == WorkInfo.State.FAILED) {
            this.owner.downloadPercent = 0;
            this.owner.downloading = false;
            this.owner.progressView.setProgress(0);
            this.owner.progressView.setText(this.owner.downloadPercent + "%");
            MivaRexDetailFragment.updateDownloadView(this.owner, false);
            Toast.makeText(owner.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
        }
    }
}
