/*
 * Abstract base that stores a name fixed once at construction.
 */
package app.data;

public abstract class NamedItem {
    public final String name;

    public NamedItem(String name) {
        this.name = name;
    }
}
