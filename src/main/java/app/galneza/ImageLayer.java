package app.galneza;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.pipeline.ElementGroup;
import app.zoom.ZoomElement;

/**
 * A layer of pictures (stickers, merged layers) from image files. Its pictures are written with
 * the canvas (file and placement) and drawn into the saved image.
 */
public class ImageLayer extends BaseTouchController<ZoomElement, Object> {
    public static final String LAYER = "ImageLayer";
    /** Pictures read back for a save, placed once the layer has its area. */
    private JSONArray pending;

    public ImageLayer(Context c, ElementGroup controller) {
        super(c, controller);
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

    public static ImageLayer restore(Context context, ElementGroup group, JSONObject o) throws JSONException {
        ImageLayer layer = new ImageLayer(context, group);
        layer.pending = o.getJSONArray("items");
        return layer;
    }

    @Override
    public boolean applyBounds(RectF bounds, RectF input, RectF output, boolean isPreview) {
        boolean result = super.applyBounds(bounds, input, output, isPreview);
        if (pending != null) {
            try {
                for (int i = 0; i < pending.length(); i++) {
                    ZoomElement element = new ZoomElement(this);
                    element.restore(pending.getJSONObject(i), bounds, new BitmapDrawable(context.getResources(),
                            BitmapFactory.decodeFile(pending.getJSONObject(i).getString("path"))));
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
