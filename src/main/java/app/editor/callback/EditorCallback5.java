package app.editor.callback;

/** The poster panel's way to the editor (its EditorCallbackImpl). */
public interface EditorCallback5 {
}
