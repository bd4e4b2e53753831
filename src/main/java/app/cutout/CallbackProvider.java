/*
 * Abstract supplier of a BackgroundCallback; each subclass decides which instance getCallback
 * returns.
 */
package app.cutout;

import callback.BackgroundCallback;

public abstract class CallbackProvider {
    public abstract BackgroundCallback getCallback();
}
