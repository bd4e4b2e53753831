package app.pipeline;

/**
 * Where a free-layout template puts one photo: its centre (x, y, fractions of the canvas), its
 * size (scale, a fraction of the canvas's short side) and its turn in degrees.
 */
public class EffectSlot {
    public int index;
    public float x = 0.5f;
    public float y = 0.5f;
    public float scale = 0.5f;
    public float rotation;
}
