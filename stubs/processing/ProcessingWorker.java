package processing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.pipeline.PipeOperation;

/**
 * Replacement for the maker's image library worker (not in the tree): runs pipe operations one at
 * a time on its own thread and hands each result back on the main thread.
 */
public final class ProcessingWorker {
    public final HandlerThread thread = new HandlerThread("ImageProcessing");
    public Handler handler;
    public Handler callbackHandler = new Handler(Looper.getMainLooper());
    private final Context context;

    public ProcessingWorker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @SuppressWarnings("unchecked")
    public void submit(final PipeOperation operation) {
        final Handler work = handler;
        if (work == null) return;
        work.post(() -> {
            Object result;
            try {
                result = operation.process(context);
            } catch (Throwable error) {
                post(() -> operation.fail(error));
                return;
            }
            post(() -> operation.deliver(result));
        });
    }

    private void post(Runnable r) {
        Handler back = callbackHandler;
        if (back != null) back.post(r);
    }
}
