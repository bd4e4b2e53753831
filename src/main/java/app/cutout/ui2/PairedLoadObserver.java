package app.cutout.ui2;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Stores hot stencils and shares fragment.requestCode with CountingLoadObserver: this one sets bit
 * 1, that one bit 2, and once both lists have arrived HotMergeTask starts.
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
        requestCode = n | 1;
        fragment.requestCode = requestCode;
        // The bits are reset before the task starts, so the next pair is counted from zero. A null
        // list never counts, and a second stencil list before the backgrounds only replaces the first.
        if (requestCode == 3) {
            this.fragment.requestCode = 0;
            this.fragment.new HotMergeTask().execute(new List[0]);
        }
    }
}
