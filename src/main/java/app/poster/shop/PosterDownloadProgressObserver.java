/*
 * Routes progress from a set of tagged WorkManager jobs into the poster grid. Only the first
 * RUNNING entry in the list is used. Its progress data carries both a percentage and a group name.
 * The group name is matched against PosterSticker.groupName to find the row whose progress is
 * updated and redrawn through the adapter.
 */
package app.poster.shop;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;
import java.util.List;

import com.fenvaro.lib.photos.download.bean.PosterSticker;

public final class PosterDownloadProgressObserver implements Observer<List<WorkInfo>> {
    public final PosterShopFragment owner;

    public PosterDownloadProgressObserver(PosterShopFragment posterShopFragment) {
        this.owner = posterShopFragment;
    }

    @Override
    public final void onChanged(List<WorkInfo> list) {
        if (list != null && list.size() > 0) {
            int size = list.size();
            WorkInfo workInfo = null;
            // When several jobs share the tag, only the first running one is reported; if none is
            // running, nothing changes.
            for (int i = 0; i < size; i++) {
                WorkInfo candidate = (WorkInfo) list.get(i);
                if (candidate.getState() == WorkInfo.State.RUNNING) {
                    workInfo = candidate;
                    break;
                }
            }
            if (workInfo != null) {
                Data data = workInfo.getProgress();
                int progress = data.getInt("key-download-progress", 0);
                String groupName = data.getString("key-download-group-name");
                int position = -1;
                ArrayList items = this.owner.items;
                // An empty or missing group name, or an empty item list, leaves position at -1, so
                // no row is touched.
                if (!(items == null || items.size() <= 0 || TextUtils.isEmpty(groupName))) {
                    for (int i = 0; i < this.owner.items.size(); i++) {
                        if (groupName.equals(((PosterSticker) this.owner.items.get(i)).groupName)) {
                            position = i;
                            break;
                        }
                    }
                }
                if (position != -1 && this.owner.adapter != null) {
                    PosterSticker item = (PosterSticker) this.owner.items.get(position);
                    item.progress = progress;
                    this.owner.adapter.updateItem(item, position);
                }
            }
        }
    }
}
