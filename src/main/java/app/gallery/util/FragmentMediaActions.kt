/*
 * Top-level Kotlin functions that take the fragment or activity as an argument or receiver and
 * forward to the media action of that name. Most of them copy the given list into a new ArrayList,
 * so callers may pass any List. Two extensions carry JvmName so that Java code sees them under
 * different names.
 */
package app.gallery.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment

// The media actions in the form most screens call them: the fragment first, any list of items.

fun requestWrite(fragment: Fragment, mediaList: List<MediaItem>, requestCode: Int) =
    fragment.requestWrite(ArrayList(mediaList), requestCode)

/**
 * The delete answer comes back under the caller's requestCode, as with requestWrite.
 */
fun requestDelete(fragment: Fragment, mediaList: List<MediaItem>, requestCode: Int) =
    fragment.requestDelete(ArrayList(mediaList), requestCode)

/** The detail screen's restore: its answer comes back under 4 (7 is its decrypt). */
fun requestTrash(fragment: Fragment, mediaList: List<MediaItem>) = fragment.requestTrash(ArrayList(mediaList), 4)

/**
 * No request code is passed here, unlike the requests above.
 */
fun trashMediaFiles(fragment: Fragment, mediaList: List<MediaItem>) = fragment.trashMediaFiles(ArrayList(mediaList))

/**
 * The URIs are given as Parcelables and copied into an ArrayList for sharing.
 */
fun shareMedia(fragment: BaseMediaFragment, uris: List<android.os.Parcelable>) = fragment.shareMedia(ArrayList(uris))

fun setAsWallpaper(fragment: Fragment, item: MediaItem) = fragment.setAsWallpaper(item)

fun editMedia(fragment: BaseDetailFragment, item: MediaItem) = fragment.editMedia(item)

/**
 * Forwards to the shareUri overload that takes the fragment as its first argument.
 */
fun BaseDetailFragment.shareUri(uri: android.net.Uri, mimeType: String?) = shareUri(this, uri, mimeType)

/**
 * Java callers see this as popupContextOf, which keeps its JVM signature apart from the
 * createPopupContext function that takes the activity as an argument.
 */
@JvmName("popupContextOf")
fun FragmentActivity.createPopupContext() = createPopupContext(this)

/**
 * Java callers see this as printMediaOf for the same reason: the printMedia it calls takes the
 * activity and item as arguments.
 */
@JvmName("printMediaOf")
fun FragmentActivity.printMedia(mediaItem: MediaItem) = printMedia(this, mediaItem)
