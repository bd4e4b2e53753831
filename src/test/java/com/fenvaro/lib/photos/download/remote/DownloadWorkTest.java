/*
 * Checks that config files and single files downloaded through WorkManager from a local
 * ContentServer land in the download database and shared preferences as expected. setUp starts the
 * server once for the class and reports a validated network. It also installs a WorkManager whose
 * workers and internal tasks run inline, so each enqueue call returns only after its worker has
 * finished. Every test body goes through inBackground onto one non-main thread. tearDown closes
 * the download database and clears both singletons so the next test builds them afresh.
 */
package com.fenvaro.lib.photos.download.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.fenvaro.lib.photos.download.bean.PosterSticker;
import com.fenvaro.lib.photos.download.bean.Sticker;
import com.fenvaro.lib.photos.download.bean.StickerGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.download.AppPosterLoadTask;
import com.fenvaro.lib.photos.mivarex.prepare.StickerGroupConfigFileParserWork;
import app.localization.LocalizedNames;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import contentserver.ContentServer;

/**
 * Config lists and downloads against the content server stand-in. Work runs synchronously on one
 * background thread (Room refuses the main thread).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadWorkTest {
    /**
     * Root of the served files; the bytes under its photolib folder are compared with the
     * downloaded copy.
     */
    private static final File CONTENT = new File("stubs/contentserver/content");
    /**
     * Static so the server is started once and shared by every test in the class; port 0 lets the
     * system pick a free port.
     */
    private static ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * Unlike Runnable, a Step may throw checked exceptions, so test bodies can call throwing code
     * directly.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs WorkManager's own tasks, and its main-thread steps, on the calling thread. */
    static final class InlineTasks implements TaskExecutor, SerialExecutor {
        @Override
        public Executor getMainThreadExecutor() {
            // Returning itself makes main-thread steps run synchronously on whatever thread called
            // execute.
            return this;
        }

        @Override
        public SerialExecutor getSerialTaskExecutor() {
            return this;
        }

        @Override
        public boolean hasPendingTasks() {
            // Nothing is ever queued, since execute runs each task before returning.
            return false;
        }

        @Override
        public void execute(Runnable task) {
            task.run();
        }
    }

    /**
     * Wrapping the step as a Callable lets it throw; get() blocks until the step ends and rethrows
     * any failure, including a failed assertion, so the test fails.
     */
    private void inBackground(Step step) throws Exception {
        background.submit(() -> {
            step.run();
            return null;
        }).get();
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new ContentServer(CONTENT, 0);
            server.useInThisProcess(File.createTempFile("content-trust", ".p12"));
        }
        LocalizedNames.init(app, false);
        // A validated network, which WorkManager's network constraint asks for.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Runnable::run runs workers on the enqueuing thread and InlineTasks runs WorkManager's
        // own tasks there too, so a work's final state can be asserted right after enqueueing. The
        // final true asks for WorkManager's test database, and construction happens off the main
        // thread.
        inBackground(() -> WorkManagerImpl.setDelegate(new WorkManagerImpl(app,
                new Configuration.Builder().setExecutor(Runnable::run).build(), new InlineTasks(), true)));
    }

    @After
    public void tearDown() throws Exception {
        inBackground(() -> {
            // Closing and nulling the instance forces the next test's getInstance to open a fresh
            // database.
            DownloadDatabaseManager.INSTANCE.downloadDatabase.close();
            DownloadDatabaseManager.INSTANCE = null;
            WorkManagerImpl.setDelegate(null);
        });
        background.shutdown();
    }

    private StickerDaoImpl dao() {
        return (StickerDaoImpl) DownloadDatabaseManager.getInstance(app).getDownloadDao();
    }

    private void loadPosters() {
        // doInBackground is called directly on the current thread and its result fed to
        // onPostExecute, so loading finishes before the asserts run.
        AppPosterLoadTask task = new AppPosterLoadTask(LocalizedNames.init(app, false));
        task.onPostExecute(task.doInBackground());
    }

    private WorkInfo.State state(String tag) throws Exception {
        // Throws if no work carries the tag; the single-file tests tag their work with the item's
        // downloadPath.
        return WorkManager.getInstance(app).getWorkInfosByTag(tag).get().get(0).getState();
    }

    /**
     * Inserts a poster row with downloadState 1, not yet downloaded. The tests expect 2 after a
     * successful download and 0 after a failed one.
     */
    private PosterSticker posterRow(long id, String downloadPath) {
        PosterSticker item = new PosterSticker(id, "poster_cover", "poster_" + id + ".png");
        item.groupName = "posterCollage2";
        item.downloadPath = downloadPath;
        item.posterType = 1;
        item.downloadState = 1;
        dao().insertPosterSticker(item);
        return item;
    }

    @Test
    public void configDownloadFillsTheDatabaseOncePerVersion() throws Exception {
        inBackground(() -> {
            loadPosters();
            assertEquals("posterCollage3", dao().getPosterGroupById(3).fileName);
            PosterSticker remote = dao().getPosterStickerById(2011);
            assertEquals("poster_collage/posters/posters_1.png", remote.downloadPath);
            assertFalse(remote.downloaded);
            assertEquals("1", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                    .getString("poster_coverversionCode", null));

            // An older row version would be rewritten by the parser, if it ran again.
            remote.versionCode = "0";
            remote.thumbPath = "edited";
            dao().updatePosterSticker(remote);
            loadPosters();
            assertEquals("edited", dao().getPosterStickerById(2011).thumbPath);
        });
    }

    @Test
    public void singleFileDownloadMarksTheRowOnlyWhenTheFileArrives() throws Exception {
        inBackground(() -> {
            PosterSticker served = posterRow(7, "poster_collage/posters/posters_1.png");
            PosterSticker missing = posterRow(8, "poster_collage/posters/missing.png");
            // With inline execution the download has already finished when this returns.
            DownLoadSingleFileWork.enqueueDownload(app, served);
            // Neither host can be reached for the second item.
            String port = System.getProperty("https.proxyPort");
            // Binding port 0 and closing the socket leaves a port nothing listens on, so the proxy
            // connection is refused.
            try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
                System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
            }
            try {
                DownLoadSingleFileWork.enqueueDownload(app, missing);
            } finally {
                // Restored in finally so later downloads reach the server even if enqueueing
                // throws.
                System.setProperty("https.proxyPort", port);
            }

            assertEquals(WorkInfo.State.SUCCEEDED, state(served.downloadPath));
            PosterSticker row = dao().getPosterStickerById(7);
            assertTrue(row.downloaded);
            assertEquals(2, row.downloadState);
            // The stored file must match the served file byte for byte, not merely exist.
            assertArrayEquals(Files.readAllBytes(new File(CONTENT, "photolib/" + served.downloadPath).toPath()),
                    Files.readAllBytes(new File(row.localPath).toPath()));

            // The download failed: the row is reset, not marked downloaded.
            assertEquals(WorkInfo.State.FAILED, state(missing.downloadPath));
            row = dao().getPosterStickerById(8);
            assertFalse(row.downloaded);
            assertEquals(0, row.downloadState);
        });
    }

    @Test
    public void singleFileDownloadOfAFileTheServerLacksFails() throws Exception {
        inBackground(() -> {
            // The network is reachable here; the failure comes only from the server not having
            // this path.
            PosterSticker absent = posterRow(9, "poster_collage/posters/absent.png");
            DownLoadSingleFileWork.enqueueDownload(app, absent);

            assertEquals(WorkInfo.State.FAILED, state(absent.downloadPath));
            assertFalse(dao().getPosterStickerById(9).downloaded);
        });
    }

    @Test
    public void stickerGroupConfigKeepsItsVersionOnceParsed() throws Exception {
        inBackground(() -> {
            String url = "https://assets-two.example/photolib/STICKER/sticker_groups.json";
            // The preference key is the type followed by versionCode: "sticker" gives
            // "stickerversionCode", as "poster_cover" gives "poster_coverversionCode" above.
            DownLoadConfigFileWorker.enqueueConfigDownload(app, url, url, "sticker", StickerGroupConfigFileParserWork.class);

            assertEquals("1", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                    .getString("stickerversionCode", null));
        });
    }

    @Test
    public void stickerGroupDownloadFetchesItsListAndFiles() throws Exception {
        inBackground(() -> {
            StickerGroup group = new StickerGroup(101, "sticker", "shapes");
            group.thumbPath = "STICKER/shapes/icon.png";
            // The group row goes in before the download, which is asked for by the group's file
            // name "shapes".
            dao().insertStickerGroups(Collections.singletonList(group));
            DownLoadStickerWork.enqueueStickerDownload(app, "shapes");

            List<Sticker> stickers = dao().getStickersByGroupName("shapes");
            // The served list has two stickers, and each must end up with a file on disk.
            assertEquals(2, stickers.size());
            for (Sticker sticker : stickers) {
                assertTrue(sticker.downloaded);
                assertTrue(new File(sticker.localPath).isFile());
            }
            StickerGroup stored = dao().getStickerGroupByFileName("shapes");
            assertTrue(stored.downloaded);
            assertTrue(new File(stored.localPath).isFile());
        });
    }
}
