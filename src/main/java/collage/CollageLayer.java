package collage;

import java.util.ArrayList;

/** A collage layout: its cells and the thumbnail the layout lists show. */
public class CollageLayer<T> {
    public final ArrayList<CollageCell> cells = new ArrayList<>();
    public T thumbnail;
    public String title;
    public String label;
    public boolean isLayout = true;
    public boolean isSelected;

    public CollageLayer() {
    }

    public CollageLayer(T thumbnail) {
        this.thumbnail = thumbnail;
    }

    public T getThumbnail() {
        return thumbnail;
    }
}
