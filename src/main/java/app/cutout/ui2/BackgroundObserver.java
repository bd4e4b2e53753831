package app.cutout.ui2;

import app.cutout.model.BackgroundItem;

import java.util.List;

/**
 * Stores the backgrounds and sets bit 2 of pageCount, shared with StencilObserver (bit 1). Once both
 * lists have arrived a load starts with no arguments and the bits are reset.
 */
public final class BackgroundObserver implements androidx.lifecycle.t_2 {
    public final ShopFragment owner;

    public BackgroundObserver(ShopFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object obj) {
        List<BackgroundItem> backgrounds = (List<BackgroundItem>) obj;
        if (backgrounds != null) {
            owner.pageCount |= 2;
            owner.backgroundList = (List) backgrounds;
            // Runs once both lists have arrived
            if (owner.pageCount == 3) {
                owner.pageCount = 0;
                owner.new ShopLoadTask().execute();
            }
        }
    }
}
