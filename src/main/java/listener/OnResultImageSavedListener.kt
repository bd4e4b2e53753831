package listener

import android.net.Uri

/** The host of the compare screen: the ad before a save (true lets the save go on), and the saved image. */
interface OnResultImageSavedListener {
    fun loadAdWithLoading(onResult: (Boolean) -> Unit)
    fun onResultImageSaved(imageSaveFilePath: Uri?)
}
