package app.galneza;

import android.content.Context;

import app.pipeline.ElementGroup;
import app.zoom.ThirdImagePage;
import splicing.SplicingImage;

/** The splicing editor: photos stacked in the frames of a filmstrip template. */
public class SplicingHelper extends EditorPanel<ThirdImagePage> {
    public SplicingImage layout;
    public boolean fromHistory;
    public float lastScale = 1f;
    public int lastOffset;
    /** Set when the operate strip marked a frame to swap. */
    public boolean changed;

    public SplicingHelper(Context context, ElementGroup group) {
        super(context, group);
    }

    /** Takes the template; fromHistory says the frames' photos come back from a history step. */
    public void applyLayout(SplicingImage layout, boolean fromHistory) {
        this.layout = layout;
        this.fromHistory = fromHistory;
        for (int i = 0; i < items.size() && i < layout.shapes.size(); i++) {
            items.get(i).shape = layout.shapes.get(i);
        }
        if (!bounds.isEmpty()) layoutItems();
    }
}
