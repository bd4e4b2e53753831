package app.poster.shop;

import android.content.Context;
import android.view.View;

import app.config.CutoutProvider;

/**
 * Keeps only the provider. The context passed in is not stored.
 */
public final class UpdateClickListener implements View.OnClickListener {
    public final CutoutProvider provider;

    public UpdateClickListener(CutoutProvider provider, Context context) {
        this.provider = provider;
    }

    @Override
    public final void onClick(View view) {
    }
}
