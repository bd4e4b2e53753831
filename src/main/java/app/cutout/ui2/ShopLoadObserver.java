/*
 * Hands each non-null list change to SingleShopFragment by running a new ShopLoadTask with the
 * list as its only parameter.
 */
package app.cutout.ui2;

import java.util.List;

public final class ShopLoadObserver implements androidx.lifecycle.t_2 {

    public final SingleShopFragment fragment;

    public ShopLoadObserver(SingleShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        List list = (List) object;

        if (list != null) {
            fragment.new ShopLoadTask().execute(new List[]{list});
        }

    }
}
