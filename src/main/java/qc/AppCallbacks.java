package qc;

/** The application's process hooks, called by the app framework. */
public interface AppCallbacks {
    void onLaunch();

    void onForeground();

    void onBackground();

    void onShutdown();
}
