/*
 * Describes the SQLite schema for a Room database of sixteen tables and hooks it into Room's open
 * lifecycle; the tables form eight group/item pairs that share an id primary key and a common tail
 * of file and path columns. createOpenHelper gives Room a delegate that creates or drops every
 * table, records an identity hash, and on each open compares each live table with an expected
 * description, stopping at the first mismatch. The same sixteen names recur in the invalidation
 * tracker, the CREATE and DROP batches, the validation and clearAllTables, so adding, removing or
 * renaming a table means changing every one of those places. getDownloadDao lazily builds one
 * shared DAO over this database.
 */
package com.fenvaro.lib.photos.download.data;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

import kotlin.jvm.internal.Intrinsics;
import sql.SqlUtil;

/**
 * Implements the abstract DownLoadDatabase for Room. Besides the mDatabase handle set in onOpen,
 * the only state it holds is the lazily created DAO below. Every other member is a RoomDatabase
 * hook that works only from the fixed table list and column descriptions written out in this
 * class.
 */
public final class DownLoadDatabase_Impl extends DownLoadDatabase {
    /**
     * Null until the first getDownloadDao call, and never reset by any code here, so one instance
     * serves for as long as this database object lives. It is volatile because getDownloadDao
     * reads it without holding the lock, and volatile guarantees that such a read sees a fully
     * constructed object once another thread has stored it.
     */
    public volatile StickerDaoImpl downloadDao;

    /**
     * The two empty maps mean no shadow tables and no views. The name list holds the tables whose
     * changes observers can subscribe to, and it must name exactly the tables created in
     * createAllTables, since a table left out of this list cannot be observed at all.
     */
    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "Sticker", "StickerGroup", "FreeGroup", "FreeSticker", "PosterGroup", "PosterSticker", "SplicingGroup", "SplicingSticker", "CutoutBackgroundGroup", "CutoutBackground", "CutoutStencil", "CutoutStencilGroup", "Mosaic", "MosaicGroup", "Font", "FontGroup");
    }

    /**
     * Wraps the schema delegate in a RoomOpenHelper and hands that to the configured SQLite helper
     * factory, which returns the helper Room opens connections through. Opening happens later, on
     * the first access: a new file goes through createAllTables and onCreate, an older version
     * goes through migration, and validation and onOpen follow.
     */
    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // 11 is the schema version stored in the file; a file at a lower version goes through the
        // migration path before onValidateSchema runs. The first hash string passed after this
        // delegate is the identity hash and must equal the literal that createAllTables inserts,
        // otherwise opening an existing file fails Room's identity check.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(11) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void createAllTables(SupportSQLiteDatabase frameworkSQLiteDatabase) {
                // Every table has an INTEGER NOT NULL id as its sole primary key and ends with the
                // same eight columns, from fileName through versionCode. Sticker and StickerGroup
                // use a plain type column where the other tables use a per-kind one such as
                // freeType. Group tables add storeImg, bgColor and enName, and item tables other
                // than Sticker add progress, downloadState and isHot.
                SqlUtil.execAll(frameworkSQLiteDatabase, "CREATE TABLE IF NOT EXISTS `Sticker` (`type` INTEGER NOT NULL, `position` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, `clickCount` INTEGER NOT NULL, `isSvg` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `StickerGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `type` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT, `downloadTime` INTEGER NOT NULL, `shopPosition` INTEGER NOT NULL, `displayImg` TEXT, `modelImg` TEXT, `stickerSize` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `FreeGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `freeType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `FreeSticker` (`freeType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))");
                // The Poster and Splicing pairs. SplicingSticker is the only item table in this
                // batch that has isSvg, which is why its expected map in onValidateSchema holds 16
                // columns instead of the usual 15 for an item table.
                SqlUtil.execAll(frameworkSQLiteDatabase, "CREATE TABLE IF NOT EXISTS `PosterGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `posterType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `PosterSticker` (`posterType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `SplicingGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `splicingType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `SplicingSticker` (`splicingType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `isSvg` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))");
                // The cutout pairs. CutoutBackground adds thumbHigh, width and height, and
                // CutoutStencil is by far the widest table at 41 columns. Every name, SQL type and
                // NOT NULL flag written in these strings must match hashMap10 and hashMap11
                // exactly, or validation rejects the file.
                SqlUtil.execAll(frameworkSQLiteDatabase, "CREATE TABLE IF NOT EXISTS `CutoutBackgroundGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `cutoutBackgroundType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `CutoutBackground` (`cutoutBackgroundType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `cutoutGroupName` TEXT, `thumbHigh` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `CutoutStencil` (`cutoutStencilType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `cutoutGroupName` TEXT, `cutoutThumbPath` TEXT, `cutoutThumbHigh` TEXT, `cutoutCoverPath` TEXT, `cutoutBackgroundPath` TEXT, `cutoutX` INTEGER NOT NULL, `cutoutY` INTEGER NOT NULL, `isCutoutTransparent` INTEGER NOT NULL, `isBackgroundColor` INTEGER NOT NULL, `cutoutBackgroundColor` TEXT, `cutoutWidth` INTEGER NOT NULL, `cutoutHeight` INTEGER NOT NULL, `cutoutScale` INTEGER NOT NULL, `cutoutFilterName` TEXT, `cutoutStrokePosition` INTEGER NOT NULL, `cutoutCoverLocalPath` TEXT, `cutoutBackgroundLocalPath` TEXT, `cutoutCoverName` TEXT, `cutoutBackgroundName` TEXT, `cutoutThumbName` TEXT, `cutoutThumbLocalPath` TEXT, `isCutoutCenter` INTEGER NOT NULL, `cutoutStrokeColorPosition` INTEGER NOT NULL, `cutoutStrokeColor` TEXT, `cutoutRotate` INTEGER NOT NULL, `isCutoutShow` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `CutoutStencilGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `cutoutStencilType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))");
                // The Mosaic and Font pairs. mosaicId is an ordinary INTEGER NOT NULL column,
                // separate from the id primary key, and Font shares shopPosition with
                // StickerGroup. Because every statement here says IF NOT EXISTS, an existing table
                // is left as it is even when its columns differ from this batch.
                SqlUtil.execAll(frameworkSQLiteDatabase, "CREATE TABLE IF NOT EXISTS `Mosaic` (`mosaicType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `mosaicHeightThumb` TEXT, `mosaicId` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `MosaicGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `mosaicType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `Font` (`fontType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `fontName` TEXT, `shopPosition` INTEGER NOT NULL, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))", "CREATE TABLE IF NOT EXISTS `FontGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `fontType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT, `id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`))");
                // room_master_table holds the schema's identity hash. On later opens
                // RoomOpenHelper reads it back and compares it with the expected hash, so it can
                // tell whether this file was built from the same schema.
                frameworkSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single row, overwriting any hash
                // written before. The quoted literal must equal the identity hash that is passed
                // to the RoomOpenHelper constructor.
                frameworkSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e4b296cdc20fbec0bbf280d35f23b27')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void dropAllTables(SupportSQLiteDatabase frameworkSQLiteDatabase) {
                SqlUtil.execAll(frameworkSQLiteDatabase, "DROP TABLE IF EXISTS `Sticker`", "DROP TABLE IF EXISTS `StickerGroup`", "DROP TABLE IF EXISTS `FreeGroup`", "DROP TABLE IF EXISTS `FreeSticker`");
                SqlUtil.execAll(frameworkSQLiteDatabase, "DROP TABLE IF EXISTS `PosterGroup`", "DROP TABLE IF EXISTS `PosterSticker`", "DROP TABLE IF EXISTS `SplicingGroup`", "DROP TABLE IF EXISTS `SplicingSticker`");
                SqlUtil.execAll(frameworkSQLiteDatabase, "DROP TABLE IF EXISTS `CutoutBackgroundGroup`", "DROP TABLE IF EXISTS `CutoutBackground`", "DROP TABLE IF EXISTS `CutoutStencil`", "DROP TABLE IF EXISTS `CutoutStencilGroup`");
                SqlUtil.execAll(frameworkSQLiteDatabase, "DROP TABLE IF EXISTS `Mosaic`", "DROP TABLE IF EXISTS `MosaicGroup`", "DROP TABLE IF EXISTS `Font`", "DROP TABLE IF EXISTS `FontGroup`");
                // mCallbacks may be null when nothing was registered, so the null check guards the
                // loop, while an empty list simply runs it zero times. size is read once, so
                // entries added during the loop are not visited.
                List list = DownLoadDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i10 = 0; i10 < size; i10++) {
                        // callbacks have nothing to do here; each one is only checked for null
                        DownLoadDatabase_Impl.this.mCallbacks.get(i10).getClass();
                    }
                }
            }

            // Runs once, right after createAllTables has built a new file. Apart from the callback
            // walk it does nothing, so no seed rows are inserted and every table starts out empty.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onCreate(SupportSQLiteDatabase frameworkSQLiteDatabase) {
                // Same null guard and single size read as in dropAllTables.
                List list = DownLoadDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i10 = 0; i10 < size; i10++) {
                        // callbacks have nothing to do here; each one is only checked for null
                        DownLoadDatabase_Impl.this.mCallbacks.get(i10).getClass();
                    }
                }
            }

            // Runs on every open, after validation has passed. The order matters: the database
            // object first learns its connection, then the invalidation tracker is prepared on it,
            // and only then are the user callbacks called.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onOpen(SupportSQLiteDatabase frameworkSQLiteDatabase) {
                // Stores the open handle in mDatabase before the tracker is set up and the
                // callbacks fire, so by that point this database object already refers to this
                // connection.
                DownLoadDatabase_Impl.this.mDatabase = frameworkSQLiteDatabase;
                // Prepares the invalidation tracker on this connection; until this has run,
                // observers of the table names from createInvalidationTracker are not told about
                // changes.
                DownLoadDatabase_Impl.this.internalInitInvalidationTracker(frameworkSQLiteDatabase);
                List list = DownLoadDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i10 = 0; i10 < size; i10++) {
                        // Unlike in onCreate and dropAllTables, each callback really is called
                        // here, in list order, with the same open connection that was just stored.
                        DownLoadDatabase_Impl.this.mCallbacks.get(i10).onOpen(frameworkSQLiteDatabase);
                    }
                }
            }

            // Runs before any migration. dropFtsSyncTriggers removes full-text-search content-sync
            // triggers so that migration statements do not fire them. Every table here is created
            // as a plain table, so the call matters only if such triggers are present in the file.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPreMigrate(SupportSQLiteDatabase frameworkSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(frameworkSQLiteDatabase);
            }

            // Empty. No full-text tables are created, so there are no sync triggers to rebuild
            // after a migration.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPostMigrate(SupportSQLiteDatabase frameworkSQLiteDatabase) {
            }

            // Checks the sixteen tables in CREATE order. For each one it builds an expected
            // TableInfo from a column map, reads the actual TableInfo from the file with
            // TableInfo.read, and compares the two with equals. The first difference returns an
            // invalid result whose message names the table and its entity class, then prints the
            // expected and found descriptions; tables after that are not checked. A valid result
            // is returned only when all sixteen match.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase frameworkSQLiteDatabase) {
                // The capacity 14 is Sticker's column count: thirteen columns are put directly,
                // and versionCode, the fourteenth, is put after them. The
                // number only presizes the map and sets no limit, so adding a column needs no
                // change here to stay correct.
                HashMap hashMap = new HashMap(14);
                // The Column arguments are name, SQL type, notNull, position in the primary key,
                // default value and origin. notNull must mirror the CREATE string: type is INTEGER
                // NOT NULL, so it is true, while fileName is plain TEXT, so it is false.
                hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, 1));
                hashMap.put("clickCount", new TableInfo.Column("clickCount", "INTEGER", true, 0, null, 1));
                hashMap.put("isSvg", new TableInfo.Column("isSvg", "INTEGER", true, 0, null, 1));
                // id alone forms the primary key, so its key position is 1; every other column has
                // 0. A composite key would number its columns 1, 2 and so on.
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                // Both sets are empty, so no foreign keys and no indices are expected; the CREATE
                // strings declare neither. An index found on the live table would make the equals
                // check below fail.
                HashSet foreignKeys = new HashSet(0);
                TableInfo tableInfo = new TableInfo("Sticker", hashMap, foreignKeys, new HashSet(0));
                // Reads the live table from the file. A missing table gives an empty column map,
                // which never equals the expected one, so a missing table is caught here instead
                // of failing later in a query.
                TableInfo read = TableInfo.read(frameworkSQLiteDatabase, "Sticker");
                if (!tableInfo.equals(read)) {
                    // Example: if the file's Sticker table lacked versionCode, the message would
                    // name Sticker and its entity class, then list fourteen expected columns and
                    // thirteen found. RoomOpenHelper turns a false result into an exception, so
                    // the database fails to open.
                    return new RoomOpenHelper.ValidationResult(false, "Sticker(com.fenvaro.lib.photos.download.bean.Sticker).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // StickerGroup has 20 columns, the most of any group table. Besides the usual
                // group columns it adds downloadTime, shopPosition, displayImg, modelImg and
                // stickerSize, and it uses type rather than a per-kind type column.
                HashMap hashMap2 = new HashMap(20);
                hashMap2.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                hashMap2.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap2.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap2.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap2.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                hashMap2.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                hashMap2.put("downloadTime", new TableInfo.Column("downloadTime", "INTEGER", true, 0, null, 1));
                hashMap2.put("shopPosition", new TableInfo.Column("shopPosition", "INTEGER", true, 0, null, 1));
                hashMap2.put("displayImg", new TableInfo.Column("displayImg", "TEXT", false, 0, null, 1));
                hashMap2.put("modelImg", new TableInfo.Column("modelImg", "TEXT", false, 0, null, 1));
                hashMap2.put("stickerSize", new TableInfo.Column("stickerSize", "INTEGER", true, 0, null, 1));
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap2.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap2.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap2.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap2.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap2.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap2.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap2.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys2 = new HashSet(0);
                TableInfo tableInfo2 = new TableInfo("StickerGroup", hashMap2, foreignKeys2, new HashSet(0));
                TableInfo read2 = TableInfo.read(frameworkSQLiteDatabase, "StickerGroup");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "StickerGroup(com.fenvaro.lib.photos.download.bean.StickerGroup).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                // FreeGroup uses the common group layout: storeImg, needPay, freeType, position,
                // bgColor and enName, then id and the eight shared columns, so 6 + 1 + 8 = 15
                // entries.
                HashMap hashMap3 = new HashMap(15);
                hashMap3.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                hashMap3.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap3.put("freeType", new TableInfo.Column("freeType", "INTEGER", true, 0, null, 1));
                hashMap3.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap3.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                hashMap3.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap3.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap3.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap3.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap3.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap3.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap3.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap3.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys3 = new HashSet(0);
                TableInfo tableInfo3 = new TableInfo("FreeGroup", hashMap3, foreignKeys3, new HashSet(0));
                TableInfo read3 = TableInfo.read(frameworkSQLiteDatabase, "FreeGroup");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, "FreeGroup(com.fenvaro.lib.photos.download.bean.FreeGroup).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                // FreeSticker uses the common item layout: freeType, position, needPay, progress,
                // downloadState and isHot, then id and the eight shared columns, again 6 + 1 + 8 =
                // 15.
                HashMap hashMap4 = new HashMap(15);
                hashMap4.put("freeType", new TableInfo.Column("freeType", "INTEGER", true, 0, null, 1));
                hashMap4.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap4.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap4.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap4.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                hashMap4.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap4.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap4.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap4.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap4.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap4.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap4.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap4.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap4.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys4 = new HashSet(0);
                TableInfo tableInfo4 = new TableInfo("FreeSticker", hashMap4, foreignKeys4, new HashSet(0));
                TableInfo read4 = TableInfo.read(frameworkSQLiteDatabase, "FreeSticker");
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(false, "FreeSticker(com.fenvaro.lib.photos.download.bean.FreeSticker).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
                // PosterGroup has the same 15-column group layout as FreeGroup, with posterType in
                // place of freeType.
                HashMap hashMap5 = new HashMap(15);
                hashMap5.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                hashMap5.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap5.put("posterType", new TableInfo.Column("posterType", "INTEGER", true, 0, null, 1));
                hashMap5.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap5.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                hashMap5.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                hashMap5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap5.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap5.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap5.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap5.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap5.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap5.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap5.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap5.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys5 = new HashSet(0);
                TableInfo tableInfo5 = new TableInfo("PosterGroup", hashMap5, foreignKeys5, new HashSet(0));
                TableInfo read5 = TableInfo.read(frameworkSQLiteDatabase, "PosterGroup");
                if (!tableInfo5.equals(read5)) {
                    return new RoomOpenHelper.ValidationResult(false, "PosterGroup(com.fenvaro.lib.photos.download.bean.PosterGroup).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5);
                }
                // PosterSticker has the same 15-column item layout as FreeSticker, with posterType
                // in place of freeType.
                HashMap hashMap6 = new HashMap(15);
                hashMap6.put("posterType", new TableInfo.Column("posterType", "INTEGER", true, 0, null, 1));
                hashMap6.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap6.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap6.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap6.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                hashMap6.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                hashMap6.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap6.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap6.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap6.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap6.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap6.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap6.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap6.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap6.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys6 = new HashSet(0);
                TableInfo tableInfo6 = new TableInfo("PosterSticker", hashMap6, foreignKeys6, new HashSet(0));
                TableInfo read6 = TableInfo.read(frameworkSQLiteDatabase, "PosterSticker");
                if (!tableInfo6.equals(read6)) {
                    return new RoomOpenHelper.ValidationResult(false, "PosterSticker(com.fenvaro.lib.photos.download.bean.PosterSticker).\n Expected:\n" + tableInfo6 + "\n Found:\n" + read6);
                }
                // SplicingGroup has the 15-column group layout, keyed by splicingType.
                HashMap hashMap7 = new HashMap(15);
                hashMap7.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                hashMap7.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap7.put("splicingType", new TableInfo.Column("splicingType", "INTEGER", true, 0, null, 1));
                hashMap7.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap7.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                hashMap7.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                hashMap7.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap7.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap7.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap7.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap7.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap7.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap7.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap7.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap7.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys7 = new HashSet(0);
                TableInfo tableInfo7 = new TableInfo("SplicingGroup", hashMap7, foreignKeys7, new HashSet(0));
                TableInfo read7 = TableInfo.read(frameworkSQLiteDatabase, "SplicingGroup");
                if (!tableInfo7.equals(read7)) {
                    return new RoomOpenHelper.ValidationResult(false, "SplicingGroup(com.fenvaro.lib.photos.download.bean.SplicingGroup).\n Expected:\n" + tableInfo7 + "\n Found:\n" + read7);
                }
                // SplicingSticker has the item layout plus isSvg: 6 + 1 + 1 + 8 = 16 columns.
                // isSvg is NOT NULL, so it is marked notNull here.
                HashMap hashMap8 = new HashMap(16);
                hashMap8.put("splicingType", new TableInfo.Column("splicingType", "INTEGER", true, 0, null, 1));
                hashMap8.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap8.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap8.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap8.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                hashMap8.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                hashMap8.put("isSvg", new TableInfo.Column("isSvg", "INTEGER", true, 0, null, 1));
                hashMap8.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap8.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap8.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap8.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap8.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap8.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap8.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap8.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap8.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys8 = new HashSet(0);
                TableInfo tableInfo8 = new TableInfo("SplicingSticker", hashMap8, foreignKeys8, new HashSet(0));
                TableInfo read8 = TableInfo.read(frameworkSQLiteDatabase, "SplicingSticker");
                if (!tableInfo8.equals(read8)) {
                    return new RoomOpenHelper.ValidationResult(false, "SplicingSticker(com.fenvaro.lib.photos.download.bean.SplicingSticker).\n Expected:\n" + tableInfo8 + "\n Found:\n" + read8);
                }
                // CutoutBackgroundGroup has the 15-column group layout, keyed by
                // cutoutBackgroundType.
                HashMap hashMap9 = new HashMap(15);
                hashMap9.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                hashMap9.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap9.put("cutoutBackgroundType", new TableInfo.Column("cutoutBackgroundType", "INTEGER", true, 0, null, 1));
                hashMap9.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap9.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                hashMap9.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                hashMap9.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap9.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap9.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap9.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap9.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap9.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap9.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap9.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap9.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys9 = new HashSet(0);
                TableInfo tableInfo9 = new TableInfo("CutoutBackgroundGroup", hashMap9, foreignKeys9, new HashSet(0));
                TableInfo read9 = TableInfo.read(frameworkSQLiteDatabase, "CutoutBackgroundGroup");
                if (!tableInfo9.equals(read9)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutBackgroundGroup(com.fenvaro.lib.photos.download.bean.CutoutBackgroundGroup).\n Expected:\n" + tableInfo9 + "\n Found:\n" + read9);
                }
                // CutoutBackground has 19 columns: the six item columns, then cutoutGroupName,
                // thumbHigh, width and height, then id and the eight shared columns, so 6 + 4 + 1
                // + 8 = 19. width and height are NOT NULL INTEGER, and the two text columns may be
                // null.
                HashMap hashMap10 = new HashMap(19);
                hashMap10.put("cutoutBackgroundType", new TableInfo.Column("cutoutBackgroundType", "INTEGER", true, 0, null, 1));
                hashMap10.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap10.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap10.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap10.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                hashMap10.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                hashMap10.put("cutoutGroupName", new TableInfo.Column("cutoutGroupName", "TEXT", false, 0, null, 1));
                hashMap10.put("thumbHigh", new TableInfo.Column("thumbHigh", "TEXT", false, 0, null, 1));
                hashMap10.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
                hashMap10.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
                hashMap10.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap10.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap10.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap10.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap10.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap10.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap10.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap10.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap10.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys10 = new HashSet(0);
                TableInfo tableInfo10 = new TableInfo("CutoutBackground", hashMap10, foreignKeys10, new HashSet(0));
                TableInfo read10 = TableInfo.read(frameworkSQLiteDatabase, "CutoutBackground");
                if (!tableInfo10.equals(read10)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutBackground(com.fenvaro.lib.photos.download.bean.CutoutBackground).\n Expected:\n" + tableInfo10 + "\n Found:\n" + read10);
                }
                // CutoutStencil has 41 columns: the six item columns, 26 cutout-specific ones from
                // cutoutGroupName through isCutoutShow, then id and the eight shared columns, so 6
                // + 26 + 1 + 8 = 41. Each notNull flag below must match the CREATE string, where
                // every INTEGER column is NOT NULL and every TEXT column may be null.
                HashMap hashMap11 = new HashMap(41);
                hashMap11.put("cutoutStencilType", new TableInfo.Column("cutoutStencilType", "INTEGER", true, 0, null, 1));
                hashMap11.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap11.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap11.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap11.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                hashMap11.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutGroupName", new TableInfo.Column("cutoutGroupName", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutThumbPath", new TableInfo.Column("cutoutThumbPath", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutThumbHigh", new TableInfo.Column("cutoutThumbHigh", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutCoverPath", new TableInfo.Column("cutoutCoverPath", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutBackgroundPath", new TableInfo.Column("cutoutBackgroundPath", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutX", new TableInfo.Column("cutoutX", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutY", new TableInfo.Column("cutoutY", "INTEGER", true, 0, null, 1));
                hashMap11.put("isCutoutTransparent", new TableInfo.Column("isCutoutTransparent", "INTEGER", true, 0, null, 1));
                hashMap11.put("isBackgroundColor", new TableInfo.Column("isBackgroundColor", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutBackgroundColor", new TableInfo.Column("cutoutBackgroundColor", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutWidth", new TableInfo.Column("cutoutWidth", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutHeight", new TableInfo.Column("cutoutHeight", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutScale", new TableInfo.Column("cutoutScale", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutFilterName", new TableInfo.Column("cutoutFilterName", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutStrokePosition", new TableInfo.Column("cutoutStrokePosition", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutCoverLocalPath", new TableInfo.Column("cutoutCoverLocalPath", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutBackgroundLocalPath", new TableInfo.Column("cutoutBackgroundLocalPath", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutCoverName", new TableInfo.Column("cutoutCoverName", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutBackgroundName", new TableInfo.Column("cutoutBackgroundName", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutThumbName", new TableInfo.Column("cutoutThumbName", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutThumbLocalPath", new TableInfo.Column("cutoutThumbLocalPath", "TEXT", false, 0, null, 1));
                hashMap11.put("isCutoutCenter", new TableInfo.Column("isCutoutCenter", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutStrokeColorPosition", new TableInfo.Column("cutoutStrokeColorPosition", "INTEGER", true, 0, null, 1));
                hashMap11.put("cutoutStrokeColor", new TableInfo.Column("cutoutStrokeColor", "TEXT", false, 0, null, 1));
                hashMap11.put("cutoutRotate", new TableInfo.Column("cutoutRotate", "INTEGER", true, 0, null, 1));
                hashMap11.put("isCutoutShow", new TableInfo.Column("isCutoutShow", "INTEGER", true, 0, null, 1));
                hashMap11.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap11.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap11.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap11.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap11.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap11.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap11.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap11.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap11.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys11 = new HashSet(0);
                TableInfo tableInfo11 = new TableInfo("CutoutStencil", hashMap11, foreignKeys11, new HashSet(0));
                TableInfo read11 = TableInfo.read(frameworkSQLiteDatabase, "CutoutStencil");
                if (!tableInfo11.equals(read11)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutStencil(com.fenvaro.lib.photos.download.bean.CutoutStencil).\n Expected:\n" + tableInfo11 + "\n Found:\n" + read11);
                }
                // CutoutStencilGroup is checked after its item table, just as it is created after
                // it; the order only decides which mismatch is reported first.
                HashMap hashMap12 = new HashMap(15);
                hashMap12.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                hashMap12.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap12.put("cutoutStencilType", new TableInfo.Column("cutoutStencilType", "INTEGER", true, 0, null, 1));
                hashMap12.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap12.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                hashMap12.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                hashMap12.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap12.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap12.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap12.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap12.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap12.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap12.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap12.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap12.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys12 = new HashSet(0);
                TableInfo tableInfo12 = new TableInfo("CutoutStencilGroup", hashMap12, foreignKeys12, new HashSet(0));
                TableInfo read12 = TableInfo.read(frameworkSQLiteDatabase, "CutoutStencilGroup");
                if (!tableInfo12.equals(read12)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutStencilGroup(com.fenvaro.lib.photos.download.bean.CutoutStencilGroup).\n Expected:\n" + tableInfo12 + "\n Found:\n" + read12);
                }
                // Mosaic has 17 columns: the six item columns plus mosaicHeightThumb and mosaicId,
                // then id and the eight shared columns, so 6 + 2 + 1 + 8 = 17.
                HashMap hashMap13 = new HashMap(17);
                hashMap13.put("mosaicType", new TableInfo.Column("mosaicType", "INTEGER", true, 0, null, 1));
                hashMap13.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap13.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap13.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap13.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                hashMap13.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                hashMap13.put("mosaicHeightThumb", new TableInfo.Column("mosaicHeightThumb", "TEXT", false, 0, null, 1));
                hashMap13.put("mosaicId", new TableInfo.Column("mosaicId", "INTEGER", true, 0, null, 1));
                hashMap13.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap13.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap13.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap13.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap13.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap13.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap13.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap13.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap13.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys13 = new HashSet(0);
                TableInfo tableInfo13 = new TableInfo("Mosaic", hashMap13, foreignKeys13, new HashSet(0));
                TableInfo read13 = TableInfo.read(frameworkSQLiteDatabase, "Mosaic");
                if (!tableInfo13.equals(read13)) {
                    return new RoomOpenHelper.ValidationResult(false, "Mosaic(com.fenvaro.lib.photos.download.bean.Mosaic).\n Expected:\n" + tableInfo13 + "\n Found:\n" + read13);
                }
                // MosaicGroup has the 15-column group layout, keyed by mosaicType.
                HashMap hashMap14 = new HashMap(15);
                hashMap14.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                hashMap14.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap14.put("mosaicType", new TableInfo.Column("mosaicType", "INTEGER", true, 0, null, 1));
                hashMap14.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap14.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                hashMap14.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                hashMap14.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap14.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap14.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap14.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap14.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap14.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap14.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap14.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap14.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys14 = new HashSet(0);
                TableInfo tableInfo14 = new TableInfo("MosaicGroup", hashMap14, foreignKeys14, new HashSet(0));
                TableInfo read14 = TableInfo.read(frameworkSQLiteDatabase, "MosaicGroup");
                if (!tableInfo14.equals(read14)) {
                    return new RoomOpenHelper.ValidationResult(false, "MosaicGroup(com.fenvaro.lib.photos.download.bean.MosaicGroup).\n Expected:\n" + tableInfo14 + "\n Found:\n" + read14);
                }
                // Font has 17 columns: the six item columns plus fontName and shopPosition, then
                // id and the eight shared columns.
                HashMap hashMap15 = new HashMap(17);
                hashMap15.put("fontType", new TableInfo.Column("fontType", "INTEGER", true, 0, null, 1));
                hashMap15.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap15.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap15.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                hashMap15.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                hashMap15.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                hashMap15.put("fontName", new TableInfo.Column("fontName", "TEXT", false, 0, null, 1));
                hashMap15.put("shopPosition", new TableInfo.Column("shopPosition", "INTEGER", true, 0, null, 1));
                hashMap15.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap15.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap15.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap15.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap15.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap15.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap15.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap15.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap15.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys15 = new HashSet(0);
                TableInfo tableInfo15 = new TableInfo("Font", hashMap15, foreignKeys15, new HashSet(0));
                TableInfo read15 = TableInfo.read(frameworkSQLiteDatabase, "Font");
                if (!tableInfo15.equals(read15)) {
                    return new RoomOpenHelper.ValidationResult(false, "Font(com.fenvaro.lib.photos.download.bean.Font).\n Expected:\n" + tableInfo15 + "\n Found:\n" + read15);
                }
                // FontGroup has the 15-column group layout and is the last table checked, so
                // reaching its comparison means all the other fifteen tables matched.
                HashMap hashMap16 = new HashMap(15);
                hashMap16.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                hashMap16.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                hashMap16.put("fontType", new TableInfo.Column("fontType", "INTEGER", true, 0, null, 1));
                hashMap16.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap16.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                hashMap16.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                hashMap16.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap16.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                hashMap16.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                hashMap16.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                hashMap16.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                hashMap16.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                hashMap16.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                hashMap16.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                hashMap16.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                HashSet foreignKeys16 = new HashSet(0);
                TableInfo tableInfo16 = new TableInfo("FontGroup", hashMap16, foreignKeys16, new HashSet(0));
                TableInfo read16 = TableInfo.read(frameworkSQLiteDatabase, "FontGroup");
                // The last check folds the mismatch branch and the overall success into a single
                // return; a valid result carries no message.
                return !tableInfo16.equals(read16) ? new RoomOpenHelper.ValidationResult(false, "FontGroup(com.fenvaro.lib.photos.download.bean.FontGroup).\n Expected:\n" + tableInfo16 + "\n Found:\n" + read16) : new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1e4b296cdc20fbec0bbf280d35f23b27", "0b2a32dd67136c3a8758ce000ea8e0c2");
        // A null name is passed through unchanged, and SupportSQLiteOpenHelper treats a null name
        // as an in-memory database.
        String str = databaseConfiguration.name;
        Context context = databaseConfiguration.context;
        // Fails at once with an exception if the configuration has no context, before the factory
        // is reached.
        Intrinsics.checkNotNullParameter(context, "context");
        // The two false flags turn off the no-backup directory and the data-loss-on-recovery
        // option. The factory's helper keeps roomOpenHelper as its callback, so all the delegate
        // hooks above run through it.
        return databaseConfiguration.sqliteOpenHelperFactory.create(new SupportSQLiteOpenHelper.Configuration(context, str, roomOpenHelper, false, false));
    }

    /**
     * Empties all sixteen tables but keeps their definitions and the identity row, then
     * checkpoints and compacts the file.
     */
    @Override // androidx.room.RoomDatabase
    public final void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed for this
        // database, because the deletes and the VACUUM can take a long time.
        super.assertNotMainThread();
        // Obtains the writable connection before the transaction starts; the same handle is used
        // below for the checkpoint and the inTransaction test.
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Goes through RoomDatabase's transaction methods rather than the connection's own, so
            // the invalidation tracker is brought in step and observers of these tables learn of
            // the deletes once the transaction ends.
            super.beginTransaction();
            // The order of deletes does not matter, because every expected foreign-key set is
            // empty, so no table's rows block deleting from another.
            for (String table : new String[]{"Sticker", "StickerGroup", "FreeGroup", "FreeSticker", "PosterGroup", "PosterSticker", "SplicingGroup", "SplicingSticker", "CutoutBackgroundGroup", "CutoutBackground", "CutoutStencil", "CutoutStencilGroup", "Mosaic", "MosaicGroup", "Font", "FontGroup"}) {
                // The backticks quote the name, and every name comes from the fixed array above,
                // none from outside input.
                db.execSQL("DELETE FROM `" + table + "`");
            }
            // Marks the deletes for commit. If any DELETE throws, this line is skipped and
            // endTransaction rolls back all sixteen, leaving every table as it was.
            super.setTransactionSuccessful();
        } finally {
            // Runs in finally, so the transaction is always closed, and the checkpoint and VACUUM
            // below run even after a failed delete.
            super.endTransaction();
            // A FULL checkpoint moves write-ahead-log pages into the main file so that VACUUM can
            // reclaim their space. The result cursor is closed at once, since only the side effect
            // is wanted.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If the caller already held an outer
            // transaction, endTransaction above closed only the nested level, inTransaction is
            // still true, and compaction is skipped.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Returns the same StickerDaoImpl on every call, using double-checked locking. The unlocked
     * read handles the common case cheaply, and the locked re-read keeps two threads that both saw
     * null from building two instances.
     */
    @Override // com.fenvaro.lib.photos.download.data.DownLoadDatabase
    public final DownloadDao getDownloadDao() {
        StickerDaoImpl stickerDaoImpl;
        if (this.downloadDao != null) {
            return this.downloadDao;
        }
        // Locks on the database object itself, so any other code synchronized on this instance
        // contends with the first DAO creation.
        synchronized (this) {
            StickerDaoImpl stickerDaoImpl2 = this.downloadDao;
            stickerDaoImpl = stickerDaoImpl2;
            // Re-checks under the lock: a thread that waited here while another thread built the
            // DAO finds the field set and reuses that instance.
            if (stickerDaoImpl2 == null) {
                // The DAO receives this database and issues its queries through it. It is written
                // to the volatile field first and then read back, so the value returned is the
                // same one that other threads will see.
                this.downloadDao = new StickerDaoImpl(this);
                stickerDaoImpl = this.downloadDao;
            }
        }
        // Returned under the DownloadDao interface type. After the first call, every caller gets
        // this one instance.
        return stickerDaoImpl;
    }
}
