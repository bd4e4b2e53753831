/*
 * Extension helpers that turn gallery actions into system intents. They cover sharing, MediaStore
 * write, delete and trash requests, wallpaper, camera capture, printing, external editing and
 * themed popup contexts. The MediaStore request helpers turn items into URIs with urisOf, clear
 * the ads suppression flag through setAdsSuppressed, and return early on an empty list or a
 * detached fragment. Their results come back to the fragment under the given request code, so
 * callers must handle that code. captureImage inserts a MediaStore row before launching the camera
 * and deletes that row again if no camera app can be found.
 */
package app.gallery.util

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.ContextThemeWrapper
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import collage.collagemaker.photoeditor.R
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.promotion.ads.helper.AdsHelper
import common.AndroidVersionChecker
import helpers.FlymeHelper
import theme.ThemeManager
import app.prefs.PrefsManager
import androidx.print.PrintHelper
import fallback.MissingAppHandler
import proxy.CallbackProxyHolder
import install.AppInstallChecker
import java.io.File
import java.lang.ref.WeakReference
import org.apache.commons.io.FilenameUtils

fun BaseMediaFragment.shareMedia(uris: ArrayList<Parcelable>) {
    val context = context ?: return
    // Stops when the list is empty or holds more than 500 URIs.
    if (uris.size !in 1..500) return

    // Two or more URIs go out as ACTION_SEND_MULTIPLE with a parcelable list, and a single URI
    // goes out as ACTION_SEND.
    val intent = if (uris.size > 1) {
        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
    } else {
        Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, uris[0])
        }
    }
    // The wildcard type lets the chooser offer targets for mixed images and videos.
    intent.type = "*/*"
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.fenvaro_whichShare)))
}

/**
 * The result of the system write-consent dialog arrives under requestCode.
 */
fun Fragment.requestWrite(mediaList: ArrayList<MediaItem>, requestCode: Int) {
    setAdsSuppressed(false)
    val urisList = urisOf(mediaList)
    if (urisList.isEmpty()) return
    val context = activity ?: return
    // MediaStore.createWriteRequest exists only from Android 11, API level 30.
    val intent = MediaStore.createWriteRequest(context.contentResolver, urisList)
    startIntentSenderForResult(intent.intentSender, requestCode, null, 0, 0, 0, null)
}

/**
 * The result of the system delete-consent dialog arrives under requestCode.
 */
fun Fragment.requestDelete(mediaList: ArrayList<MediaItem>, requestCode: Int) {
    setAdsSuppressed(false)
    val urisList = urisOf(mediaList)
    if (urisList.isEmpty()) return
    val context = activity ?: return
    val intent = MediaStore.createDeleteRequest(context.contentResolver, urisList)
    startIntentSenderForResult(intent.intentSender, requestCode, null, 0, 0, 0, null)
}

/**
 * Keeps input order, so index i of the result is the URI of mediaList[i].
 */
fun urisOf(mediaList: ArrayList<MediaItem>): ArrayList<Uri> {
    return ArrayList(mediaList.map { it.uri })
}

/**
 * Passing false asks to take the items out of the trash; the answer arrives under [requestCode].
 */
fun Fragment.requestTrash(mediaList: ArrayList<MediaItem>, requestCode: Int = 7) {
    setAdsSuppressed(false)
    val urisList = urisOf(mediaList)
    if (urisList.isEmpty()) return
    val context = activity ?: return
    val intent = MediaStore.createTrashRequest(context.contentResolver, urisList, false)
    startIntentSenderForResult(intent.intentSender, requestCode, null, 0, 0, 0, null)
}

/**
 * Passing true asks to move the items into the trash, and the answer arrives under request code 4.
 */
fun Fragment.trashMediaFiles(mediaList: ArrayList<MediaItem>) {
    setAdsSuppressed(false)
    val urisList = urisOf(mediaList)
    if (urisList.isEmpty()) return
    val context = activity ?: return
    // Any failure to build or launch the request is logged and otherwise ignored, so the caller
    // gets no result.
    try {
        val intent = MediaStore.createTrashRequest(context.contentResolver, urisList, true)
        startIntentSenderForResult(intent.intentSender, 4, null, 0, 0, 0, null)
    } catch (e: Exception) {
        Log.e("Fragment", "trashMediaFile: ", e)
    }
}

/**
 * Shares one URI under the caller's MIME type through a chooser; a detached fragment does nothing.
 */
fun shareUri(fragment: BaseDetailFragment, uri: Uri, mimeType: String?) {
    val context = fragment.context ?: return
    val intent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_STREAM, uri)
        type = mimeType
    }
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.fenvaro_whichShare)))
}

fun Fragment.setAsWallpaper(item: MediaItem) {
    // Flyme builds are detected from the build display string and take a path-based route instead
    // of an intent.
    val isFlyme = Build.DISPLAY.contains("Flyme")
    if (isFlyme) {
        // The path is picked in order: private path first, then recycle-bin path, then the normal
        // path.
        val path = if (item.isPrivate) item.privatePath else if (item.isRecycled) item.recycleBinPath else item.path
        FlymeHelper.setAs(this, path)
    } else {
        val intent = Intent(Intent.ACTION_ATTACH_DATA).apply {
            setDataAndType(item.uri, item.mimeType)
            // Grants read access to the URI so the receiving app can open it.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val title = getString(R.string.fenvaro_set_as)
        startActivity(Intent.createChooser(intent, title), null)
    }
}

/**
 * Returns null with no context or callback proxy; otherwise returns the planned file path with the
 * inserted URI, or a null URI if the insert failed or no camera app was found.
 */
fun Fragment.captureImage(): Pair<String, Uri?>? {
    context ?: return null
    val callbackProxy = CallbackProxyHolder.callbackProxy ?: return null
    // The callback is read without being used; only the null check on the proxy above affects the
    // flow.
    callbackProxy.cGalleryCallback

    val activity = activity
    if (activity != null) {
        // Flags the ads helper before the camera app is launched.
        AdsHelper.getInstance(activity.application).externalLaunch = true
    }

    // Tries DCIM/Camera first, then Pictures/Camera, and falls back to the external storage root.
    val path: String = run {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        if (dir != null) {
            dir.path + File.separator + "Camera"
        } else {
            val pic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (pic != null) {
                pic.path + File.separator + "Camera"
            } else {
                Environment.getExternalStorageDirectory().path
            }
        }
    }

    // The file name is the current time in milliseconds, so a time of 5000 gives 5000.jpg.
    val cameraFile = File(path, "${System.currentTimeMillis()}.jpg")
    val directory = File(path)
    // mkdir creates only the last directory level, and its result is not checked.
    if (!directory.exists()) directory.mkdir()
    val fullPath = File(directory, cameraFile.name).path

    val context2 = context!!
    val name = FilenameUtils.getName(fullPath)

    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    val insertUri: Uri?
    val contentResolver = context2.contentResolver
    if (contentResolver != null) {
        val contentValues = ContentValues().apply {
            put("mime_type", "image/jpeg")
            // date_added is in seconds and datetaken is in milliseconds, so 5000 ms gives 5 and
            // 5000.
            put("date_added", System.currentTimeMillis() / 1000)
            put("datetaken", System.currentTimeMillis())
            put("_display_name", name)
            // From Android 10, relative_path places the file under DCIM/Camera; older versions
            // store the absolute path in _data instead.
            if (AndroidVersionChecker.isAtLeastQ()) {
                put("relative_path", Environment.DIRECTORY_DCIM + File.separator + "Camera")
            } else {
                put("_data", fullPath)
            }
        }
        // If the insert throws one of these three exceptions, the URI becomes null and the failure
        // path below runs.
        insertUri = try {
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: SecurityException) {
            null
        } catch (e: UnsupportedOperationException) {
            null
        }
    } else {
        insertUri = null
    }

    if (insertUri == null) {
        Toast.makeText(context2, "Open camera failed", Toast.LENGTH_SHORT).show()
        return Pair(fullPath, null)
    } else {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, insertUri)
        try {
            // The captured result comes back to onActivityResult under request code 22.
            startActivityForResult(intent, 22, null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context2, "Can't find camera", Toast.LENGTH_SHORT).show()
            // Removes the row inserted above, since no camera will ever write to it.
            context2.contentResolver.delete(insertUri, null, null)
            return Pair(fullPath, null)
        }
        // Returned once the camera has been started.
        return Pair(fullPath, intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
    }
}

/**
 * Sets the ads suppression flag on the application-wide AdsHelper; a detached fragment changes
 * nothing.
 */
fun Fragment.setAdsSuppressed(suppressed: Boolean) {
    val activity = activity ?: return
    val application = activity.application
    AdsHelper.getInstance(application).adsSuppressed = suppressed
}

fun printMedia(activity: FragmentActivity, mediaItem: MediaItem) {
    val printManager = PrintHelper(activity).apply {
        // SCALE_MODE_FIT scales the whole image to fit the page without cropping.
        scaleMode = PrintHelper.SCALE_MODE_FIT
    }
    // A null title falls back to the generic print string resource.
    val title = mediaItem.title ?: activity.getString(R.string.fenvaro_print)
    printManager.printBitmap(title, mediaItem.uri)
}

fun isLandscape(context: Context): Boolean {
    // 2 is Configuration.ORIENTATION_LANDSCAPE.
    return context.resources.configuration.orientation == 2
}

/**
 * Builds a popup menu context in the dark or light style chosen by the shared ThemeManager.
 */
fun createPopupContext(activity: FragmentActivity): ContextThemeWrapper {
    val current = ThemeManager.instance
    // Creates and registers the shared ThemeManager on first use, reading the saved theme with -1
    // when none is stored. Every call repoints its context to this activity.
    if (current == null) {
        val created = ThemeManager()
        created.themeMode = PrefsManager.getInstance(activity).defaultPrefs.getInt("key_theme", -1)
        // A WeakReference keeps the shared ThemeManager from holding the activity alive.
        created.contextRef = WeakReference(activity)
        ThemeManager.instance = created
    } else {
        current.contextRef = WeakReference(activity)
    }
    val manager = ThemeManager.instance!!
    val resId = if (manager.isDarkMode()) {
        R.style.PopupMenuStyle_Dark
    } else {
        R.style.PopupMenuStyle_Light
    }
    return ContextThemeWrapper(activity, resId)
}

/**
 * Videos go to an external editor app found by package name, and images open the built-in photo
 * editor. Any other item type does nothing.
 */
fun BaseDetailFragment.editMedia(mediaItem: MediaItem) {
    val context = activity ?: return
    val callbackProxy = CallbackProxyHolder.callbackProxy ?: return
    callbackProxy.cGalleryCallback

    val uri = mediaItem.uri

    if (mediaItem is VideoItem) {
        val destPath = mediaItem.path
        // If the package is missing or the launch throws, MissingAppHandler handles the fallback.
        if (AppInstallChecker.isInstalled(context, "videoeditor.effect.videomaker")) {
            val intent = Intent()
            intent.action = "com.fenvaro.videoeditor.action.MOVIE_EDIT"
            intent.putExtra("videoPath", destPath)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                MissingAppHandler.onAppMissing(context)
            }
        } else {
            MissingAppHandler.onAppMissing(context)
        }
    } else if (mediaItem is ImageItem) {
        // The editor saves to the camera path in single mode and gets this item's URI.
        val builder = PhotoEditorLauncher.Builder(context)
        builder.savePath = AndroidVersionChecker.cameraPath
        builder.editorType = "single"
        builder.useCutoutLib = true
        builder.singleUri = uri
        builder.newMultiple = true
        builder.immersiveStatusBar = true
        builder.build().launch()
    }
}
