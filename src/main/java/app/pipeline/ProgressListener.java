/*
 * Callback that receives a pipeline operation's progress while it runs.
 */
package app.pipeline;

public interface ProgressListener {
    void onProgress(PipeOperation operation, int progress);
}
