package app.galneza;

import android.content.Context;
import android.graphics.RectF;
import android.util.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.pipeline.ElementGroup;
import app.zoom.EditableItem;

/**
 * A layer of elements that goes into the saved image: it is written as its kind (LAYER) and its
 * elements, and read back with the elements placed once the layer has its area.
 */
public abstract class SavedElementLayer<T extends EditableItem> extends BaseTouchController<T, Object> {
    /** Elements read back for a save, placed once the layer has its area. */
    private JSONArray pending;

    protected SavedElementLayer(Context c, ElementGroup controller) {
        super(c, controller);
    }

    /** The kind written under "LAYER". */
    protected abstract String kind();

    /** An element as its serialize wrote it, placed on the area. */
    protected abstract T restoreElement(JSONObject o, RectF area) throws JSONException;

    @Override
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            out.name("LAYER").value(kind());
            out.name("items").beginArray();
            super.serialize(out);
            out.endArray();
            out.endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the elements of the layer as serialize wrote it. */
    public SavedElementLayer<T> read(JSONObject o) throws JSONException {
        pending = o.getJSONArray("items");
        return this;
    }

    @Override
    public boolean applyBounds(RectF bounds, RectF input, RectF output, boolean isPreview) {
        boolean result = super.applyBounds(bounds, input, output, isPreview);
        if (pending != null) {
            try {
                for (int i = 0; i < pending.length(); i++) {
                    elements.add(restoreElement(pending.getJSONObject(i), bounds));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            pending = null;
        }
        return result;
    }
}
