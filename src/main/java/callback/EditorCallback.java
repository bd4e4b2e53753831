package callback;

/**
 * The editor as a panel reaches it: the photo editor's brush panels (its photo layer and the
 * layers over it), the cutout editor's ratio panel and its custom size dialog (the canvas ratio).
 */
public interface EditorCallback {
}
