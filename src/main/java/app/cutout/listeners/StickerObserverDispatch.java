/*
 * LiveData Observer holding a Function1 and an int kind. The switch below calls callback with the
 * value in every branch, so any kind, including unlisted ones, gives the same behaviour.
 */
package app.cutout.listeners;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class StickerObserverDispatch implements Observer {
    public final int kind;
    public final Function1 callback;

    public StickerObserverDispatch(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object value) {
        // Branches 0, 1 and default are identical calls.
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
