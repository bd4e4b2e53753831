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
        int n = polygon.length / 2;
        if (n == 0) return path;
        float[] px = new float[n], py = new float[n];
        float area2 = 0;
        for (int i = 0; i < n; i++) {
            px[i] = area.left + polygon[2 * i] * area.width();
            py[i] = area.top + polygon[2 * i + 1] * area.height();
        }
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area2 += px[i] * py[j] - px[j] * py[i];
        }
        float sign = area2 >= 0 ? 1 : -1;
        // Each edge moved inwards by outer at the area's edges, else by half of inner.
        float[] ox = new float[n], oy = new float[n], ex = new float[n], ey = new float[n];
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float dx = px[j] - px[i], dy = py[j] - py[i], len = (float) Math.hypot(dx, dy);
            float ax = polygon[2 * i], ay = polygon[2 * i + 1], bx = polygon[2 * j], by = polygon[2 * j + 1];
            boolean onEdge = (ax <= 0 && bx <= 0) || (ax >= 1 && bx >= 1)
                    || (ay <= 0 && by <= 0) || (ay >= 1 && by >= 1);
            float d = (onEdge ? outer : inner / 2) * sign / (len > 0 ? len : 1);
            ox[i] = px[i] - dy * d;
            oy[i] = py[i] + dx * d;
            ex[i] = dx;
            ey[i] = dy;
        }
        // Each corner where its two moved edges meet.
        float[] qx = new float[n], qy = new float[n];
        for (int k = 0; k < n; k++) {
            int a = (k + n - 1) % n, b = k;
            float cr = ex[a] * ey[b] - ey[a] * ex[b];
            float t = cr == 0 ? 1 : ((ox[b] - ox[a]) * ey[b] - (oy[b] - oy[a]) * ex[b]) / cr;
            qx[k] = ox[a] + ex[a] * t;
            qy[k] = oy[a] + ey[a] * t;
        }
        for (int k = 0; k < n; k++) {
            int p = (k + n - 1) % n, q = (k + 1) % n;
            float cx = qx[k], cy = qy[k];
            float ax = qx[p] - cx, ay = qy[p] - cy, bx = qx[q] - cx, by = qy[q] - cy;
            float la = (float) Math.hypot(ax, ay), lb = (float) Math.hypot(bx, by);
            float r = Math.max(0, Math.min(fillet, Math.min(la, lb) / 2));
            float sx = cx + (la > 0 ? ax * r / la : 0), sy = cy + (la > 0 ? ay * r / la : 0);
            float tx = cx + (lb > 0 ? bx * r / lb : 0), ty = cy + (lb > 0 ? by * r / lb : 0);
            if (k == 0) path.moveTo(sx, sy);
            else path.lineTo(sx, sy);
            path.quadTo(cx, cy, tx, ty);
        }
        path.close();
        return path;
    }
}
