package app.pipeline;

/** A filter as the tool lists show it: its title and icon, and the slider's range. */
public class FilterItem extends FilterEdit {
    public int title;
    public int icon;
    public float minValue = -1f;
    public float maxValue = 1f;
}
