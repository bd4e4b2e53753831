/*
 * Runs the collage app's template flows end to end under Robolectric with native graphics, so
 * saved bitmaps hold real pixels. A typical test runs a config load task's doInBackground through
 * the harness, opens a template's detail page from the home screen's shop panel, taps Use or
 * Download, picks generated photos in the gallery, waits for the editor to load them, saves, and
 * samples the saved bitmap. Each generated photo is filled with one colour from COLORS by its
 * index, so the colour found at a cell's centre shows which photo landed there and in what order.
 * The EditorHarness is made and connected before each test and released after it; it supplies the
 * app, the home screen, taps, waits, background runs, the DAO and the save. The helpers chain in a
 * fixed order: detail opens the detail page, use starts the gallery from it and returns the
 * editor, and save renders the result.
 */
package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorHarness.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.function.BooleanSupplier;

import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import com.fenvaro.lib.photos.mivarex.prepare.FreeCollageConfigParserWorker;
import com.fenvaro.lib.photos.mivarex.prepare.PosterCollageConfigParserWorker;
import com.fenvaro.lib.photos.mivarex.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.mivarex.activity.SplicingShopActivity;
import com.fenvaro.collage2.activity.MainActivity;
import com.fenvaro.lib.photos.editor.controller.IController;

import app.config.download.AppPosterLoadTask;
import app.config.download.FreeConfigLoadTask;
import app.config.download.SplicingLoadTask;
import app.editor.ui.FilterFragment;
import app.editor.util.ActionUtils;
import app.zoom.ImagePage;
import collage.collagemaker.photoeditor.R;
import collage.CollageCell;
import viewmodel.PhotoViewModel;

/** Poster, splicing and free collage templates from the home screen's shop panel and its Collage, from the launch to the saved image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorTest {
    /**
     * One colour per generated photo, indexed by photo position; its length of three is also the
     * item count that loaded() requires, and photos(count) with a count above three would index
     * past its end.
     */
    private static final int[] COLORS = {0xFFC83C3C, 0xFF3CB43C, 0xFF3C3CC8};
    private Application app;
    private EditorHarness editor;

    @Before
    public void setUp() throws Exception {
        // The harness is built first because the app it exposes is what photos() writes into.
        editor = new EditorHarness();
        app = editor.app;
        // Runs before every test, and release() in tearDown pairs with it.
        editor.connect();
    }

    @After
    public void tearDown() throws Exception {
        editor.release();
    }

    /**
     * Writes count PNGs of 300 by 200 pixels into the cache dir, named t0.png, t1.png and so on,
     * each filled with COLORS[i], and returns their file Uris in the same order; for example
     * photos(2) yields t0.png and t1.png in the first two colours. Because the names repeat on
     * every call, a second call in one test overwrites the files of the first.
     */
    private Uri[] photos(int count) throws Exception {
        Uri[] uris = new Uri[count];
        for (int i = 0; i < uris.length; i++) {
            Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            File f = new File(app.getCacheDir(), "t" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // PNG is lossless and ignores the quality hint, so every pixel keeps exactly its
                // COLORS value for the later assertNear checks.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris[i] = Uri.fromFile(f);
        }
        return uris;
    }

    /** The home shop panel's page (2 posters, 3 filmstrips, 4 backgrounds), its group chip (-1: none), then the grid's template: its detail page, once it shows the template. */
    private ShopDetailActivity detail(int tab, int chip, int template) {
        // The chip row depends on the tab: tab 2 taps posterRecyclerView and every other tab taps
        // splicingRecyclerView. A chip below zero skips the tap, as detail(4, -1, 1) does for the
        // backgrounds page.
        MainActivity home = editor.home(tab);
        if (chip >= 0) editor.tap(tab == 2 ? EditorHarness.panel(home).posterRecyclerView : EditorHarness.panel(home).splicingRecyclerView, chip);
        // Tab 4 uses free_shop_recycler and every other tab uses poster_shop_recycler, so
        // detail(3, 2, 1) taps position 1 of the filmstrips page's poster_shop_recycler.
        editor.tap(EditorHarness.page(home, tab).findViewById(tab == 4 ? R.id.free_shop_recycler : R.id.poster_shop_recycler), template);
        // getNextStartedActivityForResult removes the recorded start from the shadow's queue, so
        // the tap above must have started the detail page for a result.
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // The page counts as ready only once its preview ImageView has a drawable, which means the
        // template's picture has been loaded.
        await(() -> ((android.widget.ImageView) detail.findViewById(R.id.shop_detail_image)).getDrawable() != null);
        return detail;
    }

    /** The detail page's Use (or Download, for a template not stored yet), then the photos picked in the gallery it opens: the editor. */
    private PhotoEditorActivity use(ShopDetailActivity detail, int photos) throws Exception {
        // The progress view is reused as the Use button: when it is visible it gets the click,
        // otherwise the Download button does.
        View use = detail.findViewById(R.id.shop_detail_download_progress);
        o5.NetworkUtils.lastClick = 0;
        (use.getVisibility() == View.VISIBLE ? use : detail.findViewById(R.id.shop_detail_download)).performClick();
        // peek leaves the gallery start in the queue, so editor.picked can still read it to
        // deliver the chosen photos.
        await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        return editor.picked(detail, photos(photos));
    }

    private void await(BooleanSupplier done) {
        editor.await(done);
    }

    private Bitmap save(PhotoEditorActivity a) throws Exception {
        return editor.save(a);
    }

    /**
     * Returns true only when the panel exists, holds exactly COLORS.length pages, and every page's
     * bitmap is decoded. A null panel, a different page count, or any bitmap still null gives
     * false, so await keeps polling.
     */
    private static boolean loaded(app.galneza.EditorPanel<?> panel) {
        if (panel == null || panel.items.size() != COLORS.length) return false;
        for (ImagePage page : panel.items) if (page.bitmap == null) return false;
        return true;
    }

    /** Each cell of the saved image shows its photo, in order. */
    private static void assertCells(Bitmap saved, Iterable<? extends CollageCell> cells) {
        // The cells are walked in their iteration order while i steps through COLORS, so cell k
        // must show photo k. More than three cells would index past COLORS.
        int i = 0;
        for (CollageCell cell : cells) {
            RectF r = cell.rect;
            // cell.rect is in fractions of the image. A centre at (0.5, 0.25) on a 1080 by 1440
            // save samples pixel (540, 360).
            assertNear(COLORS[i++], saved.getPixel((int) (r.centerX() * saved.getWidth()), (int) (r.centerY() * saved.getHeight())));
        }
    }

    /** A tap on the poster's title box opens the text row in the strip's place. */
    private static void tapTitle(PhotoEditorActivity a) {
        // The view is drawn once into a throwaway bitmap of its own size before hitRegions is
        // read, and the first region's bounds are taken as the title box.
        a.editorView.draw(new android.graphics.Canvas(Bitmap.createBitmap(a.editorView.getWidth(), a.editorView.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF title = a.posterLayer.hitRegions.get(0).bounds;
        // A down at 0 ms and an up at 50 ms at the same point form a tap; idling the looper
        // afterwards runs the work the tap posted before the text tab is checked.
        a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, title.centerX(), title.centerY(), 0));
        a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, title.centerX(), title.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.editor_text_tab).isShown());
    }

    @Test
    public void aBundledPosterTemplateTakesThePhotosInItsCellsAndATypedTitleAndSaves() throws Exception {
        // The poster load task runs synchronously on the harness's background so the bundled
        // poster rows exist in the DAO before sticker 301's path is read.
        editor.inBackground(new AppPosterLoadTask(null)::doInBackground);
        String template = editor.inBackground(() -> editor.dao().getPosterStickerById(301).localPath);
        // The Posters tab, its 3 Pic group, its template.
        PhotoEditorActivity a = use(detail(2, 3, 0), 3);
        // The frame controller must hold all three decoded photos, and the poster panel must list
        // exactly one template.
        await(() -> loaded(a.frameController) && a.posterFragment != null && a.posterFragment.adapter.getItemCount() == 1);
        assertEquals(template, a.selectPath);
        // A tap on the title box opens the text row in the strip's place; its OK puts the typed title on the poster.
        tapTitle(a);
        a.textInput.setText("TITLE");
        // The counter shows the typed length over the spec's maxLength; "TITLE" has 5 characters,
        // so it reads "5/" followed by maxLength.
        assertEquals("5/" + a.selectedTextSpec.maxLength, a.textCountView.getText().toString());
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
        // Compares aspect ratios in integer maths scaled to 1920: 1080 * 1920 / 1440 gives 1440,
        // so a 1080 by 1440 save passes, and integer division tolerates a pixel or so of rounding
        // in the save size.
        assertEquals(1080 * 1920 / 1440, saved.getWidth() * 1920 / saved.getHeight());
        assertCells(saved, PhotoViewModel.posterLayouts(3).get(0).shapes);
        // Around the cells the template's picture shows.
        Bitmap art = BitmapFactory.decodeStream(app.getAssets().open(template.substring("file:///android_asset/".length())));
        // The top-left pixel of the template art is compared with the save at mid-width and 5%
        // down, a spot above the cells where only the art shows.
        assertNear(art.getPixel(0, 0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 20));
    }

    @Test
    public void aServedPosterTemplateDownloadedFromTheHomeShopIsTheOneTheEditorsPosterPanelAppliesAndSaves() throws Exception {
        editor.inBackground(new AppPosterLoadTask(null)::doInBackground);
        // Adds the served poster config next to the bundled ones, so the 2 Pic group also lists
        // the served templates.
        editor.downloadConfig("poster_collage/poster_2.json", "poster_cover", PosterCollageConfigParserWorker.class);
        // The 2 Pic group lists the bundled template and the two served ones, last first.
        ShopDetailActivity detail = detail(2, 2, 0);
        detail.findViewById(R.id.shop_detail_download).performClick();
        // Once downloaded, the template asks for as many photos as it holds, and the editor opens on it.
        await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        // The gallery is asked for exactly as many photos as the template has cells, two for this
        // one.
        assertEquals(2, shadowOf(detail).peekNextStartedActivityForResult().intent.getIntExtra("args-max-select-count", 0));
        PhotoEditorActivity a = editor.picked(detail, photos(2));
        // Sticker 2012 comes from the served config, and its localPath is set by the download, so
        // it is read only after the editor has opened.
        String template = editor.inBackground(() -> editor.dao().getPosterStickerById(2012).localPath);
        assertEquals(template, a.selectPath);
        // The editor's poster panel lists it among its group's and selects it.
        await(() -> a.posterFragment != null && a.posterFragment.adapter.items.stream().anyMatch(i -> template.equals(i.sticker.localPath)));
        app.editor.ui.PosterFragment panel = a.posterFragment;
        // The poster panel's selected row must be the downloaded template, not just a row
        // somewhere in its list.
        assertEquals(template, panel.adapter.items.get(panel.adapter.selectedPosition).sticker.localPath);

        // Above the cells the template's picture shows.
        Bitmap saved = save(a);
        // A downloaded template is a plain file rather than an asset, so it is decoded with
        // decodeFile.
        Bitmap art = BitmapFactory.decodeFile(template);
        assertNear(art.getPixel(0, 0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 20));
    }

    @Test
    public void theTitlesArrowListsTheFormsAndAPickMakesThePosterAStripOfTheSamePhotos() throws Exception {
        editor.inBackground(new AppPosterLoadTask(null)::doInBackground);
        // Both load tasks run, because the switch from a poster to a strip needs the splicing
        // templates as well.
        editor.inBackground(new SplicingLoadTask(null)::doInBackground);
        PhotoEditorActivity a = use(detail(2, 2, 0), 2);
        // Two photos must be loaded in the poster editor before the form menu is opened.
        await(() -> a.frameController != null && a.frameController.items.size() == 2);
        a.findViewById(R.id.editor_toolbar_title).performClick();
        // The title's arrow turns 180 degrees while the form list is open.
        assertEquals(180f, a.previewImage.getRotation(), 0f);
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        // The rows are found in the latest dialog's window by their filmstrip label, because the
        // list lives in its own window rather than in the activity's views.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(rows, a.getString(R.string.intl_function_name_filmstrip), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        // The switch counts as complete once the splicing editor holds both photos with decoded
        // bitmaps.
        await(() -> a.splicingEditor != null && a.splicingEditor.items.size() == 2 && a.splicingEditor.items.stream().allMatch(p -> p.bitmap != null));
        assertEquals(IController.TypeOfEditor.Splicing, a.editorType);
        // The strip receives the same Uris the poster editor held, so no new pick happens.
        assertEquals(a.imageUris, a.splicingEditor.uris);
        // Closing the list turns the arrow back to 0 degrees.
        assertEquals(0f, a.previewImage.getRotation(), 0f);
    }

    @Test
    public void aFailedTemplateDownloadOffersTheDownloadAgain() throws Exception {
        editor.inBackground(new AppPosterLoadTask(null)::doInBackground);
        editor.downloadConfig("poster_collage/poster_2.json", "poster_cover", PosterCollageConfigParserWorker.class);
        ShopDetailActivity detail = detail(2, 2, 0);
        View download = detail.findViewById(R.id.shop_detail_download);
        View progress = detail.findViewById(R.id.shop_detail_download_progress);
        // The current proxy port is saved so the finally block can put it back for later tests.
        String port = System.getProperty("https.proxyPort");
        // ServerSocket(0) binds a free port and the try block closes it at once, so after this
        // block nothing listens on that port and an HTTPS connection routed through it fails.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            download.performClick();
            // The progress view shows right after the click, before the download has failed.
            assertEquals(View.VISIBLE, progress.getVisibility());
            // When the failure arrives, the Download button shows again.
            await(() -> download.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Download failed ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The template row stays marked as not downloaded, so the next Download click starts over.
        assertFalse(editor.inBackground(() -> editor.dao().getPosterStickerById(2012).downloaded));
    }

    @Test
    public void homesCollagesFiltersOpenInTheFoldAndTheirOkGreysThePostersPhotosInTheSave() throws Exception {
        // Three photos go straight from the home screen's Collage into the editor, with no
        // template page in between.
        PhotoEditorActivity a = editor.fromHome(0, photos(3));
        // newMultiple on the poster panel marks the editor as opened in this multi-photo mode.
        await(() -> loaded(a.frameController) && a.posterFragment != null && a.posterFragment.newMultiple);
        ActionUtils.lastClickTime = 0;
        // Category 1 of the bottom panel opens the filters inside the fold, so the fold expands.
        editor.tap(a.bottomPanel.categoryRecyclerView, 1);
        assertTrue(a.multiplePanel.expanded);
        FilterFragment filters = (FilterFragment) a.fragmentManager.findFragmentById(R.id.editor_multiple_filter);
        filters.select(3);
        // The filter's OK closes the fold again.
        filters.requireView().findViewById(R.id.editor_filterOk).performClick();
        assertTrue(!a.multiplePanel.expanded);
        // The title of the float's poster page takes a tap too.
        tapTitle(a);
        a.findViewById(R.id.iv_text_keyboard_ok).performClick();

        Bitmap saved = save(a);
        // Each cell centre must now be grey: both red and green within 10 of blue. The failure
        // message prints the pixel in hex.
        for (CollageCell cell : PhotoViewModel.posterLayouts(3).get(0).shapes) {
            int c = saved.getPixel((int) (cell.rect.centerX() * saved.getWidth()), (int) (cell.rect.centerY() * saved.getHeight()));
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.blue(c)) < 10 && Math.abs(Color.green(c) - Color.blue(c)) < 10);
        }
        // Draw in the sticker fold opens its panel in the fold's place.
        ActionUtils.lastClickTime = 0;
        // Category 3 opens the sticker fold, and position 2 in its list opens the brush panel,
        // which replaces the fold.
        editor.tap(a.bottomPanel.categoryRecyclerView, 3);
        assertTrue(a.multiplePanel.expanded);
        editor.tap(a.findViewById(R.id.editor_multiple_sticker_recycler), 2);
        assertTrue(a.currentFragment instanceof fragment.BrushFragment && !a.multiplePanel.expanded);
    }

    @Test
    public void aBundledSplicingTemplateStacksThePhotosInItsFramesAndSaves() throws Exception {
        editor.inBackground(new SplicingLoadTask(null)::doInBackground);
        // The Filmstrips tab, its 3 Pic group, its template.
        PhotoEditorActivity a = use(detail(3, 2, 0), 3);
        // The strip must hold all three decoded photos, and its template panel must list exactly
        // one template.
        await(() -> loaded(a.splicingEditor) && a.adjustFragment2 != null && a.adjustFragment2.adapter.getItemCount() == 1);

        Bitmap saved = save(a);
        splicing.SplicingImage strip = PhotoViewModel.splicingLayouts(3).get(0);
        // Compares aspect ratios in hundredths: a strip 900 wide and 1600 high gives 56, so a save
        // of 450 by 800 passes.
        assertEquals(strip.width * 100 / strip.height, saved.getWidth() * 100 / saved.getHeight());
        assertCells(saved, strip.shapes);
        // Between the frames the template's colour shows.
        assertNear(Color.parseColor(strip.backgroundColor), saved.getPixel(saved.getWidth() / 2, 2));
    }

    /** A downloaded splicing template of three photos. */
    private String downloadedSplicing(long id) throws Exception {
        // Builds a three-photo splicing row that is already marked downloaded, in the
        // splicingCollage3 group with version "1" and downloadState 2.
        SplicingSticker t = new SplicingSticker(id, "splicing_cover", "s" + id);
        t.groupName = "splicingCollage3";
        t.versionCode = "1";
        t.downloaded = true;
        t.downloadState = 2;
        // The file is named after the id in the files dir, so two calls with the same id write to
        // the same file.
        t.localPath = new File(app.getFilesDir(), id + ".png").getPath();
        try (FileOutputStream out = new FileOutputStream(t.localPath)) {
            // The 9 by 16 PNG only has to exist and decode; its content is never sampled.
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The insert runs on the harness's background, and the returned path is what the tests
        // compare with splicingController.path.
        editor.inBackground(() -> { editor.dao().insertSplicingSticker(t); return null; });
        return t.localPath;
    }

    @Test
    public void aSplicingTemplateAppliedInTheShopAfterItsDownloadIsAppliedWhereTheSelectedOneWas() throws Exception {
        editor.inBackground(new SplicingLoadTask(null)::doInBackground);
        // Row 9002 is inserted before the shop opens, so the 3 Pic group lists it after the
        // bundled template, at position 1.
        String selected = downloadedSplicing(9002);
        // The 3 Pic group's second template, after the bundled one.
        PhotoEditorActivity a = use(detail(3, 2, 1), 3);
        // The strip applies the template it opens on after a short delay.
        await(() -> a.adjustFragment2 != null && a.adjustFragment2.adapter.getItemCount() == 2);
        // One second of looper time covers the delayed apply that the strip performs on the
        // template it opened with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(selected, a.splicingController.path);

        // The shop's download lists before the selected one, so it takes its place in the strip;
        // the strip catches up only after the shop's result has come.
        a.adjustFragment2.requireView().findViewById(R.id.editor_splicing_shop).performClick();
        // The shop is started for a result, and the same intent is used again below to deliver
        // that result.
        Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
        SplicingShopActivity shop = Robolectric.buildActivity(SplicingShopActivity.class, opened).setup().get();
        // Row 9001 is inserted only now, as if the shop had just downloaded it.
        String downloaded = downloadedSplicing(9001);
        // The result goes to the shop fragment under its own requestCode, so the fragment handles
        // it and sets the shop's result from the extra key_local_path.
        shop.posterFragment.onActivityResult(shop.posterFragment.requestCode, Activity.RESULT_OK, new Intent().putExtra("key_local_path", downloaded));
        // The shop's result intent is then handed to the editor, as the platform would do once the
        // shop finished.
        shadowOf(a).receiveResult(opened, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        await(() -> downloaded.equals(a.splicingController.path));
    }

    @Test
    public void aFreeCollagePlacesThePhotosOnTheChosenBackgroundAndSaves() throws Exception {
        // The free config load fills the backgrounds, and row 1002 is read for its path.
        editor.inBackground(new FreeConfigLoadTask(null)::doInBackground);
        String background = editor.inBackground(() -> editor.dao().getFreeStickerById(1002).localPath);
        // The Backgrounds tab's second picture.
        PhotoEditorActivity a = use(detail(4, -1, 1), 3);
        assertEquals(background, a.selectPath);
        // The free editor must hold three elements and three layer items, and the cutout
        // controller must have an image, before the save.
        await(() -> a.freeEditor != null && a.freeEditor.elements2.size() == 3 && a.cutoutController.image != null
                && a.freeEditor.getLayerItems().size() == 3);

        Bitmap saved = save(a);
        int i = 0;
        // Each slot's x and y are fractions of the image, and slot k must show photo k.
        for (app.pipeline.EffectSlot slot : PhotoViewModel.freeLayouts(3).get(0).slots) {
            assertNear(COLORS[i++], saved.getPixel((int) (slot.x * saved.getWidth()), (int) (slot.y * saved.getHeight())));
        }
        Bitmap art = BitmapFactory.decodeStream(app.getAssets().open(background.substring("file:///android_asset/".length())));
        // Pixel (2, 2) sits in the corner, outside every slot, where only the background art
        // shows.
        assertNear(art.getPixel(0, 0), saved.getPixel(2, 2));

        // The strip's Background lists the colour entry and the bundled backgrounds, not the server's ones that are not downloaded.
        editor.downloadConfig("background_free_collage_test/free.json", "free_background", FreeCollageConfigParserWorker.class);
        java.util.ArrayList<View> background32 = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(background32, a.getString(R.string.editor_background), View.FIND_VIEWS_WITH_TEXT);
        ActionUtils.lastClickTime = 0;
        ((View) background32.get(0).getParent()).performClick();
        // More than one item means the background list holds more than just its colour entry.
        await(() -> a.freeBackgroundFragment != null && a.freeBackgroundFragment.freeAdapter != null
                && a.freeBackgroundFragment.freeAdapter.items.size() > 1);
        assertTrue(a.freeBackgroundFragment.freeAdapter.items.stream().noneMatch(item -> item.freeType == 1));
    }
}
