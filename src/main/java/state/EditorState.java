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

    public EditorState() {
        this(new Object[0]);
    }

    /** Puts the value under the key: a key already there takes it, a new key goes last. */
    public void put(Object key, Object value) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(key)) {
                values[i] = value;
                return;
            }
        }
        Object[] keys = java.util.Arrays.copyOf(a, a.length + 1);
        keys[a.length] = key;
        items = b = java.util.Arrays.copyOf(values, keys.length);
        items[a.length] = value;
        count = keys.length;
        put(keys, items);
    }

    public Object[] getKeys() {
        return a;
    }

    public int getSize() {
        return size();
    }
}
