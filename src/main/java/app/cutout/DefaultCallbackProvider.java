/*
 * Supplies one BackgroundCallback, created together with the provider, and hands back that same
 * instance on every call.
 */
package app.cutout;

import callback.BackgroundCallback;

public final class DefaultCallbackProvider extends CallbackProvider {

    public final BackgroundCallback callback = new BackgroundCallback();

    /**
     *
     * @return Default callback.
     */
    @Override
    public final BackgroundCallback getCallback() {
        return callback;
    }
}
