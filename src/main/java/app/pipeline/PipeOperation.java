package app.pipeline;

import android.content.Context;
import android.util.JsonWriter;

import com.fenvaro.layerlib.pipe.PipeType;

import java.io.IOException;
import java.util.List;

/**
 * One job for the processing service. process runs on the service's worker thread; the result is
 * then delivered on the main thread: each EditResult goes to its item, then the callback and the
 * listener hear of it. R is the result type.
 */
public abstract class PipeOperation<T, R, V> {
    public final PipeType pipeType;
    public int ratioIndex;
    public int progress;
    /** Long side the inputs are decoded to; 0 keeps them as they are. */
    public int maxSize;
    public GestureLayer<R> callback;
    public Object target;
    public PipeOperationListener listener;
    public ProgressListener progressListener;

    public PipeOperation(PipeType pipeType) {
        this.pipeType = pipeType;
    }

    public void setRatio(int ratioIndex) {
        this.ratioIndex = ratioIndex;
    }

    public void setCallback(GestureLayer<R> callback) {
        this.callback = callback;
    }

    public void setListener(PipeOperationListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressListener != null) progressListener.onProgress(this, progress);
    }

    /** Does the work; runs off the main thread. */
    public R process(Context context) throws Exception {
        return null;
    }

    public void serialize(JsonWriter json) throws IOException {
    }

    /** Main thread: hands the result on. */
    public void deliver(R result) {
        if (result instanceof EditResult) {
            ((EditResult) result).applyToItem();
        } else if (result instanceof List) {
            for (Object o : (List<?>) result) {
                if (o instanceof EditResult) ((EditResult) o).applyToItem();
            }
        }
        if (callback != null) callback.onResult(result);
        if (listener != null) listener.onEditorEvent(this, PipeOperationListener.EVENT_DONE);
    }

    /** Main thread: process threw. */
    public void fail(Throwable error) {
        if (callback != null) callback.onError();
        if (listener != null) listener.onEditorEvent(this, PipeOperationListener.EVENT_FAILED);
    }
}
