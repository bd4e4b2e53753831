/*
 * Adapts RecyclerView scroll callbacks to the AbsListView.OnScrollListener that ListPreloader
 * implements, passing null in place of a list view. It caches the last reported values so the
 * preloader hears only changes.
 */
package ui.scroll;

import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;

public final class ScrollStateListener extends RecyclerView.OnScrollListener {
    public int lastFirstVisibleItem = -1;
    public int lastVisibleCount = -1;
    public int lastItemCount = -1;
    public final AbsListView.OnScrollListener listener;

    public ScrollStateListener(ListPreloader listPreloader) {
        this.listener = listPreloader;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        // RecyclerView states 0 (idle), 1 (dragging) and 2 (settling) pass through with the same
        // values, and any other value becomes Integer.MIN_VALUE.
        int i2 = Integer.MIN_VALUE;
        if (i != 0) {
            i2 = 1;
            if (i != 1) {
                i2 = 2;
                if (i != 2) {
                    i2 = Integer.MIN_VALUE;
                }
            }
        } else {
            i2 = 0;
        }
        this.listener.onScrollStateChanged((AbsListView) null, i2);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        // Requires a LinearLayoutManager, since any other layout manager fails this cast.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        // The count is the difference between the first and last visible positions, so first 4 and
        // last 9 give 5.
        int visibleItemCount = Math.abs(firstVisibleItemPosition - linearLayoutManager.findLastVisibleItemPosition());
        int totalItemCount = recyclerView.getAdapter().getItemCount();
        // The starting values of -1 never match a count of zero or more, so the first call always
        // reaches the preloader.
        if (firstVisibleItemPosition != this.lastFirstVisibleItem || visibleItemCount != this.lastVisibleCount || totalItemCount != this.lastItemCount) {
            this.listener.onScroll((AbsListView) null, firstVisibleItemPosition, visibleItemCount, totalItemCount);
            this.lastFirstVisibleItem = firstVisibleItemPosition;
            this.lastVisibleCount = visibleItemCount;
            this.lastItemCount = totalItemCount;
        }
    }
}
