/*
 * Saves a finished editor bitmap to a PNG file once its pipeline operation reports full progress,
 * and reports the file back on the constructing thread. onProgress forwards each value to the task
 * and, at 100, sends message 2 to a handler on a private background thread. That handler writes
 * task.bitmap under the activity's Pictures output directory. It then posts a SaveCallbackRunnable
 * to the plain handler, which passes the outcome to the task's callback.
 */
package app.editor;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;
import com.fenvaro.photos.imageprocs.PhotoParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import app.pipeline.PipeOperation;
import app.pipeline.ProgressListener;

public final class FinalImageProcessor implements ProgressListener {

    public final ProcessHandler processHandler;
    /**
     * Bound to the looper of the thread that builds the processor, so construction needs a Looper
     * thread, and the save result is delivered back on that thread.
     */
    public final Handler handler = new Handler();
    public FinalProcessTask task;
    public PhotoEditorConstants editorView;

    public FinalImageProcessor(FinalProcessTask task, PhotoEditorConstants editorView) {
        this.task = task;
        this.editorView = editorView;
        // Every processor starts its own handler thread, which quits once the save has run.
        HandlerThread thread = new HandlerThread("FinalProcessor");
        thread.start();
        processHandler = new ProcessHandler(thread.getLooper(), this);
    }

    @Override
    public final void onProgress(PipeOperation operation, int progress) {
        // Each report of 100 sends another save message, but the background looper is told to quit
        // after it handles its first message.
        if (progress == 100) {
            task.setProgress(100);
            processHandler.obtainMessage(2).sendToTarget();
        } else {
            task.setProgress(progress);
        }

    }

    public static final class ProcessHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep the processor alive; once it has been
         * collected, the message is dropped.
         */
        public WeakReference<FinalImageProcessor> processorRef;

        public ProcessHandler(Looper looper, FinalImageProcessor processor) {
            super(looper);
            processorRef = new WeakReference<>(processor);
        }

        @Override
        public final void handleMessage(Message message) {
            FinalImageProcessor processor = processorRef.get();
            // Only messages with what == 2, which onProgress sends at 100, start a save. All other
            // messages are ignored.
            if (processor != null && message.what == 2) {
                try {
                    Bitmap resultBitmap = processor.task.bitmap;
                    // A missing or recycled bitmap skips the write and posts no
                    // SaveCallbackRunnable.
                    if (resultBitmap != null && !resultBitmap.isRecycled()) {
                        PhotoParameter parameter = processor.task.parameter;
                        FragmentActivity manager = processor.editorView.requireActivity();
                        long now = System.currentTimeMillis();
                        String path = parameter.createOutputPath(now,
                                PhotoParameter.getOutputDirectory(manager, Environment.DIRECTORY_PICTURES),
                                "editorTempFile", Bitmap.CompressFormat.PNG);
                        File file = new File(path);
                        //立即保存图片
                        OutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                            // PNG is lossless, so the quality value of 100 does not change the
                            // output.
                            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            //图片保存成功
                        } catch (SecurityException e) {
                            Log.e("FinalProcessor", "securityException = " + e.getMessage());
                        } catch (Exception e) {
                            Log.e("FinalProcessor", "securityException = " + e.getMessage());
                        } finally {
                            //释放资源
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    Log.e("FinalProcessor", "IOException = " + e.getMessage());
                                }
                            }
                        }
                        // Posted whether or not the write succeeded; the file check then runs on
                        // the processor's handler thread.
                        processor.handler.post(new SaveCallbackRunnable(processor, file));

                    }
                } catch (OutOfMemoryError e) {
                    Log.e("FinalProcessor", " e=" + e.getMessage());
                }
            }
            // Asks the looper to quit after any message, even an ignored one or one for a
            // collected processor; messages sent after that are not delivered, and the thread
            // ends.
            getLooper().quitSafely();
        }

    }
}
