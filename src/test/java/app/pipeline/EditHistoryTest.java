package app.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.JsonWriter;

import app.config.SaveParams;
import com.fenvaro.photos.imageprocs.PhotoParameter;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.robolectric.RuntimeEnvironment;

import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.gpuimagefilter.ImageProcess.FilterIds;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import com.fenvaro.photos.imageprocs.history.HistorySteps.HistoryIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.galneza.EditorImageSource;
import device.Device;

/** A single photo edited as the adjust panel does it: preview, OK into the history, undo, redo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditHistoryTest {
    private ProcessingService service;
    private HistorySteps history;
    private EditorImageSource image;
    private Bitmap photo;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        service = ((ProcessingService.LocalBinder) Robolectric.buildService(ProcessingService.class).create().get()
                .onBind(null)).service;
        history = service.historySteps;
        EditorConfig canvas = new EditorConfig(app, null);
        canvas.runner = service;
        image = new EditorImageSource(app, canvas);
        photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(120, 110, 100));
        image.setBitmap(photo);
        canvas.layers.addLayer(image);
        HistoryRecord origin = new HistoryRecord();
        origin.historyId = HistoryIds.ORIGIN;
        history.add(origin);
    }

    private void run(List<EditStep> steps) {
        for (EditStep step : steps) service.submit(step);
        shadowOf(service.worker.thread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the panel's OK does: the working edits become a history step. */
    private void commit(FilterIds id, float value) {
        run(image.buildSteps(Collections.singletonList(new FilterEdit(id, value)), new StepOptions(false, false, true)));
        HistoryRecord record = new HistoryRecord();
        record.historyId = HistoryIds.TUNE;
        record.setEdits(image.workingEdits);
        history.add(record);
        image.commit();
    }

    private int shown() {
        return image.currentBitmap.getPixel(4, 4);
    }

    private void undoOrRedo(boolean undo) {
        assertTrue(undo ? history.undo() : history.redo());
        run(image.createSteps(history.getActiveRecords(), true));
    }

    @Test
    public void temperatureWarmsAndUndoRestores() {
        commit(FilterIds.TEMPERATURE, 0.5f);
        assertTrue(Color.red(shown()) > 120);
        assertTrue(Color.blue(shown()) < 100);

        undoOrRedo(true);
        assertEquals(photo.getPixel(4, 4), shown());
    }

    @Test
    public void threeEditsReplayInOrder() {
        commit(FilterIds.BRIGHTNESS, 0.3f);
        int afterFirst = shown();
        commit(FilterIds.CONTRAST, 0.8f);
        commit(FilterIds.EXPOSURE, -0.5f);
        int afterAll = shown();

        Bitmap inOrder = new FilterEdit(FilterIds.EXPOSURE, -0.5f).apply(
                new FilterEdit(FilterIds.CONTRAST, 0.8f).apply(new FilterEdit(FilterIds.BRIGHTNESS, 0.3f).apply(photo)));
        Bitmap reversed = new FilterEdit(FilterIds.BRIGHTNESS, 0.3f).apply(
                new FilterEdit(FilterIds.CONTRAST, 0.8f).apply(new FilterEdit(FilterIds.EXPOSURE, -0.5f).apply(photo)));
        assertEquals(inOrder.getPixel(4, 4), afterAll);
        assertNotEquals(reversed.getPixel(4, 4), afterAll);

        undoOrRedo(true);
        undoOrRedo(true);
        assertEquals(afterFirst, shown());
        undoOrRedo(false);
        undoOrRedo(false);
        assertEquals(afterAll, shown());
        assertEquals(new ArrayList<>(List.of(FilterIds.BRIGHTNESS, FilterIds.CONTRAST, FilterIds.EXPOSURE)),
                ids(history.getCurrentRecord().filterEdits));
    }

    @Test
    public void savedImageShowsTheEdit() throws Exception {
        // The saved picture goes into the device's gallery.
        Device.serveMedia(null);
        File in = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(in)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image.imageUri = Uri.fromFile(in);
        commit(FilterIds.TEMPERATURE, 0.5f);

        StringWriter command = new StringWriter();
        JsonWriter json = new JsonWriter(command);
        ((EditorConfig) image.group).serialize(json);
        json.close();
        PhotoParameter parameter = new PhotoParameter(in.getParent());
        parameter.format = parameter.parseFormat("png");
        parameter.setSize(8, 8);
        Uri[] saved = new Uri[1];
        SaveOperation save = new SaveOperation(command.toString(), new EditorConfig(image.context, null),
                new SaveParams(parameter), parameter);
        save.setCallback(uri -> saved[0] = uri);
        service.submit(save);
        shadowOf(service.worker.thread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        int pixel;
        try (InputStream file = image.context.getContentResolver().openInputStream(saved[0])) {
            pixel = BitmapFactory.decodeStream(file).getPixel(4, 4);
        }
        assertEquals(shown(), pixel);
        assertTrue(Color.red(pixel) > Color.blue(pixel) + 20);
    }

    private static List<FilterIds> ids(List<FilterEdit> edits) {
        List<FilterIds> ids = new ArrayList<>();
        for (FilterEdit e : edits) ids.add(e.filterId);
        return ids;
    }
}
