/*
 * Lays out a list of photo cells over a filled background and sends touches to the selected cell,
 * while one list of filter edits becomes one preview step per cell that has a photo. Layout runs
 * from setBounds or setPosterLayout through layoutItems, which turns the thousandth-based borders
 * into pixels from the current bounds, so cells get real rectangles only once bounds are set. The
 * edits in force (filterEdits) and the working edits stay apart: buildSteps merges into the
 * working set, commit copies it back, and createSteps rebuilds both from the last history record.
 * Drag state lasts across touch events until commitSwap clears it, and serialize writes placement
 * as fractions so a save is size-independent.
 */
package app.galneza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvaro.layerlib.pipe.PipeType;
import com.fenvaro.layerlib.util.Mirror;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.event.GestureEvent;
import app.pipeline.CanvasLayer;
import app.pipeline.EditResult;
import app.pipeline.EditStep;
import app.pipeline.EditorSession;
import app.pipeline.ElementGroup;
import app.pipeline.FilterEdit;
import app.pipeline.FilterItem;
import app.pipeline.HistoryRecord;
import app.pipeline.PipeOperation;
import app.pipeline.PipeResult;
import app.pipeline.StepOptions;
import app.poster.PosterLayout;
import app.zoom.ImagePage;
import collage.CollageCell;

/**
 * A layer of image cells laid out on a background (poster frames; the base of the collage). A tap
 * selects the cell under it; scrolls, pinches and two-finger turns move, zoom and turn the
 * selected cell's photo; a long press picks a cell up and letting go on another cell swaps the
 * two photos. The filter edits apply to every cell.
 */
public class EditorPanel<P extends ImagePage> extends CanvasLayer implements EditorSession, PosterOverlayLayer {
    public static final String LAYER = "ImagePanelLayer";

    /**
     * Cells in drawing order; hit tests walk it from the end, so the cell drawn last wins.
     */
    public final ArrayList<P> items = new ArrayList<>();
    /** The same list as items. */
    public final ArrayList<P> elements = items;
    /**
     * Photo uris by the same index as items; swap keeps the two in step only when both indexes
     * fall inside this list.
     */
    public final ArrayList<Uri> uris = new ArrayList<>();
    /** The same list as uris. */
    public final ArrayList<Uri> imageUris = uris;
    /** The poster template, when the cells are a poster's frames. */
    public PosterLayout posterLayout;
    /** Hears which cell a tap selected (null: none), when it is a SelectListener. */
    public Object selectListener;
    /** The edits in force. */
    public final ArrayList<FilterEdit> filterEdits = new ArrayList<>();
    /** The same list as filterEdits: the poster takes the history step's edits into it. */
    public final ArrayList historyLayers = filterEdits;
    /** The edits in force plus what a panel previews. */
    public final ArrayList<FilterEdit> workingEdits = new ArrayList<>();
    /**
     * The cell that scrolls, pinches and turns act on; a tap sets it and clearSelection clears it.
     */
    public P selectedItem;
    /**
     * Set by a long press to the cell under it; while non-null, moves update targetItem, scrolls
     * are ignored, and a lift ends in commitSwap.
     */
    public P draggedItem;
    /**
     * Starts equal to draggedItem, so lifting without moving to another cell swaps nothing.
     */
    public P targetItem;
    public boolean needsRefresh;
    public boolean isClosing;
    public int backgroundColor = Color.WHITE;
    /** Borders in thousandths of the canvas's short side. */
    public int borderOuter;
    public int borderInner;
    public int borderFillet;
    /**
     * The angle last seen, so each update adds only the change since the previous event.
     */
    private float lastAngle;
    /**
     * Created on the first touch, and only when a context is there.
     */
    private GestureDetector gestures;
    private ScaleGestureDetector pinches;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditorPanel(Context context, ElementGroup group) {
        super(context, group);
    }

    // ---- layout ----

    private float px(int thousandths) {
        // Example: 20 thousandths on a 1080 by 1920 canvas gives 20 × 1080 / 1000 = 21.6 px.
        return thousandths * Math.min(bounds.width(), bounds.height()) / 1000f;
    }

    /** Places each cell by its layout shape within the borders. */
    public void layoutItems() {
        for (P item : items) {
            // A CollageCell shape gets a rectangle and a clip path within the outer border, inner
            // gaps and fillet radius; any other shape fills the whole bounds with no path.
            if (item.shape instanceof CollageCell) {
                CollageCell cell = (CollageCell) item.shape;
                float outer = px(borderOuter), inner = px(borderInner);
                item.setCell(cell.rectIn(bounds, outer, inner), cell.pathIn(bounds, outer, inner, px(borderFillet)));
            } else {
                item.setCell(bounds, null);
            }
        }
        invalidate();
    }

    /** The cells take the template's frames, in order. */
    public void setPosterLayout(PosterLayout layout) {
        posterLayout = layout;
        // Stops at the shorter of the two lists: extra cells keep their shape and extra frames go
        // unused.
        for (int i = 0; i < items.size() && i < layout.shapes.size(); i++) {
            items.get(i).shape = layout.shapes.get(i);
        }
        // Without bounds the borders would come out as zero pixels, so layout waits for setBounds.
        if (!bounds.isEmpty()) layoutItems();
    }

    public void setMirror(Mirror mirror) {
        // With no cell selected the mirror goes nowhere.
        if (selectedItem != null) {
            selectedItem.setMirror(mirror);
            needsRefresh = true;
        }
    }

    public void refresh() {
        for (P item : items) item.applyScale(true);
        invalidate();
    }

    public boolean hasSelection() {
        return selectedItem != null;
    }

    public void clearSelection() {
        selectedItem = null;
        draggedItem = null;
        targetItem = null;
        invalidate();
    }

    public void resetSelection() {
        clearSelection();
    }

    public P itemAt(float x, float y) {
        // Walks backwards so the topmost cell is hit first; null when no cell contains the point.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).containsPoint(x, y)) return items.get(i);
        }
        return null;
    }

    /** Exchanges the photos of two cells; each starts again untransformed. */
    public void swap(P a, P b) {
        // A null cell, or a cell dropped on itself, leaves both as they are, so a drag let go
        // where it started or off every cell changes nothing.
        if (a == null || b == null || a == b) return;
        Uri uri = a.uri;
        Bitmap source = a.source, bitmap = a.bitmap;
        EditResult result = a.editResult;
        a.uri = b.uri;
        a.source = b.source;
        a.bitmap = b.bitmap;
        a.editResult = b.editResult;
        b.uri = uri;
        b.source = source;
        b.bitmap = bitmap;
        b.editResult = result;
        // The old offsets, turn, zoom and mirror were fitted to the other photo, so both cells go
        // back to identity.
        for (P p : Arrays.asList(a, b)) {
            p.offsetX = 0;
            p.offsetY = 0;
            p.rotation = 0;
            p.scaleX = 1;
            p.scaleY = 1;
            p.mirror = Mirror.NONE;
            p.applyScale(true);
        }
        int ia = items.indexOf(a), ib = items.indexOf(b);
        // uris changes only when both cells sit inside it, by their indexes in items.
        if (ia < uris.size() && ib < uris.size() && ia >= 0 && ib >= 0) {
            uris.set(ia, a.uri);
            uris.set(ib, b.uri);
        }
        invalidate();
    }

    // ---- session ----

    private EditStep step(P item, List<FilterEdit> edits, PipeType type, boolean flag) {
        EditStep step = new EditStep(type, 1);
        // Prefers the loaded bitmap over the uri, so a cell already decoded isn't read again.
        step.input = item.source != null ? item.source : item.uri;
        step.item = item;
        step.strength = flag;
        // Each step gets its own copies, so later changes to the edit lists don't reach a queued
        // step.
        for (FilterEdit e : edits) step.filters.add(e.copy());
        return step;
    }

    private List<EditStep> steps(List<FilterEdit> edits, boolean flag) {
        ArrayList<EditStep> steps = new ArrayList<>();
        for (P item : items) {
            // Cells with neither bitmap nor uri give no step, so the list can be shorter than
            // items, or empty.
            if (item.source != null || item.uri != null) steps.add(step(item, edits, PipeType.Preview, flag));
        }
        return steps;
    }

    @Override
    public List<EditStep> buildSteps(List<? extends FilterEdit> edits, StepOptions options) {
        // A rebuild from the history (undo, redo) takes the step's edits as the ones in force.
        if (options != null && options.b) workingEdits.clear();
        // Without options.b the given edits join the working set; with it a history rebuild leaves
        // only the step's edits, which commit then copies into filterEdits.
        FilterEdit.merge(workingEdits, edits);
        if (options != null && options.b) commit();
        // options.a becomes each step's strength flag; null options means false.
        return steps(workingEdits, options != null && options.a);
    }

    @Override
    public List<EditStep> buildPipeline(List<FilterItem> list, StepOptions options) {
        return buildSteps(list, options);
    }

    @Override
    public List<EditStep> createSteps(List<HistoryRecord> records, boolean fromOrigin) {
        // Only the last record is read; fromOrigin and earlier records don't change the result
        // here.
        HistoryRecord last = records.isEmpty() ? null : records.get(records.size() - 1);
        filterEdits.clear();
        if (last != null && last.filterEdits != null) {
            for (FilterEdit e : last.filterEdits) filterEdits.add(e.copy());
        }
        workingEdits.clear();
        // The working edits start equal to the ones in force, so a panel's preview builds on them.
        FilterEdit.merge(workingEdits, filterEdits);
        return steps(filterEdits, false);
    }

    /** The working edits become the edits in force. */
    public void commit() {
        filterEdits.clear();
        FilterEdit.merge(filterEdits, workingEdits);
    }

    @Override
    public List<EditResult> getLayerItems() {
        ArrayList<EditResult> results = new ArrayList<>();
        // Every cell reports the same filterEdits list, not a copy.
        for (P item : items) results.add(new EditResult(item, item.bitmap, filterEdits));
        return results;
    }

    @Override
    public List getFilters(List list, boolean z) {
        // A new list holding the same edit objects; unlike the steps, the edits themselves aren't
        // copied.
        return new ArrayList<>(workingEdits);
    }

    @Override
    public PipeOperation createRenderPipe() {
        PipeResult pipe = new PipeResult(PipeType.Preview);
        // Renders the working edits, so the pipe shows what the open panel previews.
        pipe.addSteps(steps(workingEdits, false));
        return pipe;
    }

    // ---- layer ----

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // The background fills the whole bounds first and shows through the gaps between cells.
        canvas.drawRect(bounds, paint);
        for (P item : items) item.draw(canvas);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // During a drag the drop target is outlined instead of the selection.
        P marked = draggedItem != null ? targetItem : selectedItem;
        if (marked == null) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xFF1E88E5);
        canvas.drawRect(marked.cellRect, paint);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims the gesture only when it starts on a cell.
        return itemAt(e.getX(), e.getY()) != null;
    }

    public interface SelectListener {
        void onItemSelected(ImagePage item);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        selectedItem = itemAt(e.getX(), e.getY());
        if (selectListener instanceof SelectListener) {
            ((SelectListener) selectListener).onItemSelected(selectedItem);
        }
        invalidate();
        return selectedItem != null;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // The scroll distances run opposite to the finger's movement, so subtracting them makes
        // the photo follow the finger.
        if (selectedItem == null || draggedItem != null) return false;
        selectedItem.offsetX -= dx;
        selectedItem.offsetY -= dy;
        selectedItem.refresh();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (selectedItem == null) return false;
        float k = detector.getScaleFactor();
        // The factor is the same on both axes, so a pinch keeps the photo's aspect.
        selectedItem.applyScale(k, k, true);
        invalidate();
        return true;
    }

    @Override
    public boolean beginGesture(GestureEvent event) {
        // The first update then turns by its difference from the gesture's starting angle.
        lastAngle = event.startValue;
        return selectedItem != null;
    }

    @Override
    public boolean updateGesture(GestureEvent event) {
        if (selectedItem == null) return false;
        // Example: angles 10, 15, 12 give turns of +5 then -3.
        selectedItem.rotation += event.value - lastAngle;
        lastAngle = event.value;
        selectedItem.rotating = true;
        selectedItem.refresh();
        return true;
    }

    @Override
    public void endGesture(GestureEvent event) {
        if (selectedItem != null) selectedItem.rotating = false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press on empty space leaves draggedItem null, so no drag starts.
        draggedItem = itemAt(e.getX(), e.getY());
        targetItem = draggedItem;
        invalidate();
    }

    /** Touches while this layer is selected: its own taps, scrolls, pinches and drags. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (gestures == null && context != null) {
            gestures = new GestureDetector(context, this);
            pinches = new ScaleGestureDetector(context, this);
        }
        // The drag is handled before the detectors see the event; a lift swaps here, so onActionUp
        // then finds no drag left.
        if (draggedItem != null) {
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                targetItem = itemAt(e.getX(), e.getY());
                invalidate();
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                commitSwap(null);
            }
        }
        if (pinches != null) pinches.onTouchEvent(e);
        // Taps, scrolls and long presses are held off while a pinch runs, so a pinch doesn't also
        // pan.
        if (gestures != null && !pinches.isInProgress()) gestures.onTouchEvent(e);
        // Always consumes the event, so this layer keeps the whole touch sequence.
        return true;
    }

    @Override
    public void onActionUp(MotionEvent e) {
        if (draggedItem != null) commitSwap(null);
    }

    /** Ends a drag: the dragged cell's photo and the one it was let go on change places. */
    public void commitSwap(Object processor) {
        swap(draggedItem, targetItem);
        draggedItem = null;
        targetItem = null;
        invalidate();
    }

    @Override
    public boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        // Every size change lays the cells out again, since the borders scale with the short side.
        bounds.set(left, top, right, bottom);
        layoutItems();
        return false;
    }

    /**
     * Writes each cell as the fraction of the canvas it covers and its photo's placement, the
     * offsets as fractions of the cell, so the save lays it out the same at any size.
     */
    @Override
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            out.name("LAYER").value(LAYER);
            out.name("background").value(backgroundColor);
            // Example: borderFillet 30 writes 0.03 at any canvas size; Math.max(1, …) guards a
            // zero-size canvas.
            out.name("fillet").value(px(borderFillet) / Math.max(1, Math.min(bounds.width(), bounds.height())));
            out.name("edits");
            SavedLayers.writeEdits(out, filterEdits);
            out.name("items").beginArray();
            for (P item : items) {
                RectF c = item.cellRect;
                out.beginObject();
                out.name("uri").value(item.uri == null ? null : item.uri.toString());
                // Example: bounds 0 to 1000 wide and a cell from 250 to 750 write left 0.25 and
                // right 0.75.
                out.name("cell").beginArray().value((c.left - bounds.left) / bounds.width()).value((c.top - bounds.top) / bounds.height())
                        .value((c.right - bounds.left) / bounds.width()).value((c.bottom - bounds.top) / bounds.height()).endArray();
                out.name("mirror").value(item.mirror.name());
                out.name("rotation").value(item.rotation);
                out.name("scaleX").value(item.scaleX);
                out.name("scaleY").value(item.scaleY);
                // Example: a 50 px offset in a 200 px wide cell writes 0.25; Math.max(1, …) avoids
                // dividing by an empty cell.
                out.name("offsetX").value(item.offsetX / Math.max(1, c.width()));
                out.name("offsetY").value(item.offsetY / Math.max(1, c.height()));
                out.endObject();
            }
            out.endArray();
            out.endObject();
        } catch (IOException e) {
            // The writer's IOException goes out unchecked, since serialize declares none.
            throw new IllegalStateException(e);
        }
    }
}
