package app.poster.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fenvaro.lib.photos.download.bean.Sticker;
import com.fenvaro.lib.photos.mivarex.activity.MivaRexActivity;
import com.fenvaro.lib.photos.mivarex.activity.ShopDetailActivity;
import org.robolectric.shadows.ShadowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.config.download.AppPosterLoadTask;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import com.fenvaro.lib.photos.mivarex.prepare.CutoutBackgroundConfigParserWorker;
import app.config.download.StickerLoadTask;
import app.imageload.AppConfig;
import cutout.CutoutHelper;
import app.localization.LocalizedNames;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import collage.collagemaker.photoeditor.R;
import contentserver.ContentServer;

/** The shops against the content server stand-in; downloads run on WorkManager's own threads. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private static ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /** The editor as the sticker panel sees it. */
    public static class PanelHost extends FragmentActivity implements app.sticker.listener.StickerListener {
        final List<Sticker> added = new ArrayList<>();

        @Override
        public void addSticker(Sticker sticker, int position) {
            added.add(sticker);
        }

        @Override
        public void onStickerCancel() {
        }

        @Override
        public void onStickerConfirm() {
        }

        @Override
        public void removeFragment(Fragment fragment) {
        }
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new ContentServer(new File("stubs/contentserver/content"), 0);
            server.useInThisProcess(File.createTempFile("content-trust", ".p12"));
        }
        LocalizedNames.init(app, false);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Configuration configuration = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void tearDown() throws Exception {
        background.submit(() -> DownloadDatabaseManager.INSTANCE.downloadDatabase.close()).get();
        DownloadDatabaseManager.INSTANCE = null;
        WorkManagerImpl.setDelegate(null);
        AppConfig.getConfigHolder().cutoutHelper = null;
        background.shutdown();
    }

    private <T> T inBackground(Callable<T> step) throws Exception {
        return background.submit(step).get();
    }

    private StickerDaoImpl dao() {
        return (StickerDaoImpl) DownloadDatabaseManager.getInstance(app).getDownloadDao();
    }

    /** Runs the main looper until the condition holds (work and queries run on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean inBackgroundTrue(Callable<Boolean> check) {
        try {
            return inBackground(check);
        } catch (Exception e) {
            return false;
        }
    }

    private static void click(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStickerShopListsTheConfigGroupsAndADownloadedGroupShowsInThePanel() throws Exception {
        StickerLoadTask config = new StickerLoadTask(LocalizedNames.init(app, false));
        config.onPostExecute(inBackground(config::doInBackground));
        // The config's groups, and the bundled group's shop details (its sticker count) after them.
        waitFor(() -> inBackgroundTrue(() -> dao().getStickerGroupByFileName("basic").stickerSize == 3));

        FragmentActivity shop = Robolectric.buildActivity(MivaRexActivity.class,
                new Intent().putExtra("key_shop_style_type", "white")).setup().get();
        RecyclerView groups = shop.findViewById(R.id.sticker_shop_list);
        // The bundled group first, then the config's groups by their shop position.
        waitFor(() -> groups.getAdapter().getItemCount() == 3);
        click(groups, 1);
        View download = shop.findViewById(R.id.sticker_detail_download);
        download.performClick();
        waitFor(() -> shop.findViewById(R.id.sticker_detail_use).getVisibility() == View.VISIBLE);
        assertTrue(inBackground(() -> dao().getStickerGroupByFileName("shapes").downloaded));

        PanelHost editor = Robolectric.buildActivity(PanelHost.class).setup().get();
        editor.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StickerFragment()).commitNow();
        ViewPager pages = editor.findViewById(R.id.sticker_view_pager);
        // The sticker pages are not see-through to the photo under the panel.
        assertNotNull(pages.getBackground());
        // The custom page, the bundled group, then the downloaded one.
        waitFor(() -> pages.getAdapter().getCount() == 3);
        assertEquals("shapes", pages.getAdapter().getPageTitle(2));
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView stickers = (RecyclerView) ((Fragment) pages.getAdapter().instantiateItem(pages, 2))
                .getView().findViewById(R.id.sticker_show_list);
        waitFor(() -> stickers.getAdapter().getItemCount() == 2);
        click(stickers, 0);
        assertEquals(1, editor.added.size());
        assertTrue(new File(editor.added.get(0).localPath).isFile());
    }

    private void loadPosters() throws Exception {
        AppPosterLoadTask config = new AppPosterLoadTask(LocalizedNames.init(app, false));
        config.onPostExecute(inBackground(config::doInBackground));
        waitFor(() -> inBackgroundTrue(() -> dao().getPosterStickerById(2011) != null));
    }

    /** The detail page the poster grid opens for its first template. */
    private ShopDetailActivity posterDetail() throws Exception {
        PanelHost home = Robolectric.buildActivity(PanelHost.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                PosterShopFragment.newInstance(1, "default", 4, false, false, false, "posterCollage2", 2, false)).commitNow();
        RecyclerView grid = home.findViewById(R.id.poster_shop_recycler);
        // The bundled template of two photos and the two served ones.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        click(grid, 0);
        Intent detail = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).clearNextStartedActivities();
        ShopDetailActivity page = Robolectric.buildActivity(ShopDetailActivity.class, detail).setup().get();
        // The template's row arrives from the database before the download button can act on it.
        waitFor(() -> page.getSupportFragmentManager().getFragments().stream().anyMatch(
                f -> f instanceof MivaRexDetailFragment && ((MivaRexDetailFragment) f).posterSticker != null));
        return page;
    }

    @Test
    public void aDownloadedPosterTemplateOpensTheEditorOnThePickedPhotos() throws Exception {
        AppConfig.getConfigHolder().cutoutHelper = new CutoutHelper();
        loadPosters();
        ShopDetailActivity detail = posterDetail();
        detail.findViewById(R.id.shop_detail_download).performClick();
        // Once downloaded, the template asks for as many photos as it holds.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(2, pick.intent.getIntExtra("args-max-select-count", 0));
        ArrayList<Uri> photos = new ArrayList<>(Collections.nCopies(2, Uri.parse("content://media/external/images/media/1")));
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("key-select-uris", photos));

        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", editor.getComponent().getClassName());
        assertEquals("poster", editor.getStringExtra("key_editor_type"));
        assertEquals(photos, editor.getParcelableArrayListExtra("extra-image-uris"));
        File template = new File(editor.getStringExtra("key_select_path"));
        // The group's grid lists its templates last first.
        assertEquals(inBackground(() -> dao().getPosterStickerById(2012).localPath), template.getPath());
        assertTrue(Files.readAllBytes(template.toPath()).length > 0);
    }

    @Test
    public void aFailedTemplateDownloadOffersTheDownloadAgain() throws Exception {
        loadPosters();
        ShopDetailActivity detail = posterDetail();
        View download = detail.findViewById(R.id.shop_detail_download);
        View progress = detail.findViewById(R.id.shop_detail_download_progress);
        String port = System.getProperty("https.proxyPort");
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            download.performClick();
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitFor(() -> download.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Download failed ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!inBackground(() -> dao().getPosterStickerById(2012).downloaded));
    }

    @Test
    public void aDownloadedShopBackgroundGoesUnderTheCutoutOfThePickedPhoto() throws Exception {
        DownLoadConfigFileWorker.enqueueConfigDownload(app, "https://assets.example/photolib/background_cutout/cutout_background_1.json",
                "https://cdn.example/photolib/background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker.class);
        waitFor(() -> inBackgroundTrue(() -> dao().getCutoutBackgroundById(5019) != null));
        PanelHost home = Robolectric.buildActivity(PanelHost.class).setup().get();
        app.mivarex.MivaRexFragment shop = new app.mivarex.MivaRexFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        shop.viewPager.setCurrentItem(1, false);
        // The Cutout tab's "Snowy" chip lists the config's Snowy background.
        click(home.findViewById(R.id.edit_cutout_recycle_view), 2);
        RecyclerView grid = home.findViewById(R.id.shop_background_recycler);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        click(grid, 0);
        Intent detailIntent = shadowOf(home).getNextStartedActivity();
        shadowOf(home).clearNextStartedActivities();
        assertEquals("backgrounds_1.png", detailIntent.getStringExtra("shopDetailFileName"));
        FragmentActivity detail = Robolectric.buildActivity(com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> detail.findViewById(R.id.bg_detail_download).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.bg_detail_download).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("key-select-paths", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg"))));

        Intent cutout = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.fenvaro.aicutoutlib.AiCutoutLibraryActivity", cutout.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", cutout.getStringExtra("imagePath"));
        assertEquals("backgrounds_1.png", cutout.getStringExtra("key_shop_fileName"));
        // The background editor opens on the same group.
        assertEquals(app.getString(R.string.background_snowy), cutout.getStringExtra("key_background_title"));
        assertTrue(inBackground(() -> new File(dao().getCutoutBackgroundById(5011).localPath).isFile()));
    }
}
