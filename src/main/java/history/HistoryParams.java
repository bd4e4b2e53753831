package history;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** What a painted mosaic step keeps: the image and view sizes, the stroke width, the tile and the strokes. */
public class HistoryParams {
    public final Object source;
    public int imageWidth;
    public int imageHeight;
    public float viewWidth;
    public float viewHeight;
    public int strokeWidth;
    public int index;
    public String localPath;
    public RectF imageBounds;
    public final ArrayList<Object> points = new ArrayList<>();

    public HistoryParams(Object source) {
        this.source = source;
    }

    public void setPoints(List<?> points) {
        this.points.clear();
        if (points != null) this.points.addAll(points);
    }
}
