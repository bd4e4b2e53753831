package util;

/**
 * Values kept in order under keys: a holds the keys by position, l(key, fallback) gives the value
 * of a key (or the fallback when the key is not there).
 */
public class IndexedArrayMap<V> extends container.ArrayHolder<V> {
    public Object[] a = new Object[0];

    public int size() {
        return a.length;
    }

    public void put(Object[] keys, Object[] values) {
        this.a = keys;
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public V l(Object key, V fallback) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == null ? key == null : a[i].equals(key)) return (V) values[i];
        }
        return fallback;
    }
}
