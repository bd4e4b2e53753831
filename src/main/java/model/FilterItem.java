package model;

/** A filter of the filter strip: its value, thumbnail and the index of its title group. */
public class FilterItem {
    public int value;
    public Object image;
    public int titleIndex;

    public FilterItem() {
    }

    public FilterItem(int value) {
        this.value = value;
    }
}
