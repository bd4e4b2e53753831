package app.pipeline;

/**
 * How a session builds steps. a is handed to each step it builds (EditStep.strength); b: the steps
 * rebuild a state from the history rather than preview a change; c: the change is final (the user
 * let go of the control).
 */
public final class StepOptions {
    public final boolean a;
    public final boolean b;
    public final boolean c;

    public StepOptions(boolean a, boolean b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
