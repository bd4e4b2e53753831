package app.cutout.ui2;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Starts a new BackgroundLoadTask on the fragment for each non-null list. A null emission is
 * ignored.
 */
public final class ListLoadObserver implements Observer {
    public final ShopStencilBackgroundFragment fragment;

    public ListLoadObserver(final ShopStencilBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object value) {
        final List list = (List)value;
        if (list != null) {
            this.fragment.new BackgroundLoadTask().execute(new List[] { list });
        }
    }
}
