package splicing;

import java.util.ArrayList;

/**
 * A splicing (filmstrip) template: the strip's size in pixels, its frames top to bottom, the gap
 * between them (spacing) and where the frames start (offset), both in pixels of the strip, and the
 * colour behind the frames (backgroundColor, as Color.parseColor reads it; backgroundStyle 0 plain).
 */
public class SplicingImage {
    public String info;
    public int width;
    public int height;
    public int spacing;
    public int offset;
    public int backgroundStyle;
    public String backgroundColor = "#FFFFFF";
    public final ArrayList<SplicingShape> shapes = new ArrayList<>();
    public final ArrayList<SplicingCell> cells = new ArrayList<>();

    public String getInfo() {
        return info;
    }
}
