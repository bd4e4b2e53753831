package app.cutout.ui2;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Counterpart of PairedLoadObserver for hot backgrounds. Both share requestCode, in which this one
 * sets bit 2, so the merge starts once both lists have arrived.
 */
public final class CountingLoadObserver implements Observer {
    public final ShopStencilBackgroundFragment fragment;

    public CountingLoadObserver(final ShopStencilBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object value) {
        final List hotBackgrounds = (List)value;
        // A null list is ignored and does not count toward the pair.
        if (hotBackgrounds == null) return;
        final ShopStencilBackgroundFragment fragment = this.fragment;
        final int n = fragment.requestCode | 2;
        fragment.requestCode = n;
        fragment.hotBackgrounds = hotBackgrounds;
        if (n == 3) {
            this.fragment.requestCode = 0;
            this.fragment.new HotMergeTask().execute(new List[0]);
        }
    }
}
