package ui;

/** Something shown over the editor canvas once the canvas is laid out. */
public interface EditorOverlay {
    void show();
}
