/*
 * Holds the MediaPlayer of the video prepared last in a single shared controller, created lazily
 * by getInstance, and applies mute and pause to it. DetailVideoView hands its player over in its
 * prepared listener and applies the volume there, so a mute state set before playback still takes
 * effect. As a lifecycle observer, the controller pauses the player on pause and drops it on
 * destroy. Player calls are wrapped in runCatching, so any exception they throw is swallowed.
 */
package com.fenvaro.photos.gallery.simple.widget.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import qa.DetailCallback

/** The detail screens' video playback: the one playing player, its sound, and pausing it with the screen. */
class PlayerController private constructor() : DefaultLifecycleObserver {
    /**
     * Starts true, so videos play silent until setMuted(false) is called.
     */
    var muted = true
        private set
    var player: MediaPlayer? = null

    fun setMuted(muted: Boolean) {
        this.muted = muted
        applyVolume()
    }

    fun setMute(muted: Boolean) = setMuted(muted)

    fun applyVolume() {
        // Sets both channels to 0 when muted, otherwise to full volume.
        val volume = if (muted) 0f else 1f
        runCatching { player?.setVolume(volume, volume) }
    }

    override fun onPause(owner: LifecycleOwner) {
        runCatching { player?.pause() }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Only drops the reference; the player itself is not released here.
        player = null
    }

    companion object {
        private var instance: PlayerController? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PlayerController = instance ?: PlayerController().also { instance = it }
    }
}

/** A detail page's video: openVideo plays mVideoUri and reports to the page's callback. */
class DetailVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {
    var mVideoUri: Uri? = null
    var mSelectDetail = false
    var callback: DetailCallback? = null
    private var mLoop = false
    private var mPlayer: MediaPlayer? = null
    val player: DetailVideoView get() = this

    /**
     * A video that has not started yet is at position 0, so it counts as not paused.
     */
    fun isPaused() = !isPlaying && currentPosition > 0

    /** Plays the video over and over while [loop]. */
    fun setLoop(loop: Boolean) {
        mLoop = loop
        // mPlayer stays null until preparation finishes; the value is kept in mLoop and applied in
        // the prepared listener.
        runCatching { mPlayer?.isLooping = loop }
    }

    fun openVideo() {
        val uri = mVideoUri ?: return
        val controller = PlayerController.getInstance(context)
        setOnPreparedListener { mp ->
            controller.player = mp
            mPlayer = mp
            runCatching { mp.isLooping = mLoop }
            controller.applyVolume()
            start()
            callback?.onPlaybackStarted()
        }
        setOnCompletionListener {
            callback?.onPlaybackCompleted()
            // On completion, both callbacks fire, completed first and then stopped.
            callback?.onPlaybackStopped()
        }
        // The listeners are set before the uri so that preparation finds them in place.
        setVideoURI(uri)
    }
}
