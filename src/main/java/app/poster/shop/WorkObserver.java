/*
 * Reacts to WorkManager status lists for the download tagged with a fragment's group name and
 * moves that fragment's download state and views to match. Only the first WorkInfo of each list is
 * read. RUNNING progress for the matching group sets state 2 and posts a ProgressUpdater;
 * SUCCEEDED sets state 4 and shows the use button; FAILED returns a download this screen started
 * to state 3 and restores the download button.
 */
package app.poster.shop;

import android.text.TextUtils;
import android.view.View;

import androidx.work.Data;
import androidx.work.WorkInfo;

import collage.collagemaker.photoeditor.R;

import java.util.List;

public final class WorkObserver implements androidx.lifecycle.Observer<List<WorkInfo>> {
    public final StickerDetailFragment2 fragment;

    public WorkObserver(StickerDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<WorkInfo> workInfos) {
        if (workInfos != null && workInfos.size() > 0) {
            WorkInfo workInfo = workInfos.get(0);
            if (workInfo != null) {
                Data data = workInfo.getProgress();
                // A missing key yields null, which fails the RUNNING check but counts as a match
                // in the FAILED branch.
                String groupName = data.getString("key-download-group-name");
                switch (workInfo.getState()) {
                    case RUNNING:
                        if (groupName != null
                                && groupName.equals(fragment.groupName)
                                && data.getInt("key-download-state", 0) == 2) {
                            // After cancellation, failure or completion, late RUNNING reports are
                            // dropped so they cannot show the progress view again.
                            if (fragment.downloadState == 3 || fragment.downloadState == 4) return;
                            if (!fragment.isNetworkAvailable()) {
                                return;
                            }
                            fragment.downloadState = 2;
                            Object obj = data.getKeyValueMap().get("key-download-progress");
                            // The progress is read as a Float and truncated, e.g. 42.7 becomes 42;
                            // any other type gives 0, which cannot exceed a lastProgress of 0 or
                            // more.
                            int progress = (int) (obj instanceof Float ? (Float) obj : 0.0f);
                            fragment.progressView.setVisibility(View.VISIBLE);
                            fragment.downloadButton.setVisibility(View.GONE);
                            // Only increases are posted, so the shown value never moves backwards;
                            // lastProgress itself changes only when the posted ProgressUpdater
                            // runs.
                            if (progress > fragment.lastProgress) {
                                fragment.progressView.post(new ProgressUpdater(this, progress));
                            }
                        }
                        break;
                    // Success is applied without matching the group name or the current state.
                    case SUCCEEDED:
                        fragment.downloadState = 4;
                        fragment.progressView.setVisibility(View.GONE);
                        fragment.progressView.setProgress(0);
                        fragment.progressView.setText(R.string.sticker_download_completed);
                        fragment.useButton.setVisibility(View.VISIBLE);
                        break;
                    case FAILED:
                        // A failure counts only if this screen started the work (state 1 or 2).
                        // lastProgress is reset so a retry starts from 0.
                        if ((TextUtils.isEmpty(groupName) || groupName.equals(fragment.groupName)) && (fragment.downloadState == 1 || fragment.downloadState == 2)) {
                            fragment.lastProgress = 0;
                            fragment.downloadState = 3;
                            if (fragment.progressView != null) {
                                fragment.progressView.setVisibility(View.GONE);
                                fragment.progressView.setProgress(0);
                            }
                            if (fragment.downloadButton != null) {
                                fragment.downloadButton.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
