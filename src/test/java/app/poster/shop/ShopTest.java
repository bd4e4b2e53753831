package app.poster.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.config.download.StickerLoadTask;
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
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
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
        waitFor(() -> inBackgroundTrue(() -> dao().getStickerGroupByFileName("dots") != null));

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
}
