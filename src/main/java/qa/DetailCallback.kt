package qa

import android.transition.Transition
import com.fenvaro.photos.gallery.data.bean.MediaItem

/** What a detail page tells its detail screen, and asks it. */
interface DetailCallback {
    fun onMediaChanged(mediaItem: MediaItem)
    fun onPlaybackStarted()
    fun onPlaybackProgress(position: Long, duration: Long)
    fun onPlaybackStopped()
    fun onPlaybackReleased()
    fun onPlaybackCompleted()
    fun isPlaybackLocked(): Boolean
    fun toggleFullScreen()
    fun isFullScreen(): Boolean
    fun isSelectDetail(): Boolean
    fun onSizeChanged(width: Int, height: Int)
    fun performanceLevel(): Int

    /** The page's media finished loading (or failed to). */
    fun onMediaLoaded(mediaItem: MediaItem) = onMediaChanged(mediaItem)
    fun onImageSizeReady(width: Int, height: Int) = onSizeChanged(width, height)
    fun onLoadProgress(progress: Long, total: Long) {}
    fun enterFullScreen() {
        if (!isFullScreen()) toggleFullScreen()
    }
}

/** A transition listener whose callbacks do nothing until overridden. */
open class TransitionListenerAdapter : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionEnd(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
