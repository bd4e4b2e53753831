/*
 * Keeps FilterFragment's title strip in step with its filter list. onScrolled records the scroll
 * direction in host.scrollingDown, and onScrollStateChanged reads it. On each scroll-state change
 * the visible range is compared with each title's startIndex, and the matching title is selected
 * and scrolled into view.
 */
package app.cutout.ui2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.FilterTitleItem;

public final class EdgeScrollListener extends RecyclerView.OnScrollListener {
    public final FilterFragment host;

    public EdgeScrollListener(final FilterFragment host) {
        this.host = host;
    }
    
    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int currentPosition) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager can report first and last visible positions, and titles must
        // already be loaded.
        if (layoutManager instanceof LinearLayoutManager && this.host.titleItems != null) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
            final int u0 = linearLayoutManager.findLastVisibleItemPosition();
            final int s0 = linearLayoutManager.findFirstVisibleItemPosition();
            // The loop starts at 1 because title i-1 is chosen once the last visible item is at or
            // before title i's start. For example, with starts {0, 5, 12}, a last visible item of
            // 7 passes i=1 and breaks at i=2 on title 1.
            for (int i = 1; i < this.host.titleItems.size(); ++i) {
                final int startIndex = ((FilterTitleItem)this.host.titleItems.get(i)).startIndex;
                final FilterFragment host = this.host;
                if (host.scrollingDown) {
                    // A list showing its first item always maps to title 0. No break is needed,
                    // because every iteration chooses 0 again.
                    if (s0 == 0) {
                        host.titleAdapter.selectPosition(0);
                        this.host.titleRecycler.scrollToPosition(0);
                        this.host.getClass();
                    }
                    else if (u0 <= startIndex) {
                        this.host.titleAdapter.selectPosition(i - 1);
                        this.host.titleRecycler.scrollToPosition(i - 1);
                        break;
                    }
                    else if (u0 > startIndex && i == this.host.titleItems.size() - 1) {
                        this.host.getClass();
                        this.host.titleAdapter.selectPosition(i);
                        this.host.titleRecycler.scrollToPosition(i);
                    }
                }
                else if (s0 == 0) {
                    host.titleAdapter.selectPosition(0);
                    this.host.titleRecycler.scrollToPosition(0);
                }
                else if (u0 <= startIndex) {
                    this.host.titleAdapter.selectPosition(i - 1);
                    this.host.titleRecycler.scrollToPosition(i - 1);
                    break;
                }
                else {
                    this.host.titleAdapter.selectPosition(i);
                    this.host.titleRecycler.scrollToPosition(i);
                }
            }
        }
    }
    
    @Override
    public void onScrolled(final RecyclerView recyclerView, final int n, final int n2) {
        // The first delta is the horizontal one (dx). Zero or negative counts as not scrolling
        // down.
        if (n > 0) {
            this.host.scrollingDown = true;
        }
        else {
            this.host.scrollingDown = false;
        }
    }
}
