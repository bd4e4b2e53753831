/*
 * Turns WorkManager status lists for a download tag into progress shown in one grid cell of a
 * FreeShopFragment. It takes the first WorkInfo in the RUNNING state and reads its progress and
 * sticker group name from the progress Data. It then finds the first entry in the fragment's items
 * list with that group name, stores the progress on it and asks the fragment's adapter to redraw
 * only that cell. It reads the fragment's items and adapter fields directly, so both must be set
 * before progress arrives.
 */
package app.poster.shop;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;
import java.util.List;

import com.fenvaro.lib.photos.download.bean.FreeSticker;

public final class DownloadProgressObserver implements Observer<List<WorkInfo>> {
    public final FreeShopFragment fragment;

    public DownloadProgressObserver(FreeShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(List<WorkInfo> infos) {
        // A null or empty list, or one with no running work, changes nothing, so queued or
        // finished work leaves the last shown progress in place.
        if (infos != null && infos.size() > 0) {
            int size = infos.size();
            Object running = null;

            for(int i = 0; i < size; ++i) {
                WorkInfo info = (WorkInfo)infos.get(i);
                if (info.getState() == WorkInfo.State.RUNNING) {
                    running = info;
                    break;
                }
            }

            if (running == null) {
                return;
            }

            Data data = ((WorkInfo)running).getProgress();
            // Missing progress reads as 0; a missing group name is null, which, like an empty one,
            // leaves position at -1.
            int progress = data.getInt("key-download-progress", 0);
            String groupName = data.getString("key-download-group-name");
            ArrayList items = this.fragment.items;
            int position = -1;
            // Find the item whose group is being downloaded.
            if (items != null) {
                if (items.size() > 0) {
                    boolean result = TextUtils.isEmpty(groupName);
                    if (!result) {
                        int index = 0;

                        while(true) {
                            size = this.fragment.items.size();
                            if (index >= size) {
                                break;
                            }

                            // Example: items with group names a, b and c and a running group b at
                            // 40 give position 1, so item 1 gets progress 40 and updateItem(item,
                            // 1) redraws it.
                            String name = ((FreeSticker)this.fragment.items.get(index)).groupName;
                            result = groupName.equals(name);
                            if (result) {
                                position = index;
                                break;
                            }

                            ++index;
                        }
                    }
                }
            } else {
                position = -1;
            }

            if (position != -1) {
                FreeSticker item;
                // Without an adapter the progress is not even stored on the item.
                if (this.fragment.adapter != null) {
                    item = (FreeSticker)this.fragment.items.get(position);
                    item.progress = progress;
                } else {
                    return;
                }

                this.fragment.adapter.updateItem(item, position);
            }
        }

    }
}
