package cutout;

import model.EffectConfig;

/** Where the edge panel sends an edge level. */
public interface CutoutProvider {
    void applyEdge(EffectConfig config);
}
