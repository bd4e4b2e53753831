package app.galneza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.pipeline.ElementGroup;
import app.zoom.SelectableElement;
import app.zoom.TextElement;

/**
 * The layer of the texts the user added; the text in hand is current. Its texts are written with
 * the canvas and drawn into the saved image.
 */
public class TextLayerEditor extends BaseTouchController<SelectableElement, Object> {
    public static final String LAYER = "TextLayer";
    /** While set, a touch picks a colour for the text in hand. */
    public boolean absorbMode;
    /** Texts read back for a save, placed once the layer has its area. */
    private JSONArray pending;

    public TextLayerEditor(Context c, ElementGroup controller) {
        super(c, controller);
    }

    public SelectableElement getTextElement() {
        return current;
    }

    public SelectableElement getSelectedElement() {
        return current;
    }

    public SelectableElement getLayer() {
        return current;
    }

    /** After a removal the last text left is the one in hand. */
    public void resetController() {
        current = elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    public void setAbsorbMode(boolean absorb) {
        absorbMode = absorb;
    }

    public void setTouchEnabled(boolean enabled) {
        locked = !enabled;
    }

    @Override
    public void drawContent(Canvas canvas) {
    }

    @Override
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            out.name("LAYER").value(LAYER);
            out.name("items").beginArray();
            super.serialize(out);
            out.endArray();
            out.endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The layer as serialize wrote it; its texts are placed when it is laid out. */
    public static TextLayerEditor restore(Context context, ElementGroup group, JSONObject o) throws JSONException {
        TextLayerEditor layer = new TextLayerEditor(context, group);
        layer.pending = o.getJSONArray("items");
        return layer;
    }

    @Override
    public boolean applyBounds(RectF bounds, RectF input, RectF output, boolean isPreview) {
        boolean result = super.applyBounds(bounds, input, output, isPreview);
        if (pending != null) {
            try {
                for (int i = 0; i < pending.length(); i++) {
                    TextElement element = new TextElement(this);
                    element.restore(pending.getJSONObject(i), bounds);
                    elements.add(element);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            pending = null;
        }
        return result;
    }
}
