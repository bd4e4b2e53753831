package model;

/** An ID-photo size of the ratio panel. */
public class RadioIdItem {
    public String title;
    public float width;
    public float height;
    public float aspectRatio;
}
