package model;

/** A canvas ratio of the ratio panel: its icons and title, its type and its size. */
public class RadioItem {
    public int iconId;
    public int titleId;
    public int labelId;
    /** 0 the default 9:16, 1 a custom size, 2 the screen, 3 a fixed ratio. */
    public int type;
    public float width;
    public float height;
    public float aspectRatio;
}
