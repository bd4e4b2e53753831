package app.editor.layout;

import util.IndexedArrayMap;

/** Templates as loaded for a panel: b holds them by position. */
public class ArrayHolder<T> extends IndexedArrayMap<T> {
    public Object[] b = new Object[0];
}
