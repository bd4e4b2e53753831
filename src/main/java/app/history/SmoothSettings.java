package app.history;

import java.util.ArrayList;
import java.util.List;

/** How a skin-smoothing step was made: auto (mode 0) or brushed (1), its level and brush. */
public class SmoothSettings {
    public int mode;
    public float level;
    public int imageWidth;
    public int imageHeight;
    public float radius;
    public final ArrayList points = new ArrayList();

    public SmoothSettings(List points) {
        setPoints(points);
    }

    public void setPoints(List points) {
        this.points.clear();
        if (points != null) this.points.addAll(points);
    }
}
