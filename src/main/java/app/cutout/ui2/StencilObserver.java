package app.cutout.ui2;

import app.cutout.model.CutoutStencil;

import java.util.List;

/**
 * Stores the stencils and bumps pageCount, which is shared with BackgroundObserver. The second
 * arrival from either observer starts one load and resets the counter.
 */
public final class StencilObserver implements androidx.lifecycle.t_2 {
    public final ShopFragment owner;

    public StencilObserver(ShopFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object template) {
        List<CutoutStencil> stencils = (List<CutoutStencil>) template;
        if (stencils != null) {
            owner.templateList = (List) stencils;
            owner.pageCount++;
            // Runs once both lists have arrived
            if (owner.pageCount >= 2) {
                owner.pageCount = 0;
                owner.new ShopLoadTask().execute(owner.templateList);
            }
        }
    }
}
