package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorHarness.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.config.download.StickerLoadTask;
import app.cutout.config.CutoutConfigHolder;
import app.cutout.ui2.CountingLoadObserver;
import app.cutout.ui2.PairedLoadObserver;
import app.cutout.ui2.ShopStencilBackgroundFragment;
import app.localization.LocalizedNames;
import app.poster.shop.StickerFragment;
import collage.collagemaker.photoeditor.R;
import com.fenvaro.collage2.activity.MainActivity;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import com.fenvaro.lib.photos.mivarex.activity.StickerShowActivity;
import com.fenvaro.lib.photos.mivarex.prepare.CutoutBackgroundConfigParserWorker;
import shop.DownloadEntry;

/** The home screen's sticker and cutout shop tabs against the content server stand-in: a download, then what the user gets from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
    private EditorHarness editor;

    @Before
    public void setUp() throws Exception {
        editor = new EditorHarness();
        editor.connect();
    }

    @After
    public void tearDown() throws Exception {
        editor.release();
    }

    /** Whether the check, run on a thread of its own as the database wants, holds. */
    private boolean stored(Callable<Boolean> check) {
        try {
            return editor.inBackground(check);
        } catch (Exception e) {
            return false;
        }
    }

    /** The home's Cutout tab, its shop page. */
    private static ShopStencilBackgroundFragment cutoutShop(MainActivity home) {
        return (ShopStencilBackgroundFragment) EditorHarness.panel(home).pagerAdapter.fragments.get(1);
    }

    @Test
    public void aStickerGroupDownloadedInTheHomeStickerTabIsUsedOnAPickedPhotoAndItsStickerSaved() throws Exception {
        StickerLoadTask config = new StickerLoadTask(LocalizedNames.init(editor.app, false));
        config.onPostExecute(editor.inBackground(config::doInBackground));
        editor.await(() -> stored(() -> editor.dao().getStickerGroupByFileName("shapes") != null));
        MainActivity home = editor.home(5);
        RecyclerView groups = EditorHarness.page(home, 5).findViewById(R.id.sticker_shop_list);
        // The bundled group first, then the config's groups by their shop position.
        editor.await(() -> groups.getAdapter().getItemCount() == 3);
        editor.tap(groups, 1);
        StickerShowActivity detail = Robolectric.buildActivity(StickerShowActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.sticker_detail_download).performClick();
        View use = detail.findViewById(R.id.sticker_detail_use);
        editor.await(() -> use.getVisibility() == View.VISIBLE);
        o5.NetworkUtils.lastClick = 0;
        use.performClick();
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File f = new File(editor.app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoEditorActivity a = editor.picked(detail, Uri.fromFile(f));

        // The editor opens its sticker panel on that group, whose pages are not see-through to the photo under them.
        editor.await(() -> a.stickerFragment != null && a.stickerFragment.getView() != null);
        StickerFragment panel = (StickerFragment) a.stickerFragment;
        ViewPager pages = panel.viewPager;
        assertEquals(255, Color.alpha(((ColorDrawable) pages.getBackground()).getColor()));
        assertEquals("shapes", panel.groups.get(pages.getCurrentItem()).fileName);
        RecyclerView stickers = ((Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem())).requireView().findViewById(R.id.sticker_show_list);
        editor.tap(stickers, 0);
        panel.confirmButton.performClick();
        assertNull(a.stickerFragment);
        // The sticker lies in the middle of the saved photo, the photo round it.
        Bitmap saved = editor.save(a);
        assertNear(Color.GRAY, saved.getPixel(2, 2));
        Bitmap art = BitmapFactory.decodeFile(editor.inBackground(() -> editor.dao().getStickerById(1011).localPath));
        assertNear(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void aBackgroundDownloadedInTheHomeCutoutTabGoesUnderTheCutoutOfThePickedPhoto() throws Exception {
        DownLoadConfigFileWorker.enqueueConfigDownload(editor.app, "https://assets.example/photolib/background_cutout/cutout_background_1.json",
                "https://cdn.example/photolib/background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker.class);
        editor.await(() -> stored(() -> editor.dao().getCutoutBackgroundById(5019) != null));
        MainActivity home = editor.home(1);
        // The Cutout tab's "Snowy" chip lists the config's Snowy background.
        editor.tap(EditorHarness.panel(home).cutoutRecyclerView, 2);
        RecyclerView grid = EditorHarness.page(home, 1).findViewById(R.id.shop_background_recycler);
        editor.await(() -> grid.getAdapter().getItemCount() == 1);
        editor.tap(grid, 0);
        Intent detailIntent = shadowOf(home).getNextStartedActivity();
        shadowOf(home).clearNextStartedActivities();
        assertEquals("backgrounds_1.png", detailIntent.getStringExtra("shopDetailFileName"));
        FragmentActivity detail = Robolectric.buildActivity(com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity.class, detailIntent).setup().get();
        editor.await(() -> detail.findViewById(R.id.bg_detail_download).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.bg_detail_download).performClick();
        editor.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("key-select-paths", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg"))));

        Intent cutout = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.fenvaro.aicutoutlib.AiCutoutLibraryActivity", cutout.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", cutout.getStringExtra("imagePath"));
        assertEquals("backgrounds_1.png", cutout.getStringExtra("key_shop_fileName"));
        // The background editor opens on the same group.
        assertEquals(editor.app.getString(R.string.background_snowy), cutout.getStringExtra("key_background_title"));
        assertTrue(editor.inBackground(() -> new File(editor.dao().getCutoutBackgroundById(5011).localPath).isFile()));
    }

    /** A hot row's Get downloads the row's own item, and the row's download area goes when the download ends. */
    @Test
    public void aHotRowsGetDownloadsItsItemAndTheRowLosesItsDownloadArea() throws Exception {
        editor.downloadConfig("background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker.class);
        ShopStencilBackgroundFragment shop = cutoutShop(editor.home(1));
        editor.await(() -> shop.hotAdapter.getItemCount() == 9);
        editor.row(shop.hotRecycler, 0).findViewById(R.id.iv_stencil_shop_download).performClick();
        editor.await(() -> editor.row(shop.hotRecycler, 0).findViewById(R.id.rl_stencil_shop_download).getVisibility() == View.GONE);
        long id = ((DownloadEntry) shop.shopItems.get(0)).background.id;
        assertTrue(editor.inBackground(() -> new File(editor.dao().getCutoutBackgroundById(id).localPath).isFile()));
    }

    /** A background still to download shows its Get, and while its download runs the ring and its percentage. */
    @Test
    public void aBackgroundToDownloadShowsItsGetAndWhileItsDownloadRunsTheRingAndItsPercentage() throws Exception {
        editor.downloadConfig("background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker.class);
        MainActivity home = editor.home(1);
        // The "Snowy" chip lists one background.
        editor.tap(EditorHarness.panel(home).cutoutRecyclerView, 2);
        ShopStencilBackgroundFragment shop = cutoutShop(home);
        assertEquals(View.VISIBLE, editor.row(shop.backgroundRecycler, 0).findViewById(R.id.iv_background_shop_download).getVisibility());
        CutoutBackground snowy = (CutoutBackground) shop.backgroundAdapter.items.get(0);
        snowy.downloadState = 1;
        snowy.progress = 42;
        // As the download's observer reports it.
        shop.backgroundAdapter.updateProgress(0, snowy);
        View row = editor.row(shop.backgroundRecycler, 0);
        assertEquals("42%", ((TextView) row.findViewById(R.id.tv_background_shop_progress)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_background_shop_progress).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle_progress).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_background_shop_download).getVisibility());
    }

    /** A hot item downloaded after the hot grid was shown shows no Get in the hot grid of a home opened then. */
    @Test
    public void aHotItemDownloadedSinceTheHotGridWasShownShowsNoGetInTheNextHome() throws Exception {
        // The mixed order is kept for the process; this test starts without one.
        CutoutConfigHolder.shopItemsCache.clear();
        editor.downloadConfig("background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker.class);
        ShopStencilBackgroundFragment first = cutoutShop(editor.home(1));
        editor.await(() -> first.hotAdapter.getItemCount() == 9);
        long id = ((DownloadEntry) first.shopItems.get(0)).background.id;
        DownLoadSingleFileWork.enqueueDownload(editor.app, editor.inBackground(() -> editor.dao().getCutoutBackgroundById(id)));
        editor.await(() -> stored(() -> editor.dao().getCutoutBackgroundById(id).downloadState == 2));
        ShopStencilBackgroundFragment next = cutoutShop(editor.home(1));
        editor.await(() -> next.hotAdapter.getItemCount() == 9);
        assertEquals(id, ((DownloadEntry) next.shopItems.get(0)).background.id);
        assertEquals(View.GONE, editor.row(next.hotRecycler, 0).findViewById(R.id.rl_stencil_shop_download).getVisibility());
    }

    /** The hot grid is mixed once both lists have come: two stencil lists before the backgrounds wait for them. */
    @Test
    public void twoStencilListsBeforeTheBackgroundsWaitForThemBeforeTheHotGridIsMixed() throws Exception {
        editor.downloadConfig("background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker.class);
        ShopStencilBackgroundFragment shop = cutoutShop(editor.home(1));
        editor.await(() -> shop.hotAdapter.getItemCount() == 9);
        // As a merge leaves it; then the stencil table changes twice before the background table, which now holds three.
        shop.requestCode = 0;
        new PairedLoadObserver(shop).onChanged(new ArrayList<>(shop.hotStencils));
        new PairedLoadObserver(shop).onChanged(new ArrayList<>(shop.hotStencils));
        // Whatever the two lists started has run before the backgrounds come.
        CountDownLatch ran = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        ran.await();
        new CountingLoadObserver(shop).onChanged(new ArrayList<>(shop.hotBackgrounds.subList(0, 3)));
        editor.await(() -> shop.hotAdapter.getItemCount() == 3);
    }
}
