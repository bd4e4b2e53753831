/*
 * DataSourceSync reads the media store into visible image and video lists, each guarded by its own
 * lock. It keeps per-item gallery state in mediaDao and reports each change to the repository
 * through SyncCallback. A content observer reads the store again on a worker thread once the first
 * syncData has finished. File operations run item by item through forEachItem, save the changed
 * rows, and then edit the lists through replaceMediaItems. AlbumDataProcessor copies both lists
 * when it is built and derives albums, favourites and folder children from that copy, while
 * PrivateAlbumManager sends stray private files back through move2PrivateAlbum.
 */
package com.fenvaro.photos.gallery.data

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import app.gallery.model.CleanItem
import app.gallery.model.SortableTimestamp
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaColumns
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import common.AndroidVersionChecker
import config.GalleryConfig
import gallery.ProgressListener
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * The gallery's copy of the device's media store. syncData reads the images and videos of the
 * media store, keeps the state the gallery's tables hold for them (favorite, private, recycled,
 * label, clicks) and writes the rows back, so the tables mirror the store. imageList and videoList
 * hold the visible media (neither private nor recycled), newest first. The file operations work on
 * the files, update the tables and the lists, and report a data change.
 */
class DataSourceSync(
    val context: Context,
    val contentResolver: ContentResolver,
    config: GalleryConfig,
    private val syncCallback: GalleryRepository.SyncCallback
) {
    val mediaDao = config.mediaDao
    /**
     * Each list is locked on itself; getMediaItemByUri and AlbumDataProcessor copy it inside that
     * lock before iterating.
     */
    val imageList = ArrayList<MediaItem>()
    val videoList = ArrayList<MediaItem>()
    /**
     * Volatile because syncData sets them on whatever thread calls it and the observer reads them
     * on another; until isImageLoaded is true, store changes are ignored.
     */
    @Volatile var isImageLoaded = false
    @Volatile var isVideoLoaded = false

    /** Whether a reading of the store is asked for and not yet begun: a burst of changes is read once. */
    private val resyncPending = AtomicBoolean(false)

    /** Media that this app or another adds, changes or removes in the media store: once read, the store is read again. */
    private val storeObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            // Only the first change while none is pending starts a thread. The flag is cleared
            // before the read, so a change that arrives during syncData schedules one more read
            // instead of being lost.
            if (isImageLoaded && resyncPending.compareAndSet(false, true)) {
                thread {
                    resyncPending.set(false)
                    syncData()
                }
            }
        }
    }

    init {
        // True for descendants, so changes to single item URIs under these collections also reach
        // onChange.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, storeObserver)
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, storeObserver)
    }

    private fun <T : MediaItem> queryStore(uri: Uri, make: () -> T, states: List<MediaItem>): List<T> {
        // Indexed by id; if two stored rows share an id, the later one wins.
        val known = states.associateBy { it.id }
        val out = ArrayList<T>()
        // No projection, so every column is read; a null cursor gives an empty list.
        contentResolver.query(uri, null, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val item = MediaColumns.read(c, make())
                // Copies only the state the media store does not hold; a store row with no stored
                // row keeps the defaults that make and MediaColumns.read give it.
                known[item.id]?.let { state ->
                    item.isFavorite = state.isFavorite; item.isPrivate = state.isPrivate; item.privatePath = state.privatePath
                    item.isRecycled = state.isRecycled; item.recycledDate = state.recycledDate
                    item.recycleBinPath = state.recycleBinPath; item.label = state.label; item.clickTimes = state.clickTimes
                    item.address = state.address; item.locality = state.locality; item.countryName = state.countryName
                }
                // A row whose file is gone is dropped, while a row with no path is kept.
                if (item.path == null || File(item.path!!).exists()) out.add(item)
            }
        }
        return out
    }

    @Synchronized
    fun syncData() {
        // Stored states are read before the store, so each store row starts from what the tables
        // hold now.
        val images = queryStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, { ImageItem() }, mediaDao.getImageStates())
        val videos = queryStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, { VideoItem() }, mediaDao.getVideoStates())
        (images + videos).forEach { mediaDao.saveItem(it) }
        // Every item, private and recycled too, has just been written back, so new store rows get
        // a table row of their own, and stored rows missing from the store are not removed; only
        // visible items reach the lists.
        setList(imageList, images.filter { !it.isPrivate && !it.isRecycled })
        // Set only after the image list is filled, so the observer starts its reads once the first
        // list is in place.
        isImageLoaded = true
        setList(videoList, videos.filter { !it.isPrivate && !it.isRecycled })
        isVideoLoaded = true
        syncCallback.onDataChanged()
    }

    private fun setList(list: ArrayList<MediaItem>, items: List<MediaItem>) {
        // Clearing and refilling happen under one lock, so a copy taken under the same lock sees
        // either the old list or the new one, never part of either.
        synchronized(list) {
            list.clear()
            list.addAll(items.sortedWith(MediaItem.SORT_COMPARATOR))
        }
    }

    fun onReloadAll() = syncData()

    /**
     * Passing the list as both arguments takes each item out and puts it back only if it is still
     * visible, so an item just marked private or recycled drops out and the rest are sorted again.
     */
    fun onMediaListUpdated(mediaList: ArrayList<MediaItem>) = replaceMediaItems(mediaList, mediaList)

    fun onMediaAdded(mediaItems: List<MediaItem>) = replaceMediaItems(emptyList(), mediaItems)

    fun onMediaRemoved(mediaItems: List<MediaItem>) = replaceMediaItems(mediaItems, emptyList())

    /** Takes [removeItems] out of the lists and puts [addItems] in, then reports the change. */
    fun replaceMediaItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        for (list in arrayOf(imageList, videoList)) {
            synchronized(list) {
                // Added items are taken out first as well, so adding an item already listed leaves
                // one copy, as far as MediaItem's equality matches them.
                list.removeAll((removeItems + addItems).toSet())
                // Each list takes only its own kind and only visible items: a new private video
                // goes into neither list.
                list.addAll(addItems.filter { (it is VideoItem) == (list === videoList) && !it.isPrivate && !it.isRecycled })
                list.sortWith(MediaItem.SORT_COMPARATOR)
            }
        }
        // Reported once for both lists, even when nothing changed.
        syncCallback.onDataChanged()
    }

    fun getAlbumDataProcessor() = AlbumDataProcessor(this)

    fun getMediaItemByUri(uri: Uri): MediaItem? {
        // The last path segment is read as an id; a non-numeric one gives null, and the match then
        // rests on the URI alone.
        val id = runCatching { uri.lastPathSegment!!.toLong() }.getOrNull()
        (synchronized(imageList) { ArrayList(imageList) } + synchronized(videoList) { ArrayList(videoList) })
            .firstOrNull { it.uri == uri || it.id == id }?.let { return it }
        // Found in neither list, so the store is asked directly; an item read this way carries
        // none of the state the tables hold.
        val video = uri.toString().contains("/video/")
        return contentResolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) MediaColumns.read(c, if (video) VideoItem() else ImageItem()) else null
        }
    }

    private fun forEachItem(items: List<MediaItem>, listener: ProgressListener?, action: (MediaItem) -> Boolean): List<MediaItem> {
        val done = ArrayList<MediaItem>()
        // An action that throws counts as failed, like one that returns false. Progress is
        // 1-based, so three items report 1 of 3, 2 of 3 and 3 of 3, and onFinished follows once,
        // even for an empty list.
        items.forEachIndexed { i, item ->
            if (runCatching { action(item) }.getOrDefault(false)) done.add(item)
            listener?.onProgress(i + 1, items.size)
        }
        listener?.onFinished()
        return done
    }

    /** Moves [file] to [target], by rename or by copy and delete. */
    private fun moveFile(file: File, target: File): Boolean {
        target.parentFile?.mkdirs()
        // Rename first, which works only within one file system; otherwise copy over any existing
        // target and delete the source.
        if (file.renameTo(target)) return true
        file.copyTo(target, true)
        // True only when the source is gone: if the delete fails, the copy stays at the target and
        // the move counts as failed.
        return file.delete()
    }

    private fun scan(vararg paths: String?) {
        // Fire and forget: null paths are dropped and nothing waits for the scan.
        MediaScannerConnection.scanFile(context, paths.filterNotNull().toTypedArray(), null, null)
    }

    /** Scans [paths] and returns once the media store has indexed each of them, or after two seconds. */
    private fun scanAndWait(paths: List<String>) {
        if (paths.isEmpty()) return
        val latch = CountDownLatch(paths.size)
        MediaScannerConnection.scanFile(context, paths.toTypedArray(), null) { _, _ -> latch.countDown() }
        // Two seconds for all paths together, and the result is ignored, so some paths may still
        // be unindexed when this returns.
        latch.await(2, TimeUnit.SECONDS)
    }

    private fun uniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        var n = 1
        while (file.exists()) {
            // Numbers are tried upward: with a.jpg and a(1).jpg taken, a(2).jpg is returned. A
            // name without a dot, such as notes, gives notes(1), because the empty extension
            // leaves a trailing dot that is stripped.
            file = File(dir, "${name.substringBeforeLast('.')}($n).${name.substringAfterLast('.', "")}".removeSuffix("."))
            n++
        }
        return file
    }

    fun renameItem(mediaItem: MediaItem, newName: String, newPath: String): MediaItem {
        // An item with no path is returned unchanged.
        val old = mediaItem.path ?: return mediaItem
        // Never overwrites: an existing target or a failed rename leaves the item, the tables and
        // the lists as they were, and the same object is returned either way.
        if (!File(newPath).exists() && File(old).renameTo(File(newPath))) {
            mediaItem.path = newPath
            mediaItem.displayName = newName
            mediaItem.title = newName.substringBeforeLast('.')
            mediaDao.saveItem(mediaItem)
            // Both paths are scanned, so the store drops the old row and indexes the new one.
            scan(old, newPath)
            syncCallback.onDataChanged()
        }
        return mediaItem
    }

    private fun putAway(items: List<MediaItem>, dir: String?, listener: ProgressListener?, private: Boolean): List<MediaItem> {
        // With no folder nothing happens and the listener is never called.
        val folder = File(dir ?: return emptyList())
        val done = forEachItem(items, listener) { item ->
            val file = File(item.path ?: return@forEachItem false)
            // A unique name, so files with the same name from different folders do not overwrite
            // each other in the shared folder.
            val target = uniqueFile(folder, file.name)
            if (!moveFile(file, target)) return@forEachItem false
            if (private) {
                item.isPrivate = true; item.privatePath = target.absolutePath
            } else {
                item.isRecycled = true; item.recycledDate = System.currentTimeMillis(); item.recycleBinPath = target.absolutePath
            }
            mediaDao.saveItem(item)
            true
        }
        // Only items whose move worked leave the visible lists.
        replaceMediaItems(done, emptyList())
        return done
    }

    fun moveMediaToTrash(items: List<MediaItem>, listener: ProgressListener) {
        putAway(items, AndroidVersionChecker.recycleBinDir, listener, false)
    }

    /** Marks items the media store moved to its own trash. */
    fun markMediaTrashed(mediaList: List<MediaItem>) {
        // No file is touched; each item is stamped with the current time and dropped from the
        // lists.
        mediaList.forEach { it.isRecycled = true; it.recycledDate = System.currentTimeMillis(); mediaDao.saveItem(it) }
        replaceMediaItems(mediaList, emptyList())
    }

    fun addLabel(mediaItem: MediaItem, label: String) {
        mediaItem.label = label
        mediaDao.saveItem(mediaItem)
    }

    fun add2Favorite(items: List<MediaItem>, isAddFavorite: Boolean, listener: ProgressListener) {
        // Every item counts as done; the lists hold the same objects, so they see the new flag
        // without being rebuilt.
        forEachItem(items, listener) { it.isFavorite = isAddFavorite; mediaDao.saveItem(it); true }
        syncCallback.onDataChanged()
    }

    fun move2PrivateAlbum(items: List<MediaItem>, listener: ProgressListener?) =
        putAway(items, AndroidVersionChecker.privateDir, listener, true)

    /** Marks items as private once the media store request that hides them went through. */
    fun confirmMoveMediaToPrivate(items: List<MediaItem>) {
        // Only the flag changes; privatePath is left as it was.
        items.forEach { it.isPrivate = true; mediaDao.saveItem(it) }
        replaceMediaItems(items, emptyList())
    }

    /** Restores items the media store took back out of its trash. */
    fun restoreTrashedFeatureItems(items: List<MediaItem>) {
        // recycledDate is kept; each item goes back into its list unless it is still private.
        items.forEach { it.isRecycled = false; it.recycleBinPath = null; mediaDao.saveItem(it) }
        replaceMediaItems(emptyList(), items)
    }

    private fun bringBack(items: List<MediaItem>, listener: ProgressListener?, private: Boolean): List<MediaItem> {
        val done = forEachItem(items, listener) { item ->
            val from = File((if (private) item.privatePath else item.recycleBinPath) ?: return@forEachItem false)
            // The file comes back from the private or recycle-bin copy to the item's original
            // path, and moveFile recreates that folder if needed.
            val to = File(item.path ?: return@forEachItem false)
            if (!moveFile(from, to)) return@forEachItem false
            if (private) {
                item.isPrivate = false; item.privatePath = null
            } else {
                item.isRecycled = false; item.recycleBinPath = null
            }
            mediaDao.saveItem(item)
            scan(to.absolutePath)
            true
        }
        // An item that still carries the other flag, private and recycled at once, is saved but
        // stays out of the lists.
        replaceMediaItems(emptyList(), done)
        return done
    }

    fun recoverMediaFromTrash(items: List<MediaItem>, listener: ProgressListener) {
        bringBack(items, listener, false)
    }

    fun restoreFromPrivateAlbum(items: MutableList<MediaItem>, listener: ProgressListener) = bringBack(items, listener, true)

    fun deleteMediaForever(items: List<MediaItem>, listener: ProgressListener) {
        // The recycle-bin copy is chosen before the private copy, and the private copy before the
        // original path.
        val done = forEachItem(items, listener) { item ->
            val file = File((item.recycleBinPath ?: item.privatePath ?: item.path) ?: return@forEachItem false)
            // A file that is already missing still counts as deleted, and its row is removed.
            if (file.exists() && !file.delete()) return@forEachItem false
            mediaDao.deleteItem(item)
            // Scans the original path, so the store drops any row it still holds there.
            scan(item.path)
            true
        }
        replaceMediaItems(done, emptyList())
    }

    private fun albumDir(name: String) = File(android.os.Environment.getExternalStorageDirectory(), "Pictures/$name")

    /** Copies or moves the items into [dir]; returns the items taken out and the items put in. */
    private fun transfer(dir: File, items: List<MediaItem>, listener: ProgressListener, move: Boolean): List<List<MediaItem>> {
        val removed = ArrayList<MediaItem>()
        val added = ArrayList<MediaItem>()
        val targets = ArrayList<String>()
        forEachItem(items, listener) { item ->
            val file = File(item.path ?: return@forEachItem false)
            // An item already in the target folder is skipped and counts as failed.
            if (file.parentFile == dir) return@forEachItem false
            val target = uniqueFile(dir, file.name)
            dir.mkdirs()
            if (move) {
                if (!moveFile(file, target)) return@forEachItem false
                removed.add(item)
            } else {
                // copyTo without overwrite throws if the target exists; uniqueFile picked a name
                // that did not exist.
                file.copyTo(target)
            }
            // The source is scanned, so a moved file's old row goes and a copied file's source row
            // is indexed again.
            scan(file.absolutePath)
            targets.add(target.absolutePath)
            true
        }
        // Waits for the new files to be indexed, then reads the whole store again, so they reach
        // the lists with store ids.
        scanAndWait(targets)
        syncData()
        // The items at their new places, as the media store lists them now.
        val listed = imageList + videoList
        // A target that is private, recycled or not yet indexed is not found, so added can be
        // shorter than the number of files moved or copied.
        added.addAll(targets.mapNotNull { path -> listed.firstOrNull { it.path == path } })
        // Index 0 holds the items moved out, empty for a copy; index 1 holds the new items.
        return listOf(removed, added)
    }

    fun move2NewAlbum(name: String, items: MutableList<MediaItem>, listener: ProgressListener) = transfer(albumDir(name), items, listener, true)

    fun move2ExistAlbum(target: AlbumItem, items: MutableList<MediaItem>, listener: ProgressListener): List<List<MediaItem>> =
        target.path?.let { transfer(File(it), items, listener, true) } ?: emptyList()

    fun copy2NewAlbum(name: String, items: MutableList<MediaItem>, listener: ProgressListener) {
        transfer(albumDir(name), items, listener, false)
    }

    fun copy2ExistAlbum(target: AlbumItem, items: MutableList<MediaItem>, listener: ProgressListener) {
        transfer(File(target.path ?: return), items, listener, false)
    }

    /** The media of the folder of [uri]'s item, and the item's position among them. */
    fun provideActionViewList(uri: Uri, mimeType: String): Pair<Int, List<MediaItem>> {
        val item = getMediaItemByUri(uri) ?: return Pair(0, emptyList())
        // An item missing from the snapshot, such as one read straight from the store, gives an
        // empty folder and is shown alone at position 0.
        val list = getAlbumDataProcessor().getAlbumChildren(item.bucketId, 1).ifEmpty { listOf(item) }
        return Pair(list.indexOf(item).coerceAtLeast(0), list)
    }

    fun provideCameraAlbumChildList(uri: Uri, albumPath: String): Pair<Int, List<MediaItem>> {
        // The folder key is the hash of the lower-cased path, the same formula insertCacheImage
        // gives its items.
        val list = getAlbumDataProcessor().getAlbumChildren(albumPath.lowercase(Locale.ROOT).hashCode(), 1)
        val item = getMediaItemByUri(uri)
        // Position 0 when the URI matches nothing or the item is not in this folder.
        return Pair(if (item == null) 0 else list.indexOf(item).coerceAtLeast(0), list)
    }

    /** Records an image the app saved in its own cache folder. */
    fun insertCacheImage(imagePath: String, mimeType: String) {
        val file = File(imagePath)
        if (!file.exists()) return
        val item = CacheImageItem()
        item.path = file.absolutePath
        item.displayName = file.name
        item.title = file.nameWithoutExtension
        item.mimeType = mimeType
        item.size = file.length()
        // dateModified and addedTime are in seconds and timestamp in milliseconds: a file changed
        // at 12,345 ms gets 12 and 12,345.
        item.dateModified = file.lastModified() / 1000
        item.addedTime = item.dateModified
        item.timestamp = file.lastModified()
        // The item is only saved, not added to the visible lists.
        item.bucketId = file.parent!!.lowercase(Locale.ROOT).hashCode()
        item.bucketName = file.parentFile?.name
        mediaDao.saveItem(item)
    }

    fun provideRecycleBinData(mediaType: Int): List<MediaItem> {
        val all = ArrayList<MediaItem>()
        // mediaType 2 leaves out videos and 4 leaves out images; any other value takes both, as
        // getAlbumChildren does.
        if (mediaType != 4) all.addAll(mediaDao.getRecycledImages())
        if (mediaType != 2) all.addAll(mediaDao.getRecycledVideos())
        return all.sortedWith(MediaItem.SORT_COMPARATOR)
    }

    /**
     * Each call builds a new AlbumDataProcessor, so each result reflects the lists at that moment.
     */
    fun provideAlbumDetailData(albumItem: AlbumItem): List<MediaItem> = when (albumItem.type) {
        1 -> getAlbumDataProcessor().allMedia
        2 -> ArrayList(videoList)
        3 -> getAlbumDataProcessor().getFavoriteMedia(1)
        else -> getAlbumDataProcessor().getAlbumChildren(albumItem.bucketId, 1)
    }

    fun markAlbumTop(albumItem: AlbumItem) {
        // Toggles: a pinned album is unpinned, and an unpinned one is pinned with the current
        // time.
        val top = mediaDao.getTopAlbum(albumItem.bucketId)
        if (top != null) {
            mediaDao.deleteTopAlbums(listOf(top))
        } else {
            mediaDao.insertTopAlbum(SortableTimestamp(albumItem.bucketId.toLong(), System.currentTimeMillis(), albumItem.path))
        }
    }

    fun renameAlbum(albumItem: AlbumItem, newAlbumName: String, listener: ProgressListener) {
        // Without a path it returns at once and the listener is not told.
        val dir = File(albumItem.path ?: return)
        // A sibling of the old folder; an existing name or a failed rename leaves the folder in
        // place.
        val target = File(dir.parentFile, newAlbumName)
        if (!target.exists() && dir.renameTo(target)) {
            // Only the files at the new place are scanned.
            scan(*(target.listFiles()?.map { it.absolutePath }?.toTypedArray() ?: emptyArray()))
        }
        listener.onFinished()
        // Reads the store again whether or not the rename worked.
        syncData()
    }

    fun addMediaClickTimes(mediaItem: MediaItem) {
        // Increments in place and saves; no change is reported.
        mediaItem.clickTimes++
        mediaDao.saveItem(mediaItem)
    }
}

/** Keeps the private album's files in the private folder. */
class PrivateAlbumManager(private val source: DataSourceSync) {
    /**
     * Puts back into the private folder each private item whose file is found at its old place
     * only (as after the app's data was restored), so it leaves the media library again.
     */
    fun restoreAllPrivateAlbum() {
        // Without a private folder there is nowhere to move to, so nothing is checked.
        AndroidVersionChecker.privateDir ?: return
        val items = source.mediaDao.getPrivateImages() + source.mediaDao.getPrivateVideos()
        val back = items.filter { item ->
            val original = File(item.path ?: return@filter false)
            // A null privatePath counts as a missing private copy.
            item.privatePath?.let { File(it).exists() } != true && original.exists()
        }
        // Cleared in memory only; putAway sets and saves the flag again for each item it moves, so
        // an item whose move fails keeps its stored private row.
        back.forEach { it.isPrivate = false }
        source.move2PrivateAlbum(back, null)
    }
}

/** Albums and lists built from one snapshot of the sync source. */
class AlbumDataProcessor(source: DataSourceSync) {
    val context = source.context
    val contentResolver = source.contentResolver
    val mediaDao = source.mediaDao
    /**
     * Copied under the lists' locks when this object is built; later syncs do not reach it.
     */
    val images: List<MediaItem> = synchronized(source.imageList) { ArrayList(source.imageList) }
    val videos: List<MediaItem> = synchronized(source.videoList) { ArrayList(source.videoList) }
    val allMedia: List<MediaItem> = (images + videos).sortedWith(MediaItem.SORT_COMPARATOR)
    val albumMap = HashMap<Int, AlbumItem>()
    /**
     * Built on first use from allMedia in sorted order, so each album's cover and date come from
     * its first item in SORT_COMPARATOR order; albumMap is filled only then.
     */
    private val albums: ArrayList<AlbumItem> by lazy {
        val list = ArrayList<AlbumItem>()
        allMedia.forEach { addToSelectAlbum(it, list) }
        list
    }

    val spaceManager = SpaceManager()

    /** The recycle bin's use of space. */
    inner class SpaceManager {
        val spaceInfo: CleanItem by lazy {
            val recycled = mediaDao.getRecycledImages() + mediaDao.getRecycledVideos()
            val total = recycled.sumOf { it.size }
            // imageSize counts every recycled item, videos included.
            CleanItem(imageSize = recycled.size, totalFileSize = total).apply {
                // Bytes to MiB with one decimal: 5,242,880 bytes gives 5.0.
                fileSizeStr = String.format(Locale.ROOT, "%.1f", total / 1048576.0)
            }
        }
    }

    /** Adds [item] to the album of its folder in [list], making the album on its first item. */
    fun addToSelectAlbum(item: MediaItem, list: MutableList<AlbumItem>) {
        // Looked up in albumMap, which is shared across calls: once an album is there, a later
        // call with another list raises its counts but does not add it to that list.
        val album = albumMap[item.bucketId] ?: AlbumItem(
            0, item.bucketName, item.path?.let { File(it).parent }, AtomicInteger(0), AtomicInteger(0)
        ).also {
            it.bucketId = item.bucketId
            it.cover = item
            it.date = item.timestamp
            albumMap[item.bucketId] = it
            list.add(it)
        }
        if (item is VideoItem) album.videoCount.incrementAndGet() else album.imageCount.incrementAndGet()
        album.totalSize += item.size
    }

    fun getAlbumList(): MutableList<AlbumItem> = albums

    fun sortAlbums(list: MutableList<AlbumItem>, sortManager: sort.SortManager?) {
        // A null manager leaves the order as it is.
        if (sortManager != null) list.sortWith(sortManager.comparator())
    }

    fun getSortedAlbums(sortManager: sort.SortManager?): List<AlbumItem> =
        ArrayList(albums).also { sortAlbums(it, sortManager ?: sort.SortManager()) }

    /** Albums of a type: 0 the folders of the media store, 5 those beyond the camera folder. */
    fun getAlbumsByType(type: Int, sortManager: sort.SortManager?): List<AlbumItem> =
        if (type == 0) getSortedAlbums(sortManager) else getOtherAlbums(sortManager)

    /** The camera folder and, unless [cameraOnly], the screenshots folder. */
    fun getMainAlbums(cameraOnly: Boolean, withCamera: Boolean): List<AlbumItem> = albums.filter {
        (withCamera && it.path == AndroidVersionChecker.cameraPath) || (!cameraOnly && it.path == AndroidVersionChecker.screenshotsPath)
    }

    /**
     * Camera and screenshots folders are left out by exact path match.
     */
    fun getOtherAlbums(sortManager: sort.SortManager?): List<AlbumItem> =
        getSortedAlbums(sortManager).filter { it.path != AndroidVersionChecker.cameraPath && it.path != AndroidVersionChecker.screenshotsPath }

    /** Folders of the app's own (or, with [userOnly] false, every) album under Pictures and DCIM. */
    fun getAppAlbums(userOnly: Boolean, sortManager: sort.SortManager?): ArrayList<AlbumItem> =
        ArrayList(getOtherAlbums(sortManager).filter { !userOnly || it.isUserAlbum || it.path?.contains("/Pictures/") == true })

    fun getFavoriteMedia(mediaType: Int): List<MediaItem> {
        val list = ArrayList<MediaItem>()
        // Same mediaType codes as provideRecycleBinData: 2 for images only, 4 for videos only.
        if (mediaType != 4) list.addAll(images.filter { it.isFavorite })
        if (mediaType != 2) list.addAll(videos.filter { it.isFavorite })
        return list.sortedWith(MediaItem.SORT_COMPARATOR)
    }

    /**
     * Type 2 searches images, 4 videos and anything else both; an unknown bucket gives an empty
     * list.
     */
    fun getAlbumChildren(bucketId: Int, mediaType: Int): List<MediaItem> = when (mediaType) {
        2 -> images
        4 -> videos
        else -> allMedia
    }.filter { it.bucketId == bucketId }
}
