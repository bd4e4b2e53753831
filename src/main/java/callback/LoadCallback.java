package callback;

/** Takes what a load produced (a bitmap). */
public interface LoadCallback {
    void onBitmapLoaded(Object result);
}
