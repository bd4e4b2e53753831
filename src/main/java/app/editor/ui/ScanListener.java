/*
 * Media scan completion callback that ignores the result; handleSaveFailed passes it to
 * MediaScannerConnection.scanFile.
 */
package app.editor.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String url, Uri uri) {
    }
}
