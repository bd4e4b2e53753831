package app.cutout.ui2;

import app.cutout.model.BackgroundItem;

import java.util.List;

/**
 * Stores the backgrounds and bumps pageCount, shared with StencilObserver. The second arrival
 * starts a load with no arguments and resets the counter.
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
            owner.pageCount++;
            owner.backgroundList = (List) backgrounds;
            // Runs once both lists have arrived
            if (owner.pageCount >= 2) {
                owner.pageCount = 0;
                owner.new ShopLoadTask().execute();
            }
        }
    }
}
