package app.zoom;

import splicing.SplicingCell;

/** A cell of a splicing (filmstrip) layout. */
public class ThirdImagePage extends ImagePage {
    public int index;
    public boolean hasCell;
    public boolean fromHistory;
    public int spacing;
    public int layoutWidth;

    public ThirdImagePage(Object panel, Object shape) {
        super(panel, shape);
    }

    /** Takes the template's zoom for this frame. */
    public void applyCell(SplicingCell cell) {
        hasCell = true;
        scaleX = cell.scale;
        scaleY = cell.scale;
        applyScale(true);
    }
}
