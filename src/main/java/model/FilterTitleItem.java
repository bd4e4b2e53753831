package model;

/** A filter group title and the place of its first filter in the strip. */
public class FilterTitleItem {
    public int title;
    public int color;
    public int startIndex;
}
