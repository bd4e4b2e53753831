/*
 * Opens the gallery selector only after the user earns an ad reward. It passes whether a face is
 * required and always marks network as required. Closing the ad without a reward does nothing.
 */
package app.effect

import adcallback.AdListener
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher

class GalleryLaunchCallback(
    private val fragment: FragmentActivity,
    private val faceRequired: Boolean
) : AdListener {
    private val color = 16776961

    override fun onAdRewarded() {
        val args = Bundle()
        args.putBoolean("key_face_required", faceRequired)
        args.putBoolean("key_network_required", true)
        SimpleGalleryLauncher.launchSelector(
            fragment,
            color,
            1,
            1,
            args,
            false,
            false,
            6144
        )
    }

    override fun onAdClosed() {

    }
}
