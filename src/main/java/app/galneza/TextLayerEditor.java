package app.galneza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

import app.pipeline.ElementGroup;
import app.zoom.SelectableElement;
import app.zoom.TextElement;

/**
 * The layer of the texts the user added; the text in hand is current. Its texts are written with
 * the canvas and drawn into the saved image.
 */
public class TextLayerEditor extends SavedElementLayer<SelectableElement> {
    public static final String LAYER = "TextLayer";
    /** While set, a touch picks a colour for the text in hand. */
    public boolean absorbMode;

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
    protected String kind() {
        return LAYER;
    }

    @Override
    protected SelectableElement restoreElement(JSONObject o, RectF area) throws JSONException {
        TextElement element = new TextElement(this);
        element.restore(o, area);
        return element;
    }
}
