package callback;

/** The splicing panel's way to the editor (its PageState). */
public interface EditorCallback2 {
}
