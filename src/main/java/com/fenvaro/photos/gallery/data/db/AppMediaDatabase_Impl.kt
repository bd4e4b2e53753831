/*
 * Sets up the gallery's Room database by building its open helper directly. The delegate creates
 * six media tables from one column template, plus the TopAlbum table, and on open hands the
 * database to the invalidation tracker. Validation only checks that the tables exist. MediaColumns
 * maps cursor rows and ContentValues to and from MediaItem fields. MediaDaoImpl runs raw SQL on
 * the writable database through those mappers, choosing a table from the item's runtime class.
 * Featured and Cache tables use AUTOINCREMENT ids, and pinned albums are kept in TopAlbum, keyed
 * by bucket id.
 */
package com.fenvaro.photos.gallery.data.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.gallery.model.SortableTimestamp
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import dao.MediaDao

/** Room's generated layer for AppMediaDatabase, written by hand. */
class AppMediaDatabase_Impl : AppMediaDatabase() {
    /**
     * Made on the first mediaDao call; after that, each call returns the same DAO.
     */
    private val dao by lazy { MediaDaoImpl(this) }

    override fun mediaDao(): MediaDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Room compares VERSION with the version stored in the file. HASH is written into Room's
        // master table when the tables are created.
        val delegate = object : RoomOpenHelper.Delegate(VERSION) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // dropLast(1) skips TopAlbum, which has its own schema below, so TopAlbum must
                // stay the last entry of TABLES.
                for (table in TABLES.dropLast(1)) {
                    val video = table.contains("Video")
                    // Video tables get duration and resolution, the others orientation. Featured
                    // and Cache tables get AUTOINCREMENT, while ImageItem and VideoItem keep the
                    // ids given to them. For example, FeaturedVideoItem gets AUTOINCREMENT,
                    // duration, resolution and featuredYear.
                    val auto = if (table.startsWith("Featured") || table.startsWith("Cache")) " AUTOINCREMENT" else ""
                    db.execSQL("CREATE TABLE IF NOT EXISTS `$table` (`_id` INTEGER PRIMARY KEY$auto NOT NULL," +
                        COMMON + (if (video) ",`duration` INTEGER NOT NULL,`resolution` TEXT" else ",`orientation` INTEGER NOT NULL") +
                        (if (table.startsWith("Featured")) ",`featuredYear` TEXT" else "") +
                        ",`label` TEXT,`mediaYear` TEXT,`mediaMonth` TEXT,`mediaDay` TEXT,`mediaTimelineMonth` TEXT)")
                }
                // The column order bucket_id, _data, add_time is relied on by MediaDaoImpl.tops,
                // which reads the columns by index 0, 1 and 2.
                db.execSQL("CREATE TABLE IF NOT EXISTS `TopAlbum` (`bucket_id` INTEGER PRIMARY KEY NOT NULL DEFAULT 0,`_data` TEXT,`add_time` INTEGER NOT NULL DEFAULT 0)")
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                db.execSQL(RoomMasterTable.createInsertQuery(HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                for (table in TABLES) db.execSQL("DROP TABLE IF EXISTS `$table`")
            }

            // Nothing extra to run after creation; createAllTables builds the whole schema.
            override fun onCreate(db: SupportSQLiteDatabase) {}

            // Stores the opened database in RoomDatabase's field, then sets up invalidation
            // tracking on it.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            // Only checks that each name in TABLES exists in sqlite_master; the column layout is
            // not compared. A false result makes RoomOpenHelper fail the open with the message.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                for (table in TABLES) {
                    db.query("SELECT name FROM sqlite_master WHERE type='table' AND name=?", arrayOf(table)).use {
                        if (!it.moveToFirst()) return RoomOpenHelper.ValidationResult(false, "missing table $table")
                    }
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }
        // HASH is passed as both the identity hash and the legacy hash.
        val callback = RoomOpenHelper(config, delegate, HASH, HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * No shadow tables or view mappings; every name in TABLES is observed.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, HashMap(), HashMap(), *TABLES)

    /**
     * Deletes the rows of every table but keeps the tables.
     */
    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        for (table in TABLES) db.execSQL("DELETE FROM `$table`")
    }

    companion object {
        private const val VERSION = 6
        private const val HASH = "cgallery-6-hand"
        /**
         * Order matters: createAllTables treats the last entry as TopAlbum.
         */
        private val TABLES = arrayOf(
            "ImageItem", "VideoItem", "FeaturedImageItem", "FeaturedVideoItem", "CacheImageItem", "CacheVideoItem", "TopAlbum"
        )
        /**
         * The columns between _id and the type-specific ones; the names match those that
         * MediaColumns reads and writes.
         */
        private const val COMMON = "`datetaken` INTEGER NOT NULL,`date_added` INTEGER NOT NULL,`date_modified` INTEGER NOT NULL," +
            "`title` TEXT,`_display_name` TEXT,`mime_type` TEXT,`width` INTEGER NOT NULL,`height` INTEGER NOT NULL," +
            "`_size` INTEGER NOT NULL,`_data` TEXT,`bucket_id` INTEGER NOT NULL,`bucket_display_name` TEXT," +
            "`latitude` REAL NOT NULL,`longitude` REAL NOT NULL,`favorite` INTEGER NOT NULL,`private` INTEGER NOT NULL," +
            "`privatePath` TEXT,`recycled` INTEGER NOT NULL,`recycledDate` INTEGER NOT NULL,`recycleBinPath` TEXT," +
            "`address` TEXT,`admin` TEXT,`locality` TEXT,`thoroughfare` TEXT,`countryName` TEXT,`clickTimes` INTEGER NOT NULL"
    }
}

/** Columns shared by the media store and the gallery's tables. */
object MediaColumns {
    /**
     * The helpers give null, 0 or 0.0 when a column is absent or SQL NULL. So one reader serves
     * both media store cursors and the app's tables; a media store row without a favorite column
     * reads as not favorite.
     */
    private fun Cursor.str(name: String): String? = getColumnIndex(name).let { if (it < 0 || isNull(it)) null else getString(it) }
    private fun Cursor.long(name: String): Long = getColumnIndex(name).let { if (it < 0 || isNull(it)) 0L else getLong(it) }
    private fun Cursor.dbl(name: String): Double = getColumnIndex(name).let { if (it < 0 || isNull(it)) 0.0 else getDouble(it) }

    /** Fills [item] from the row at the cursor's position. */
    fun <T : MediaItem> read(c: Cursor, item: T): T {
        item.id = c.long("_id")
        item.takenTime = c.long("datetaken")
        item.addedTime = c.long("date_added")
        item.dateModified = c.long("date_modified")
        // datetaken is already in milliseconds; otherwise date_modified is in seconds. For
        // example, takenTime 0 and dateModified 1000 give timestamp 1000000.
        item.timestamp = if (item.takenTime > 0) item.takenTime else item.dateModified * 1000
        item.title = c.str("title")
        item.displayName = c.str("_display_name")
        item.mimeType = c.str("mime_type")
        item.width = c.long("width").toInt()
        item.height = c.long("height").toInt()
        item.size = c.long("_size")
        item.path = c.str("_data")
        item.bucketId = c.long("bucket_id").toInt()
        item.bucketName = c.str("bucket_display_name")
        item.latitude = c.dbl("latitude")
        item.longitude = c.dbl("longitude")
        item.isFavorite = c.long("favorite") != 0L
        item.isPrivate = c.long("private") != 0L
        item.privatePath = c.str("privatePath")
        item.isRecycled = c.long("recycled") != 0L
        item.recycledDate = c.long("recycledDate")
        item.recycleBinPath = c.str("recycleBinPath")
        item.address = c.str("address")
        item.admin = c.str("admin")
        item.locality = c.str("locality")
        item.thoroughfare = c.str("thoroughfare")
        item.countryName = c.str("countryName")
        item.clickTimes = c.long("clickTimes").toInt()
        item.label = c.str("label")
        // The Cache subclasses match through their parents, so they get duration or orientation
        // too.
        if (item is VideoItem) {
            item.duration = c.long("duration")
            item.resolution = c.str("resolution")
        } else if (item is ImageItem) {
            item.orientation = c.long("orientation").toInt()
        }
        return item
    }

    /**
     * The Boolean flags are bound as 1 or 0, which the DAO's where clauses compare against.
     */
    fun values(item: MediaItem) = ContentValues().apply {
        put("_id", item.id); put("datetaken", item.takenTime); put("date_added", item.addedTime)
        put("date_modified", item.dateModified); put("title", item.title); put("_display_name", item.displayName)
        put("mime_type", item.mimeType); put("width", item.width); put("height", item.height); put("_size", item.size)
        put("_data", item.path); put("bucket_id", item.bucketId); put("bucket_display_name", item.bucketName)
        put("latitude", item.latitude); put("longitude", item.longitude); put("favorite", item.isFavorite)
        put("private", item.isPrivate); put("privatePath", item.privatePath); put("recycled", item.isRecycled)
        put("recycledDate", item.recycledDate); put("recycleBinPath", item.recycleBinPath); put("address", item.address)
        put("admin", item.admin); put("locality", item.locality); put("thoroughfare", item.thoroughfare)
        put("countryName", item.countryName); put("clickTimes", item.clickTimes); put("label", item.label)
        // The timeline keys are stored precomputed; mediaTimelineMonth gets the same year-month
        // key as mediaMonth.
        put("mediaYear", item.timeLineYear); put("mediaMonth", item.timeLineMonth); put("mediaDay", item.timeLineDay)
        put("mediaTimelineMonth", item.timeLineMonth)
        if (item is VideoItem) {
            put("duration", item.duration); put("resolution", item.resolution)
        } else if (item is ImageItem) {
            put("orientation", item.orientation)
        }
    }
}

private class MediaDaoImpl(private val database: AppMediaDatabase) : MediaDao {
    /**
     * Asks the open helper each time; the database opens on first use.
     */
    private val db get() = database.openHelper.writableDatabase

    /**
     * The where text is spliced into the SQL while args are bound; make builds a fresh item for
     * each row.
     */
    private fun <T : MediaItem> list(table: String, where: String, args: Array<Any?>, make: () -> T): List<T> {
        val out = ArrayList<T>()
        db.query("SELECT * FROM `$table` WHERE $where", args).use { while (it.moveToNext()) out.add(MediaColumns.read(it, make())) }
        return out
    }

    /**
     * Counts private rows whose date_added, in seconds, times 1000 is at most time, in
     * milliseconds. date_added 5 becomes 5000, which counts for a time of 6000.
     */
    private fun count(table: String, time: Long) =
        db.query("SELECT COUNT(*) FROM `$table` WHERE private = 1 AND date_added * 1000 <= ?", arrayOf<Any?>(time)).use {
            if (it.moveToFirst()) it.getInt(0) else 0
        }

    /**
     * Cache classes are tested before their parents, since a CacheImageItem is also an ImageItem.
     * Any other item, including a plain MediaItem subclass, goes to ImageItem.
     */
    private fun table(item: MediaItem) = when (item) {
        is CacheImageItem -> "CacheImageItem"
        is CacheVideoItem -> "CacheVideoItem"
        is VideoItem -> "VideoItem"
        else -> "ImageItem"
    }

    /**
     * Adds up row counts and private flags over both library tables. For example, three images
     * with one private and two videos with none give 5 and 1.
     */
    override fun getAlbumSummary(): MediaDao.AlbumSummary? {
        var lib = 0
        var private = 0
        for (table in arrayOf("ImageItem", "VideoItem")) {
            db.query("SELECT COUNT(*), SUM(private) FROM `$table`").use {
                if (it.moveToFirst()) { lib += it.getInt(0); private += it.getInt(1) }
            }
        }
        return MediaDao.AlbumSummary(lib, private)
    }

    override fun countImages(time: Long) = count("ImageItem", time)
    override fun countVideos(time: Long) = count("VideoItem", time)
    override fun getImageStates() = list("ImageItem", "1", arrayOf()) { ImageItem() }
    override fun getVideoStates() = list("VideoItem", "1", arrayOf()) { VideoItem() }
    override fun getFavoriteImages() = list("ImageItem", "favorite = 1 AND private = 0 AND recycled = 0", arrayOf()) { ImageItem() }
    override fun getFavoriteVideos() = list("VideoItem", "favorite = 1 AND private = 0 AND recycled = 0", arrayOf()) { VideoItem() }
    override fun getPrivateImages() = list("ImageItem", "private = 1", arrayOf()) { ImageItem() }
    override fun getPrivateVideos() = list("VideoItem", "private = 1", arrayOf()) { VideoItem() }
    override fun getRecycledImages() = list("ImageItem", "recycled = 1", arrayOf()) { ImageItem() }
    override fun getRecycledVideos() = list("VideoItem", "recycled = 1", arrayOf()) { VideoItem() }

    /**
     * CONFLICT_REPLACE overwrites the whole row that has the same _id.
     */
    override fun saveItem(item: MediaItem) {
        val values = MediaColumns.values(item)
        // A Cache item with id 0 loses its _id so that AUTOINCREMENT assigns one. The new row id
        // is not written back to item.
        if ((item is CacheImageItem || item is CacheVideoItem) && item.id == 0L) values.remove("_id")
        db.insert(table(item), SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    /**
     * The row is found by id in the table of the item's runtime class.
     */
    override fun deleteItem(item: MediaItem) {
        db.delete(table(item), "_id = ?", arrayOf(item.id))
    }

    /**
     * folderHash is compared with the bucket_id stored for each cache row.
     */
    override fun getCacheImages(folderHash: Int) = list("CacheImageItem", "bucket_id = ?", arrayOf(folderHash)) { CacheImageItem() }
    override fun getCacheVideos(folderHash: Int) = list("CacheVideoItem", "bucket_id = ?", arrayOf(folderHash)) { CacheVideoItem() }
    override fun deleteCacheImages(items: List<CacheImageItem>) = items.forEach { deleteItem(it) }
    override fun deleteCacheVideos(items: List<CacheVideoItem>) = items.forEach { deleteItem(it) }

    /**
     * Rows come out sorted by bucket_id, with the columns read by position.
     */
    private fun tops(where: String, args: Array<Any?>): MutableList<SortableTimestamp> {
        val out = ArrayList<SortableTimestamp>()
        db.query("SELECT * FROM TopAlbum WHERE $where ORDER BY bucket_id", args).use {
            while (it.moveToNext()) out.add(SortableTimestamp(it.getLong(0), it.getLong(2), it.getString(1)))
        }
        return out
    }

    override fun getTopAlbums() = tops("1", arrayOf())
    /**
     * Null when that bucket is not pinned.
     */
    override fun getTopAlbum(bucketId: Int) = tops("bucket_id = ?", arrayOf(bucketId)).firstOrNull()

    /**
     * The fields are written as bucket_id from timestamp, _data from label and add_time from size;
     * REPLACE makes pinning the same bucket again update its row.
     */
    override fun insertTopAlbum(album: SortableTimestamp) {
        db.insert("TopAlbum", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
            put("bucket_id", album.timestamp); put("_data", album.label); put("add_time", album.size)
        })
    }

    /**
     * Deletes by each album's timestamp, which holds the bucket id.
     */
    override fun deleteTopAlbums(albums: List<SortableTimestamp>) =
        albums.forEach { db.delete("TopAlbum", "bucket_id = ?", arrayOf(it.timestamp)) }
}
