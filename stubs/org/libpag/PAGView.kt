package org.libpag

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Stand-in for libpag's animation view: it keeps the composition and the play state and draws
 * nothing (the renderer is native).
 */
class PAGView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    @Volatile
    var composition: PAGFile? = null

    @Volatile
    var repeatCount = 1

    @Volatile
    var isPlaying = false
        private set

    fun play() {
        isPlaying = true
    }

    fun stop() {
        isPlaying = false
    }
}
