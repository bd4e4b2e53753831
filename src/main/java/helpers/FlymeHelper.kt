package helpers

import android.app.WallpaperManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import collage.collagemaker.photoeditor.R
import java.io.File

/** Flyme has no "set as" chooser for images: the file is set as wallpaper directly. */
object FlymeHelper {
    @JvmStatic
    fun setAs(fragment: Fragment, path: String?) {
        val context = fragment.context ?: return
        val file = File(path ?: return)
        val done = runCatching { file.inputStream().use { WallpaperManager.getInstance(context).setStream(it) } }.isSuccess
        Toast.makeText(context, if (done) R.string.fenvaro_set_as else R.string.cgallery_failed, Toast.LENGTH_SHORT).show()
    }

    fun setWallpaper(fragment: Fragment, path: String?) = setAs(fragment, path)
}
