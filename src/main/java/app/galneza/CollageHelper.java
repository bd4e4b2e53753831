package app.galneza;

import android.content.Context;

import com.fenvaro.lib.photos.editor.geom.ShapeType;

import app.editor.control.BorderController;
import app.pipeline.ElementGroup;
import app.zoom.FirstImagePage;
import collage.CollageCell;
import collage.CollageLayer;

/** The collage editor: a layout's cells, one photo each, with adjustable borders. */
public class CollageHelper extends EditorPanel<FirstImagePage> implements BorderController {
    public CollageLayer layout;
    public boolean isShowInnerAndFillet = true;
    public boolean isRegular = true;
    public boolean fromHistory;

    public CollageHelper(Context context, ElementGroup group) {
        super(context, group);
    }

    /**
     * Takes the layout. Cells already made keep their photos in order and take the layout's
     * shapes; the caller that makes the collage wraps each of the layout's shapes in a cell.
     */
    public void applyLayout(CollageLayer layout) {
        this.layout = layout;
        isRegular = true;
        for (int i = 0; i < layout.cells.size(); i++) {
            CollageCell cell = (CollageCell) layout.cells.get(i);
            if (cell.polygon != null) isRegular = false;
            if (i < items.size()) {
                items.get(i).shape = cell;
            }
        }
        isShowInnerAndFillet = isRegular;
        if (!bounds.isEmpty()) layoutItems();
    }

    public void setCollageLayer(CollageLayer layout) {
        applyLayout(layout);
    }

    public void setBorderOuter(int value) {
        borderOuter = value;
        layoutItems();
    }

    public void setBorderInner(int value) {
        borderInner = value;
        layoutItems();
    }

    public void setBorderFillet(int value) {
        borderFillet = value;
        layoutItems();
    }

    @Override
    public ShapeType getShapeType() {
        return isRegular ? ShapeType.QUADRANGLE : ShapeType.IRREGULAR;
    }

    @Override
    public void setOuterBorderWidth(int width) {
        setBorderOuter(width);
    }

    @Override
    public void setInnerBorderWidth(int width) {
        setBorderInner(width);
    }

    @Override
    public void setFilletBorderWidth(int width) {
        setBorderFillet(width);
    }
}
