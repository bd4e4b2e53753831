/*
 * Completion callback for showSaveFailed's media scan; the result is ignored.
 */
package app.cutout.ui2;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
