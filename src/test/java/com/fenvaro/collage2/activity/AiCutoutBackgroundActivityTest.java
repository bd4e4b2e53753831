/*
 * Tests the background editor on a hand-made cutout. @Before writes a transparent 600x480 PNG with
 * a two-colour subject, opens the activity on its path, and waits until the cutout layer's current
 * item has a bitmap and a non-empty shadowPath. The tests click through the editor's panels,
 * letting the main looper run around each click, then save through the SaveFragment and read the
 * PNG back from the content resolver. Assertions compare pixels of that saved picture: middle()
 * samples the subject's left half and (3, 3) samples the background. Downloaded stickers and
 * stencils are put straight into the download database through the DAO, with a WorkManager
 * delegate installed. @After closes that database's singleton and removes the delegate.
 */
package com.fenvaro.collage2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import device.Device;
import app.background2.BackgroundAdapter;
import app.background2.BackgroundAdapter2;
import app.cutout.draw.CutoutLayerView;
import app.cutout.draw.GestureOverlayHandler;
import app.layer.dialog.LayerPopup;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import o5.NetworkUtils;
import app.cutout.ui2.BackgroundFragment;
import app.cutout.ui2.SaveFragment;
import collage.collagemaker.photoeditor.R;
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.fenvaro.lib.photos.download.bean.Sticker;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import sticker.absorb.AbsorbSticker;

/**
 * The background editor on a 600x480 cutout, larger than the canvas: transparent, with an opaque
 * subject from (180, 120) to (420, 360), its right half another colour. The subject sits in the
 * middle of the canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiCutoutBackgroundActivityTest {
    /**
     * SUBJECT fills the subject's left half and RIGHT its right half. STICKER is used for the
     * sticker square and for the gallery photo.
     */
    private static final int SUBJECT = Color.rgb(200, 80, 40), RIGHT = Color.rgb(40, 90, 200), STICKER = Color.rgb(60, 180, 90);
    private static ContentServer server;
    private AiCutoutBackgroundActivity activity;

    @Before
    public void open() throws Exception {
        // lastClick is static and is set back to 0 so every test starts from the same value.
        NetworkUtils.lastClick = 0;
        Device.serveMedia(null);
        Bitmap cutout = Bitmap.createBitmap(600, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutout);
        // The first clip fills x 180..420, y 120..360 with SUBJECT. The second clipRect intersects
        // with the first, so RIGHT covers only x 300..420, the right half. Everything else keeps
        // createBitmap's transparent pixels.
        canvas.clipRect(180, 120, 420, 360);
        canvas.drawColor(SUBJECT);
        canvas.clipRect(300, 120, 420, 360);
        canvas.drawColor(RIGHT);
        open(cutout);
    }

    /** Opens the editor on the cutout, as the cutout screen does. */
    private void open(Bitmap cutout) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "cutout.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the transparent pixels around the subject.
            cutout.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, AiCutoutBackgroundActivity.class).putExtra("imagePath", file.getPath());
        activity = Robolectric.buildActivity(AiCutoutBackgroundActivity.class, intent).setup().visible().get();
        // A non-empty shadowPath is the point where the layer is ready to draw.
        waitFor(() -> sticker() != null && sticker().sourceBitmap != null && !sticker().shadowPath.isEmpty());
    }

    @After
    public void closeDownloads() {
        // Clears the static singleton so the next test opens the database again. Without
        // setDelegate(null), this test's WorkManager would carry over into the next one.
        if (DownloadDatabaseManager.INSTANCE != null) {
            DownloadDatabaseManager.INSTANCE.downloadDatabase.close();
            DownloadDatabaseManager.INSTANCE = null;
        }
        WorkManagerImpl.setDelegate(null);
    }

    private AbsorbSticker sticker() {
        return activity.cutoutLayerView.currentItem;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each advancing the looper by 10 ms and sleeping 10 ms of real time:
        // about 5 s of real time in the worst case.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        // The main looper's clock moves a second ahead before each click, and the looper is
        // drained after it, so the click lands after the previous step's posted work and its own
        // handlers run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks entry i of the background panel's first row. */
    private void clickBackground(int i) throws Exception {
        click(R.id.cutout_editor_background);
        BackgroundFragment panel = activity.backgroundFragment;
        BackgroundAdapter2 groups = panel.adapter;
        waitFor(() -> groups.getItemCount() > 0 && panel.rv.findViewHolderForAdapterPosition(0) != null);
        // The first group's holder contains a horizontal row of its own; the entries live in that
        // row.
        RecyclerView row = ((BackgroundAdapter2.BackgroundGroupHolder) panel.rv.findViewHolderForAdapterPosition(0)).itemRecycler;
        // The entry needs to be scrolled into view before it has a holder to click.
        row.scrollToPosition(i);
        waitFor(() -> row.findViewHolderForAdapterPosition(i) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks entry i of a panel's list. */
    private void clickEntry(int listId, int i) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap save() throws Exception {
        click(R.id.cutout_editor_save);
        SaveFragment page = (SaveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cutout_editor_save_page);
        waitFor(() -> page.savedUri != null);
        // try-with-resources closes the media store stream once it has been decoded.
        try (InputStream png = activity.getContentResolver().openInputStream(page.savedUri)) {
            return BitmapFactory.decodeStream(png);
        }
    }

    /** A point of the subject's left half. */
    private static int middle(Bitmap b) {
        // x = w/2 - w/20, which is 5% of the width left of centre. For example, in a 1440-wide
        // picture it is 720 - 72 = 648, which falls in SUBJECT when the subject is centred.
        return b.getPixel(b.getWidth() / 2 - b.getWidth() / 20, b.getHeight() / 2);
    }

    private static void useWorkManager(Context context) {
        Configuration configuration = new Configuration.Builder().build();
        // setDelegate makes WorkManager's getInstance return this instance, built with the default
        // Configuration and its task executor.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** A downloaded sticker group with one sticker, a square of STICKER, picked in the sticker panel. */
    private void addDownloadedSticker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        useWorkManager(context);
        // A 32x32 PNG of STICKER in the cache folder. The sticker's localPath points to this file,
        // so the sticker needs no download.
        Bitmap square = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        square.eraseColor(STICKER);
        File file = new File(context.getCacheDir(), "shapes_1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Group 101 and sticker 1011 are both marked downloaded, and the sticker's groupName
        // "shapes" ties it to the group.
        StickerGroup group = new StickerGroup(101, "sticker", "shapes");
        group.type = 1;
        group.downloaded = true;
        Sticker sticker = new Sticker(1011, "sticker", "shapes_1.png");
        sticker.groupName = "shapes";
        sticker.type = 1;
        sticker.downloaded = true;
        sticker.localPath = file.getPath();
        StickerDaoImpl dao = (StickerDaoImpl) DownloadDatabaseManager.getInstance(context).getDownloadDao();
        // The inserts run on a separate thread, and get() waits for them and passes on any
        // failure, so the rows exist before the panel loads.
        Executors.newSingleThreadExecutor().submit(() -> {
            dao.insertStickerGroups(Collections.singletonList(group));
            dao.insertSticker(sticker);
        }).get();

        click(R.id.cutout_editor_sticker);
        waitFor(() -> {
            RecyclerView grid = activity.findViewById(R.id.sticker_detail_recycler);
            return grid != null && grid.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView grid = activity.findViewById(R.id.sticker_detail_recycler);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A GestureOverlayHandler on top of the layer stack shows that the sticker was placed. The
        // sure button then confirms it.
        waitFor(() -> activity.layerStack.getCurrent() instanceof GestureOverlayHandler);
        click(R.id.iv_sticker_sure);
    }

    @Test
    public void downloadedStickerIsSavedOverTheSubject() throws Exception {
        addDownloadedSticker();
        // The sticker is placed over the canvas centre, so middle() finds STICKER in the saved
        // picture.
        assertEquals(STICKER, middle(save()));
    }

    @Test
    public void layerListPutsTheCutoutBackOverTheSticker() throws Exception {
        addDownloadedSticker();
        click(R.id.cutout_editor_layer);
        LayerPopup popup = (LayerPopup) activity.popup;
        RecyclerView list = popup.recycler;
        // Row 1 must exist too, because it is the drop target of the drag.
        waitFor(() -> !popup.loading && list.findViewHolderForAdapterPosition(1) != null);
        // Layers are listed top first, so row 0 is the sticker.
        assertTrue(popup.layers.get(0).layer instanceof GestureOverlayHandler);
        // The sticker (top row) is dragged below the cutout.
        LayerPopup.DragCallback drag = popup.new DragCallback();
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
        drag.onMove(list, top, list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, top);
        // The last layer in the stack is the cutout, and the saved middle is SUBJECT again.
        assertTrue(activity.layerStack.getLayer(activity.layerStack.size() - 1) instanceof CutoutLayerView);
        assertEquals(SUBJECT, middle(save()));
    }

    @Test
    public void colourBackgroundIsSavedAroundTheSubjectAndOpensInTheZoomViewAndTheShare() throws Exception {
        // Entry 6 of the first row is the colour #FF5252, as the assertions below expect.
        clickBackground(6);
        Bitmap saved = save();
        assertEquals(Color.parseColor("#FF5252"), saved.getPixel(3, 3));
        // The subject fits inside the canvas: the background shows beside it.
        assertEquals(Color.parseColor("#FF5252"), saved.getPixel(3, saved.getHeight() / 2));
        assertEquals(SUBJECT, middle(saved));

        SaveFragment page = (SaveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cutout_editor_save_page);
        // Tapping the saved image opens ZoomImageActivity; its savePath extra is the saved URI as
        // a string.
        page.requireView().findViewById(R.id.iv_saved_img).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(page.savedUri.toString(), zoom.getStringExtra("savePath"));
        // The saved picture is in the device's gallery, and the share hands it on.
        page.requireView().findViewById(R.id.iv_save_share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, and the share intent's
        // EXTRA_STREAM is the saved URI.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page.savedUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aNarrowCutoutFitsInsideTheCanvas() throws Exception {
        // Smaller than the canvas and, relative to it, more than twice as tall as it is wide.
        Bitmap narrow = Bitmap.createBitmap(60, 300, Bitmap.Config.ARGB_8888);
        // 60x300 is less than the canvas on both sides.
        narrow.eraseColor(SUBJECT);
        open(narrow);
        RectF shown = new RectF(sticker().drawRect);
        // drawRect mapped through the item's matrix gives where the bitmap is shown, and all of it
        // must lie within viewBounds.
        sticker().matrix.mapRect(shown);
        assertTrue(sticker().viewBounds.contains(shown));
    }

    @Test
    public void strokeOutlinesTheSubjectInItsColour() throws Exception {
        click(R.id.cutout_editor_stroke);
        // Entry 5 of the stroke list is #40c4ff, the colour asserted below.
        clickEntry(R.id.stroke_recycler, 5);
        Bitmap saved = save();
        // The scan starts at the left edge at mid-height and stops at the first pixel that is not
        // transparent, which is the outer edge of the outline. The pixel 2 to its right must have
        // the stroke's colour. A fully transparent row would run x past the width.
        int y = saved.getHeight() / 2, x = 0;
        while (Color.alpha(saved.getPixel(x, y)) == 0) x++;
        assertEquals(Color.parseColor("#40c4ff"), saved.getPixel(x + 2, y));
        assertEquals(SUBJECT, middle(saved));
        // With no background picked, the corner stays transparent.
        assertEquals(0, Color.alpha(saved.getPixel(3, 3)));
    }

    @Test
    public void filterIsSavedOnTheSubjectAndItsSliderLeavesWithThePanel() throws Exception {
        // The reference is kept so the wait below can tell when the filter has replaced the bitmap
        // with a new one.
        Bitmap unfiltered = sticker().sourceBitmap;
        click(R.id.cutout_editor_filter);
        clickEntry(R.id.filter_recycler, 3);
        waitFor(() -> sticker().sourceBitmap != unfiltered);
        assertEquals(View.VISIBLE, activity.intensityLayout.getVisibility());
        // The intensity slider shows while a filter is picked and is hidden by the panel's OK.
        click(R.id.iv_filter_ok);
        assertEquals(View.GONE, activity.intensityLayout.getVisibility());
        // Any filter that changes the subject's colour makes middle() differ from SUBJECT.
        assertTrue(SUBJECT != middle(save()));
    }

    @Test
    public void aGalleryPhotoBecomesTheBackgroundWithItsBlurSlider() throws Exception {
        // A 90x160 PNG of STICKER in the cache folder stands in for the gallery photo.
        Bitmap photo = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(STICKER);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ground.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Entry 1 of the first row starts a picker for a result. The test answers it with the
        // file's path under "key-select-paths", the extra the gallery returns.
        clickBackground(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("key-select-paths", new ArrayList<>(Collections.singletonList(file.getPath()))));
        shadowOf(Looper.getMainLooper()).idle();
        // The blur slider is shown for a photo background.
        assertEquals(View.VISIBLE, activity.backgroundFragment.background_seek_bar.getVisibility());
        // The photo fills the background, so the saved corner is STICKER.
        assertEquals(STICKER, save().getPixel(3, 3));
    }

    @Test
    public void eyedropperPicksTheColourUnderTheTouchForTheBackground() throws Exception {
        // Entry 2 of the first row turns on the eyedropper; the next touch on the canvas picks a
        // colour.
        clickBackground(2);
        View canvas = activity.editorView;
        long t = SystemClock.uptimeMillis();
        // The test expects the point 10 px right of the canvas centre to be in the subject's RIGHT
        // half, and the point 30 px left of it to be in SUBJECT.
        float x = canvas.getWidth() / 2f + 10, y = canvas.getHeight() / 2f;
        // While picking, the subject stays in sight.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        assertEquals(SUBJECT, shown.getPixel((int) x - 30, (int) y));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // The picked colour is RIGHT, and the save uses it as the background at (3, 3).
        assertEquals(RIGHT, activity.absorbedColor);
        Bitmap saved = save();
        assertEquals(RIGHT, saved.getPixel(3, 3));
        assertEquals(SUBJECT, middle(saved));
    }

    @Test
    public void ratioChangesTheSavedSize() throws Exception {
        click(R.id.cutout_editor_ratio);
        // The test expects ratio entry 3 to give a saved picture of 1440x1440.
        clickEntry(R.id.radio_recycler, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = save();
        assertEquals(1440, saved.getWidth());
        assertEquals(1440, saved.getHeight());
    }

    @Test
    public void aStencilIsDownloadedByATapAndSavedBehindTheSubjectByTheNext() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (server == null) {
            // The server serves the stub content folder on port 0. useInThisProcess is given a new
            // temporary .p12 file.
            server = new ContentServer(new File("stubs/contentserver/content"), 0);
            server.useInThisProcess(File.createTempFile("content-trust", ".p12"));
        }
        // connectNetwork gives the app a network, so the download and the thumbnail can be
        // fetched.
        new Device(null, System.out).connectNetwork();
        useWorkManager(context);
        // As the config lists leave them: not downloaded (type 1).
        CutoutStencil stencil = new CutoutStencil(8011, "cutout_stencil", "stencil_1_cover.png");
        stencil.cutoutGroupName = "Poster";
        stencil.cutoutStencilType = 1;
        // The cover, background and thumbnail paths are relative to the server's library folder;
        // the background is read back from there below.
        stencil.downloadPath = "cutout_stencil/stencils/stencil_1_cover.png";
        stencil.cutoutCoverPath = stencil.downloadPath;
        stencil.cutoutCoverName = "stencil_1_cover.png";
        stencil.cutoutBackgroundPath = "cutout_stencil/stencils/stencil_1_background.png";
        stencil.cutoutBackgroundName = "stencil_1_background.png";
        stencil.cutoutThumbPath = "cutout_stencil/stencils/stencil_1_thumb.png";
        stencil.cutoutThumbName = "stencil_1_thumb.png";
        stencil.thumbPath = "cutout_stencil/stencils/stencil_1_thumb.png";
        // A background of type 1 in the "Scenery" group is inserted next to the stencil.
        CutoutBackground image = new CutoutBackground(7011, "background_cutout", "backgrounds_1.png");
        image.cutoutGroupName = "Scenery";
        image.cutoutBackgroundType = 1;
        StickerDaoImpl dao = (StickerDaoImpl) DownloadDatabaseManager.getInstance(context).getDownloadDao();
        Executors.newSingleThreadExecutor().submit(() -> {
            dao.insertCutoutStencil(stencil);
            dao.insertCutoutBackground(image);
        }).get();

        click(R.id.cutout_editor_background);
        RecyclerView groups = activity.backgroundFragment.rv;
        // The stencil's group is row 1 of the panel, and the stencil is that row's entry 0.
        waitFor(() -> groups.findViewHolderForAdapterPosition(1) != null);
        RecyclerView row = ((BackgroundAdapter2.BackgroundGroupHolder) groups.findViewHolderForAdapterPosition(1)).itemRecycler;
        waitFor(() -> row.findViewHolderForAdapterPosition(0) != null);
        BackgroundAdapter.ItemViewHolder item = (BackgroundAdapter.ItemViewHolder) row.findViewHolderForAdapterPosition(0);
        // The download icon shows that the entry has not been downloaded yet.
        assertEquals(View.VISIBLE, item.downloadIcon.getVisibility());
        // Its thumbnail comes from the content server.
        waitFor(() -> item.itemImage.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first tap starts the download.
        item.itemView.performClick();
        // The panel's list comes again from the database with the downloaded files.
        BackgroundFragment panel = activity.backgroundFragment;
        waitFor(() -> panel.categories.get(1).items.get(0).stencil.cutoutBackgroundLocalPath != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The panel rebuilt its rows after the download, so the row's holder is looked up again.
        // The second tap applies the stencil.
        RecyclerView downloadedRow = ((BackgroundAdapter2.BackgroundGroupHolder) groups.findViewHolderForAdapterPosition(1)).itemRecycler;
        downloadedRow.findViewHolderForAdapterPosition(0).itemView.performClick();
        Bitmap ground = BitmapFactory.decodeFile("stubs/contentserver/content/library/cutout_stencil/stencils/stencil_1_background.png");
        // The saved corner must match the stub background's pixel (0, 0), which shows the
        // stencil's background was drawn behind the subject.
        assertEquals(ground.getPixel(0, 0), save().getPixel(3, 3));
    }

    @Test
    public void copyAddsASecondSubjectOfTheSameSizeOnTheCanvas() throws Exception {
        AbsorbSticker original = sticker();
        click(R.id.cutout_editor_copy);
        // items.get(1) is the copy; the wait also covers its bitmap being loaded.
        waitFor(() -> activity.cutoutLayerView.items.size() == 2 && activity.cutoutLayerView.items.get(1).sourceBitmap != null);
        RectF copy = activity.cutoutLayerView.items.get(1).getDisplayRect();
        // Widths may differ by up to 1 px.
        assertEquals(original.getDisplayRect().width(), copy.width(), 1);
        // Only the copy's centre has to be inside viewBounds, not its whole rectangle.
        assertTrue(original.viewBounds.contains(copy.centerX(), copy.centerY()));
    }
}
