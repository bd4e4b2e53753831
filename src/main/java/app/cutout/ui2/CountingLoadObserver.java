package app.cutout.ui2;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Counterpart of PairedLoadObserver for hot backgrounds. Because both share requestCode, the
 * second arrival starts LoadBackgroundTask.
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
        final int n = fragment.requestCode + 1;
        fragment.requestCode = n;
        fragment.hotBackgrounds = hotBackgrounds;
        if (n >= 2) {
            this.fragment.requestCode = 0;
            this.fragment.new HotMergeTask().execute(new List[0]);
        }
    }
}
