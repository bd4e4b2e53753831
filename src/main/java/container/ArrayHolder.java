package container;

/** Templates as loaded for a panel, in order (values). */
public class ArrayHolder<V> {
    public Object[] values = new Object[0];
}
