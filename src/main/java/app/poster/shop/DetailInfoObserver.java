/*
 * Stores each SplicingSticker delivered to the detail fragment on its owner, then loads that
 * item's image and refreshes the download view. The image comes from the local file when
 * splicingType is 0, and otherwise from the backup URL followed by the thumbnail path. When the
 * item is already downloaded, the owner's shopTitle is set to its localPath before
 * updateDownloadView runs, so the fragment holds that path by the time the view shows the
 * downloaded state.
 */
package app.poster.shop;

import com.fenvaro.lib.photos.download.DownloadPaths;
import androidx.lifecycle.Observer;

import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;

public final class DetailInfoObserver implements Observer<SplicingSticker> {
    public final MivaRexDetailFragment owner;

    public DetailInfoObserver(MivaRexDetailFragment mivaRexDetailFragment) {
        this.owner = mivaRexDetailFragment;
    }

    @Override
    public final void onChanged(SplicingSticker splicingSticker) {
        // Stored before any UI work, so a null value still replaces the previous item, and then
        // nothing else runs.
        this.owner.splicingSticker = splicingSticker;
        SplicingSticker current = this.owner.splicingSticker;
        if (current != null) {
            int status = current.splicingType;
            // Status 0 (bundled) loads the local file; any other status loads the thumbnail from
            // the content server.
            if (status == 0) {
                MivaRexDetailFragment fragment = this.owner;
                MivaRexDetailFragment.loadImage(fragment, fragment.splicingSticker.localPath);
            } else {
                MivaRexDetailFragment fragment = this.owner;
                StringBuilder sb = new StringBuilder();
                sb.append(DownloadPaths.backupUrl());
                // The thumbnail path is appended directly after backupUrl(), with no separator
                // added.
                sb.append(this.owner.splicingSticker.thumbPath);
                MivaRexDetailFragment.loadImage(fragment, sb.toString());
            }
            MivaRexDetailFragment detailFragment = this.owner;
            DownloadItem downloadItem = detailFragment.splicingSticker;
            boolean downloaded = downloadItem.downloaded;
            if (downloaded) {
                detailFragment.shopTitle = downloadItem.localPath;
            }
            MivaRexDetailFragment.updateDownloadView(detailFragment, downloaded);
        }
    }
}
