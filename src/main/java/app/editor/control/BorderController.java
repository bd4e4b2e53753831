package app.editor.control;

import com.fenvaro.lib.photos.editor.geom.ShapeType;

/** The borders of a layout, as the border panel sets them. */
public interface BorderController {
    ShapeType getShapeType();

    void setOuterBorderWidth(int width);

    void setInnerBorderWidth(int width);

    void setFilletBorderWidth(int width);
}
