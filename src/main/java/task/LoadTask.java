package task;

import android.content.Context;

import com.fenvaro.layerlib.pipe.PipeType;

import app.pipeline.PipeOperation;

/**
 * A load for the processing service: loadDrawable runs on its worker thread; the result is kept
 * in result before the listener hears the task is done, on the main thread.
 */
public abstract class LoadTask<T> extends PipeOperation<Object, T, Object> {
    public T result;

    public LoadTask() {
        super(PipeType.Preview);
    }

    public abstract T loadDrawable();

    @Override
    public T process(Context context) {
        return loadDrawable();
    }

    @Override
    public void deliver(T result) {
        this.result = result;
        super.deliver(result);
    }
}
