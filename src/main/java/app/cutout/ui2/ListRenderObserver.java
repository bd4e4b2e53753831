package app.cutout.ui2;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Starts a new StencilLoadTask on the fragment for each non-null list. A null emission is ignored.
 */
public final class ListRenderObserver implements Observer {
    public final ShopStencilBackgroundFragment fragment;

    public ListRenderObserver(final ShopStencilBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object value) {
        final List list0 = (List)value;
        if (list0 != null) {
            this.fragment.new StencilLoadTask().execute(new List[] { list0 });
        }
    }
}
