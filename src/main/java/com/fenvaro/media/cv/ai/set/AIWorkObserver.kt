package com.fenvaro.media.cv.ai.set

import android.content.Context

import androidx.fragment.app.u0_2

import com.fenvaro.media.cv.ai.set.ui.ProgressFragment.ProcessCallback

import e2.b_2

import java.util.UUID

import app.cutout.ui2.ActionObserver

object AIWorkObserver {
    @JvmStatic
    fun observeAIWork(
        context: Context,
        owner: u0_2,
        requestId: UUID,
        listener: ProcessCallback
    ) {
        // Each update is routed through WorkInfoCallback, which turns it into the listener's
        // progress, finish or failure calls.
        b_2.f(context).g(requestId).observe(
            owner,
            ActionObserver(WorkInfoCallback(listener), 1)
        )
    }
}
