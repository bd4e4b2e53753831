package listener;

/** The editor as the text panel reaches it: the text in hand takes the panel's changes. */
public interface EditorCallback3 {
}
