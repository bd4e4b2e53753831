package app.cutout.ui2;

import app.cutout.model.CutoutStencil;

import java.util.List;

/**
 * Stores the stencils and sets bit 1 of pageCount, which is shared with BackgroundObserver (bit 2).
 * Once both lists have arrived one load starts and the bits are reset.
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
            owner.pageCount |= 1;
            // Runs once both lists have arrived
            if (owner.pageCount == 3) {
                owner.pageCount = 0;
                owner.new ShopLoadTask().execute(owner.templateList);
            }
        }
    }
}
