/*
 * Copies WorkManager progress for one multi-file download into the CutoutStencil at a fixed
 * position in MultiShopFragment's list, then refreshes that row. Each update seeds the fragment's
 * shared progress field from the stencil and overwrites it by state. It then writes the value back
 * to the stencil before notifying the adapter.
 */
package app.cutout.ui2;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;

import model.CutoutStencil;

public final class MultiDownloadObserver2 implements Observer<WorkInfo> {
    public final MultiShopFragment fragment;
    public final int position;

    public MultiDownloadObserver2(MultiShopFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onChanged(WorkInfo result) {
        if (result != null) {
            Data progressData = result.getProgress();
            if (progressData != null) {
                ArrayList<CutoutStencil> items = fragment.items;
                // The position was fixed when the download was enqueued; if the list has since
                // shrunk, the update is dropped instead of indexing past the end.
                if (items != null && position < items.size()) {
                    CutoutStencil cutoutStencil = fragment.items.get(position);
                    MultiShopFragment shopFragment = fragment;
                    // States not handled below, such as ENQUEUED, leave this value unchanged, so
                    // the write-back keeps the stencil's old progress.
                    shopFragment.progress = cutoutStencil.downloadProgress;
                    WorkInfo.State state = result.getState();
                    if (state == WorkInfo.State.SUCCEEDED) {
                        shopFragment.progress = 100;
                        cutoutStencil.uploadStatus = 0;
                        cutoutStencil.downloadStatus = 2;
                    } else if (state == WorkInfo.State.RUNNING) {
                        // A missing key yields 0; a published 45 ends up as downloadProgress 45.
                        shopFragment.progress = progressData.getInt("key-download-multiple-progress", 0);
                        cutoutStencil.downloadStatus = 1;
                    } else if (state == WorkInfo.State.FAILED) {
                        cutoutStencil.uploadStatus = 1;
                        cutoutStencil.downloadProgress = 0;
                        cutoutStencil.downloadStatus = 0;
                        shopFragment.progress = 0;
                        Toast.makeText(shopFragment.T0(), "Download failed ", 0).show();
                    }
                    cutoutStencil.downloadProgress = fragment.progress;
                    fragment.adapter.notifyItemChanged(position, cutoutStencil);
                }
            }
        }
    }
}
