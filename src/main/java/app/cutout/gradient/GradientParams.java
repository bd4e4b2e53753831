package app.cutout.gradient;

/** A gradient background: its colours, their stops and its direction (left, center, right). */
public class GradientParams {
    public final int type;
    public int[] colors;
    public float[] positions;
    public String alignment;

    public GradientParams(int type) {
        this.type = type;
    }
}
