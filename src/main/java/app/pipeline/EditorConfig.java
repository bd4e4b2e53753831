package app.pipeline;

import android.content.Context;
import android.util.JsonWriter;

import com.fenvaro.layerlib.EditorView;

import java.io.IOException;

import layer.Layer;

/**
 * The photo editor's canvas: its layer stack (pipelineManager, the same object as layers), the
 * view showing it, and the host that listens to it. serialize writes the stack bottom first, as
 * the save operation reads it back.
 */
public class EditorConfig extends ElementGroup {
    public final PipelineManager pipelineManager = layers;
    public EditorView editorView;
    public Object listener;
    public boolean touchEnabled = true;
    public boolean modified;

    public EditorConfig(Context context, Object listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void invalidate() {
        if (view == null && editorView != null) view = editorView;
        super.invalidate();
    }

    public void serialize(JsonWriter out) throws IOException {
        out.beginArray();
        for (Layer layer : layers) {
            layer.serialize(out);
        }
        out.endArray();
    }
}
