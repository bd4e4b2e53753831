/*
 * Listens to the backup-address image load that HelpDialog.HelpHandler starts. When that load
 * fails, it asks the handler to show the bundled help pages.
 */
package ui.help;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class HelpImageRequestListener implements RequestListener<Drawable> {
    public final HelpDialog dialog;

    public HelpImageRequestListener(HelpDialog helpDialog) {
        this.dialog = helpDialog;
    }

    @Override
    public final boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Nothing happens once the dialog has been dismissed and its handler cleared. Otherwise
        // any pending message 1 is replaced by one due in 10 ms.
        if (this.dialog.handler != null) {
            this.dialog.handler.removeMessages(1);
            this.dialog.handler.sendEmptyMessageDelayed(1, 10);
        }
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean z) {
        Drawable drawable = (Drawable) obj;
        return false;
    }
}
