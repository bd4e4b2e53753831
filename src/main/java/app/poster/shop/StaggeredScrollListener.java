/*
 * Records the first visible item in PosterShopFragment.scrollPosition once the poster grid stops
 * scrolling, so a later reload can return to that spot.
 */
package app.poster.shop;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class StaggeredScrollListener extends RecyclerView.OnScrollListener {
    public final PosterShopFragment owner;

    public StaggeredScrollListener(PosterShopFragment posterShopFragment) {
        super();
        this.owner = posterShopFragment;
    }

    // Remembers the first visible position once scrolling has stopped
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
        // State 0 is RecyclerView.SCROLL_STATE_IDLE; while dragging or settling, nothing is
        // stored.
        if (state == 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && (layoutManager instanceof StaggeredGridLayoutManager)) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // With two spans, the array holds each column's first visible position, and only
                // the first column's entry is kept; for example, [6, 5] stores 6.
                int[] positions = staggeredGridLayoutManager.findFirstVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                this.owner.scrollPosition = positions[0];
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
