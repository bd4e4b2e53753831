/*
 * Refreshes the detail fragment from a newly delivered FreeSticker list. The owner's frees list is
 * replaced in place, and the entry at selectedPosition becomes the current freeSticker. That
 * sticker's image and download view are then updated. If selectedPosition is out of range, the
 * freeSticker held before, if any, is shown again. Nothing happens when the list is null or the
 * owner has no frees list.
 */
package app.poster.shop;

import com.fenvaro.lib.photos.download.DownloadPaths;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

public final class ItemListObserver implements Observer<List<FreeSticker>> {
    public final MivaRexDetailFragment owner;

    public ItemListObserver(MivaRexDetailFragment mivaRexDetailFragment) {
        this.owner = mivaRexDetailFragment;
    }

    @Override
    public final void onChanged(List<FreeSticker> list) {
        if (list != null) {
            ArrayList arrayList = this.owner.frees;
            if (arrayList != null) {
                // Cleared and refilled rather than reassigned, so every holder of a reference to
                // this same list sees the new contents.
                arrayList.clear();
                this.owner.frees.addAll(list);
                int selected = this.owner.selectedPosition;
                // For example, a selectedPosition of 3 with a 3-item list fails this bound, so
                // freeSticker keeps its earlier value.
                if (selected >= 0 && selected < list.size()) {
                    this.owner.freeSticker = (FreeSticker) list.get(this.owner.selectedPosition);
                }
                FreeSticker freeSticker = this.owner.freeSticker;
                if (freeSticker != null) {
                    // Status 1 loads the thumbnail from the content server; any other status loads from the
                    // local filePath.
                    if (freeSticker.freeType == 1) {
                        MivaRexDetailFragment fragment = this.owner;
                        StringBuilder sb = new StringBuilder();
                        sb.append(DownloadPaths.backupUrl());
                        sb.append(this.owner.freeSticker.thumbPath);
                        MivaRexDetailFragment.loadImage(fragment, sb.toString());
                    } else {
                        MivaRexDetailFragment.loadImage(this.owner, freeSticker.localPath);
                    }
                    MivaRexDetailFragment detailFragment = this.owner;
                    DownloadItem downloadItem = detailFragment.freeSticker;
                    boolean downloaded = downloadItem.downloaded;
                    if (downloaded) {
                        detailFragment.shopTitle = downloadItem.localPath;
                    }
                    MivaRexDetailFragment.updateDownloadView(detailFragment, downloaded);
                }
            }
        }
    }
}
