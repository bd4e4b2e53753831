package collage;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * One cell of a collage layout: a polygon in fractions of the canvas (x, y pairs). A cell with no
 * polygon is the rectangle rect.
 */
public class CollageCell {
    public final RectF rect = new RectF();
    public float[] polygon;

    public CollageCell(float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
    }

    public CollageCell(float[] polygon) {
        this.polygon = polygon;
        rect.set(1, 1, 0, 0);
        for (int i = 0; i + 1 < polygon.length; i += 2) {
            rect.union(polygon[i], polygon[i + 1]);
        }
    }

    /** Clears what an earlier collage left on the cell; the geometry stays. */
    public void reset() {
    }

    /**
     * The cell in the given area, shrunk by inner (half on each side between cells) and by outer
     * at the area's edges.
     */
    public RectF rectIn(RectF area, float outer, float inner) {
        float w = area.width(), h = area.height();
        return new RectF(area.left + rect.left * w + (rect.left <= 0 ? outer : inner / 2),
                area.top + rect.top * h + (rect.top <= 0 ? outer : inner / 2),
                area.left + rect.right * w - (rect.right >= 1 ? outer : inner / 2),
                area.top + rect.bottom * h - (rect.bottom >= 1 ? outer : inner / 2));
    }

    /** The cell's outline in the area, its corners rounded by fillet. */
    public Path pathIn(RectF area, float outer, float inner, float fillet) {
        Path path = new Path();
        if (polygon == null) {
            path.addRoundRect(rectIn(area, outer, inner), fillet, fillet, Path.Direction.CW);
            return path;
        }
        for (int i = 0; i + 1 < polygon.length; i += 2) {
            float x = area.left + polygon[i] * area.width(), y = area.top + polygon[i + 1] * area.height();
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
