package model;

import com.fenvaro.cutoutfilterlib.filter.ImageEdge;

/** The edge softening of a cutout: its place in the edge panel, its level and the built params. */
public class EffectConfig {
    public int position;
    public int edgeLevel;
    public ImageEdge.EdgeParams edgeParams;

    public EffectConfig() {
    }

    public EffectConfig(int position, int edgeLevel) {
        this.position = position;
        this.edgeLevel = edgeLevel;
    }
}
