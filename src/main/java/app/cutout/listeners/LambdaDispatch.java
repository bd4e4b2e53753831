/*
 * LiveData Observer that stores a Function1 and an int kind, and passes each value to onChanged.
 * Every switch branch below invokes callback with the value unchanged, so the result is the same
 * for any kind.
 */
package app.cutout.listeners;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class LambdaDispatch implements Observer {
    public final int kind;
    public final Function1 callback;

    public LambdaDispatch(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object value) {
        // Kinds 0, 1 and any other value all reach the same single call.
        switch (kind) {
            case 0: {
                Function1 callback = this.callback;
                callback.invoke(value);
            }
            break;
            case 1: {
                Function1 callback = this.callback;
                callback.invoke(value);
            }
            break;
            default: {
                Function1 callback = this.callback;
                callback.invoke(value);
            }
            break;
        }
    }
}
