package app.pipeline;

/** Runs pipe operations (the processing service, for the editor). */
public interface PipeRunner {
    void submit(PipeOperation operation);
}
