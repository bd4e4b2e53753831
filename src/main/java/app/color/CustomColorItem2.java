package app.color;

/** One colour of a colour list: its value and whether the user picked it. */
public class CustomColorItem2 {
    public int color;
    public boolean isSelected;
    public boolean isCustom;

    public CustomColorItem2(int color) {
        this.color = color;
    }
}
