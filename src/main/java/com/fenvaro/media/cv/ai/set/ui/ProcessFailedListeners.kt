package com.fenvaro.media.cv.ai.set.ui

import android.view.View

/** Retry after a failed AI effect: a new progress screen with the same arguments runs the work again. */
class ProcessFailedRetryListener(private val fragment: ProgressFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val retry = ProgressFragment().apply { arguments = fragment.arguments }
        fragment.parentFragmentManager.beginTransaction().replace(fragment.id, retry).commit()
    }
}

/** Exit after a failed AI effect, or when there is no network: cancels the work and leaves. */
class ProcessFailedExitListener(private val fragment: ProgressFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.cancelAndExit()
    }
}

typealias NetworkErrorExitListener = ProcessFailedExitListener
