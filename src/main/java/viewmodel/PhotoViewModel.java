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

import collage.CollageCell;
import collage.CollageLayer;
import state.EditorState;

/** The collage layouts for a number of photos. */
public class PhotoViewModel extends ViewModel {

    /**
     * The layouts for count photos (1 to 9): a grid of columns, the photos side by side, the
     * photos stacked, and for three or more one large cell with the rest in a row below.
     */
    public LiveData<EditorState> getCollageLayouts(int count) {
        MutableLiveData<EditorState> data = new MutableLiveData<>();
        data.setValue(new EditorState(layouts(count).toArray()));
        return data;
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
