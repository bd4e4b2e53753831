/*
 * Drives the AI cutout screen under Robolectric with native graphics. Each test writes a made-up
 * photo to the cache folder, launches the library activity with the home tile's intent, finds the
 * dialog fragment by its tag, and waits for the view's drawMode. Strokes are given in photo
 * coordinates and mapped to view coordinates through the view's imageMatrix. Results are read
 * either from the frame as drawn, or from the PNG whose path the activity returns when Save
 * finishes it. The tests cover saving a PNG and passing it to the background editor, erase with
 * undo, the lasso, and a file that does not exist.
 */
package com.fenvaro.aicutoutlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.aicutoutlib.view.AiCutout2View;
import com.fenvaro.collage2.activity.AiCutoutBackgroundActivity;
import com.fenvaro.lib.photos.editor.EditorHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The AI cutout screen on a 200x160 photo (a JPEG, or a PNG, which has no EXIF size): a plain
 * white background and a red 80x80 subject from (60, 40) to (140, 120).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiCutoutDialogFragmentTest {
    /**
     * Set by open and openPhoto. Each test calls one of them before using the helpers below.
     */
    private AiCutoutLibraryActivity activity;
    private AiCutoutDialogFragment dialog;
    private AiCutout2View view;

    /** The home screen's Cutout tile, the picture at the path picked in the gallery it opens: the cutout screen. */
    private void open(String imagePath) throws Exception {
        // The picked path goes in as a one-element ArrayList under "key-select-paths", the same
        // extra the gallery's result uses.
        Intent cutout = EditorHarness.tile(2, new Intent().putStringArrayListExtra("key-select-paths", new ArrayList<>(List.of(imagePath))));
        // setup() takes the activity through create, start and resume before the fragment is
        // looked up by its tag.
        activity = Robolectric.buildActivity(AiCutoutLibraryActivity.class, cutout).setup().get();
        dialog = (AiCutoutDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AiCutout2DialogFragment");
    }

    private void openPhoto(Bitmap.CompressFormat format) throws Exception {
        // createBitmap on its own gives a transparent bitmap; eraseColor makes the whole photo
        // opaque white first.
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(photo);
        // clipRect limits drawColor to x 60..140 and y 40..120, so the red square is 80x80 and the
        // point (100, 80) is at its centre.
        canvas.clipRect(60, 40, 140, 120);
        canvas.drawColor(Color.RED);
        Context context = RuntimeEnvironment.getApplication();
        // The extension comes from the format's name, so the file is photo.png or photo.jpeg.
        File file = new File(context.getCacheDir(), "photo." + format.name().toLowerCase());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality of 100, while JPEG stays lossy even at 100. That is why the
            // colour checks allow a range (red above 200, green below 60) instead of exact values.
            photo.compress(format, 100, out);
        }
        open(file.getPath());
        view = dialog.requireView().findViewById(R.id.ai_cutout_view);
        // The helpers that follow all expect the view to be in drawMode.
        waitFor(() -> view.drawMode);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This runs at most 1000 rounds. Each round advances the main looper by 10 ms and sleeps
        // 10 ms of real time, so background threads can run and their posted results get handled.
        // In the worst case that is about 10 s of real time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // If the condition never came true, the test fails here.
        assertTrue(done.getAsBoolean());
    }

    /** A finger stroke through the given photo points (the view draws 50dp above the finger). */
    private void stroke(float... points) {
        // mapPoints writes its result back into the array it is given. Cloning first leaves the
        // caller's varargs array unchanged.
        float[] p = points.clone();
        view.imageMatrix.mapPoints(p);
        long time = SystemClock.uptimeMillis();
        // Points come in x, y pairs. The first pair is the DOWN event and every later pair is a
        // MOVE; an odd count would read past the end of the array.
        for (int i = 0; i < p.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // y is shifted by view.offset, the gap between the finger and the drawn point that the
            // method comment describes.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, p[i], p[i + 1] - view.offset, 0));
        }
        // UP is sent at the stroke's first point, so a lasso path ends where it began.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, p[0], p[1] - view.offset, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap save() throws Exception {
        dialog.requireView().findViewById(R.id.ai_cutout_ok).performClick();
        // The OK click finishes the activity only after the cutout file is written. Waiting for
        // isFinishing means the result intent is ready to read.
        waitFor(activity::isFinishing);
        String path = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
        byte[] png = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Alpha of the photo point (x, y) as the cutout view shows it on the screen. */
    private int shownAlpha(float x, float y) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn by its frame, as the screen draws it; the checkered ground under it is left out.
        ViewGroup frame = (ViewGroup) view.getParent();
        // The frame's first child is the checkered ground. It is left INVISIBLE after this call.
        frame.getChildAt(0).setVisibility(View.INVISIBLE);
        frame.draw(new Canvas(shown));
        float[] p = {x, y};
        view.imageMatrix.mapPoints(p);
        // The (int) cast truncates the mapped coordinates to the pixel that holds the point.
        return Color.alpha(shown.getPixel((int) p[0], (int) p[1]));
    }

    @Test
    public void savedCutoutOfAPngKeepsItsSizeAndTheSubjectAndClearsTheBackgroundAndTheBackgroundEditorSavesIt() throws Exception {
        openPhoto(Bitmap.CompressFormat.PNG);
        Bitmap cutout = save();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AiCutoutBackgroundActivity.class.getName(), editor.getComponent().getClassName());
        // The saved width matches the 200-pixel photo even though the PNG carries no EXIF size.
        assertEquals(200, cutout.getWidth());
        // (100, 80) is the centre of the red square; (10, 10) and (180, 140) lie outside it, near
        // opposite corners of the photo.
        int subject = cutout.getPixel(100, 80);
        assertEquals(255, Color.alpha(subject));
        assertTrue(Color.red(subject) > 200 && Color.green(subject) < 60);
        assertEquals(0, Color.alpha(cutout.getPixel(10, 10)));
        assertEquals(0, Color.alpha(cutout.getPixel(180, 140)));

        // The background editor opens on the cutout, and its save puts the subject in the device's gallery.
        device.Device.serveMedia(null);
        // The intent the cutout screen started is used to build the background editor itself.
        AiCutoutBackgroundActivity background = Robolectric.buildActivity(AiCutoutBackgroundActivity.class, editor).setup().visible().get();
        waitFor(() -> background.cutoutLayerView.currentItem != null && background.cutoutLayerView.currentItem.sourceBitmap != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        o5.NetworkUtils.lastClick = 0;
        background.findViewById(R.id.cutout_editor_save).performClick();
        app.cutout.ui2.SaveFragment page = (app.cutout.ui2.SaveFragment) background.getSupportFragmentManager().findFragmentById(R.id.cutout_editor_save_page);
        // savedUri is set only when the save has written the picture to the media store. The
        // picture is then read back through the content resolver.
        waitFor(() -> page.savedUri != null);
        Bitmap saved = BitmapFactory.decodeStream(background.getContentResolver().openInputStream(page.savedUri));
        subject = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(subject) > 200 && Color.green(subject) < 60);
    }

    @Test
    public void eraseClearsPixelsAndUndoBringsThemBack() throws Exception {
        openPhoto(Bitmap.CompressFormat.JPEG);
        dialog.requireView().findViewById(R.id.ai_cutout_erase).performClick();
        ((SeekBar) dialog.requireView().findViewById(R.id.ai_cutout_size)).setProgress(60);
        // A horizontal stroke at y = 80 from x = 70 to 130, crossing the square's centre.
        stroke(70, 80, 85, 80, 100, 80, 115, 80, 130, 80);
        assertEquals(0, shownAlpha(100, 80));

        dialog.requireView().findViewById(R.id.ai_cutout_undo).performClick();
        // One undo brings back the full alpha (255) the stroke removed.
        assertEquals(255, shownAlpha(100, 80));
    }

    @Test
    public void lassoKeepsOnlyTheEnclosedArea() throws Exception {
        openPhoto(Bitmap.CompressFormat.JPEG);
        dialog.requireView().findViewById(R.id.ai_cutout_lasso).performClick();
        // The loop outlines x 50..100 by y 30..130. It covers the square's left part (x 60..100),
        // and the UP event closes it back at (50, 30). So (75, 80) lies inside both the loop and
        // the subject, (125, 80) is in the subject but outside the loop, and (20, 80) is outside
        // both.
        stroke(50, 30, 70, 30, 90, 30, 100, 30, 100, 60, 100, 90, 100, 130, 80, 130, 50, 130, 50, 100, 50, 60);
        // Saving before the lasso's processing ends would save the cutout without the lasso.
        waitFor(() -> !view.isProcessing);
        Bitmap cutout = save();
        assertEquals(255, Color.alpha(cutout.getPixel(75, 80)));
        assertEquals(0, Color.alpha(cutout.getPixel(125, 80)));
        assertEquals(0, Color.alpha(cutout.getPixel(20, 80)));
    }

    @Test
    public void missingImageEndsInTheErrorPath() throws Exception {
        // The path does not exist. The expected outcome is that the activity finishes and shows
        // the cutout_ai_error toast.
        open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg").getPath());
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.cutout_ai_error), ShadowToast.getTextOfLatestToast());
    }
}
