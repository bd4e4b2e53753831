package callback;

/** The editor as the save panel reaches it to go back to editing. */
public interface EditListener {
}
