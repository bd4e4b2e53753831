package state;

/** A list of layouts (or templates) as loaded for the editor: count of them in items. */
public class EditorState {
    public int count;
    public Object[] items;

    public EditorState(Object[] items) {
        this.items = items;
        this.count = items.length;
    }
}
