package util;

/** A value with the type it stands for. */
public class TypedPair<K, V> {
    public final K first;
    public final V second;

    public TypedPair(K first, V second) {
        this.first = first;
        this.second = second;
    }
}
