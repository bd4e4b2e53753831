package app.color;

/** One colour of a colour list: its value and whether the user picked it. */
public class CustomColorItem2 {
    public int color;
    public boolean isSelected;
    public boolean isCustom;
    /** For a custom colour: its hue (0..360) and the picker's point. */
    public float hue;
    public float moveX;
    public float moveY;

    public CustomColorItem2() {
    }

    public CustomColorItem2(int color) {
        this.color = color;
    }
}
