package model;

/** The ratio the canvas was given: a scale entry (style 0) or an ID-photo size (style 1). */
public class RadioSelection {
    public RadioItem radioItem;
    public RadioIdItem idItem;
    public int radioStyle;
    public int radioPosition;
    public int idPosition = -1;
    public float aspectRatio = 0.5625f;
}
