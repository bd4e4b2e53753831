/*
 * Adapts a Kotlin Function1 into a LiveData Observer, so each value passed to onChanged goes
 * straight to callback unchanged.
 */
package app.cutout.listeners;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class CallbackObserver implements Observer {
    public final Function1 callback;

    public CallbackObserver(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(Object value) {
        callback.invoke(value);
    }
}
