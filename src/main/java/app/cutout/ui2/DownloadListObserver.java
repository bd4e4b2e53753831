/*
 * Reacts to each new list of cutout backgrounds for a BackgroundFragment. Entries of type 2 whose
 * local file is missing, or whose path is empty, are reset to type 1 with zero progress and state,
 * and a background thread is started for each one. The list is then reordered with hot items first
 * and stored as the fragment's image items. A background load starts once both this observer and
 * the stencil observer have delivered, or when a fragment flag requests it.
 */
package app.cutout.ui2;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DownloadListObserver implements Observer {

    public final BackgroundFragment owner;

    public DownloadListObserver(BackgroundFragment backgroundFragment) {
        this.owner = backgroundFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        List list = (List) obj;
        if (list != null) {
            BackgroundFragment backgroundFragment = this.owner;
            // Counts list deliveries. MultiItemListObserver increments the same counter, so a
            // value of 2 means both lists have arrived.
            backgroundFragment.selectedItem++;

            for (int i10 = 0; i10 < list.size(); i10++) {
                com.fenvaro.lib.photos.download.bean.CutoutBackground item = (com.fenvaro.lib.photos.download.bean.CutoutBackground) list.get(i10);
                if (item.cutoutBackgroundType == 2) {
                    if (!TextUtils.isEmpty(item.localPath)) {
                        File file = new File(item.localPath);
                        // An item whose file still exists is kept as it is, and only a vanished
                        // file triggers the reset and the record update.
                        if (!file.exists()) {
                            item.cutoutBackgroundType = 1;
                            item.progress = 0;
                            item.downloadState = 0;
                            new Thread(new ItemCallbackTask(backgroundFragment, item)).start();
                        }
                    } else {
                        item.cutoutBackgroundType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        new Thread(new ShopBackgroundRunnable(backgroundFragment, item)).start();
                    }
                }
            }

            BackgroundFragment backgroundFragment2 = this.owner;
            List arrayList = new ArrayList();
            List arrayList2 = new ArrayList();
            List arrayList3 = new ArrayList();

            // Pinned items go first, the rest keep their order after them
            for (com.fenvaro.lib.photos.download.bean.CutoutBackground item2 : (List<com.fenvaro.lib.photos.download.bean.CutoutBackground>) list) {
                if (item2.isHot) {
                    arrayList3.add(item2);
                } else {
                    arrayList2.add(item2);
                }
            }

            arrayList.clear();
            arrayList.addAll(arrayList3);
            arrayList.addAll(arrayList2);
            backgroundFragment2.imageItems = arrayList;

            BackgroundFragment checkFragment = this.owner;
            // For example, a first delivery with both flags false leaves the counter at 1 and
            // skips loading. The second delivery makes it 2 and starts LoadBackgroundTask, after
            // which the counter and the loaded flag are cleared for the next round.
            if (checkFragment.selectedItem == 2 || checkFragment.loaded || checkFragment.needsSelection) {
                checkFragment.loaded = false;
                checkFragment.selectedItem = 0;
                // Loads the reordered image items that were stored just above.
                this.owner.new LoadBackgroundTask().execute(new List[]{this.owner.imageItems});
            }
        }
    }
}
