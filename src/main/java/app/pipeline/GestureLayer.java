package app.pipeline;

/** Receives the outcome of an operation on the main thread. */
public interface GestureLayer<R> {
    void onResult(R result);

    default void onError() {
    }
}
