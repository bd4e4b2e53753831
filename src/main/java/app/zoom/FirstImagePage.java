/*
 * ImagePage for one collage cell; keeps helper and cell typed, which the base stores as untyped
 * panel and shape.
 */
package app.zoom;

import app.galneza.CollageHelper;
import collage.CollageCell;

/** A cell of a collage layout. */
public class FirstImagePage extends ImagePage {
    public final CollageHelper helper;
    public final CollageCell cell;

    public FirstImagePage(CollageHelper helper, CollageCell cell) {
        super(helper, cell);
        this.helper = helper;
        this.cell = cell;
    }
}
