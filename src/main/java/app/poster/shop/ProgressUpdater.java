/*
 * Runnable posted to the progress view that shows the given percentage on the observer's fragment
 * and records it as lastProgress, the floor for later updates.
 */
package app.poster.shop;

public final class ProgressUpdater implements Runnable {
    public final WorkObserver observer;
    public final int progress;

    public ProgressUpdater(WorkObserver observer, int progress) {
        this.observer = observer;
        this.progress = progress;
    }

    @Override
    public void run() {
        observer.fragment.progressView.setProgress(progress);
        observer.fragment.progressView.setText(progress + "%");
        observer.fragment.lastProgress = progress;
    }
}
