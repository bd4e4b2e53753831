/*
 * Builds and holds one Room database of type DownLoadDatabase, stored under the name
 * "download-db", along with the schema migrations that upgrade older files of it. getInstance
 * creates one shared manager. Its constructor calls createDatabase, which registers every
 * migration on a Room builder and opens the database at once, so migration or schema errors show
 * up inside the constructor. On failure the constructor retries, and on an IllegalStateException
 * it rebuilds with destructive fallback, which can drop existing rows. After opening, the
 * constructor records the on-disk version in the static databaseVersion, and getDownloadDao hands
 * out the DAO from the built database.
 */
package app.sticker.dao;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import sql.SqlUtil;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

/**
 * The shared instance and the saved context are both static, so every caller in the process shares
 * one database object once getInstance has run.
 */
public final class DownloadDatabaseManager {

    /**
     * getInstance saves the application context here. getDownloadDao needs it set before it can
     * fall back to the shared instance.
     */
    public static Context appContext;

    /**
     * Shared manager, created on the first getInstance call; the code here never replaces it
     * afterwards.
     */
    public static DownloadDatabaseManager INSTANCE;

    /**
     * Set by createDatabase or by the destructive branch of the constructor. getDownloadDao checks
     * it for null before use.
     */
    public DownLoadDatabase downloadDatabase;

    /**
     * Starts at 2 and is overwritten with the version read from the opened file once a manager is
     * built. Any read before that sees 2, not the real version.
     */
    public static int databaseVersion = 2;

    /**
     * Every call refreshes appContext from the given context, but only the first call builds the
     * manager. Later calls return the same object, whatever context they pass.
     */
    public static DownloadDatabaseManager getInstance(Context context) {
        // getApplicationContext gives a process-wide context instead of the caller's activity or
        // service, which matters because the value is held in a static field.
        appContext = context.getApplicationContext();
        if (INSTANCE == null)
            INSTANCE = new DownloadDatabaseManager(appContext);
        return INSTANCE;
    }

    /**
     * Tries to build and open the database, then picks a recovery by exception type. A
     * SQLiteException or any other Exception leads to one more plain createDatabase call; if that
     * also throws, the exception leaves the constructor. An IllegalStateException leads to a
     * rebuild with destructive fallback enabled. Room raises that exception when no migration path
     * reaches the declared version, or when a migrated schema does not match the entities.
     */
    public DownloadDatabaseManager(Context context) {
        try {
            // createDatabase both builds and opens the database, so migrations run and fail here
            // rather than on a later DAO call.
            createDatabase(context);
        } catch (SQLiteException e) {
            // Retry building the database.
            createDatabase(context);
        } catch (IllegalStateException e) {
            // Retry with relaxed migration flags set on the builder
            RoomDatabase.Builder<DownLoadDatabase> builder =
                    Room.databaseBuilder(context, DownLoadDatabase.class, "download-db");

            // The destructive fallback is the only difference from createDatabase. The migration
            // list below must otherwise match that method entry for entry.
            builder.fallbackToDestructiveMigration();

            // With the fallback set, a start version that no registered migration leads from is
            // dropped and recreated instead of throwing.
            builder.addMigrations(MIGRATION_1_2);
            builder.addMigrations(MIGRATION_1_3);
            builder.addMigrations(MIGRATION_2_3);

            builder.addMigrations(MIGRATION_1_4);
            builder.addMigrations(MIGRATION_2_4);
            builder.addMigrations(MIGRATION_3_4);

            builder.addMigrations(MIGRATION_4_5);
            builder.addMigrations(MIGRATION_5_6);
            builder.addMigrations(MIGRATION_6_7);
            builder.addMigrations(MIGRATION_7_8);
            builder.addMigrations(MIGRATION_8_9);
            builder.addMigrations(MIGRATION_9_10);
            builder.addMigrations(MIGRATION_10_11);

            // Unlike createDatabase, this branch does not open the database. The open happens at
            // the version read below, so a failure there is not caught by these handlers.
            downloadDatabase = builder.build();

        } catch (Exception e) {
            // Retry building the database.
            createDatabase(context);
        }
        // getWritableDatabase opens the file if it is not open yet and runs any pending
        // migrations; getVersion then reports the schema version on disk. For example, if the
        // declared version is 11, a version 4 file goes through MIGRATION_4_5 up to
        // MIGRATION_10_11 and this reads 11.
        databaseVersion = downloadDatabase.getOpenHelper().getWritableDatabase().getVersion();
    }

    /**
     * Returns the DAO from this manager's database; when that database is null, it asks the shared
     * instance instead.
     */
    public final DownloadDao getDownloadDao() {
        if (downloadDatabase != null) {
            return downloadDatabase.getDownloadDao();
        }
        // Goes through getInstance, which builds the shared manager if needed, and depends on
        // appContext from an earlier getInstance call.
        return getInstance(appContext).getDownloadDao();
    }

    /**
     * Builds the Room database with every migration registered and assigns it to downloadDatabase
     * before opening it. The field therefore holds a built database even when the open that
     * follows throws.
     */
    public final void createDatabase(Context context) {
        RoomDatabase.Builder<DownLoadDatabase> builder =
                Room.databaseBuilder(context, DownLoadDatabase.class, "download-db");

        // For each start version, Room picks the registered migration that jumps furthest toward
        // the target. A version 1 file takes MIGRATION_1_4, a version 2 file takes MIGRATION_2_4,
        // and from 4 the single steps run in order. MIGRATION_1_2, MIGRATION_1_3 and MIGRATION_2_3
        // are only taken when the target is below 4.
        builder.addMigrations(MIGRATION_1_2);
        builder.addMigrations(MIGRATION_1_3);
        builder.addMigrations(MIGRATION_2_3);

        builder.addMigrations(MIGRATION_1_4);
        builder.addMigrations(MIGRATION_2_4);
        builder.addMigrations(MIGRATION_3_4);

        builder.addMigrations(MIGRATION_4_5);
        builder.addMigrations(MIGRATION_5_6);
        builder.addMigrations(MIGRATION_6_7);
        builder.addMigrations(MIGRATION_7_8);
        builder.addMigrations(MIGRATION_8_9);
        builder.addMigrations(MIGRATION_9_10);
        builder.addMigrations(MIGRATION_10_11);

        downloadDatabase = builder.build();
        // Room opens lazily, so open now to surface a schema mismatch to the caller's handlers.
        downloadDatabase.getOpenHelper().getWritableDatabase();
    }

    /**
     * Upgrades 1 to 2 by adding two nullable text columns to StickerGroup; existing rows get null
     * in both.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
        }
    };

    /**
     * Single-jump path from 1 to 3. It repeats the two columns of MIGRATION_1_2 and then
     * everything MIGRATION_2_3 does, so a version 1 file reaches the same schema as chaining both.
     */
    public static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // interstitialTime and adTime hold the same two ALTER statements that MIGRATION_1_2
            // runs.
            String interstitialTime = "ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT";
            String adTime = "ALTER TABLE StickerGroup ADD COLUMN enName TEXT";
            // CREATE TABLE IF NOT EXISTS leaves an existing FreeGroup untouched. Each ADD COLUMN
            // below fails if its column already exists, so these statements assume the version 1
            // layout.
            String ads_auto = "CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String rateControlBean = "CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0) ";
            // SQLite only accepts adding a NOT NULL column when a non-null default is given. That
            // is why every added integer column carries DEFAULT 0, and existing rows read 0.
            String interstitialAdsFrequencyShowBean = "ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0";
            String nativeAdViewBorderBean = "ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0";
            String nativeAdViewBorderBean2 = "ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0";
            // The two StickerGroup columns and both new tables are passed to SqlUtil.execAll; the
            // other three statements then run one at a time.
            SqlUtil.execAll(db, interstitialTime, adTime, ads_auto, rateControlBean);
            db.execSQL(interstitialAdsFrequencyShowBean);
            db.execSQL(nativeAdViewBorderBean);
            db.execSQL(nativeAdViewBorderBean2);
        }
    };

    /**
     * Upgrades 2 to 3. It creates the FreeGroup and FreeSticker tables, adds downloadTime to
     * StickerGroup, and adds clickCount and lastClickTime to Sticker.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String ads_auto = "CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String rateControlBean = "CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0) ";
            String interstitialAdsFrequencyShowBean = "ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0";
            String nativeAdViewBorderBean = "ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0";
            String nativeAdViewBorderBean2 = "ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0";
            SqlUtil.execAll(db, ads_auto, rateControlBean, interstitialAdsFrequencyShowBean, nativeAdViewBorderBean);
            db.execSQL(nativeAdViewBorderBean2);
        }
    };

    /**
     * Single-jump path from 1 to 4. It creates the poster tables, then runs the same statements as
     * MIGRATION_1_3, then adds isHot to FreeSticker as MIGRATION_3_4 does.
     */
    public static final Migration MIGRATION_1_4 = new Migration(1, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String ads_auto = "CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String rateControlBean = "CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ";
            String custom = "ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT";
            String custom1 = "ALTER TABLE StickerGroup ADD COLUMN enName TEXT";
            // The first batch covers both poster tables and the StickerGroup bgColor and enName
            // columns; the free tables and remaining columns follow in the second batch.
            SqlUtil.execAll(db, ads_auto, rateControlBean, custom, custom1);
            String ads_auto1 = "CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String rateControlBean1 = "CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0) ";
            String interstitialAdsFrequencyShowBean1 = "ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0";
            String nativeAdViewBorderBean1 = "ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0";
            String rateControlBean2 = "ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0";
            SqlUtil.execAll(db, ads_auto1, rateControlBean1, interstitialAdsFrequencyShowBean1, nativeAdViewBorderBean1);
            db.execSQL(rateControlBean2);
            // Must come after FreeSticker is created above, because that table definition has no
            // isHot column. The result matches a FreeSticker that went through MIGRATION_3_4.
            db.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
        }
    };

    /**
     * Single-jump path from 2 to 4. It leaves out bgColor and enName, which version 2 already has,
     * and otherwise runs the same statements as MIGRATION_1_4.
     */
    public static final Migration MIGRATION_2_4 = new Migration(2, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String ads_auto = "CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String rateControlBean = "CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ";
            String ads_auto1 = "CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String rateControlBean1 = "CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0) ";
            // custom adds isHot to FreeSticker, so it must run only after rateControlBean1 has
            // created that table.
            String custom = "ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0";
            String custom1 = "ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0";
            String custom2 = "ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0";
            String custom3 = "ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0";
            // Runs first so that FreeSticker exists before the next batch alters it.
            SqlUtil.execAll(db, ads_auto, rateControlBean, ads_auto1, rateControlBean1);
            SqlUtil.execAll(db, custom, custom1, custom2, custom3);
        }
    };

    /**
     * Upgrades 3 to 4. It creates PosterGroup and PosterSticker, whose isHot column is part of the
     * definition, and adds isHot to the FreeSticker table that version 3 created without it.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String interstitialTime = "CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String interstitialAdsFrequencyShowBean = "CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ";
            db.execSQL(interstitialTime);
            db.execSQL(interstitialAdsFrequencyShowBean);
            db.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
        }
    };

    /**
     * Upgrades 4 to 5. It creates SplicingGroup and SplicingSticker, with SplicingSticker holding
     * both isHot and isSvg, then adds isSvg to Sticker and shopPosition to StickerGroup, each
     * defaulting to 0.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String interstitialTime = "CREATE TABLE IF NOT EXISTS 'SplicingGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'splicingType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String interstitialAdsFrequencyShowBean = "CREATE TABLE IF NOT EXISTS 'SplicingSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'splicingType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0 ,'isSvg' INTEGER NOT NULL DEFAULT 0) ";
            // Existing Sticker and StickerGroup rows read 0 for these two new columns.
            String isSvg = "ALTER TABLE Sticker ADD COLUMN isSvg INTEGER NOT NULL DEFAULT 0";
            String shopPosition = "ALTER TABLE StickerGroup ADD COLUMN shopPosition INTEGER NOT NULL DEFAULT 0";
            SqlUtil.execAll(db, interstitialTime, interstitialAdsFrequencyShowBean, isSvg, shopPosition);
        }
    };

    /**
     * Upgrades 5 to 6 by creating the two cutout background tables and the two cutout stencil
     * tables; no existing table is altered.
     */
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String interstitialTime = "CREATE TABLE IF NOT EXISTS 'CutoutBackgroundGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutBackgroundType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            String interstitialAdsFrequencyShowBean = "CREATE TABLE IF NOT EXISTS 'CutoutBackground'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutBackgroundType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0 ,'cutoutGroupName' TEXT ,'isHot' INTEGER NOT NULL DEFAULT 0 ) ";
            String interstitialAdsFrequencyShowBean1 = "CREATE TABLE IF NOT EXISTS 'CutoutStencilGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutStencilType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ";
            // CutoutStencil repeats the shared download columns and adds the cutout placement and
            // styling columns. Every integer among them is NOT NULL DEFAULT 0 and every text
            // column is nullable. These must match the entity that Room checks after migration, or
            // opening throws an IllegalStateException.
            String interstitialAdsFrequencyShowBean2 = "CREATE TABLE IF NOT EXISTS 'CutoutStencil'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutStencilType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0 ,'cutoutGroupName' TEXT ," +

                    "'cutoutThumbPath' TEXT," +
                    "'cutoutThumbHigh' TEXT," +
                    "'cutoutCoverPath' TEXT," +
                    "'cutoutBackgroundPath' TEXT , 'cutoutX' INTEGER NOT NULL DEFAULT 0 ,'cutoutY' INTEGER NOT NULL DEFAULT 0," +
                    "'isCutoutTransparent' INTEGER NOT NULL DEFAULT 0, 'isHot' INTEGER NOT NULL DEFAULT 0 ," +
                    "'isBackgroundColor' INTEGER NOT NULL DEFAULT 0 ," +
                    " 'cutoutBackgroundColor' TEXT," +
                    "'cutoutWidth' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutHeight' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutScale' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutFilterName' TEXT ," +
                    "'cutoutStrokePosition' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutCoverLocalPath' TEXT, " +
                    "'cutoutBackgroundLocalPath' TEXT ," +
                    " 'cutoutCoverName' TEXT ," +
                    " 'cutoutBackgroundName' TEXT ," +
                    "'cutoutThumbName' TEXT ," +
                    " 'cutoutThumbLocalPath' TEXT," +
                    "'isCutoutCenter' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutStrokeColorPosition' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutStrokeColor' TEXT," +
                    "'cutoutRotate' INTEGER NOT NULL DEFAULT 0," +
                    "'isCutoutShow' INTEGER NOT NULL DEFAULT 0) ";
            // All four statements are CREATE TABLE IF NOT EXISTS, so this step leaves alone any
            // table that already exists under one of these names.
            SqlUtil.execAll(db, interstitialTime, interstitialAdsFrequencyShowBean, interstitialAdsFrequencyShowBean1, interstitialAdsFrequencyShowBean2);
        }
    };

    /**
     * Upgrades 6 to 7 by adding a nullable thumbHigh text column to CutoutBackground, the table
     * MIGRATION_5_6 created.
     */
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE CutoutBackground ADD COLUMN thumbHigh TEXT");
        }
    };

    /**
     * Upgrades 7 to 8 by creating MosaicGroup and Mosaic. Mosaic lists needPay after position and
     * adds mosaicHeightThumb and an integer mosaicId that defaults to 0.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String interstitialTime = "CREATE TABLE IF NOT EXISTS 'MosaicGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'mosaicType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0,'bgColor' TEXT,  'enName' TEXT) ";
            String interstitialAdsFrequencyShowBean = "CREATE TABLE IF NOT EXISTS 'Mosaic'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath'  TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'mosaicType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0  ," +
                    "'needPay' INTEGER NOT NULL DEFAULT 0,'progress' INTEGER NOT NULL DEFAULT 0,'downloadState' INTEGER NOT NULL DEFAULT 0,  'isHot' INTEGER NOT NULL DEFAULT 0 , 'mosaicHeightThumb' TEXT,'mosaicId' INTEGER NOT NULL DEFAULT 0 ) ";
            db.execSQL(interstitialTime);
            db.execSQL(interstitialAdsFrequencyShowBean);
        }
    };

    /**
     * Upgrades 8 to 9 by adding width and height to CutoutBackground; both are integers that read
     * 0 in existing rows.
     */
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE CutoutBackground ADD COLUMN width INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE CutoutBackground ADD COLUMN height INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Upgrades 9 to 10 by creating FontGroup and Font. Font carries its own shopPosition integer
     * and a nullable fontName.
     */
    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String interstitialTime = "CREATE TABLE IF NOT EXISTS 'FontGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'fontType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0,'bgColor' TEXT,  'enName' TEXT) ";
            String interstitialAdsFrequencyShowBean = "CREATE TABLE IF NOT EXISTS 'Font'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath'  TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'fontType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0  ," +
                    "'needPay' INTEGER NOT NULL DEFAULT 0,'progress' INTEGER NOT NULL DEFAULT 0,'downloadState' INTEGER NOT NULL DEFAULT 0,  'isHot' INTEGER NOT NULL DEFAULT 0 ," +
                    "'shopPosition' INTEGER NOT NULL DEFAULT 0 , 'fontName' TEXT) ";
            db.execSQL(interstitialTime);
            db.execSQL(interstitialAdsFrequencyShowBean);
        }
    };

    /**
     * Upgrades 10 to 11 by adding three StickerGroup columns: displayImg and modelImg as nullable
     * text, and stickerSize as an integer that existing rows read as 0. A step beyond this one
     * needs a new Migration registered both in createDatabase and in the constructor's fallback
     * builder.
     */
    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            String interstitialTime = "ALTER TABLE StickerGroup ADD COLUMN displayImg TEXT";
            String interstitialAdsFrequencyShowBean = "ALTER TABLE StickerGroup ADD COLUMN modelImg TEXT";
            String custom = "ALTER TABLE StickerGroup ADD COLUMN stickerSize INTEGER NOT NULL DEFAULT 0";
            db.execSQL(interstitialTime);
            db.execSQL(interstitialAdsFrequencyShowBean);
            db.execSQL(custom);
        }
    };
}
