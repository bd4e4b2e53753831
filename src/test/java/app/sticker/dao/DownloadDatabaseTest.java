/*
 * Makes a version-1 download database file by hand, with the old Sticker and StickerGroup tables
 * and one group row, then opens it through the DownloadDatabaseManager singleton and reads the row
 * back on a worker thread. The test passes when the group's name and downloaded flag are still
 * there after the manager opens the file at its current version. The @After method closes and
 * clears the singleton, so no later test gets this file's open handle.
 */
package app.sticker.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.fenvaro.lib.photos.download.bean.StickerGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An older install's download database opens at the current version with its rows. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @After
    public void closeDatabase() {
        // shutdown lets the worker thread end once its submitted steps are done; the executor
        // takes no new steps afterwards.
        worker.shutdown();
        // INSTANCE is static. Closing the database and setting INSTANCE to null makes the next
        // getInstance call open the file again, instead of reusing an earlier test's connection.
        if (DownloadDatabaseManager.INSTANCE != null) {
            DownloadDatabaseManager.INSTANCE.downloadDatabase.close();
            DownloadDatabaseManager.INSTANCE = null;
        }
    }

    /** Runs a step off the main thread, as the download workers do. */
    private <T> T onWorker(Callable<T> step) throws Exception {
        // get() blocks the test thread until the step ends. A step that throws comes back as an
        // ExecutionException, so the test fails instead of passing silently.
        return worker.submit(step).get();
    }

    private StickerDaoImpl dao() {
        return (StickerDaoImpl) DownloadDatabaseManager.getInstance(app).getDownloadDao();
    }

    @Test
    public void versionOneFileMigratesAndKeepsItsRows() throws Exception {
        // These are the columns both old tables share; the two tables differ only in the columns
        // written before this list.
        String base = "`id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`)";
        // A fresh test app may have no databases folder yet, and the file cannot be created
        // without one.
        app.getDatabasePath("download-db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("download-db"), null);
        old.execSQL("CREATE TABLE `Sticker` (`type` INTEGER NOT NULL, `position` INTEGER NOT NULL, " + base + ")");
        old.execSQL("CREATE TABLE `StickerGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `type` INTEGER NOT NULL, `position` INTEGER NOT NULL, " + base + ")");
        // Values are given only for id and the NOT NULL columns, so the TEXT columns stay null.
        // Setting downloaded to 1 is what the final assertTrue checks.
        old.execSQL("INSERT INTO StickerGroup (id, fileName, type, position, needPay, downloaded) VALUES (3, 'dogs', 1, 0, 0, 1)");
        // Storing version 1 in the file is what makes the manager's open treat it as an older
        // install's database.
        old.setVersion(1);
        old.close();

        // The DAO is fetched on the test thread; only the query runs on the worker.
        StickerDaoImpl dao = dao();
        StickerGroup group = onWorker(() -> dao.getStickerGroupById(3));
        assertEquals("dogs", group.fileName);
        assertTrue(group.downloaded);
    }
}
