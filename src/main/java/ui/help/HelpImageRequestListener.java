package ui.help;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import q4.e_2;

public final class HelpImageRequestListener implements e_2<Drawable> {
    public final HelpDialog dialog;

    public HelpImageRequestListener(HelpDialog helpDialog) {
        this.dialog = helpDialog;
    }

    @Override
    public final void h(GlideException glideException) {
        // The handler is null after dismiss, so a late failure does nothing. Removing first leaves
        // at most one pending message 1, which shows the local pages.
        if (this.dialog.handler != null) {
            this.dialog.handler.removeMessages(1);
            this.dialog.handler.sendEmptyMessageDelayed(1, 10);
        }
    }

    @Override
    public final void l(Object obj, boolean z) {
        Drawable drawable = (Drawable) obj;
    }
}
