package state;

/**
 * A list of layouts (or templates) as loaded for the editor: count of them in items, each under
 * its position as key.
 */
public class EditorState<T> extends app.editor.layout.ArrayHolder<T> {
    public int count;
    public Object[] items;

    public EditorState(Object[] items) {
        this.items = items;
        this.b = items;
        this.count = items.length;
        Object[] keys = new Object[items.length];
        for (int i = 0; i < keys.length; i++) keys[i] = i;
        put(keys, items);
    }
}
