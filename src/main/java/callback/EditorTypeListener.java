package callback;

/** The form picked for the editor's photos: "poster", "splicing", "free" or "collage". */
public interface EditorTypeListener {
    void onEditorTypeChanged(String mode);
}
