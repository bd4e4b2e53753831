/*
 * Checks the file a save produced and reports it to the task's callback, running on the handler
 * that FinalImageProcessor posts it to.
 */
package app.editor;

import android.net.Uri;

import java.io.File;

import app.pipeline.GestureLayer;

import org.apache.commons.io.FileUtils;

public final class SaveCallbackRunnable implements Runnable {

    public final FinalImageProcessor processor;
    public final File file;

    public SaveCallbackRunnable(FinalImageProcessor processor, File file) {
        this.processor = processor;
        this.file = file;
    }

    @Override
    public final void run() {
        GestureLayer<Uri> callback = processor.task.callback;
        // With no callback set nothing happens, and the file is kept even if it is empty.
        if (callback != null) {
            // Only a written file is a result; a failed write is removed and reported as an error.
            if (file != null && file.exists() && file.length() > 0) {
                callback.onResult(Uri.fromFile(file));
            } else {
                // The existence and size check has already failed here, so the quiet delete only
                // removes an empty file or does nothing.
                if (file != null) {
                    FileUtils.deleteQuietly(file);
                }
                callback.onError();
            }
        }
    }

}
