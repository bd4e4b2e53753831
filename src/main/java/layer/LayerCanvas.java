package layer;

import app.pipeline.PipelineManager;

/** A canvas of layers and the area (left, top, right, bottom) they were last resized to. */
public class LayerCanvas extends EditorLayerState {
    public final PipelineManager layers = new PipelineManager(this);
    public float left;
    public float top;
    public float right;
    public float bottom;

    /** Called when the stack changes or a layer asks to be redrawn. */
    public void invalidate() {
    }
}
