package app.galneza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import app.pipeline.EditStep;
import app.pipeline.ElementGroup;
import app.zoom.ZoomElement;

/**
 * A layer of pictures (stickers, merged layers) from image files. Its pictures are written with
 * the canvas (file and placement) and drawn into the saved image.
 */
public class ImageLayer extends SavedElementLayer<ZoomElement> {
    public static final String LAYER = "ImageLayer";

    public ImageLayer(Context c, ElementGroup controller) {
        super(c, controller);
    }

    @Override
    public void drawContent(Canvas canvas) {
    }

    @Override
    protected String kind() {
        return LAYER;
    }

    @Override
    protected ZoomElement restoreElement(JSONObject o, RectF area) throws JSONException {
        ZoomElement element = new ZoomElement(this);
        try {
            element.restore(o, area, new BitmapDrawable(context.getResources(), EditStep.load(context, o.getString("path"), 0)));
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return element;
    }
}
