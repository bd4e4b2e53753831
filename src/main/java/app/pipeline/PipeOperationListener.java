/*
 * Event codes for a job's listener: deliver sends EVENT_DONE and fail sends EVENT_FAILED.
 */
package app.pipeline;

public interface PipeOperationListener {
    int EVENT_DONE = 1;
    int EVENT_FAILED = 2;

    void onEditorEvent(PipeOperation operation, int event);
}
