package history;

import java.util.ArrayList;
import java.util.List;

/** What a hand-painted step keeps besides its filter: the image size, the strength, the brush width and strokes. */
public class HistoryDetail {
    public final Object source;
    public int width;
    public int height;
    public float blurStrength;
    public int brushPathWidth;
    public final ArrayList<Object> strokes = new ArrayList<>();

    public HistoryDetail(Object source) {
        this.source = source;
    }

    public void setDrawResultInfo(List<?> points) {
        strokes.clear();
        if (points != null) strokes.addAll(points);
    }
}
