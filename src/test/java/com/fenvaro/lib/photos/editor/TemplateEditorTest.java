package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import com.fenvaro.lib.photos.download.bean.PosterSticker;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.mivarex.prepare.PosterCollageConfigParserWorker;
import com.fenvaro.lib.photos.mivarex.activity.SplicingShopActivity;

import app.config.download.AppPosterLoadTask;
import app.config.download.FreeConfigLoadTask;
import app.config.download.SplicingLoadTask;
import app.config.download.StickerLoadTask;
import app.editor.ui.FilterFragment;
import app.editor.util.ActionUtils;
import app.localization.LocalizedNames;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import app.zoom.ImagePage;
import collage.collagemaker.photoeditor.R;
import collage.CollageCell;
import viewmodel.PhotoViewModel;

/** Poster, splicing and free collage templates, and stickers, in the editor, from the launch to the saved image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorTest {
    private static final int[] COLORS = {0xFFC83C3C, 0xFF3CB43C, 0xFF3C3CC8};
    private Application app;
    private EditorHarness editor;
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        editor = new EditorHarness();
        app = editor.app;
        LocalizedNames.init(app, false);
    }

    @After
    public void tearDown() throws Exception {
        if (DownloadDatabaseManager.INSTANCE != null) {
            background.submit(() -> DownloadDatabaseManager.INSTANCE.downloadDatabase.close()).get();
            DownloadDatabaseManager.INSTANCE = null;
        }
        background.shutdown();
    }

    private <T> T inBackground(Callable<T> step) throws Exception {
        return background.submit(step).get();
    }

    private StickerDaoImpl dao() {
        return (StickerDaoImpl) DownloadDatabaseManager.getInstance(app).getDownloadDao();
    }

    private Uri[] photos(int count) throws Exception {
        Uri[] uris = new Uri[count];
        for (int i = 0; i < uris.length; i++) {
            Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            File f = new File(app.getCacheDir(), "t" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris[i] = Uri.fromFile(f);
        }
        return uris;
    }

    /** Starts the editor as a shop's "use" does: the editor type and the template's file. */
    private PhotoEditorActivity launch(String type, String template) throws Exception {
        return launch(type, template, COLORS.length);
    }

    private PhotoEditorActivity launch(String type, String template, int photos) throws Exception {
        PhotoEditorLauncher.Builder builder = editor.builder();
        builder.uris = new ArrayList<>(Arrays.asList(photos(photos)));
        builder.editorType = type;
        builder.selectPath = template;
        builder.transparentBackground = false;
        builder.build().start();
        PhotoEditorActivity a = editor.started();
        await(() -> a.isCanvasReady && a.processingService != null);
        return a;
    }

    private void await(BooleanSupplier done) {
        editor.await(done);
    }

    private Bitmap save(PhotoEditorActivity a) throws Exception {
        return editor.save(a);
    }

    private static boolean loaded(app.galneza.EditorPanel<?> panel) {
        if (panel == null || panel.items.size() != COLORS.length) return false;
        for (ImagePage page : panel.items) if (page.bitmap == null) return false;
        return true;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /** Each cell of the saved image shows its photo, in order. */
    private static void assertCells(Bitmap saved, Iterable<? extends CollageCell> cells) {
        int i = 0;
        for (CollageCell cell : cells) {
            RectF r = cell.rect;
            assertNear(COLORS[i++], saved.getPixel((int) (r.centerX() * saved.getWidth()), (int) (r.centerY() * saved.getHeight())));
        }
    }

    @Test
    public void aBundledPosterTemplateTakesThePhotosInItsCellsAndATypedTitleAndSaves() throws Exception {
        inBackground(new AppPosterLoadTask(null)::doInBackground);
        String template = inBackground(() -> dao().getPosterStickerById(301).localPath);
        PhotoEditorActivity a = launch("poster", template);
        await(() -> loaded(a.frameController) && a.posterFragment != null && a.posterFragment.adapter.getItemCount() == 1);
        assertEquals(template, a.selectPath);
        // A tap on the title box opens the text row in the strip's place; its OK puts the typed title on the poster.
        a.editorView.draw(new android.graphics.Canvas(Bitmap.createBitmap(a.editorView.getWidth(), a.editorView.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF title = a.posterLayer.hitRegions.get(0).bounds;
        a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, title.centerX(), title.centerY(), 0));
        a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, title.centerX(), title.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.editor_text_tab).isShown());
        a.textInput.setText("TITLE");
        a.findViewById(R.id.iv_text_keyboard_ok).performClick();
        assertTrue(a.categoryFragmentLayout.isShown());

        Bitmap saved = save(a);
        // The title's dark letters lie above the cells.
        int dark = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = saved.getHeight() * 8 / 100; y < saved.getHeight() * 15 / 100; y++) {
                if (Color.red(saved.getPixel(x, y)) < 100 && Color.blue(saved.getPixel(x, y)) < 100) dark++;
            }
        }
        assertTrue(dark > 20);
        assertEquals(1080 * 1920 / 1440, saved.getWidth() * 1920 / saved.getHeight());
        assertCells(saved, PhotoViewModel.posterLayouts(3).get(0).shapes);
        // Around the cells the template's picture shows.
        Bitmap art = BitmapFactory.decodeStream(app.getAssets().open(template.substring("file:///android_asset/".length())));
        assertNear(art.getPixel(0, 0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 20));
    }

    @Test
    public void aServedPosterTemplateDownloadedAsTheShopDoesIsTheOneThePosterPanelAppliesAndSaves() throws Exception {
        inBackground(new AppPosterLoadTask(null)::doInBackground);
        editor.downloadConfig("poster_collage/poster_2.json", "poster_cover", PosterCollageConfigParserWorker.class);
        // The shop's detail page downloads the template and opens the editor on it (key_select_path).
        PosterSticker served = inBackground(() -> dao().getPosterStickerById(2012));
        DownLoadSingleFileWork.enqueueDownload(app, served);
        await(() -> {
            try {
                return inBackground(() -> dao().getPosterStickerById(2012).downloaded);
            } catch (Exception e) {
                return false;
            }
        });
        String template = inBackground(() -> dao().getPosterStickerById(2012).localPath);
        PhotoEditorActivity a = launch("poster", template, 2);
        // The editor's poster panel lists it among its group's and selects it.
        await(() -> a.posterFragment != null && a.posterFragment.adapter.items.stream().anyMatch(i -> template.equals(i.sticker.localPath)));
        app.editor.ui.PosterFragment panel = a.posterFragment;
        assertEquals(template, panel.adapter.items.get(panel.adapter.selectedPosition).sticker.localPath);

        // Above the cells the template's picture shows.
        Bitmap saved = save(a);
        Bitmap art = BitmapFactory.decodeFile(template);
        assertNear(art.getPixel(0, 0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 20));
    }

    /** Opens the editor on three photos as MainActivity does for home's Collage (request 5). */
    private PhotoEditorActivity launchFromHome() throws Exception {
        PhotoEditorLauncher.Builder builder = editor.builder();
        builder.editorType = "poster";
        builder.editorStyle = PhotoEditorLauncher.defaultStyle;
        builder.isImmersiveStatusBar = true;
        builder.imageUris = new ArrayList<>(Arrays.asList(photos(3)));
        builder.newMultiple = true;
        builder.build().launch();
        PhotoEditorActivity a = editor.started();
        await(() -> loaded(a.frameController) && a.posterFragment != null && a.posterFragment.newMultiple);
        return a;
    }

    private static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homesCollageShowsThePickedPhotosInThePosterForTheirCountAndSaves() throws Exception {
        PhotoEditorActivity a = launchFromHome();
        assertCells(save(a), PhotoViewModel.posterLayouts(3).get(0).shapes);
    }

    @Test
    public void homesCollageTurnedToACollageTakesTheBorderRatioAndACellSwapIntoTheSave() throws Exception {
        PhotoEditorActivity a = launchFromHome();
        a.categoryFloatFragment.requireView().findViewById(R.id.editor_float_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> loaded(a.collageEditor) && a.collageFragment != null);
        RecyclerView tools = a.collageFragment.requireView().findViewById(R.id.editor_multiple_collage_recycler);
        // The first tool steps the border up.
        tapRow(tools, 0);
        // Edit opens the edit panel in the float's place; its OK brings the float back.
        tapRow(tools, 2);
        assertEquals(View.GONE, a.categoryFloatFragment.requireView().getVisibility());
        // A border slider let go and the ratio tab's 1:1 leave the row's Border and Ratio items tools under their labels.
        app.editor.ui.CollageEditFragment edit = (app.editor.ui.CollageEditFragment) a.currentFragment2;
        edit.onStopTrackingTouch(null);
        tapRow(edit.requireView().findViewById(R.id.editor_collage_edit_recycler), 2);
        tapRow(edit.requireView().findViewById(R.id.editor_collage_edit_radio_recycler), 0);
        edit.requireView().findViewById(R.id.editor_collage_edit_ok).performClick();
        assertEquals(View.VISIBLE, a.categoryFloatFragment.requireView().getVisibility());
        for (int i = 0; i < 2; i++) {
            android.widget.TextView label = tools.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.editor_collage_item_label);
            assertEquals(View.VISIBLE, label.getVisibility());
            assertFalse(label.getText().toString().isEmpty());
        }
        // The Ratio item steps the ratio (1:1 to 3:4).
        tapRow(tools, 1);
        // Back closes it the same way, the float staying.
        tapRow(tools, 2);
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.categoryFloatFragment.requireView().getVisibility());
        // A tap on the first cell opens its operate strip; its swap and a tap on the third cell swap the photos.
        tapCell(a, 0);
        a.editorView2.onOperateSelected(1);
        tapCell(a, 2);

        Bitmap saved = save(a);
        assertEquals(300, saved.getWidth() * 400 / saved.getHeight());
        assertNear(Color.WHITE, saved.getPixel(2, 2));
        int i = 0;
        collage.CollageLayer<?> layout = PhotoViewModel.layouts(3).get(0);
        for (CollageCell cell : layout.cells) {
            RectF r = cell.rect;
            assertNear(COLORS[new int[]{2, 1, 0}[i++]], saved.getPixel((int) (r.centerX() * saved.getWidth()), (int) (r.centerY() * saved.getHeight())));
        }
    }

    private static void tapCell(PhotoEditorActivity a, int index) {
        RectF cell = a.collageEditor.items.get(index).cellRect;
        a.collageEditor.onSingleTapUp(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homesCollagesFiltersOpenInTheFoldAndTheirOkGreysThePostersPhotosInTheSave() throws Exception {
        PhotoEditorActivity a = launchFromHome();
        ActionUtils.lastClickTime = 0;
        tapRow(a.bottomPanel.categoryRecyclerView, 1);
        assertTrue(a.multiplePanel.expanded);
        FilterFragment filters = (FilterFragment) a.fragmentManager.findFragmentById(R.id.editor_multiple_filter);
        filters.select(3);
        filters.requireView().findViewById(R.id.editor_filterOk).performClick();
        assertTrue(!a.multiplePanel.expanded);

        Bitmap saved = save(a);
        for (CollageCell cell : PhotoViewModel.posterLayouts(3).get(0).shapes) {
            int c = saved.getPixel((int) (cell.rect.centerX() * saved.getWidth()), (int) (cell.rect.centerY() * saved.getHeight()));
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.blue(c)) < 10 && Math.abs(Color.green(c) - Color.blue(c)) < 10);
        }
        // Draw in the sticker fold opens its panel in the fold's place.
        ActionUtils.lastClickTime = 0;
        tapRow(a.bottomPanel.categoryRecyclerView, 3);
        assertTrue(a.multiplePanel.expanded);
        tapRow(a.findViewById(R.id.editor_multiple_sticker_recycler), 2);
        assertTrue(a.currentFragment instanceof fragment.BrushFragment && !a.multiplePanel.expanded);
    }

    @Test
    public void aBundledSplicingTemplateStacksThePhotosInItsFramesAndSaves() throws Exception {
        inBackground(new SplicingLoadTask(null)::doInBackground);
        String template = inBackground(() -> dao().getSplicingStickerById(301).localPath);
        PhotoEditorActivity a = launch("splicing", template);
        await(() -> loaded(a.splicingEditor) && a.adjustFragment2 != null && a.adjustFragment2.adapter.getItemCount() == 1);

        Bitmap saved = save(a);
        splicing.SplicingImage strip = PhotoViewModel.splicingLayouts(3).get(0);
        assertEquals(strip.width * 100 / strip.height, saved.getWidth() * 100 / saved.getHeight());
        assertCells(saved, strip.shapes);
        // Between the frames the template's colour shows.
        assertNear(Color.parseColor(strip.backgroundColor), saved.getPixel(saved.getWidth() / 2, 2));
    }

    /** A downloaded splicing template of three photos. */
    private String downloadedSplicing(long id) throws Exception {
        SplicingSticker t = new SplicingSticker(id, "splicing_cover", "s" + id);
        t.groupName = "splicingCollage3";
        t.versionCode = "1";
        t.downloaded = true;
        t.downloadState = 2;
        t.localPath = new File(app.getFilesDir(), id + ".png").getPath();
        try (FileOutputStream out = new FileOutputStream(t.localPath)) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        inBackground(() -> { dao().insertSplicingSticker(t); return null; });
        return t.localPath;
    }

    @Test
    public void aSplicingTemplateAppliedInTheShopAfterItsDownloadIsAppliedWhereTheSelectedOneWas() throws Exception {
        inBackground(new SplicingLoadTask(null)::doInBackground);
        String selected = downloadedSplicing(9002);
        PhotoEditorActivity a = launch("splicing", selected);
        // The strip applies the template it opens on after a short delay.
        await(() -> a.adjustFragment2 != null && a.adjustFragment2.adapter.getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(selected, a.splicingController.path);

        // The shop's download lists before the selected one, so it takes its place in the strip;
        // the strip catches up only after the shop's result has come.
        SplicingShopActivity shop = Robolectric.buildActivity(SplicingShopActivity.class).setup().get();
        String downloaded = downloadedSplicing(9001);
        shop.posterFragment.onActivityResult(shop.posterFragment.requestCode, Activity.RESULT_OK, new Intent().putExtra("key_local_path", downloaded));
        a.adjustFragment2.onActivityResult(33, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        await(() -> downloaded.equals(a.splicingController.path));
    }

    @Test
    public void aFreeCollagePlacesThePhotosOnTheChosenBackgroundAndSaves() throws Exception {
        inBackground(new FreeConfigLoadTask(null)::doInBackground);
        String background = inBackground(() -> dao().getFreeStickerById(1002).localPath);
        PhotoEditorActivity a = launch("free", background);
        await(() -> a.freeEditor != null && a.freeEditor.elements2.size() == 3 && a.cutoutController.image != null
                && a.freeEditor.getLayerItems().size() == 3);

        Bitmap saved = save(a);
        int i = 0;
        for (app.pipeline.EffectSlot slot : PhotoViewModel.freeLayouts(3).get(0).slots) {
            assertNear(COLORS[i++], saved.getPixel((int) (slot.x * saved.getWidth()), (int) (slot.y * saved.getHeight())));
        }
        Bitmap art = BitmapFactory.decodeStream(app.getAssets().open(background.substring("file:///android_asset/".length())));
        assertNear(art.getPixel(0, 0), saved.getPixel(2, 2));
    }

    @Test
    public void aStickerPickedInThePanelIsDrawnIntoTheSave() throws Exception {
        inBackground(new StickerLoadTask(null)::doInBackground);
        com.fenvaro.lib.photos.download.bean.Sticker sticker = inBackground(() -> dao().getStickerById(1001));
        PhotoEditorActivity a = launch("single", null, 1);
        await(() -> a.singleEditor.currentBitmap != null);
        a.showStickerFragment(null);
        app.poster.shop.StickerFragment panel = (app.poster.shop.StickerFragment) a.stickerFragment;
        assertEquals(a, panel.callback);
        panel.callback.addSticker(sticker, 0);
        panel.confirmButton.performClick();
        assertEquals(null, a.stickerFragment);

        Bitmap saved = save(a);
        Bitmap art = BitmapFactory.decodeStream(app.getAssets().open(sticker.localPath.substring("file:///android_asset/".length())));
        assertNear(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertNear(COLORS[0], saved.getPixel(saved.getWidth() / 8, saved.getHeight() / 8));
    }
}
