/*
 * Subscribes to WorkManager's LiveData for one work request, tied to the owner's lifecycle, and
 * sends each WorkInfo update through WorkInfoCallback to the given callback.
 */
package com.fenvaro.media.cv.ai.set

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.fenvaro.media.cv.ai.set.ui.ProgressFragment.ProcessCallback

import androidx.work.WorkManager

import java.util.UUID


object AIWorkObserver {
    @JvmStatic
    fun observeAIWork(
        context: Context,
        owner: LifecycleOwner,
        requestId: UUID,
        listener: ProcessCallback
    ) {
        WorkManager.getInstance(context).getWorkInfoByIdLiveData(requestId).observe(
            owner,
            WorkInfoCallback(listener)::invoke
        )
    }
}
