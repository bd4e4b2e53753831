package collage;

import java.util.ArrayList;

/**
 * A collage layout: its cells and the thumbnail the layout lists show. Made from an icon alone, it
 * is a tool item of the layout row (not a layout), shown with its label.
 */
public class CollageLayer<T> {
    public final ArrayList<CollageCell> cells = new ArrayList<>();
    public T thumbnail;
    public String label;
    public boolean isLayout = true;
    public boolean isSelected;

    public CollageLayer() {
    }

    public CollageLayer(T thumbnail) {
        this.thumbnail = thumbnail;
        isLayout = false;
    }

    public T getThumbnail() {
        return thumbnail;
    }
}
