package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import collage.collagemaker.photoeditor.R;

/** The panel the hand cutout's save opens: the cut image over a background becomes the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutBackgroundPanelTest {
    private final EditorHarness editor = new EditorHarness();

    private File png(String name, Bitmap b) throws Exception {
        File f = new File(editor.app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void aColourBackgroundFillsTheCutAwayArea() throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        PhotoEditorLauncher.Builder builder = editor.builder();
        builder.uris = new ArrayList<>(Collections.singletonList(Uri.fromFile(png("photo", photo))));
        builder.editorType = "single";
        builder.build().start();
        PhotoEditorActivity a = editor.started();
        editor.await(() -> a.isCanvasReady && a.singleEditor != null && a.singleEditor.currentBitmap != null);

        // The hand cutout kept the right half; the left half is transparent.
        Bitmap cut = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                cut.setPixel(x, y, Color.BLUE);
            }
        }
        a.showCutoutBackground(png("cut", cut).getPath());
        editor.await(() -> a.getSupportFragmentManager().findFragmentByTag("EditorCutoutBackgroundFragment") != null);
        PhotoEditorConstants panel = (PhotoEditorConstants) a.getSupportFragmentManager().findFragmentByTag("EditorCutoutBackgroundFragment");
        editor.await(() -> panel.getView() != null);

        panel.getView().findViewById(R.id.editor_cutout_background_color).performClick();
        // The picker opens on red.
        panel.getColorPopup().getContentView().findViewById(R.id.editor_color_ok).performClick();
        panel.getView().findViewById(R.id.editor_cutout_background_save).performClick();

        editor.await(() -> a.singleEditor.imageUri.getPath().contains("editorTempFile")
                && a.singleEditor.currentBitmap != null && a.singleEditor.currentBitmap.getPixel(45, 20) == Color.BLUE);
        Bitmap result = a.singleEditor.currentBitmap;
        assertEquals(Color.RED, result.getPixel(10, 20));
        assertEquals(60, result.getWidth());
    }
}
