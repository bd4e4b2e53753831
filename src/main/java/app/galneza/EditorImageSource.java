package app.galneza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.layerlib.pipe.PipeType;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

/**
 * The single-image editor: the photo as a canvas layer, fitted into the canvas, and the session
 * that edits it. The committed edits are those of the history step in force; the working edits
 * add what the open panel previews. Every step rebuilds the image from the original, so undo and
 * redo are exact.
 */
public class EditorImageSource extends CanvasLayer implements EditorSession, EditResult.Target {
    public static final String LAYER = "SingleImageLayer";
    /** Edit mode in which a touch picks the white-balance point. */
    public static final int MODE_PICK = 4;
    /** Edit mode in which touches paint a brushed edit. */
    public static final int MODE_BRUSH = 5;

    public Uri imageUri;
    /** The photo as loaded, at preview size. */
    public Bitmap original;
    /** The photo with the edits, as shown. */
    public Bitmap currentBitmap;
    public boolean hasAlpha;
    public int outputWidth;
    public int outputHeight;
    public final ArrayList<FilterEdit> committedEdits = new ArrayList<>();
    public final ArrayList<FilterEdit> workingEdits = new ArrayList<>();
    /** Brushed steps in force, replayed before the filters. */
    public final ArrayList<HistoryRecord> localEdits = new ArrayList<>();

    public final RectF imageRect = new RectF();
    /** The part of the photo shown, as fractions of the photo as opened. */
    public final RectF crop = new RectF(0, 0, 1, 1);

    public int editMode;
    public HistorySteps.HistoryIds historyId;
    /** The filter a brush paints; set by applyFilter. */
    public FilterEdit brushFilter;
    public float strokeWidth = 40f;
    public float strokeRadius = 20f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Brush points of the strokes being painted, as fractions of the image; a null ends a stroke. */
    public ArrayList<PointF> points = new ArrayList<>();
    public boolean smoothConfirmed;
    /** Where each painted stroke starts in points, and the strokes undone (for redo). */
    public final ArrayList<Integer> strokeStarts = new ArrayList<>();
    public final ArrayList<ArrayList<PointF>> redoStrokes = new ArrayList<>();
    /** The painted filter goes everywhere but the strokes. */
    public boolean reversed;
    /** While set (a finger on the compare button) the photo shows as opened. */
    public boolean touchActive;
    /** While set, the brush wipes painted points away instead of adding them. */
    public boolean eraserMode;
    /** The painted edit was kept (the panel's OK). */
    public boolean editConfirmed;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public EditorImageSource(Context context, ElementGroup group) {
        super(context, group);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0x80FF4081);
    }

    public void setBitmap(Bitmap bitmap) {
        original = bitmap;
        currentBitmap = bitmap;
        hasAlpha = bitmap != null && bitmap.hasAlpha();
        fit();
        invalidate();
    }

    public Bitmap getBitmap() {
        return currentBitmap;
    }

    public Bitmap getSourceBitmap() {
        return original;
    }

    // ---- session ----

    private EditStep step(PipeType type, List<FilterEdit> edits, boolean flag) {
        EditStep step = new EditStep(type, 1);
        step.input = original != null ? original : imageUri;
        step.item = this;
        step.strength = flag;
        step.addAll(edits);
        step.localEdits.addAll(localEdits);
        step.crop = new RectF(crop);
        return step;
    }

    /** The committed image at full size, for the save. */
    public EditStep createRenderStep() {
        return step(PipeType.Final, copy(committedEdits), false);
    }

    @Override
    public List<EditStep> buildSteps(List<? extends FilterEdit> edits, StepOptions options) {
        // A rebuild from the history (undo, redo) takes the step's edits as the ones in force.
        if (options != null && options.b) workingEdits.clear();
        FilterEdit.merge(workingEdits, edits);
        if (options != null && options.b) commit();
        return Collections.singletonList(step(PipeType.Preview, copy(workingEdits), options != null && options.a));
    }

    @Override
    public List<EditStep> buildPipeline(List<FilterItem> list, StepOptions options) {
        return buildSteps(list, options);
    }

    /**
     * Takes the records as the steps in force and rebuilds the image through them; without
     * fromOrigin they join the steps already in force (a redo replays its one record).
     */
    @Override
    public List<EditStep> createSteps(List<HistoryRecord> records, boolean fromOrigin) {
        if (fromOrigin) {
            localEdits.clear();
            crop.set(0, 0, 1, 1);
        }
        committedEdits.clear();
        Uri photo = null;
        for (HistoryRecord record : records) {
            // A cutout is made of the picture as shown: the steps before it are in its photo.
            if (record.historyId == HistorySteps.HistoryIds.CUTOUT) {
                localEdits.clear();
                crop.set(0, 0, 1, 1);
            }
            if (record.isLocal() && !localEdits.contains(record)) localEdits.add(record);
            if (record.crop != null) crop.set(record.crop);
            if (record.uris != null && !record.uris.isEmpty()) photo = record.uris.get(0);
        }
        // A step that changed the photo itself (a cutout) is undone by going back to the photo
        // of the steps in force.
        if (photo != null && !photo.equals(imageUri)) {
            imageUri = photo;
            original = null;
        }
        HistoryRecord last = records.isEmpty() ? null : records.get(records.size() - 1);
        if (last != null && last.filterEdits != null) {
            for (FilterEdit e : last.filterEdits) committedEdits.add(e.copy());
        }
        workingEdits.clear();
        workingEdits.addAll(copy(committedEdits));
        return Collections.singletonList(step(PipeType.Preview, copy(committedEdits), false));
    }

    /** Rebuilds from the steps in force of the history. */
    public List<EditStep> restoreFrom(HistorySteps history) {
        return createSteps(history.getActiveRecords(), true);
    }

    /** The working edits become the committed ones (the panel's OK). */
    public void commit() {
        committedEdits.clear();
        committedEdits.addAll(copy(workingEdits));
    }

    /** Drops the panel's preview: steps back to the committed state. */
    public List<EditStep> cancelEditing() {
        workingEdits.clear();
        workingEdits.addAll(copy(committedEdits));
        points.clear();
        strokeStarts.clear();
        redoStrokes.clear();
        editMode = 0;
        return Collections.singletonList(step(PipeType.Preview, copy(committedEdits), false));
    }

    @Override
    public List<EditResult> getLayerItems() {
        return Collections.singletonList(new EditResult(this, currentBitmap, committedEdits));
    }

    @Override
    public List getFilters(List list, boolean z) {
        return copy(workingEdits);
    }

    @Override
    public PipeOperation createRenderPipe() {
        PipeResult pipe = new PipeResult(PipeType.Preview);
        pipe.add(step(PipeType.Preview, copy(workingEdits), false));
        return pipe;
    }

    private static ArrayList<FilterEdit> copy(List<FilterEdit> edits) {
        ArrayList<FilterEdit> list = new ArrayList<>();
        for (FilterEdit e : edits) list.add(e.copy());
        return list;
    }

    @Override
    public void applyResult(EditResult result) {
        if (original == null && result.original != null) {
            original = result.original;
            hasAlpha = original.hasAlpha();
        }
        if (result.bitmap != null) {
            currentBitmap = result.bitmap;
            imageRect.setEmpty();
            fit();
            invalidate();
        }
    }

    // ---- panels ----

    /**
     * mode 4 lets the next touch pick the white-balance point, 5 paints a brushed edit, 0 ends
     * both; confirm keeps what was picked or painted, else it is dropped.
     */
    public void setEditMode(int mode, HistorySteps.HistoryIds id, boolean confirm) {
        if (mode == 0 && !confirm && editMode != 0) {
            submit(cancelEditing());
        } else if (confirm) {
            commit();
        }
        editMode = mode;
        historyId = id;
        if (group != null) group.wBalanceMode = mode == MODE_PICK;
    }

    /** Previews one filter edit over the working set. */
    public void applyFilterEdit(FilterEdit edit) {
        submit(buildSteps(Collections.singletonList(edit), null));
    }

    /** Sets the filter a brush paints with; mode 5 starts painting, any other mode previews it whole. */
    public void applyFilter(FilterEdit edit, int mode) {
        brushFilter = edit;
        if (mode == MODE_BRUSH) {
            editMode = MODE_BRUSH;
        } else {
            applyFilterEdit(edit);
        }
    }

    /** The brushed step painted so far, ready for the history; null without points. */
    public HistoryRecord takeBrushRecord() {
        if (brushFilter == null || points.isEmpty()) return null;
        HistoryRecord record = new HistoryRecord();
        record.historyId = historyId;
        record.filterEdit = brushFilter.copy();
        record.filterEdit.radius = strokeRadius / Math.max(1, Math.max(imageRect.width(), imageRect.height()));
        record.points = new ArrayList<>(points);
        record.inverse = reversed;
        points = new ArrayList<>();
        strokeStarts.clear();
        redoStrokes.clear();
        return record;
    }

    /** The brush's width. */
    public void setBrushSize(float size) {
        strokeWidth = size;
        strokeRadius = size / 2f;
        paint.setStrokeWidth(size);
    }

    /** Ends picking or painting; with clearPoints the strokes go too. */
    public void restore(boolean clearPoints) {
        editMode = 0;
        if (clearPoints) {
            points.clear();
            strokeStarts.clear();
            redoStrokes.clear();
        }
        if (group != null) group.wBalanceMode = false;
    }

    /** Takes the last stroke away; returns the undo/redo state (see getHistoryPosition). */
    public int undo() {
        if (!strokeStarts.isEmpty()) {
            int start = strokeStarts.remove(strokeStarts.size() - 1);
            redoStrokes.add(new ArrayList<>(points.subList(start, points.size())));
            points.subList(start, points.size()).clear();
            invalidate();
        }
        return getHistoryPosition();
    }

    /** Puts the last stroke undone back. */
    public int redo() {
        if (!redoStrokes.isEmpty()) {
            strokeStarts.add(points.size());
            points.addAll(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
        return getHistoryPosition();
    }

    /** Paints the filter outside the strokes instead of on them, or back. */
    public void reverse() {
        reversed = !reversed;
        invalidate();
    }

    /** 3: nothing to undo or redo; 2: undo only; 1: redo only; 0: both. */
    public int getHistoryPosition() {
        boolean undo = !strokeStarts.isEmpty(), redo = !redoStrokes.isEmpty();
        return undo && redo ? 0 : undo ? 2 : redo ? 1 : 3;
    }

    public void resetPaint(boolean clearPoints) {
        paint.setStrokeWidth(strokeWidth);
        if (clearPoints) {
            points.clear();
            strokeStarts.clear();
            redoStrokes.clear();
        }
    }

    public int getPrevIndex() {
        return Math.max(0, points.size() - 1);
    }

    public int getNextIndex() {
        return points.size();
    }

    public void refresh() {
        invalidate();
    }

    private void submit(List<EditStep> steps) {
        if (group != null && group.runner != null) {
            for (EditStep s : steps) group.runner.submit(s);
        }
    }

    // ---- layer ----

    private void fit() {
        Bitmap b = currentBitmap;
        if (b == null || bounds.isEmpty()) return;
        float scale = Math.min(bounds.width() / b.getWidth(), bounds.height() / b.getHeight());
        float w = b.getWidth() * scale, h = b.getHeight() * scale;
        imageRect.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentBitmap == null) return;
        if (imageRect.isEmpty()) fit();
        canvas.drawBitmap(touchActive && original != null ? original : currentBitmap, null, imageRect, bitmapPaint);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (editMode != MODE_BRUSH) return;
        canvas.drawPath(HistoryRecord.strokes(points, imageRect.left, imageRect.top, imageRect.width(), imageRect.height()), paint);
    }

    @Override
    public boolean onShieldedTouch(MotionEvent event) {
        return onTouchEvent(event);
    }

    /** Picks the white-balance point or paints, by edit mode. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode == 0 || !imageRect.contains(event.getX(), event.getY())) return false;
        float x = (event.getX() - imageRect.left) / imageRect.width();
        float y = (event.getY() - imageRect.top) / imageRect.height();
        if (editMode == MODE_PICK && event.getActionMasked() == MotionEvent.ACTION_UP) {
            FilterEdit wb = new FilterEdit(ImageProcess.FilterIds.WHITE_BALANCE, 0);
            wb.strength = 1f;
            wb.centerX = x;
            wb.centerY = y;
            applyFilterEdit(wb);
        } else if (editMode == MODE_BRUSH) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                strokeStarts.add(points.size());
                redoStrokes.clear();
            }
            if (eraserMode) {
                float r = strokeRadius / Math.max(1, Math.max(imageRect.width(), imageRect.height()));
                // An erased point breaks its stroke there.
                for (int i = points.size() - 1; i >= 0; i--) {
                    if (points.get(i) != null && Math.hypot(points.get(i).x - x, points.get(i).y - y) <= r) points.set(i, null);
                }
                for (int i = points.size() - 1; i >= 0; i--) {
                    if (points.get(i) == null && (i == 0 || i == points.size() - 1 || points.get(i - 1) == null)) points.remove(i);
                }
                strokeStarts.clear();
                invalidate();
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !points.isEmpty()) points.add(null);
            points.add(new PointF(x, y));
            invalidate();
        }
        return true;
    }

    @Override
    public boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        bounds.set(left, top, right, bottom);
        imageRect.setEmpty();
        fit();
        return false;
    }

    @Override
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            out.name("LAYER").value(LAYER);
            out.name("uri").value(imageUri == null ? null : imageUri.toString());
            out.name("crop").beginArray().value(crop.left).value(crop.top).value(crop.right).value(crop.bottom).endArray();
            out.name("edits");
            SavedLayers.writeEdits(out, committedEdits);
            out.name("local").beginArray();
            for (HistoryRecord r : localEdits) SavedLayers.writeLocal(out, r);
            out.endArray();
            out.endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
