/*
 * Shows a newly delivered PosterSticker on the detail fragment. The sticker becomes the owner's
 * posterSticker, its server thumbnail is loaded, and the download view follows its downloaded
 * flag. shopTitle takes the local path of a downloaded item before loadImage and
 * updateDownloadView run. A null sticker, or an owner without posterItems, leaves the fragment
 * untouched.
 */
package app.poster.shop;

import com.fenvaro.lib.photos.download.DownloadPaths;
import androidx.lifecycle.Observer;

import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.PosterSticker;

public final class SelectedItemObserver implements Observer<PosterSticker> {
    public final MivaRexDetailFragment owner;

    public SelectedItemObserver(MivaRexDetailFragment mivaRexDetailFragment) {
        this.owner = mivaRexDetailFragment;
    }

    @Override
    public final void onChanged(PosterSticker posterSticker) {
        // Unlike the other detail observers, this one stores the sticker only after the null
        // check.
        if (posterSticker != null && this.owner.posterItems != null) {
            this.owner.posterSticker = posterSticker;
            StringBuilder sb = new StringBuilder();
            // Poster images always load the thumbnail from the content server, whatever the item's
            // status.
            sb.append(DownloadPaths.backupUrl());
            sb.append(this.owner.posterSticker.thumbPath);
            String imageUrl = sb.toString();
            MivaRexDetailFragment fragment = this.owner;
            DownloadItem downloadItem = fragment.posterSticker;
            if (downloadItem.downloaded) {
                fragment.shopTitle = downloadItem.localPath;
            }
            MivaRexDetailFragment.loadImage(fragment, imageUrl);
            MivaRexDetailFragment detailFragment = this.owner;
            MivaRexDetailFragment.updateDownloadView(detailFragment, detailFragment.posterSticker.downloaded);
        }
    }
}
