package app.cutout.ui2;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Stores hot stencils and shares fragment.requestCode with CountingLoadObserver. Whichever of the
 * two results arrives second starts LoadBackgroundTask.
 */
public final class PairedLoadObserver implements Observer {
    public final ShopStencilBackgroundFragment fragment;

    public PairedLoadObserver(final ShopStencilBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object value) {
        final List list = (List)value;
        if (list == null) return;
        this.fragment.hotStencils = list;
        final ShopStencilBackgroundFragment fragment = this.fragment;
        int requestCode;
        final int n = requestCode = fragment.requestCode;
        requestCode = n + 1;
        fragment.requestCode = requestCode;
        // The counter is reset before the task starts, so the next pair is counted from zero. A
        // null list never counts.
        if (requestCode >= 2) {
            this.fragment.requestCode = 0;
            this.fragment.new HotMergeTask().execute(new List[0]);
        }
    }
}
