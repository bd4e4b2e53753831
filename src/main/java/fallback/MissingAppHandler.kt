/*
 * Opens the video editor package's store listing through a market: link, or shows the failed toast
 * when no app on the device can handle that link.
 */
package fallback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import collage.collagemaker.photoeditor.R

/** The video editor app is not installed: its store page is offered instead. */
object MissingAppHandler {
    private const val VIDEO_EDITOR = "videoeditor.effect.videomaker"

    @JvmStatic
    fun onAppMissing(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$VIDEO_EDITOR")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when nothing handles the intent.
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
        else Toast.makeText(context, R.string.cgallery_failed, Toast.LENGTH_SHORT).show()
    }
}
