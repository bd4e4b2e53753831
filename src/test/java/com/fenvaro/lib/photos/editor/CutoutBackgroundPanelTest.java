/*
 * Opens the editor's cutout background panel and checks the image saved from it for a chosen
 * colour, stroke outline or downloaded background. open downloads the cutout background config and
 * starts the editor on a 60x40 grey photo. It then passes a same-sized cut whose right half is
 * blue, and each test picks an option, saves and reads pixels of the composite. Native graphics
 * mode lets the tests read real pixel values.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;
import com.fenvaro.lib.photos.mivarex.prepare.CutoutBackgroundConfigParserWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import collage.collagemaker.photoeditor.R;

/** The panel the hand cutout's save opens: the cut image over a background becomes the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutBackgroundPanelTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own harness, released in
     * tearDown.
     */
    private final EditorHarness editor = new EditorHarness();

    @After
    public void tearDown() throws Exception {
        editor.release();
    }

    /**
     * PNG at quality 100 is lossless, so the cut's transparent pixels and exact colours reach the
     * panel unchanged.
     */
    private File png(String name, Bitmap b) throws Exception {
        File f = new File(editor.app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The cutout backgrounds' config downloaded, the editor in single mode on a grey photo, with the panel opened on a cut whose left half is transparent. */
    private PhotoEditorConstants open(PhotoEditorActivity[] editorOut) throws Exception {
        editor.downloadConfig("background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker.class);
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        // Tile 1 opens the editor on the single photo.
        PhotoEditorActivity a = editor.fromHome(1, Uri.fromFile(png("photo", photo)));
        editorOut[0] = a;
        // showCutoutBackground is called only after the canvas and the editor's bitmap exist.
        editor.await(() -> a.isCanvasReady && a.singleEditor != null && a.singleEditor.currentBitmap != null);
        Bitmap cut = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so only x 30 to 59 turn blue. The left
        // half, where the tests read x 10 and 20, is what the background fills.
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                cut.setPixel(x, y, Color.BLUE);
            }
        }
        a.showCutoutBackground(png("cut", cut).getPath());
        // The fragment is added asynchronously, and its view appears later still, hence two waits.
        editor.await(() -> a.getSupportFragmentManager().findFragmentByTag("EditorCutoutBackgroundFragment") != null);
        PhotoEditorConstants panel = (PhotoEditorConstants) a.getSupportFragmentManager().findFragmentByTag("EditorCutoutBackgroundFragment");
        editor.await(() -> panel.getView() != null);
        return panel;
    }

    /** The panel's background list once it shows the served config's nine backgrounds. */
    private RecyclerView backgrounds(PhotoEditorConstants panel) {
        RecyclerView list = panel.getView().findViewById(R.id.editor_cutout_background_list);
        // Waits for at least one laid-out child as well, so getChildAt(0) returns a row.
        editor.await(() -> list.getAdapter().getItemCount() == 9 && list.getChildCount() > 0);
        return list;
    }

    /** Saves the panel and returns the editor's photo once it is the saved composite. */
    private Bitmap save(PhotoEditorConstants panel, PhotoEditorActivity a) {
        panel.getView().findViewById(R.id.editor_cutout_background_save).performClick();
        // Pixel (45, 20) sits in the cut's blue half, so this holds only once the photo is the
        // saved composite and no longer the grey original.
        editor.await(() -> a.singleEditor.imageUri.getPath().contains("editorTempFile")
                && a.singleEditor.currentBitmap != null && a.singleEditor.currentBitmap.getPixel(45, 20) == Color.BLUE);
        return a.singleEditor.currentBitmap;
    }

    @Test
    public void aColourBackgroundFillsTheCutAwayArea() throws Exception {
        PhotoEditorActivity[] a = new PhotoEditorActivity[1];
        PhotoEditorConstants panel = open(a);
        panel.getView().findViewById(R.id.editor_cutout_background_color).performClick();
        // The picker opens on red.
        panel.getColorPopup().getContentView().findViewById(R.id.editor_color_ok).performClick();
        Bitmap result = save(panel, a[0]);
        // Red at x 10 lies in the cut's transparent half, and the width stays the cut's 60.
        assertEquals(Color.RED, result.getPixel(10, 20));
        assertEquals(60, result.getWidth());
    }

    @Test
    public void aChosenStrokeOutlinesTheSubjectInTheSavedImage() throws Exception {
        PhotoEditorActivity[] a = new PhotoEditorActivity[1];
        PhotoEditorConstants panel = open(a);
        RecyclerView titles = panel.getView().findViewById(R.id.editor_cutout_background_title_list);
        editor.await(() -> titles.getChildCount() == 3);
        // The third title switches the panel to its stroke list.
        titles.getChildAt(2).performClick();
        RecyclerView strokes = panel.getView().findViewById(R.id.editor_cutout_background_stroke_list);
        // The subject's outline is traced once the panel opens.
        editor.await(() -> strokes.getChildCount() > 2 && !panel.getStroke().outlinePath.isEmpty());
        strokes.getChildAt(2).performClick();
        Bitmap result = save(panel, a[0]);
        // The default stroke (#ff5252) runs 12 dp outside the subject's left edge (x 30, scanned at x 32).
        assertEquals(0xFFFF5252, result.getPixel(20, 20));
    }

    @Test
    public void aTappedBackgroundDownloadsAndFillsTheChosenRatio() throws Exception {
        PhotoEditorActivity[] a = new PhotoEditorActivity[1];
        PhotoEditorConstants panel = open(a);
        RecyclerView list = backgrounds(panel);
        // State 0 before the tap shows the background starts out not downloaded.
        assertEquals(0, ((CutoutBackground) panel.getCutoutBackgroundAdapter().items.get(0)).downloadState);
        list.getChildAt(0).performClick();
        // 1:1, the first ratio after the cut image's own.
        panel.getView().findViewById(R.id.editor_cutout_background_ratio).performClick();
        editor.await(() -> ((CutoutBackground) panel.getCutoutBackgroundAdapter().items.get(0)).localPath != null);
        Bitmap result = save(panel, a[0]);
        // A 1:1 ratio on a 60-wide image gives a height of 60 instead of the photo's 40.
        assertEquals(60, result.getHeight());
        // The served background is one colour.
        assertEquals(0xFF43A047, result.getPixel(10, 5));
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesTheBackgroundToTapAgain() throws Exception {
        PhotoEditorActivity[] a = new PhotoEditorActivity[1];
        PhotoEditorConstants panel = open(a);
        RecyclerView list = backgrounds(panel);
        String port = System.getProperty("https.proxyPort");
        // The proxy port is pointed at a closed port so the background download cannot connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            list.getChildAt(0).performClick();
            // The toast text is matched exactly, trailing space included.
            editor.await(() -> "Download failed ".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        CutoutBackground item = (CutoutBackground) panel.getCutoutBackgroundAdapter().items.get(0);
        // Both the state and the progress return to 0, so the row offers the download again.
        assertEquals(0, item.downloadState);
        assertEquals(0, item.progress);
    }
}
