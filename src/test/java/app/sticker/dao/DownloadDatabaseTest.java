package app.sticker.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.Sticker;
import com.fenvaro.lib.photos.download.bean.StickerGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @After
    public void closeDatabase() {
        worker.shutdown();
        if (DownloadDatabaseManager.INSTANCE != null) {
            DownloadDatabaseManager.INSTANCE.downloadDatabase.close();
            DownloadDatabaseManager.INSTANCE = null;
        }
    }

    /** Runs a step off the main thread, as the download workers do. */
    private <T> T onWorker(Callable<T> step) throws Exception {
        return worker.submit(step).get();
    }

    private StickerDaoImpl dao() {
        return (StickerDaoImpl) DownloadDatabaseManager.getInstance(app).getDownloadDao();
    }

    private static <T> T await(LiveData<T> data) throws InterruptedException {
        data.observeForever(value -> { });
        for (int i = 0; i < 200 && data.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void parsedGroupAndStickersReachTheViewModel() throws Exception {
        StickerDaoImpl dao = dao();
        StickerGroup group = new StickerGroup(7, "sticker", "cats");
        group.type = 1;
        Sticker sticker = new Sticker(70, "sticker", "cat1.png");
        sticker.groupName = "cats";
        sticker.isSvg = true;
        onWorker(() -> {
            dao.insertStickerGroups(Collections.singletonList(group));
            dao.insertSticker(sticker);
            return null;
        });

        StickerViewModel model = new StickerViewModel(app);
        List<Sticker> stickers = (List<Sticker>) await(model.getStickersByGroup("cats"));
        assertEquals(1, stickers.size());
        assertEquals("cat1.png", stickers.get(0).fileName);
        assertTrue(stickers.get(0).isSvg);
        StickerGroup stored = (StickerGroup) await(model.getStickerGroupByFileName("cats"));
        assertEquals(7, stored.id);
        assertEquals(1, ((List<?>) await(model.getNonZeroTypeStickerGroups())).size());
    }

    @Test
    public void secondInsertAbortsAndTheUpdateMarksTheRowDownloaded() throws Exception {
        StickerDaoImpl dao = dao();
        CutoutBackground background = new CutoutBackground(5, "cutout_background", "sky.jpg");
        background.cutoutGroupName = "nature";
        background.width = 1080;
        onWorker(() -> {
            dao.insertCutoutBackground(background);
            return null;
        });
        try {
            onWorker(() -> {
                dao.insertCutoutBackground(background);
                return null;
            });
            fail("a stored id must not be inserted twice");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof SQLiteConstraintException);
        }

        CutoutBackground stored = onWorker(() -> dao.getCutoutBackgroundById(5));
        assertFalse(stored.downloaded);
        stored.downloaded = true;
        stored.localPath = "/files/sky.jpg";
        stored.progress = 100;
        stored.downloadState = 2;
        CutoutBackground reread = onWorker(() -> {
            dao.updateCutoutBackground(stored);
            return dao.getCutoutBackgroundById(5);
        });
        assertTrue(reread.downloaded);
        assertEquals("/files/sky.jpg", reread.localPath);
        assertEquals(2, reread.downloadState);
        assertEquals("nature", reread.cutoutGroupName);
        assertEquals(1080, reread.width);
    }

    @Test
    public void versionOneFileMigratesAndKeepsItsRows() throws Exception {
        String base = "`id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`)";
        app.getDatabasePath("download-db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("download-db"), null);
        old.execSQL("CREATE TABLE `Sticker` (`type` INTEGER NOT NULL, `position` INTEGER NOT NULL, " + base + ")");
        old.execSQL("CREATE TABLE `StickerGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `type` INTEGER NOT NULL, `position` INTEGER NOT NULL, " + base + ")");
        old.execSQL("INSERT INTO StickerGroup (id, fileName, type, position, needPay, downloaded) VALUES (3, 'dogs', 1, 0, 0, 1)");
        old.setVersion(1);
        old.close();

        StickerDaoImpl dao = dao();
        assertEquals(11, DownloadDatabaseManager.databaseVersion);
        StickerGroup group = onWorker(() -> dao.getStickerGroupById(3));
        assertEquals("dogs", group.fileName);
        assertTrue(group.downloaded);
    }
}
