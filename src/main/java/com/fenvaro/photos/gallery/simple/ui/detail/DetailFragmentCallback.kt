/*
 * Relays a detail page's events to its BaseDetailFragment: playback events reach the fragment's
 * open hooks together with audio focus requests and releases, taps toggle full screen, and the
 * argument item's media report ends the postponed enter transition. toggleFullScreen keeps
 * mFullScreen, the decor view's system UI flags and onVisibilityChanged in step, and while
 * playback is locked it stops the slide show instead.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.media.AudioManager
import android.view.View
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.util.animateAlpha
import qa.DetailCallback

class DetailFragmentCallback(
    private val fragment: BaseDetailFragment
): DetailCallback {
    override fun onMediaChanged(mediaItem: MediaItem) {
        // Only the item the screen was opened with matters; other pages are ignored.
        if (fragment.mArgItem?.id != mediaItem.id) {
            return
        }

        // A fresh open from a list starts the postponed transition, whose end listener fades the
        // bars and loads the image. A restore or an external open runs no transition, so that work
        // happens here directly.
        if (fragment.shouldLoadSelection() && !fragment.mIsRestored) {
            fragment.activity?.supportStartPostponedEnterTransition()
        } else {
            if (fragment.shouldLoadSelection()) {
                fragment.getTopView().animateAlpha()
                fragment.getBottomView()?.animateAlpha()
            }
            fragment.currentPage()?.let {
                if (it.mMediaItem is ImageItem) {
                    it.mImageView.postDelayed({ it.loadFullImage() }, 500L)
                }
            }
        }
    }


    override fun onPlaybackStarted() {
        fragment.onPlaybackStarted()
        // Requests focus on the music stream with no listener; stop and release give it up.
        fragment.mAudioManager?.requestAudioFocus(
            null,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    override fun onPlaybackProgress(position: Long, duration: Long) {
        fragment.onPlaybackProgress(position, duration)
    }

    override fun onPlaybackStopped() {
        // Stopping playback leaves full screen unless a slide show holds the screen.
        if (fragment.mFullScreen && !fragment.isPlaybackLocked()) {
            toggleFullScreen()
        }
        fragment.onPlaybackStopped()
        fragment.mAudioManager?.abandonAudioFocus(null)
    }

    override fun onPlaybackReleased() {
        fragment.onPlaybackReleased()
        fragment.mAudioManager?.abandonAudioFocus(null)
    }

    override fun onPlaybackCompleted() {
        fragment.onPlaybackCompleted()
    }

    override fun isPlaybackLocked(): Boolean {
        return fragment.isPlaybackLocked()
    }

    override fun toggleFullScreen() {
        if (!fragment.isPlaybackLocked()) {
            // The new state both sets or clears the three system UI flags and is passed to
            // onVisibilityChanged.
            fragment.mFullScreen = !fragment.mFullScreen
            val visible = fragment.mFullScreen
            fragment.activity?.window?.decorView?.let {
                val uiVisibility = it.systemUiVisibility
                if (visible) {
                    it.systemUiVisibility =
                        uiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
                } else {
                    it.systemUiVisibility =
                        uiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv() and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv() and View.SYSTEM_UI_FLAG_IMMERSIVE.inv()
                }
            }
            fragment.onVisibilityChanged(fragment.mFullScreen)
        } else {
            fragment.onPlaybackLockedTap()
        }
    }

    override fun isFullScreen(): Boolean {
        return fragment.mFullScreen
    }

    override fun isSelectDetail(): Boolean {
        return fragment is SelectDetailFragment
    }

    override fun onSizeChanged(width: Int, height: Int) {
        fragment.onSizeChanged(width, height)
    }

    override fun performanceLevel(): Int {
        return fragment.mPerformanceLevel
    }
}
