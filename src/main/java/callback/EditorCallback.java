package callback;

/** The editor as a brush panel reaches it: its photo layer and the layers over it. */
public interface EditorCallback {
}
