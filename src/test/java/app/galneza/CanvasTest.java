package app.galneza;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.layerlib.EditorView;
import com.fenvaro.layerlib.util.Mirror;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.pipeline.EditorConfig;
import app.zoom.FirstImagePage;
import collage.CollageCell;
import collage.CollageLayer;

/** The editor canvas as the view shows it: a 200x100 canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private Application app;
    private EditorConfig canvas;
    private EditorView view;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        canvas = new EditorConfig(app, null);
        view = new EditorView(app);
        canvas.editorView = view;
        view.setEditor(canvas);
        view.setRadio(2f);
        int pad = 2 * view.padding;
        view.measure(View.MeasureSpec.makeMeasureSpec(200 + pad, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100 + pad, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
    }

    private Bitmap render() {
        Bitmap out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /** Red on the left half, blue on the right. */
    private static Bitmap halves() {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        for (int x = 10; x < 20; x++) for (int y = 0; y < 20; y++) b.setPixel(x, y, BLUE);
        return b;
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rotatingAndFlippingACellChangesTheImage() {
        CollageHelper collage = new CollageHelper(app, canvas);
        CollageLayer<Integer> layout = new CollageLayer<>();
        layout.cells.add(new CollageCell(0, 0, 0.5f, 1));
        layout.cells.add(new CollageCell(0.5f, 0, 1, 1));
        collage.applyLayout(layout);
        for (CollageCell cell : layout.cells) {
            FirstImagePage page = new FirstImagePage(collage, cell);
            page.setBitmap(halves());
            collage.elements.add(page);
        }
        canvas.layers.addLayer(collage);
        assertEquals(RED, render().getPixel(25, 75));

        tap(25, 50);
        FirstImagePage cell = collage.selectedItem;
        assertEquals(collage.items.get(0), cell);
        collage.setMirror(Mirror.HORIZONTAL);
        assertEquals(BLUE, render().getPixel(25, 75));
        assertEquals(RED, render().getPixel(125, 75));

        cell.rotation = 90;
        cell.rotationChanged = true;
        cell.refresh();
        Bitmap turned = render();
        assertEquals(BLUE, turned.getPixel(25, 25));
        assertEquals(RED, turned.getPixel(25, 75));
    }

    private EditorImageSource photo(int color) {
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        EditorImageSource layer = new EditorImageSource(app, canvas);
        layer.setBitmap(b);
        canvas.layers.addLayer(layer);
        return layer;
    }

    @Test
    public void reorderingLayersChangesWhichDrawsOnTop() {
        photo(RED);
        photo(BLUE);
        assertEquals(BLUE, render().getPixel(100, 50));

        canvas.layers.move(1, 0);
        assertEquals(RED, render().getPixel(100, 50));
    }
}
