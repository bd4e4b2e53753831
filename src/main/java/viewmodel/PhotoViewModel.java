package viewmodel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import app.pipeline.EffectSet;
import app.pipeline.EffectSlot;
import app.poster.PosterShape;
import app.poster.TextSpec;
import collage.CollageCell;
import collage.CollageLayer;
import splicing.SplicingCell;
import splicing.SplicingImage;
import splicing.SplicingShape;
import state.EditorState;

/**
 * The layouts for a number of photos: collage layouts, and the templates of the poster, splicing
 * and free collage editors. The templates of a count are listed in the order of the template
 * pictures of their group (posterCollage3, ...); TEMPLATES of them each, made here.
 */
public class PhotoViewModel extends ViewModel {

    /**
     * The layouts for count photos (1 to 9): a grid of columns, the photos side by side, the
     * photos stacked, and for three or more one large cell with the rest in a row below.
     */
    public LiveData<EditorState<CollageLayer<?>>> getCollageLayouts(int count) {
        MutableLiveData<EditorState<CollageLayer<?>>> data = new MutableLiveData<>();
        EditorState<CollageLayer<?>> state = new EditorState<>();
        ArrayList<CollageLayer> layouts = layouts(count);
        // Keyed after the multiple collage panel's three tools (0 to 2), which it merges with them.
        for (int i = 0; i < layouts.size(); i++) {
            state.put(i + 3, layouts.get(i));
        }
        data.setValue(state);
        return data;
    }

    public static final int TEMPLATES = 4;

    private static <T> LiveData<EditorState> live(ArrayList<T> items) {
        MutableLiveData<EditorState> data = new MutableLiveData<>();
        data.setValue(new EditorState(items.toArray()));
        return data;
    }

    public LiveData<EditorState> loadPosterLayouts(int count, boolean domestic) {
        return live(posterLayouts(count));
    }

    public LiveData<EditorState> getPosterLayouts(int count, boolean domestic) {
        return loadPosterLayouts(count, domestic);
    }

    public LiveData<EditorState> loadSplicingLayouts(int count) {
        return live(splicingLayouts(count));
    }

    public LiveData<EditorState> loadFreeLayouts(int count) {
        return live(freeLayouts(count));
    }

    /**
     * Posters of 1080 by 1440: the photos in a collage layout between an editable title (empty
     * until typed) and today's date.
     */
    public static ArrayList<app.editor.poster.PosterLayout> posterLayouts(int count) {
        ArrayList<app.editor.poster.PosterLayout> list = new ArrayList<>();
        ArrayList<CollageLayer<Bitmap>> shapes = shapes(count);
        for (int k = 0; k < TEMPLATES && count > 0; k++) {
            app.editor.poster.PosterLayout p = new app.editor.poster.PosterLayout();
            p.id = "poster_" + count + "_" + (k + 1);
            p.directory = "/posterCollage" + count;
            p.fileName = p.id + ".json";
            p.width = 1080;
            p.height = 1440;
            RectF area = k % 2 == 0 ? new RectF(0.08f, 0.16f, 0.92f, 0.9f) : new RectF(0.05f, 0.1f, 0.95f, 0.86f);
            for (CollageCell c : shapes.get(k % shapes.size()).cells) {
                RectF r = c.rectIn(area, 0, 0.02f);
                p.shapes.add(new PosterShape(r.left, r.top, r.right, r.bottom));
            }
            p.texts.add(text(1, 0, true, p.width / 2f, area.top * p.height - 20, 24, 900));
            p.texts.add(text(2, 2, false, p.width / 2f, p.height - 30, 12, 600));
            list.add(p);
        }
        return list;
    }

    private static TextSpec text(int id, int dataType, boolean editable, float x, float y, float size, int maxWidth) {
        TextSpec t = new TextSpec();
        t.id = id;
        t.dataType = dataType;
        t.editable = editable;
        t.startX = x;
        t.startY = y;
        t.textSize = size;
        t.lineHeight = size * 2;
        t.space = maxWidth / 2f;
        t.maxWidth = maxWidth;
        t.color = "#333333";
        return t;
    }

    /** Strips 1080 wide: the photos' frames (4:3, or square) stacked with a gap, on a colour. */
    public static ArrayList<SplicingImage> splicingLayouts(int count) {
        String[] colors = {"#F4E1C1", "#DCEBF7", "#F7D6E0", "#222222"};
        ArrayList<SplicingImage> list = new ArrayList<>();
        for (int k = 0; k < TEMPLATES && count > 0; k++) {
            SplicingImage s = new SplicingImage();
            s.info = "splicing_" + count + "_" + (k + 1);
            s.width = 1080;
            s.offset = 48;
            s.spacing = 24 + 12 * k;
            int frame = k % 2 == 0 ? 810 : 1080;
            s.height = 2 * s.offset + count * frame + (count - 1) * s.spacing;
            s.backgroundColor = colors[k];
            for (int i = 0; i < count; i++) {
                float top = s.offset + i * (frame + s.spacing);
                s.shapes.add(new SplicingShape(s.offset / (float) s.width, top / s.height,
                        1 - s.offset / (float) s.width, (top + frame) / s.height));
                s.cells.add(new SplicingCell());
            }
            list.add(s);
        }
        return list;
    }

    /** The photos scattered over the canvas, each a little turned, in rows. */
    public static ArrayList<EffectSet> freeLayouts(int count) {
        ArrayList<EffectSet> list = new ArrayList<>();
        for (int k = 0; k < TEMPLATES && count > 0; k++) {
            EffectSet set = new EffectSet();
            set.name = "free_" + count + "_" + (k + 1);
            int columns = (int) Math.ceil(Math.sqrt(count)), rows = (int) Math.ceil(count / (float) columns);
            for (int i = 0; i < count; i++) {
                EffectSlot slot = new EffectSlot();
                slot.index = i;
                slot.x = (i % columns + 0.5f) / columns;
                slot.y = (i / columns + 0.5f) / rows;
                slot.scale = 0.9f / Math.max(columns, rows) * (k % 2 == 0 ? 1f : 0.85f);
                slot.rotation = ((i + k) % 3 - 1) * 6f;
                set.slots.add(slot);
            }
            list.add(set);
        }
        return list;
    }

    public static ArrayList<CollageLayer> layouts(int count) {
        ArrayList<CollageLayer> list = new ArrayList<>();
        for (CollageLayer<Bitmap> layer : shapes(count)) {
            layer.thumbnail = thumbnail(layer);
            list.add(layer);
        }
        return list;
    }

    /** The layout drawn small: each cell a grey block on white. */
    static Bitmap thumbnail(CollageLayer<?> layer) {
        int size = 96, gap = 4;
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.GRAY);
        for (CollageCell cell : layer.cells) {
            RectF r = cell.rectIn(new RectF(0, 0, size, size), gap, gap);
            c.drawRect(r, p);
        }
        return b;
    }

    private static ArrayList<CollageLayer<Bitmap>> shapes(int count) {
        ArrayList<CollageLayer<Bitmap>> list = new ArrayList<>();
        if (count < 1) return list;
        int columns = (int) Math.ceil(Math.sqrt(count));
        list.add(grid(count, columns));
        if (count > 1) {
            list.add(grid(count, count));
            list.add(grid(count, 1));
        }
        if (count > 2) {
            CollageLayer<Bitmap> big = new CollageLayer<>();
            big.cells.add(new CollageCell(0, 0, 1, 0.6f));
            int rest = count - 1;
            for (int i = 0; i < rest; i++) {
                big.cells.add(new CollageCell(i / (float) rest, 0.6f, (i + 1) / (float) rest, 1));
            }
            list.add(big);
        }
        return list;
    }

    /** count cells in rows of columns; the last row's cells share its width. */
    private static CollageLayer<Bitmap> grid(int count, int columns) {
        CollageLayer<Bitmap> layer = new CollageLayer<>();
        int rows = (int) Math.ceil(count / (float) columns);
        for (int r = 0; r < rows; r++) {
            int inRow = Math.min(columns, count - r * columns);
            for (int c = 0; c < inRow; c++) {
                layer.cells.add(new CollageCell(c / (float) inRow, r / (float) rows, (c + 1) / (float) inRow, (r + 1) / (float) rows));
            }
        }
        return layer;
    }
}
