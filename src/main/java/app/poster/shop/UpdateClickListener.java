/*
 * Click handler that MivaRexFragment attaches to the update button of its update dialog; it keeps
 * the CutoutHelper it is given.
 */
package app.poster.shop;

import android.content.Context;
import android.view.View;

import cutout.CutoutHelper;

public final class UpdateClickListener implements View.OnClickListener {
    public final CutoutHelper provider;

    public UpdateClickListener(CutoutHelper provider, Context context) {
        this.provider = provider;
    }

    @Override
    public final void onClick(View view) {
    }
}
