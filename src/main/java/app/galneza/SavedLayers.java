/*
 * Turns a canvas's layers into JSON and builds them back for the save, with each layer's images
 * decoded again at the size the save asks for. Filter edits and local history records have writers
 * and readers that use the same keys. restore looks at a layer's "LAYER" kind to choose how to
 * rebuild it. Element layers only keep their items at first and place them when the canvas later
 * gives them an area.
 */
package app.galneza;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.util.JsonWriter;

import com.fenvaro.gpuimagefilter.ImageProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.pipeline.Controllable;
import app.pipeline.EditStep;
import app.pipeline.EditorConfig;
import app.pipeline.FilterEdit;
import app.pipeline.HistoryRecord;
import app.zoom.ImagePage;
import collage.CollageCell;
import item.BlendItem;
import com.fenvaro.layerlib.util.Mirror;

/**
 * Writes and reads back the layers of a canvas, so the save can rebuild the canvas at the size of
 * the saved image. Each layer object names its kind under "LAYER"; kinds this reader does not know
 * are left out of the saved image.
 */
public final class SavedLayers {

    private SavedLayers() {
    }

    /**
     * Writes the edits as a JSON array in list order; readEdits gives them back in the same order.
     */
    public static void writeEdits(JsonWriter out, List<FilterEdit> edits) throws IOException {
        out.beginArray();
        for (FilterEdit e : edits) writeEdit(out, e);
        out.endArray();
    }

    /**
     * Every numeric field is written, even at its default, because readEdit calls getDouble on
     * each key and throws if one is missing. JsonWriter refuses a NaN or infinite value unless it
     * is lenient.
     */
    private static void writeEdit(JsonWriter out, FilterEdit e) throws IOException {
        out.beginObject();
        // The enum's name is stored, not its ordinal, so readEdit can find it again with valueOf.
        // A missing id is written as JSON null.
        out.name("id").value(e.filterId == null ? null : e.filterId.name());
        out.name("value").value(e.value);
        out.name("intensity").value(e.intensity);
        out.name("strength").value(e.strength);
        out.name("radius").value(e.radius);
        out.name("grainFilm").value(e.grainFilm);
        out.name("grainRoughness").value(e.grainRoughness);
        out.name("x").value(e.centerX);
        out.name("y").value(e.centerY);
        out.endObject();
    }

    /**
     * A record is written in one of two shapes: a blend object with the key "blend", or a filter
     * object with "filter", "points", "inverse" and "pattern". readLocal tells them apart by
     * whether "blend" is present.
     */
    public static void writeLocal(JsonWriter out, HistoryRecord record) throws IOException {
        out.beginObject();
        if (record.settings instanceof BlendItem) {
            // A double exposure: the picture, its blend mode and alpha, and the finger's strokes.
            BlendItem blend = (BlendItem) record.settings;
            out.name("blend").value(blend.uri.toString());
            out.name("mode").value(blend.blendIndex);
            out.name("alpha").value(blend.alpha);
            out.name("strokes").beginArray();
            // Every stroke's floats go into one flat array with no separators. readLocal reads
            // them back in groups of four.
            for (float[] stroke : blend.strokes) {
                for (float v : stroke) out.value(v);
            }
            out.endArray();
            out.endObject();
            return;
        }
        out.name("filter");
        writeEdit(out, record.filterEdit);
        out.name("points").beginArray();
        // A PointF takes two slots (x, then y), and any other entry takes one null slot. A null in
        // the list writes a single null.
        for (Object o : record.points) {
            if (o instanceof PointF) out.value(((PointF) o).x).value(((PointF) o).y);
            else out.nullValue();
        }
        out.endArray();
        out.name("inverse").value(record.inverse);
        out.name("pattern").value(record.pattern());
        out.endObject();
    }

    /**
     * A null array gives an empty list, so a layer saved without "edits" still restores.
     */
    public static ArrayList<FilterEdit> readEdits(JSONArray array) throws JSONException {
        ArrayList<FilterEdit> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(readEdit(array.getJSONObject(i)));
        return list;
    }

    private static FilterEdit readEdit(JSONObject o) throws JSONException {
        FilterEdit e = new FilterEdit();
        // valueOf throws if the stored name is not a constant of FilterIds.
        e.filterId = o.isNull("id") ? null : ImageProcess.FilterIds.valueOf(o.getString("id"));
        e.value = (float) o.getDouble("value");
        e.intensity = (float) o.getDouble("intensity");
        e.strength = (float) o.getDouble("strength");
        e.radius = (float) o.getDouble("radius");
        e.grainFilm = (float) o.getDouble("grainFilm");
        e.grainRoughness = (float) o.getDouble("grainRoughness");
        e.centerX = (float) o.getDouble("x");
        e.centerY = (float) o.getDouble("y");
        return e;
    }

    public static HistoryRecord readLocal(JSONObject o) throws JSONException {
        HistoryRecord r = new HistoryRecord();
        if (o.has("blend")) {
            BlendItem blend = new BlendItem(Uri.parse(o.getString("blend")), null);
            blend.blendIndex = o.getInt("mode");
            blend.alpha = o.getInt("alpha");
            // The paint is set up again from the saved index and alpha. An index outside the
            // xfermodes array throws here.
            blend.blendPaint.setXfermode(blend.xfermodes[blend.blendIndex]);
            blend.blendPaint.setAlpha(blend.alpha);
            JSONArray strokes = o.getJSONArray("strokes");
            // The loop steps four values at a time and stops when fewer than four are left. With
            // 10 values it makes strokes from 0..3 and 4..7, and drops 8 and 9.
            for (int i = 0; i + 3 < strokes.length(); i += 4) {
                blend.strokes.add(new float[]{(float) strokes.getDouble(i), (float) strokes.getDouble(i + 1),
                        (float) strokes.getDouble(i + 2), (float) strokes.getDouble(i + 3)});
            }
            r.settings = blend;
            return r;
        }
        r.filterEdit = readEdit(o.getJSONObject("filter"));
        JSONArray p = o.getJSONArray("points");
        ArrayList<PointF> points = new ArrayList<>();
        // Each step is 1 for a null slot and 2 for a point. For [1, 2, null, 5, 6] it reads i=0 as
        // point (1,2), i=2 as null, and i=3 as point (5,6).
        for (int i = 0; i < p.length(); i += p.isNull(i) ? 1 : 2) {
            points.add(p.isNull(i) ? null : new PointF((float) p.getDouble(i), (float) p.getDouble(i + 1)));
        }
        r.points = points;
        // A record without "inverse" reads as false.
        r.inverse = o.optBoolean("inverse");
        // A pattern path is only restored when one was written. Otherwise settings stays as the
        // new record left it.
        if (!o.isNull("pattern")) {
            history.HistoryParams params = new history.HistoryParams(null);
            params.localPath = o.getString("pattern");
            r.settings = params;
        }
        return r;
    }

    /**
     * Rebuilds one layer into the canvas, its images decoded so their long side is at most
     * maxSize. Returns null for a kind this reader does not know.
     */
    public static Controllable restore(Context context, EditorConfig config, JSONObject o, int maxSize) throws Exception {
        // A kind that is missing or not matched below falls through to the final return null.
        String kind = o.optString("LAYER");
        if (EditorImageSource.LAYER.equals(kind)) {
            EditorImageSource layer = new EditorImageSource(context, config);
            // The crop is four numbers set in their stored order. Without "crop", the layer keeps
            // the crop it was created with.
            layer.imageUri = o.isNull("uri") ? null : Uri.parse(o.getString("uri"));
            layer.committedEdits.addAll(readEdits(o.optJSONArray("edits")));
            JSONArray crop = o.optJSONArray("crop");
            if (crop != null) {
                layer.crop.set((float) crop.getDouble(0), (float) crop.getDouble(1), (float) crop.getDouble(2), (float) crop.getDouble(3));
            }
            JSONArray local = o.optJSONArray("local");
            for (int i = 0; local != null && i < local.length(); i++) layer.localEdits.add(readLocal(local.getJSONObject(i)));
            for (HistoryRecord r : layer.localEdits) {
                // Blend pictures are decoded under the same maxSize as the layer's own image.
                if (r.settings instanceof BlendItem) ((BlendItem) r.settings).bitmap = EditStep.load(context, ((BlendItem) r.settings).uri, maxSize);
            }
            // The committed edits, crop and local edits are all set before the render step is
            // built, and the processed bitmap becomes the layer's image.
            EditStep step = layer.createRenderStep();
            step.maxSize = maxSize;
            layer.setBitmap(step.process(context).bitmap);
            return layer;
        }
        if (ImagePickController.LAYER.equals(kind)) {
            ImagePickController background = new ImagePickController(context, config);
            background.backgroundColor = o.getInt("color");
            // A transparent background gets colour 0, which has zero alpha. The transparent flag
            // stays unset, so draw fills with that colour and the tile pattern is not drawn.
            if (o.getBoolean("transparent")) background.backgroundColor = 0;
            if (!o.isNull("uri")) {
                // blurRadius has to be set before loadImage, because loadImage adds the blur
                // filter only when blurRadius is above zero. "blur" is read only when a uri was
                // saved.
                background.blurRadius = o.getInt("blur");
                EditStep step = background.loadImage(Uri.parse(o.getString("uri")));
                step.maxSize = maxSize;
                background.image = step.process(context).bitmap;
            }
            return background;
        }
        // Each brush element gets its position in the array as its index and reads its own fields
        // from its object.
        if (BrushTouchController.LAYER.equals(kind)) {
            BrushTouchController layer = new BrushTouchController(context, config);
            JSONArray items = o.getJSONArray("BrushNewElement");
            for (int i = 0; i < items.length(); i++) {
                app.brush.BrushElement element = new app.brush.BrushElement(layer, i);
                element.read(items.getJSONObject(i));
                layer.elements.add(element);
            }
            return layer;
        }
        if (ImageLayer.LAYER.equals(kind)) {
            // read only keeps the items array. The elements are built and placed when applyBounds
            // first runs with the canvas area.
            return new ImageLayer(context, config).read(o);
        }
        if (TextLayerEditor.LAYER.equals(kind)) {
            return new TextLayerEditor(context, config).read(o);
        }
        if ("POSTER_BACKGROUND".equals(kind)) {
            // The texts are drawn as the poster showed them; an empty one leaves no box.
            JSONObject params = o.getJSONObject("PARAMS");
            PosterBackgroundLayer layer = new PosterBackgroundLayer(context, config);
            app.poster.PosterLayout layout = new app.poster.PosterLayout();
            layout.width = params.getInt("TEMPLATE_WIDTH");
            layout.height = params.getInt("TEMPLATE_HEIGHT");
            JSONArray texts = params.optJSONArray("postCoverText");
            for (int i = 0; texts != null && i < texts.length(); i++) layout.texts.add(app.poster.TextSpec.read(texts.getJSONObject(i)));
            layer.layout = layout;
            layer.hideEmptyBox = true;
            // ORIGIN_WIDTH and ORIGIN_HEIGHT fall back to 0, which leaves the snapshot rectangle
            // empty when they are absent.
            layer.originSnapshot.set(0, 0, (float) params.optDouble("ORIGIN_WIDTH", 0), (float) params.optDouble("ORIGIN_HEIGHT", 0));
            layer.path = params.optString("PATH", null);
            // The poster picture is drawn at the template's own width and height, not at maxSize.
            layer.setContent(EditorLayer.picture(context, layer.path, layout.width, layout.height));
            return layer;
        }
        if ("FreeEffectSplicingLayer".equals(kind)) {
            FreeEffectLayer layer = new FreeEffectLayer(context, config);
            layer.effectSet = new app.pipeline.EffectSet();
            JSONArray slots = o.getJSONArray("effectSlots");
            for (int i = 0; i < slots.length(); i++) {
                JSONArray a = slots.getJSONArray(i);
                app.pipeline.EffectSlot slot = new app.pipeline.EffectSlot();
                slot.index = i;
                slot.x = (float) a.getDouble(0);
                slot.y = (float) a.getDouble(1);
                slot.scale = (float) a.getDouble(2);
                slot.rotation = (float) a.getDouble(3);
                layer.effectSet.slots.add(slot);
            }
            JSONArray items = o.getJSONArray("FreeElement");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                int slot = it.getInt("slot");
                // The slot number is checked against the slots read above. A negative or too-large
                // number gives the item no slot instead of throwing.
                app.zoom.GalneZaItem item = new app.zoom.GalneZaItem(layer, slot >= 0 && slot < slots.length() ? layer.effectSet.slots.get(slot) : null);
                item.uri = it.isNull("uri") ? null : Uri.parse(it.getString("uri"));
                item.mirror = Mirror.valueOf(it.getString("mirror"));
                item.rotation = (float) it.getDouble("rotation");
                item.scaleX = (float) it.getDouble("scaleX");
                item.scaleY = (float) it.getDouble("scaleY");
                item.relativeOffset = new float[]{(float) it.getDouble("offsetX"), (float) it.getDouble("offsetY")};
                EditStep step = new EditStep(com.fenvaro.layerlib.pipe.PipeType.Final, 1);
                step.input = item.uri;
                step.maxSize = maxSize;
                // source and bitmap point to the same decoded bitmap.
                item.source = item.bitmap = step.process(context).bitmap;
                layer.elements.add(item);
                // Each item goes into both element lists.
                layer.elements2.add(item);
            }
            return layer;
        }
        if (EditorPanel.LAYER.equals(kind)) {
            EditorPanel<ImagePage> panel = new EditorPanel<>(context, config);
            panel.backgroundColor = o.getInt("background");
            // The stored fillet is multiplied by 1000 and rounded, so 0.0124 becomes 12.4 and
            // rounds to 12.
            panel.borderFillet = Math.round((float) o.getDouble("fillet") * 1000);
            panel.filterEdits.addAll(readEdits(o.optJSONArray("edits")));
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                JSONArray c = it.getJSONArray("cell");
                ImagePage page = new ImagePage(panel, new CollageCell((float) c.getDouble(0), (float) c.getDouble(1),
                        (float) c.getDouble(2), (float) c.getDouble(3)));
                page.uri = it.isNull("uri") ? null : Uri.parse(it.getString("uri"));
                page.mirror = Mirror.valueOf(it.getString("mirror"));
                page.rotation = (float) it.getDouble("rotation");
                page.scaleX = (float) it.getDouble("scaleX");
                page.scaleY = (float) it.getDouble("scaleY");
                panel.items.add(page);
                // A cell with no photo still joins items, so the other cells keep their places. It
                // gets no bitmap and no offset.
                if (page.uri == null) continue;
                EditStep step = new EditStep(com.fenvaro.layerlib.pipe.PipeType.Final, 1);
                step.input = page.uri;
                step.maxSize = maxSize;
                // The panel's edits are applied to every page's photo.
                step.addAll(panel.filterEdits);
                page.setBitmap(step.process(context).bitmap);
                page.relativeOffset = new float[]{(float) it.getDouble("offsetX"), (float) it.getDouble("offsetY")};
            }
            return panel;
        }
        // Unknown kinds give null and are left out of the saved image.
        return null;
    }
}
