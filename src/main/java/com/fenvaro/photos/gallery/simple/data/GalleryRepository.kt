/*
 * Serves the gallery screens their album, timeline, search, recycle-bin and private-media lists,
 * and runs the file operations, moving the work onto Dispatchers.IO. One instance, made by the
 * companion's get, opens the Room database with its migration chain, takes the DataSourceSync held
 * by GalleryDataHolder and fills GridSizes. Most calls forward to that DataSourceSync. The album
 * builders read the shared lists and albumMap of its album data processor and write pinned-album
 * state back through MediaDao. Lists built from loaded media are only complete after ensureSynced
 * or syncData has run.
 */
package com.fenvaro.photos.gallery.simple.data

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.DataSourceSync
import com.fenvaro.photos.gallery.data.PrivateAlbumManager
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import common.AndroidVersionChecker
import common.BackgroundScope
import common.DataChangeListener
import config.GalleryConfig
import event.MemoryUpdateEvent
import org.greenrobot.eventbus.EventBus
import app.gallery.model.MediaBaseItem
import common.GridSizes
import common.TimeFormatUtils
import comparator.PinnedAlbumComparator
import comparator.PinnedAlbumListComparator
import comparator.PinnedHeaderAlbumComparator
import comparator.PinnedSmartAlbumComparator
import dao.MediaDao
import gallery.CacheCallback
import gallery.MediaChangeListener
import gallery.MediaQuery
import gallery.ProgressListener
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.Pair
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.TimeLocationQuery
import app.gallery.model.SearchResultItem
import app.gallery.model.SortableTimestamp
import org.apache.commons.io.FilenameUtils
import app.prefs.PrefsManager
import saver.CacheSaver
import search.SearchQuery
import sort.SortManager
import timeline.TimeYearQuery

/**
 * As a MediaChangeListener it passes media-store changes straight on to DataSourceSync and holds
 * no media lists itself.
 */
class GalleryRepository(private val context: Context) : MediaChangeListener {
    /**
     * This comes from the GalleryDataHolder singleton, so any repository built in the process
     * reads and writes the same DataSourceSync.
     */
    val dataSourceSync: DataSourceSync
    val privateAlbumManager: PrivateAlbumManager
    /**
     * Room opens the database lazily on first use; the migrations listed below run at that point.
     */
    private val database: AppMediaDatabase
    val mediaDao: MediaDao

    init {
        val contentResolver = context.contentResolver
        // Migrations chain by their start and end versions, so a version-3 file runs MIGRATION_3_4
        // and then each later step in turn.
        database = Room.databaseBuilder(context, AppMediaDatabase::class.java, "cgallery-db")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6).build()
        // The !! turns a null DAO into an exception during construction instead of a later
        // failure.
        mediaDao = database.mediaDao()!!
        val syncCallback = SyncCallback()
        // GalleryConfig is built from this repository's DAO, but GalleryDataHolder only uses it on
        // its first getInstance call.
        val holder = GalleryDataHolder.getInstance(context, contentResolver, GalleryConfig(mediaDao), syncCallback)
        dataSourceSync = holder.dataSource
        privateAlbumManager = PrivateAlbumManager(dataSourceSync)
        // Fills GridSizes.sizes for column counts 2 to 8 from the longer screen side, so the
        // values hold in both orientations.
        GridSizes.let {
            it.spacing = context.resources.getDimensionPixelSize(R.dimen.item_media_spacing)
            // Resources.getSystem() gives the whole display's metrics rather than those of this
            // context's configuration.
            val height = Resources.getSystem().displayMetrics.heightPixels
            val width = Resources.getSystem().displayMetrics.widthPixels
            val maxDimension = max(width, height)
            for (i in 2..8) {
                val span = GridSizes.calc(i, 0)
                // Each cell size is the longer side divided by what GridSizes.calc returns for i.
                // For example, a 2400-pixel side and a result of 4 store 600 at index i.
                GridSizes.sizes[i] = maxDimension / span
            }
        }
    }

    suspend fun syncData() {
        withContext(Dispatchers.IO) {
            // Runs a full sync on every call and takes none of the lock that ensureSynced holds.
            dataSourceSync.syncData()
        }
    }

    /** Reads the media store if it was not read yet, once however many callers ask at a time. */
    suspend fun ensureSynced() {
        withContext(Dispatchers.IO) {
            // Holding the DataSourceSync monitor parks one IO thread per waiting caller. When the
            // first sync ends, each waiter rechecks isDataPreloading and calls syncData again only
            // if the image or video flag still reads false.
            synchronized(dataSourceSync) {
                if (isDataPreloading()) dataSourceSync.syncData()
            }
        }
    }

    suspend fun provideLocalityData(): List<TimeLocationItem> {
        return withContext(Dispatchers.IO) {
            // Location groups are rebuilt from the DAO on each call; nothing is cached here.
            TimeLocationQuery(dataSourceSync.mediaDao).query()
        }
    }

    suspend fun provideTimeYearData(): List<TimeLocationItem> {
        return withContext(Dispatchers.IO) {
            // Year groups come from the in-memory image and video lists, so they show only what
            // DataSourceSync has loaded.
            TimeYearQuery(dataSourceSync.imageList, dataSourceSync.videoList).query()
        }
    }

    override fun onReloadAll() {
        // The reload runs in a new BackgroundScope, so this returns before the reload has done
        // anything.
        BackgroundScope().launch {
            dataSourceSync.onReloadAll()
        }
    }

    override fun onMediaListUpdated(mediaList: ArrayList<MediaItem>) {
        // These change callbacks are not suspending; DataSourceSync handles them on the calling
        // thread.
        dataSourceSync.onMediaListUpdated(mediaList)
    }

    override fun onMediaAdded(mediaItems: List<MediaItem>) {
        dataSourceSync.onMediaAdded(mediaItems)
    }

    override fun onMediaRemoved(mediaItems: List<MediaItem>) {
        dataSourceSync.onMediaRemoved(mediaItems)
    }

    override fun onMediaListLoaded(list: ArrayList<MediaItem>) {
    }

    fun replaceMediaItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        // This also runs on the caller's thread, with the removals and additions handed over
        // together.
        dataSourceSync.replaceMediaItems(removeItems, addItems)
    }

    /**
     * Builds one album page per albumMode. AlbumItem entries made here with a leading code number
     * sit beside the albums read from the processor, and any unlisted mode returns an empty list.
     * Several modes touch shared state: they call sortAlbums on the processor's album list, store
     * featured entries in albumMap, and delete leftover pin records through MediaDao.
     */
    suspend fun provideAlbumData(albumMode: Int, mediaType: Int, sortManager: SortManager?): List<AlbumItem> {
        return withContext(Dispatchers.IO) {
            val list = ArrayList<AlbumItem>()
            val processor = dataSourceSync.getAlbumDataProcessor()
            when (albumMode) {
                // Mode 0 hands back getMainAlbums(false, true) as it is.
                0 -> processor.getMainAlbums(false, true)
                1 -> {
                    // Leaves out albums on cameraPath, lists the first five others and, if more
                    // remain, adds one code-5 entry titled after the sixth to stand for the rest.
                    // Eight non-camera albums give five albums plus that entry.
                    var count = 0
                    val sortedList = ArrayList<AlbumItem>()
                    val otherList = ArrayList<AlbumItem>()
                    val size = processor.getAlbumList().size
                    for (i in 0 until size) {
                        val albumItem = processor.getAlbumList()[i]
                        val label = albumItem.path
                        if (label == null || label != AndroidVersionChecker.cameraPath) {
                            if (count < 5) {
                                count++
                                sortedList.add(albumItem)
                            } else {
                                otherList.add(albumItem)
                            }
                        }
                    }
                    // Mock other Album
                    if (otherList.size > 0) {
                        val first = otherList[0]
                        val other = AlbumItem(5, first.title, "null", AtomicInteger(0), AtomicInteger(0))
                        sortedList.add(other)
                    }
                    sortedList
                }
                2 -> {
                    // Returns exactly what mode 1 folds away: the non-camera albums after the
                    // first five. Eight albums therefore give the last three.
                    var count = 0
                    val otherList = ArrayList<AlbumItem>()
                    val size = processor.getAlbumList().size
                    for (i in 0 until size) {
                        val albumItem = processor.getAlbumList()[i]
                        val label = albumItem.path
                        if (label == null || label != AndroidVersionChecker.cameraPath) {
                            if (count < 5) {
                                count++
                                continue
                            }
                            otherList.add(albumItem)
                        }
                    }
                    otherList
                }
                3 -> {
                    // Returns the list getAlbumList gives after sortAlbums has run on it; no
                    // separate copy is made here.
                    processor.sortAlbums(processor.getAlbumList(), sortManager)
                    processor.getAlbumList()
                }
                // Modes 4 to 9 delegate straight to the processor. Modes 5 and 9 make the
                // identical call, and 6 is mode 4 without a SortManager.
                4 -> processor.getSortedAlbums(sortManager)
                5 -> processor.getAlbumsByType(0, sortManager)
                6 -> processor.getSortedAlbums(null)
                7 -> processor.getAlbumsByType(5, null)
                8 -> processor.getAppAlbums(true, sortManager)
                9 -> processor.getAlbumsByType(0, sortManager)
                10 -> {
                    // Mode 10 appends four entries after the app albums, in this order: codes 19,
                    // 8, 4 and 18.
                    val app3RdAlbums = processor.getAppAlbums(false, sortManager)
                    // Both counts on the code-4 entry come from MediaQuery on scoped storage. On
                    // older storage they come from the DAO, called with the current time.
                    val privateMediaSize = if (AndroidVersionChecker.isScopedStorage()) {
                        MediaQuery.queryImages(processor.contentResolver).size
                    } else {
                        processor.mediaDao.countImages(TimeFormatUtils.currentTime())
                    }
                    val trashedSize = if (AndroidVersionChecker.isScopedStorage()) {
                        MediaQuery.queryVideos(processor.contentResolver).size
                    } else {
                        processor.mediaDao.countVideos(TimeFormatUtils.currentTime())
                    }
                    val bannerItem = AlbumItem(19, null, null, AtomicInteger(0), AtomicInteger(0))
                    app3RdAlbums.add(bannerItem)
                    val smartAlbumTitle = AlbumItem(8, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    app3RdAlbums.add(smartAlbumTitle)
                    val privateAlbum = AlbumItem(4, "null", "null", AtomicInteger(privateMediaSize), AtomicInteger(trashedSize))
                    app3RdAlbums.add(privateAlbum)
                    val recycleBin = AlbumItem(18, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    // The code-18 entry's path carries the used-space text only when imageSize is
                    // not zero; otherwise it stays the "null" string passed in. For example, a
                    // fileSizeStr of 12.5 and a unit of MB give 12.5MB.
                    val usedSpaceInfo = processor.spaceManager.spaceInfo
                    if (usedSpaceInfo.imageSize != 0) {
                        recycleBin.path = "${usedSpaceInfo.fileSizeStr}${usedSpaceInfo.unit}"
                    }
                    app3RdAlbums.add(recycleBin)
                    app3RdAlbums
                }
                11 -> {
                    // Mode 11 builds the grid page: header albums, a code-16 entry, up to five
                    // albums plus one folded rest, then codes 19, 4 and 18. The header block is
                    // skipped when allMedia is empty.
                    val allData = ArrayList<AlbumItem>()
                    val headerAlbums = ArrayList<AlbumItem>()
                    if (processor.allMedia.isNotEmpty()) {
                        val albumCount = processor.getAlbumList().size
                        var cameraAlbum: AlbumItem? = null
                        var screenshotsAlbum: AlbumItem? = null
                        // One pass finds the special albums. Albums with a null path are passed
                        // over, the first album on screenshotsPath is kept, and an album on
                        // cameraPath becomes cameraAlbum, with a later match replacing an earlier
                        // one.
                        for (i in 0 until albumCount) {
                            val albumItem = processor.getAlbumList()[i]
                            val label = albumItem.path
                            if (label == null || label != AndroidVersionChecker.cameraPath) {
                                if (label == null) {
                                    continue
                                }
                                // Inside this branch the path is non-null and differs from
                                // cameraPath, so this test is always true and control reaches
                                // continue. Only albums on cameraPath fall through to the
                                // assignment below.
                                if (cameraAlbum != null || !TextUtils.equals(label, AndroidVersionChecker.cameraPath)) {
                                    if (screenshotsAlbum == null && TextUtils.equals(label, AndroidVersionChecker.screenshotsPath)) {
                                        screenshotsAlbum = albumItem
                                    }
                                    continue
                                }
                            }
                            cameraAlbum = albumItem
                        }
                        if (cameraAlbum != null) {
                            // The camera album, when found, leads the header block.
                            headerAlbums.add(0, cameraAlbum)
                        }
                        // The featured entry counts every loaded image and video and takes the
                        // first allMedia item as its cover. It is stored in albumMap under its
                        // bucketId, so lookups by that id find it.
                        val featured = AlbumItem(1, "null", "null", AtomicInteger(processor.images.size), AtomicInteger(processor.videos.size))
                        featured.cover = processor.allMedia[0]
                        headerAlbums.add(featured)
                        processor.albumMap[featured.bucketId] = featured
                        if (processor.videos.size > 0) {
                            // The video entry carries only a video count and is added only when
                            // videos exist.
                            val headerItem = AlbumItem(2, "null", "null", AtomicInteger(0), AtomicInteger(processor.videos.size))
                            headerItem.cover = processor.videos[0]
                            headerAlbums.add(headerItem)
                            processor.albumMap[headerItem.bucketId] = headerItem
                        }
                        if (screenshotsAlbum != null) {
                            headerAlbums.add(screenshotsAlbum)
                        }
                        val favorites = ArrayList<MediaItem>()
                        // Favourites come straight from the DAO and are sorted only to pick the
                        // cover. The code-3 entry is added even when both lists are empty, and
                        // then it has no cover.
                        val favoriteImages = processor.mediaDao.getFavoriteImages()
                        val favoriteVideos = processor.mediaDao.getFavoriteVideos()
                        val favoriteAlbum = AlbumItem(3, "null", "null", AtomicInteger(favoriteImages.size), AtomicInteger(favoriteVideos.size))
                        favorites.addAll(favoriteImages)
                        favorites.addAll(favoriteVideos)
                        Collections.sort(favorites, MediaItem.SORT_COMPARATOR)
                        if (favorites.isNotEmpty()) {
                            favoriteAlbum.cover = favorites[0]
                        }
                        headerAlbums.add(favoriteAlbum)
                    }
                    allData.addAll(headerAlbums)
                    allData.add(AlbumItem(16, null, null, AtomicInteger(0), AtomicInteger(0)))
                    // Album
                    processor.sortAlbums(processor.getAlbumList(), sortManager)
                    // The size is read after sorting. The loop drops albums on screenshotsPath and
                    // cameraPath, which the header block handles.
                    val size = processor.getAlbumList().size
                    // Collections.binarySearch below needs these records ordered the way
                    // SortableTimestamp compares. Each hit is removed, so whatever remains after
                    // the loop matches no album in the list.
                    val topAlbums = processor.mediaDao.getTopAlbums()
                    val otherTopAlbums = ArrayList<AlbumItem>()
                    val mainAlbums = ArrayList<AlbumItem>()
                    val topBourNum = 5
                    for (i in 0 until size) {
                        val albumItem = processor.getAlbumList()[i]
                        val label = albumItem.path
                        if (label != null && (TextUtils.equals(label, AndroidVersionChecker.screenshotsPath)
                                        || TextUtils.equals(label, AndroidVersionChecker.cameraPath))) {
                            continue
                        }
                        albumItem.isUserAlbum = true
                        var isTopAlbum = false
                        if (topAlbums.isNotEmpty()) {
                            // For example, bucketId 42 is looked up as SortableTimestamp(42); if
                            // it is found, that record's size value becomes topTime and the record
                            // leaves the list.
                            val key = SortableTimestamp(albumItem.bucketId.toLong())
                            val index = Collections.binarySearch(topAlbums, key)
                            isTopAlbum = index >= 0
                            albumItem.isTop = isTopAlbum
                            if (isTopAlbum) {
                                val timeStamp = topAlbums[index]
                                albumItem.topTime = timeStamp.size
                                topAlbums.removeAt(index)
                            }
                        }

                        if (isTopAlbum) {
                            otherTopAlbums.add(albumItem)
                        } else {
                            mainAlbums.add(albumItem)
                        }
                    }

                    // Remove old top album info.
                    if (topAlbums.isNotEmpty()) {
                        // Records left here are pins whose album no longer appears among the
                        // loaded albums.
                        processor.mediaDao.deleteTopAlbums(topAlbums)
                    }

                    // Sort top albums
                    if (otherTopAlbums.size > 1) {
                        // Only pinned albums are reordered here; the unpinned ones keep the
                        // sortAlbums order.
                        otherTopAlbums.sortWith(PinnedAlbumComparator())
                    }

                    // Keep the first five albums, the rest go into one folded item.
                    val allFolders = ArrayList<AlbumItem>()
                    val otherFolders = ArrayList<AlbumItem>()
                    // Example: 2 pinned and 7 other albums give shortNum 3, so allFolders gets the
                    // 2 pinned albums plus 3 others, and otherFolders the remaining 4. With 6
                    // pinned albums, the first 5 are shown and the sixth joins every unpinned
                    // album in otherFolders.
                    if (otherTopAlbums.size < topBourNum) {
                        allFolders.addAll(otherTopAlbums)
                        val shortNum = topBourNum - otherTopAlbums.size
                        if (mainAlbums.size > shortNum) {
                            allFolders.addAll(mainAlbums.subList(0, shortNum))
                            otherFolders.addAll(mainAlbums.subList(shortNum, mainAlbums.size))
                        } else {
                            allFolders.addAll(mainAlbums)
                        }
                    } else {
                        allFolders.addAll(otherTopAlbums.subList(0, topBourNum))
                        otherFolders.addAll(otherTopAlbums.subList(topBourNum, otherTopAlbums.size))
                        otherFolders.addAll(mainAlbums)
                    }

                    val otherFolderSize = otherFolders.size
                    // A single leftover album is shown as itself rather than folded.
                    if (otherFolderSize == 1) {
                        allFolders.add(otherFolders[0])
                    } else if (otherFolders.size > 1) {
                        val first = otherFolders[0]
                        // The folded entry takes the first leftover's title and counts the
                        // leftovers. Its covers are the non-null covers among the first four
                        // leftovers, so fewer than four appear when some leftovers have none.
                        val folderAlbum = OtherAlbumItem(first.title, AtomicInteger(otherFolderSize),
                                AtomicInteger(0))
                        allFolders.add(folderAlbum)

                        val covers = ArrayList<MediaItem>()
                        var index = 0
                        for (other in otherFolders) {
                            if (index < 4) {
                                other.cover?.let { covers.add(it) }
                            }
                            // Names are joined by commas with none after the last, so three
                            // leftovers give A,B,C.
                            folderAlbum.names.append(other.getDisplayName(processor.context))
                            if (index < otherFolderSize - 1) {
                                folderAlbum.names.append(",")
                            }

                            index++
                        }
                        // Clearing first replaces whatever covers the OtherAlbumItem already held.
                        folderAlbum.covers.clear()
                        folderAlbum.covers.addAll(covers)
                        // moreCount is how many leftovers exceed the four cover slots: six
                        // leftovers give 2. With four or fewer it is left untouched.
                        if (otherFolderSize > 4) {
                            folderAlbum.moreCount = otherFolderSize - 4
                        }
                    }
                    allFolders.add(AlbumItem(19, null, null, AtomicInteger(0), AtomicInteger(0)))

                    // These are the same code-4 counts as in mode 10, with the same storage split.
                    val privateSize = if (AndroidVersionChecker.isScopedStorage()) {
                        MediaQuery.queryImages(processor.contentResolver).size
                    } else {
                        processor.mediaDao.countImages(TimeFormatUtils.currentTime())
                    }
                    val trashedSize = if (AndroidVersionChecker.isScopedStorage()) {
                        MediaQuery.queryVideos(processor.contentResolver).size
                    } else {
                        processor.mediaDao.countVideos(TimeFormatUtils.currentTime())
                    }
                    allFolders.add(AlbumItem(4, "null", "null", AtomicInteger(privateSize), AtomicInteger(trashedSize)))
                    val trashedMedias = AlbumItem(18, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    val usedSpaceInfo3 = processor.spaceManager.spaceInfo
                    if (usedSpaceInfo3.imageSize != 0) {
                        trashedMedias.path = "${usedSpaceInfo3.fileSizeStr}${usedSpaceInfo3.unit}"
                    }
                    allFolders.add(trashedMedias)
                    allData.addAll(allFolders)
                    allData
                }
                12 -> {
                    // Mode 12 is the list page: pinned albums first, ordered by
                    // PinnedAlbumListComparator, then the rest in sortAlbums order, with camera
                    // and screenshots albums left out. albumSize is read before sorting, so the
                    // loop relies on sortAlbums keeping the list's length.
                    val albumSize = processor.getAlbumList().size
                    processor.sortAlbums(processor.getAlbumList(), sortManager)

                    val topAlbums = processor.mediaDao.getTopAlbums()
                    val otherTopAlbums = ArrayList<AlbumItem>()
                    val mainAlbums = ArrayList<AlbumItem>()
                    for (i in 0 until albumSize) {
                        val albumItem = processor.getAlbumList()[i]
                        val label = albumItem.path
                        if (label != null && (TextUtils.equals(label, AndroidVersionChecker.screenshotsPath)
                                        || TextUtils.equals(label, AndroidVersionChecker.cameraPath))) {
                            continue
                        }
                        albumItem.isUserAlbum = true
                        var isTopAlbum = false
                        if (topAlbums.isNotEmpty()) {
                            val key = SortableTimestamp(albumItem.bucketId.toLong())
                            val index = Collections.binarySearch(topAlbums, key)
                            isTopAlbum = index >= 0
                            albumItem.isTop = isTopAlbum
                            if (isTopAlbum) {
                                val timeStamp = topAlbums[index]
                                albumItem.topTime = timeStamp.size
                                topAlbums.removeAt(index)
                            }
                        }
                        if (isTopAlbum) {
                            otherTopAlbums.add(albumItem)
                        } else {
                            mainAlbums.add(albumItem)
                        }
                    }

                    // Remove old top album info.
                    if (topAlbums.isNotEmpty()) {
                        // As in mode 11, pins that matched no album are deleted through the DAO.
                        processor.mediaDao.deleteTopAlbums(topAlbums)
                    }

                    // Sort top albums
                    if (otherTopAlbums.size > 1) {
                        otherTopAlbums.sortWith(PinnedAlbumListComparator())
                    }
                    val allData = ArrayList<AlbumItem>()
                    allData.addAll(otherTopAlbums)
                    allData.addAll(mainAlbums)
                    allData
                }
                13 -> {
                    // Mode 13 starts with four fixed entries, codes 18, 4, 8 and 6. Pinned albums
                    // follow at index 4 and the rest after them. Camera and screenshots albums are
                    // not excluded here, and leftover pin records are not deleted.
                    val allData = ArrayList<AlbumItem>()
                    val trashedAlbum = AlbumItem(18, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    allData.add(trashedAlbum)
                    val usedSpaceInfo2 = processor.spaceManager.spaceInfo
                    if (usedSpaceInfo2.imageSize != 0) {
                        // Unlike modes 10, 11 and 15, the used-space text goes into the title
                        // here, not the path.
                        trashedAlbum.title = "${usedSpaceInfo2.fileSizeStr}${usedSpaceInfo2.unit}"
                    }
                    allData.add(AlbumItem(4, "null", "null", AtomicInteger(0), AtomicInteger(0)))
                    allData.add(AlbumItem(8, "null", "null", AtomicInteger(0), AtomicInteger(0)))
                    allData.add(AlbumItem(6, "null", "null", AtomicInteger(0), AtomicInteger(0)))
                    val mainAlbums = ArrayList<AlbumItem>()
                    val topAlbums = processor.mediaDao.getTopAlbums()
                    val otherTopAlbums = ArrayList<AlbumItem>()
                    // Every album is marked as a user album and split into pinned and unpinned by
                    // the same binary search on the pin records.
                    for (albumItem in processor.getAlbumList()) {
                        albumItem.isUserAlbum = true
                        var isTopAlbum = false
                        if (topAlbums.isNotEmpty()) {
                            val key = SortableTimestamp(albumItem.bucketId.toLong())
                            val index = Collections.binarySearch(topAlbums, key)
                            isTopAlbum = index >= 0
                            albumItem.isTop = isTopAlbum
                            if (isTopAlbum) {
                                val timeStamp = topAlbums[index]
                                albumItem.topTime = timeStamp.size
                                topAlbums.removeAt(index)
                            }
                        }
                        if (isTopAlbum) {
                            otherTopAlbums.add(albumItem)
                            continue
                        }
                        mainAlbums.add(albumItem)
                    }
                    // Favourites become one code-3 album. Its totalSize adds each item's size, its
                    // cover is the first item and its date is that cover's timestamp.
                    val favorites = processor.getFavoriteMedia(1)
                    if (favorites.size > 0) {
                        val favoriteAlbum = AlbumItem(3, "null", "null", AtomicInteger(favorites.size), AtomicInteger(0))
                        for (favorite in favorites) {
                            favoriteAlbum.totalSize += favorite.size.toLong()
                        }
                        favoriteAlbum.isUserAlbum = true
                        val cover = favorites[0]
                        favoriteAlbum.cover = cover
                        favoriteAlbum.date = cover.timestamp
                        // The favourites album is pinned only when the DAO holds a pin record for
                        // 3.
                        val topAlbum = processor.mediaDao.getTopAlbum(3)
                        if (topAlbum != null) {
                            favoriteAlbum.isTop = true
                            favoriteAlbum.topTime = topAlbum.size
                            otherTopAlbums.add(favoriteAlbum)
                        } else {
                            mainAlbums.add(favoriteAlbum)
                        }
                    }
                    // Only the unpinned albums, including an unpinned favourites album, go through
                    // sortAlbums.
                    processor.sortAlbums(mainAlbums, sortManager)
                    if (otherTopAlbums.size > 1) {
                        otherTopAlbums.sortWith(PinnedSmartAlbumComparator())
                    }
                    // Index 4 puts the pinned block right after the four fixed entries.
                    allData.addAll(4, otherTopAlbums)
                    allData.addAll(mainAlbums)
                    allData
                }
                14 -> {
                    // Mode 14: albums on cameraPath go to the front, each new one inserted before
                    // earlier ones. All others are marked as user albums, sorted and appended
                    // after them.
                    val otherTopAlbums = ArrayList<AlbumItem>()
                    val mainAlbums = ArrayList<AlbumItem>()
                    val albums = processor.getAlbumList()
                    for (saf in albums) {
                        val label = saf.path
                        if (label != null && label == AndroidVersionChecker.cameraPath) {
                            otherTopAlbums.add(0, saf)
                        } else {
                            saf.isUserAlbum = true
                            mainAlbums.add(saf)
                        }
                    }
                    processor.sortAlbums(mainAlbums, sortManager)
                    otherTopAlbums.addAll(mainAlbums)
                    otherTopAlbums
                }
                15 -> {
                    val allData = ArrayList<AlbumItem>()
                    // Mode 15 lists the main albums, a code-18 entry with used-space text, a
                    // code-7 entry, then getOtherAlbums with the given SortManager.
                    val cameraFolders = processor.getMainAlbums(false, true)
                    allData.addAll(cameraFolders)
                    // Trashed
                    val trashedMedias = AlbumItem(18, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    val usedSpaceInfo3 = processor.spaceManager.spaceInfo
                    if (usedSpaceInfo3.imageSize != 0) {
                        trashedMedias.path = "${usedSpaceInfo3.fileSizeStr}${usedSpaceInfo3.unit}"
                    }
                    allData.add(trashedMedias)
                    allData.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
                    allData.addAll(processor.getOtherAlbums(sortManager))
                    allData
                }
                16 -> {
                    // Mode 16: when media is loaded, the featured entry goes at 0, the video entry
                    // at 1 when videos exist, then the camera album (the last one on cameraPath).
                    // A code-7 entry and getOtherAlbums with no SortManager follow in every case.
                    val allData = ArrayList<AlbumItem>()
                    if (processor.allMedia.isNotEmpty()) {
                        val featured = AlbumItem(1, "null", "null", AtomicInteger(processor.images.size), AtomicInteger(processor.videos.size))
                        featured.cover = processor.allMedia[0]
                        allData.add(0, featured)
                        processor.albumMap[featured.bucketId] = featured
                        if (processor.videos.size > 0) {
                            val headerItem = AlbumItem(2, "null", "null", AtomicInteger(0), AtomicInteger(processor.videos.size))
                            headerItem.cover = processor.videos[0]
                            allData.add(1, headerItem)
                            processor.albumMap[headerItem.bucketId] = headerItem
                        }
                        val size = processor.getAlbumList().size
                        var cameraAlbum: AlbumItem? = null
                        for (i in 0 until size) {
                            val albumItem = processor.getAlbumList()[i]
                            val label = albumItem.path
                            if (label != null && label == AndroidVersionChecker.cameraPath) {
                                cameraAlbum = albumItem
                            }
                        }
                        if (cameraAlbum != null) {
                            allData.add(cameraAlbum)
                        }
                    }
                    allData.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
                    allData.addAll(processor.getOtherAlbums(null))
                    allData
                }
                17 -> {
                    // Mode 17 builds the header grid with pins and returns an empty list when no
                    // media is loaded.
                    val allData = ArrayList<AlbumItem>()
                    if (processor.allMedia.isNotEmpty()) {
                        // The featured entry is marked top but, unlike in modes 11 and 16, is not
                        // stored in albumMap; the video entry is.
                        val featured = AlbumItem(1, null, null, AtomicInteger(processor.images.size), AtomicInteger(processor.videos.size))
                        featured.cover = processor.allMedia[0]
                        featured.isTop = true
                        var headerItem: AlbumItem? = null
                        if (processor.videos.isNotEmpty()) {
                            headerItem = AlbumItem(2, "null", "null", AtomicInteger(0), AtomicInteger(processor.videos.size))
                            headerItem.cover = processor.videos[0]
                            headerItem.isTop = true
                            processor.albumMap[headerItem.bucketId] = headerItem
                        }
                        val topAlbums = processor.mediaDao.getTopAlbums()
                        val mainAlbums = ArrayList<AlbumItem>()
                        var cameraAlbum: AlbumItem? = null
                        var screenshotsAlbum: AlbumItem? = null
                        // Pins are looked up for every album, camera and screenshots included,
                        // before the first of each is set aside. Later albums on those paths are
                        // treated like any other.
                        for (albumItem in processor.getAlbumList()) {
                            var isTopAlbum = false
                            if (topAlbums.isNotEmpty()) {
                                val stamp = SortableTimestamp(albumItem.bucketId.toLong())
                                val index = Collections.binarySearch(topAlbums, stamp)
                                isTopAlbum = index >= 0
                                albumItem.isTop = isTopAlbum
                                if (isTopAlbum) {
                                    albumItem.topTime = topAlbums[index].size
                                    topAlbums.removeAt(index)
                                }
                            }
                            val label = albumItem.path
                            if (label != null) {
                                if (cameraAlbum == null && TextUtils.equals(label, AndroidVersionChecker.cameraPath)) {
                                    cameraAlbum = albumItem
                                    continue
                                }
                                if (screenshotsAlbum == null
                                        && TextUtils.equals(label, AndroidVersionChecker.screenshotsPath)
                                ) {
                                    screenshotsAlbum = albumItem
                                    continue
                                }
                            }
                            // Pinned albums collect in mainAlbums, while unpinned ones go straight
                            // into allData in list order.
                            if (isTopAlbum) {
                                mainAlbums.add(albumItem)
                            } else {
                                allData.add(albumItem)
                            }
                        }

                        // Add pin top
                        if (screenshotsAlbum != null) {
                            // Screenshots is inserted at 0 before camera is, so an unpinned camera
                            // album ends up ahead of an unpinned screenshots album.
                            if (screenshotsAlbum.isTop) {
                                mainAlbums.add(screenshotsAlbum)
                            } else {
                                allData.add(0, screenshotsAlbum)
                            }
                        }
                        if (cameraAlbum != null) {
                            if (cameraAlbum.isTop) {
                                mainAlbums.add(cameraAlbum)
                            } else {
                                allData.add(0, cameraAlbum)
                            }
                        }

                        // Pin records that matched no album are removed, the same cleanup as in
                        // modes 11 and 12.
                        if (topAlbums.isNotEmpty()) {
                            // Remove old top album info.
                            processor.mediaDao.deleteTopAlbums(topAlbums)
                        }

                        if (mainAlbums.isNotEmpty()) {
                            if (mainAlbums.size > 1) {
                                mainAlbums.sortWith(PinnedHeaderAlbumComparator())
                            }
                            // Reversing after the sort places the pinned block in the opposite of
                            // PinnedHeaderAlbumComparator order, ahead of the camera and
                            // screenshots albums.
                            Collections.reverse(mainAlbums)
                            allData.addAll(0, mainAlbums)
                        }
                        if (headerItem != null) {
                            allData.add(0, headerItem)
                        }
                        // The final order is featured, video entry, pinned albums, unpinned
                        // camera, unpinned screenshots, then the rest.
                        allData.add(0, featured)
                    }
                    allData
                }
                else -> list
            }
        }
    }

    /**
     * Builds the album picker. Branches read allMedia for mediaType 1, images for 2 and videos for
     * 4; any other value yields only the code-6 entry.
     */
    suspend fun provideSelectAlbumData(mediaType: Int): List<AlbumItem> {
        return withContext(Dispatchers.IO) {
            val list = ArrayList<AlbumItem>()
            val processor = dataSourceSync.getAlbumDataProcessor()
            // The code-6 entry zeroes the image count when only videos are asked for and the video
            // count when only images are. For example, 10 images, 3 videos and mediaType 2 give
            // counts 10 and 0.
            val size1 = if (mediaType == 4) AtomicInteger(0) else AtomicInteger(processor.images.size)
            val size2 = if (mediaType == 2) AtomicInteger(0) else AtomicInteger(processor.videos.size)
            val featured = AlbumItem(6, "null", "null", size1, size2)
            if (mediaType == 1 && processor.allMedia.isNotEmpty()) {
                featured.cover = processor.allMedia[0]
            } else if (mediaType == 2 && processor.images.isNotEmpty()) {
                featured.cover = processor.images[0]
            } else if (mediaType == 4 && processor.videos.isNotEmpty()) {
                featured.cover = processor.videos[0]
            }
            list.add(featured)
            // Clearing albumMap drops the featured and video entries that provideAlbumData modes
            // 11, 16 and 17 stored there, before addToSelectAlbum runs for each item.
            processor.albumMap.clear()
            when (mediaType) {
                1 -> {
                    for (item in processor.allMedia) {
                        processor.addToSelectAlbum(item, list)
                    }
                }
                2 -> {
                    for (item in processor.images) {
                        processor.addToSelectAlbum(item, list)
                    }
                }
                4 -> {
                    for (item in processor.videos) {
                        processor.addToSelectAlbum(item, list)
                    }
                }
            }
            return@withContext list
        }
    }

    suspend fun provideSelectAlbumChildren(albumItem: AlbumItem?, mediaType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            val list = ArrayList<MediaItem>()
            val processor = dataSourceSync.getAlbumDataProcessor()
            // A null album, or the code-6 entry from provideSelectAlbumData, selects the whole
            // list for the media type; any other album is matched by bucketId. An unknown media
            // type gives an empty list either way.
            if (albumItem != null && albumItem.bucketId != 6) {
                val property = albumItem.bucketId
                when (mediaType) {
                    1 -> {
                        for (item in processor.allMedia) {
                            if (item.bucketId == property) {
                                list.add(item)
                            }
                        }
                    }
                    2 -> {
                        for (item in processor.images) {
                            if (item.bucketId == property) {
                                list.add(item)
                            }
                        }
                    }
                    4 -> {
                        for (item in processor.videos) {
                            if (item.bucketId == property) {
                                list.add(item)
                            }
                        }
                    }
                }
            } else {
                list.addAll(
                    when (mediaType) {
                        1 -> processor.allMedia
                        2 -> processor.images
                        4 -> processor.videos
                        else -> emptyList()
                    }
                )
            }
            return@withContext list
        }
    }

    suspend fun provideSortedTimeLineData(mediaType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            val list = ArrayList<MediaItem>()
            // Items are copied into a new list before sorting, so DataSourceSync's own lists keep
            // their order. Media types other than 1, 2 and 4 return an empty list.
            val insta = dataSourceSync
            when (mediaType) {
                1 -> {
                    list.addAll(insta.imageList)
                    list.addAll(insta.videoList)
                }
                2 -> list.addAll(insta.imageList)
                4 -> list.addAll(insta.videoList)
            }
            Collections.sort(list, MediaItem.SORT_COMPARATOR)
            return@withContext list
        }
    }

    suspend fun provideTimeLineData(mediaType: Int, timeLineType: Int = 2): List<MediaBaseItem> {
        return withContext(Dispatchers.IO) {
            // With the default timeLineType of 2, buildTimeLineItems groups the media by day.
            buildTimeLineItems(this@GalleryRepository, timeLineType, mediaType)
        }
    }

    suspend fun provideSearchData(searchText: String): List<SearchResultItem> {
        return withContext(Dispatchers.IO) {
            // Each call makes a fresh SearchQuery over the current lists and the DAO; nothing is
            // cached between searches.
            SearchQuery(
                    dataSourceSync.imageList,
                    dataSourceSync.videoList,
                    dataSourceSync.mediaDao).getResults(searchText)
        }
    }

    suspend fun getSearchResultAllItem(searchText: String): SearchResultItem? {
        return withContext(Dispatchers.IO) {
            // The same fresh query, asked for its combined all-items result, which may be null.
            SearchQuery(
                    dataSourceSync.imageList,
                    dataSourceSync.videoList,
                    dataSourceSync.mediaDao).getAllItem(searchText)
        }
    }

    /**
     * Refreshes one result by running the search again on its title and keeping the last result
     * with an equal title. For mType -1 it uses getAllItem instead, and the !! throws if that
     * returns null. When nothing matches, or the title is null, the passed item is emptied in
     * place and returned, so holders of it see the zeroed counts.
     */
    suspend fun getSearchResultDetail(item: SearchResultItem): SearchResultItem {
        return withContext(Dispatchers.IO) {
            var destItem: SearchResultItem? = null
            val title = item.mTitle
            title?.let {
                val query = SearchQuery(
                        dataSourceSync.imageList,
                        dataSourceSync.videoList,
                        dataSourceSync.mediaDao)
                val list = if (item.mType == -1) {
                    arrayListOf(query.getAllItem(it)!!)
                } else {
                    query.getResults(it)
                }
                if (list.isNotEmpty()) {
                    list.forEach { result -> if (TextUtils.equals(title, result.mTitle)) destItem = result }
                }
            }
            if (destItem == null) {
                item.mCount = 0
                item.mVideoCount = 0
                item.mImageCount = 0
                item.mMediaList.clear()
            }
            return@withContext destItem ?: item
        }
    }

    /**
     * Refreshes a time or location group. Type 0 reruns the year query on the in-memory lists, and
     * any other type reruns the DAO-backed location query. The last equal title wins; with no
     * match, the passed item is zeroed in place, totalSize included.
     */
    suspend fun getTimeLocationDetail(item: TimeLocationItem): TimeLocationItem {
        return withContext(Dispatchers.IO) {
            val data: List<TimeLocationItem>
            var destItem: TimeLocationItem? = null
            if (item.type == 0) {
                val query = TimeYearQuery(
                        dataSourceSync.imageList,
                        dataSourceSync.videoList)
                val title = item.title
                data = query.query()
                for (temp in data) {
                    if (TextUtils.equals(title, temp.title)) {
                        destItem = temp
                    }
                }
            } else {
                val query = TimeLocationQuery(
                        dataSourceSync.mediaDao)
                val title = item.title
                data = query.query()
                for (temp in data) {
                    if (TextUtils.equals(title, temp.title)) {
                        destItem = temp
                    }
                }
            }

            if (destItem == null) {
                item.count = 0
                item.videoCount = 0
                item.imageCount = 0
                item.mediaList.clear()
                item.totalSize = 0L
            }
            return@withContext destItem ?: item
        }
    }

    suspend fun renameItem(mediaItem: MediaItem, newName: String, newPath: String): MediaItem {
        return withContext(Dispatchers.IO) {
            // From here on, the media operations only move the DataSourceSync call onto
            // Dispatchers.IO. Results, progress reports and failures come from DataSourceSync
            // unchanged.
            dataSourceSync.renameItem(mediaItem, newName, newPath)
        }
    }

    suspend fun getMediaItemByUri(uri: Uri): MediaItem? {
        return withContext(Dispatchers.IO) {
            dataSourceSync.getMediaItemByUri(uri)
        }
    }

    suspend fun moveMediaToTrash(mUpdatedMediaItems: List<MediaItem>, onProgressUpdateListener: ProgressListener) {
        withContext(Dispatchers.IO) {
            dataSourceSync.moveMediaToTrash(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    suspend fun markMediaTrashed(mediaList: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSourceSync.markMediaTrashed(mediaList)
        }
    }

    suspend fun addLabel(mediaItem: MediaItem, label: String) {
        withContext(Dispatchers.IO) {
            dataSourceSync.addLabel(mediaItem, label)
        }
    }

    suspend fun add2Favorite(mUpdatedMediaItems: List<MediaItem>, isAddFavorite: Boolean, onProgressUpdateListener: ProgressListener) {
        withContext(Dispatchers.IO) {
            dataSourceSync.add2Favorite(mUpdatedMediaItems, isAddFavorite, onProgressUpdateListener)
        }
    }

    // Move to private album
    suspend fun move2PrivateAlbum(mediaItems: List<MediaItem>, onProgressUpdateListener: ProgressListener): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSourceSync.move2PrivateAlbum(mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun confirmMoveMediaToPrivate(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSourceSync.confirmMoveMediaToPrivate(mediaItems)
        }
    }

    suspend fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSourceSync.restoreTrashedFeatureItems(mediaItems)
        }
    }

    suspend fun recoverMediaFromTrash(mUpdatedMediaItems: List<MediaItem>, onProgressUpdateListener: ProgressListener) {
        withContext(Dispatchers.IO) {
            dataSourceSync.recoverMediaFromTrash(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    suspend fun deleteMediaForever(mUpdatedMediaItems: List<MediaItem>, onProgressUpdateListener: ProgressListener) {
        withContext(Dispatchers.IO) {
            dataSourceSync.deleteMediaForever(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    suspend fun move2NewAlbum(newAlbumName: String, mediaItems: MutableList<MediaItem>, onProgressUpdateListener: ProgressListener): List<List<MediaItem>> {
        return withContext(Dispatchers.IO) {
            dataSourceSync.move2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun move2ExistAlbum(target: AlbumItem, mediaItems: MutableList<MediaItem>, onProgressUpdateListener: ProgressListener): List<List<MediaItem>> {
        return withContext(Dispatchers.IO) {
            dataSourceSync.move2ExistAlbum(target, mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun copy2NewAlbum(newAlbumName: String, mediaItems: MutableList<MediaItem>, onProgressUpdateListener: ProgressListener) {
        withContext(Dispatchers.IO) {
            dataSourceSync.copy2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun copy2ExistAlbum(target: AlbumItem, mediaItems: MutableList<MediaItem>, onProgressUpdateListener: ProgressListener) {
        withContext(Dispatchers.IO) {
            dataSourceSync.copy2ExistAlbum(target, mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun provideActionViewList(uri: Uri, mimeType: String): Pair<Int, List<MediaItem>> {
        return withContext(Dispatchers.IO) {
            dataSourceSync.provideActionViewList(uri, mimeType)
        }
    }

    suspend fun insertCacheImage(imagePath: String, mimeType: String) {
        withContext(Dispatchers.IO) {
            dataSourceSync.insertCacheImage(imagePath, mimeType)
        }
    }

    suspend fun saveCacheFileToGallery(mediaItem: MediaItem, savePath: String?, callback: CacheCallback?) {
        withContext(Dispatchers.IO) {
            val insta = dataSourceSync
            val delegate = CacheSaver(insta.context, insta.contentResolver, callback)
            // media is mediaItem itself whichever type it has; the is-checks below choose the
            // branch.
            val media: MediaItem = (if (mediaItem is CacheImageItem) mediaItem else if (mediaItem is CacheVideoItem) mediaItem else mediaItem)
            val s = File.separator
            // Without a savePath the file goes to a Gallery folder under the public DCIM
            // directory.
            val def = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Gallery"
            val folder = savePath ?: def
            if (media is CacheImageItem) {
                val image = media
                val path = image.path
                path?.let {
                    val pend = File(it)
                    if (pend.exists()) {
                        // The file is opened twice. The first stream is used up by decoding the
                        // bitmap and closed, and a fresh stream goes to the saver with the bitmap.
                        // Opening or decoding happens outside the try, so errors there leave this
                        // function instead of reaching the callback.
                        var inputStream = FileInputStream(pend)
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        inputStream.close()
                        inputStream = FileInputStream(pend)
                        // The destination keeps the cache file's own name: folder /x and path
                        // /c/a.jpg give /x/a.jpg.
                        val destination = folder + s + FilenameUtils.getName(path)
                        try {
                            var uri: Uri? = null
                            // Scoped storage writes through the media store, while older devices
                            // write the file directly. A null uri from either makes
                            // MediaScannerConnection index the destination path.
                            if (AndroidVersionChecker.isScopedStorage()) {
                                uri = delegate.saveToMediaStore(destination, image.mimeType, bitmap, inputStream)
                            } else {
                                uri = delegate.saveToFile(destination, image.mimeType, bitmap, inputStream)
                            }
                            if (uri == null) {
                                MediaScannerConnection.scanFile(delegate.context, arrayOf(destination), arrayOf(image.mimeType), null)
                            }
                            // isSaved is set only when the saver call did not throw. An
                            // IOException or IllegalArgumentException is swallowed without setting
                            // it, and the callback below reports the outcome.
                            delegate.isSaved = true
                        } catch (e: IOException) {
                        } catch (e: IllegalArgumentException) {
                        }
                        // The second stream is closed after a save, including one that failed with
                        // a caught exception.
                        inputStream.close()
                    }
                }
            } else if (media is CacheVideoItem) {
                val video = media
            }
            if (delegate.isSaved) {
                delegate.callback?.onSuccess()
            } else {
                delegate.callback?.onFailure()
            }
        }
    }

    suspend fun provideRecycleBinData(mediaType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSourceSync.provideRecycleBinData(mediaType)
        }
    }

    suspend fun providePrivateData(mediaType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            // Private items come from the DAO, not the loaded lists. mediaType 4 drops images and
            // 2 drops videos, so 1 or any other value keeps both, sorted together.
            val images = dataSourceSync.mediaDao.getPrivateImages()
            val videos = dataSourceSync.mediaDao.getPrivateVideos()
            val all = ArrayList<MediaItem>()
            if (mediaType != 4) all.addAll(images)
            if (mediaType != 2) all.addAll(videos)
            all.sortWith(MediaItem.SORT_COMPARATOR)
            return@withContext all
        }
    }

    suspend fun provideFavoriteData(mediaType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            // getFavoriteMedia receives mediaType unchanged.
            val processor = dataSourceSync.getAlbumDataProcessor()
            return@withContext processor.getFavoriteMedia(mediaType)
        }
    }

    suspend fun provideAlbumDetailData(albumItem: AlbumItem): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            return@withContext dataSourceSync.provideAlbumDetailData(albumItem)
        }
    }

    suspend fun restoreFromPrivateAlbum(mediaItems: MutableList<MediaItem>, onProgressUpdateListener: ProgressListener): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            return@withContext dataSourceSync.restoreFromPrivateAlbum(mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun markAlbumTop(albumItem: AlbumItem) {
        withContext(Dispatchers.IO) {
            dataSourceSync.markAlbumTop(albumItem)
        }
    }

    suspend fun renameAlbum(albumItem: AlbumItem, newAlbumName: String, onProgressUpdateListener: ProgressListener) {
        withContext(Dispatchers.IO) {
            dataSourceSync.renameAlbum(albumItem, newAlbumName, onProgressUpdateListener)
        }
    }

    suspend fun addMediaClickTimes(mediaItem: MediaItem) {
        // Screenshots never get their clicks counted. The directory part of the path, such as /a/b
        // for /a/b/c.jpg, is compared with screenshotsPath before any switch to IO.
        if (FilenameUtils.getFullPathNoEndSeparator(mediaItem.path) == AndroidVersionChecker.screenshotsPath) {
            return
        }
        withContext(Dispatchers.IO) {
            dataSourceSync.addMediaClickTimes(mediaItem)
        }
    }

    suspend fun provideAlbumChildListByPath(albumPath: String, mediaType: Int, fileSourceType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            val insta = dataSourceSync
            // fileSourceType 1 reads cached items from the DAO; any other value asks the album
            // processor. Both key the folder by the hash of its lower-cased path, so /Pics and
            // /pics share a key, and Locale.ROOT keeps that lower-casing independent of the device
            // language.
            if (fileSourceType == 1) {
                val cd = insta.mediaDao
                val all = ArrayList<MediaItem>()
                var images = emptyList<CacheImageItem>()
                var videos = emptyList<CacheVideoItem>()
                val file = File(albumPath)
                // A missing path, or one that is not a directory, yields an empty list and deletes
                // nothing from the DAO.
                if (file.exists() && file.isDirectory) {
                    val folder = albumPath.toLowerCase(Locale.ROOT).hashCode()
                    when (mediaType) {
                        1 -> {
                            images = cd.getCacheImages(folder)
                            videos = cd.getCacheVideos(folder)
                        }
                        2 -> {
                            images = cd.getCacheImages(folder)
                        }
                        4 -> {
                            videos = cd.getCacheVideos(folder)
                        }
                    }
                }

                // Cached entries whose file is gone are left out and deleted from the DAO. Entries
                // with a null path are neither returned nor deleted.
                val deleteImageList = ArrayList<CacheImageItem>()
                for (image in images) {
                    val imagePath = image.path
                    imagePath?.let {
                        val imageFile = File(it)
                        if (imageFile.exists()) {
                            all.add(image)
                        } else {
                            deleteImageList.add(image)
                        }
                    }
                }

                val deleteVideoList = ArrayList<CacheVideoItem>()
                for (video in videos) {
                    val videoPath = video.path
                    videoPath?.let {
                        val videoFile = File(it)
                        if (videoFile.exists()) {
                            all.add(video)
                        } else {
                            deleteVideoList.add(video)
                        }
                    }
                }
                if (deleteImageList.isNotEmpty()) {
                    cd.deleteCacheImages(deleteImageList)
                }
                if (deleteVideoList.isNotEmpty()) {
                    cd.deleteCacheVideos(deleteVideoList)
                }
                // The surviving images and videos are merged and sorted together with
                // SORT_COMPARATOR.
                Collections.sort(all, MediaItem.SORT_COMPARATOR)
                return@withContext all
            } else {
                val album = albumPath.toLowerCase(Locale.ROOT)
                val key = album.hashCode()
                val processor = insta.getAlbumDataProcessor()
                return@withContext processor.getAlbumChildren(key, mediaType)
            }
        }
    }

    suspend fun provideCameraAlbumChildList(uri: Uri, albumPath: String): Pair<Int, List<MediaItem>> {
        return withContext(Dispatchers.IO) {
            return@withContext dataSourceSync.provideCameraAlbumChildList(uri, albumPath)
        }
    }

    /**
     * Posts a new MemoryUpdateEvent on the default EventBus on every data change; the subscribers
     * decide what to refresh.
     */
    class SyncCallback : DataChangeListener {
        override fun onDataChanged() {
            EventBus.getDefault().post(MemoryUpdateEvent())
        }

    }

    fun isDataPreloading(): Boolean {
        // Reports true until DataSourceSync says both images and videos are loaded; ensureSynced
        // uses this to decide whether to sync.
        return !(dataSourceSync.isImageLoaded && dataSourceSync.isVideoLoaded)
    }

    companion object {
        /**
         * Set only by get. MIGRATION_1_2 reads it to reach a Context.
         */
        @Volatile
        var instance: GalleryRepository? = null

        /**
         * Adds address, admin, locality, thoroughfare, countryName and clickTimes to both media
         * tables and creates the two Featured tables. The CREATE statements must match what Room
         * expects for those entities, or opening the database fails Room's schema check.
         */
        @JvmField
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'featuredYear' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'featuredYear' TEXT)")

                // Marks the upgrade under key_is_app_upgrade in the default preferences, but only
                // if a repository instance is already set when the migration runs.
                instance?.let {
                    val editor = PrefsManager.getInstance(it.context).defaultPrefs.edit()
                    editor.putBoolean("key_is_app_upgrade", true)
                    editor.apply()
                }
            }
        }

        /**
         * Adds label to four tables, including the Featured ones from MIGRATION_1_2, so those
         * tables must already exist.
         */
        @JvmField
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN label TEXT")
            }
        }

        /**
         * Creates the two Cache tables with a label column already in place.
         */
        @JvmField
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'label' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'label' TEXT)")
            }
        }

        /**
         * Adds the four date-part text columns to all six media tables, relying on the Featured
         * and Cache tables from the earlier steps.
         */
        @JvmField
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaTimelineMonth TEXT")
            }
        }

        /**
         * Creates TopAlbum with one row per bucket_id, holding _data and add_time.
         */
        @JvmField
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS 'TopAlbum' ('bucket_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0,'_data' TEXT,'add_time' INTEGER NOT NULL DEFAULT 0)")
            }
        }

        /**
         * Builds the repository on Dispatchers.IO, because construction sets up the database and
         * reads display metrics. The null check is repeated under the class lock so concurrent
         * first callers create one instance, and later calls ignore the context they pass.
         */
        suspend fun get(applicationContext: Context): GalleryRepository {
            return withContext(Dispatchers.IO) {
                if (instance == null) {
                    synchronized(GalleryRepository::class.java) {
                        if (instance == null) {
                            instance = GalleryRepository(applicationContext)
                        }
                    }
                }
                return@withContext instance!!
            }
        }
    }
}
