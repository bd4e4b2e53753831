package callback;

/** Where the ratio panel and its custom size dialog send a canvas ratio. */
public interface EditorCallback {
}
