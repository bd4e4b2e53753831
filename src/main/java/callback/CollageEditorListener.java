package callback;

/** The editor as the multiple collage's layout panel reaches it. */
public interface CollageEditorListener {
}
