/*
 * Connects Glide's ListPreloader to a RecyclerView. The constructor builds the preloader from the
 * media adapter, the size provider and the preload count, then wraps it in a ScrollStateListener,
 * and each onScrolled callback is passed to that wrapper.
 */
package ui.scroll;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.MediaItemAdapter;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;


public final class ScrollListenerBridge<T> extends RecyclerView.OnScrollListener {
    public final ScrollStateListener scrollListener;

    public ScrollListenerBridge(RequestManager requestManager, MediaItemAdapter mediaItemAdapter, ListPreloader.PreloadSizeProvider sizeProvider, int i) {
        ListPreloader listPreloader = new ListPreloader<>(requestManager, mediaItemAdapter, sizeProvider, i);
        this.scrollListener = new ScrollStateListener(listPreloader);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        this.scrollListener.onScrolled(recyclerView, i, i2);
    }
}
