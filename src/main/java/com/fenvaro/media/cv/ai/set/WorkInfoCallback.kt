/*
 * Turns each WorkInfo update into a listener call: a succeeded state with a result path calls
 * onFinished, an unfinished state reports progress, and every other finished state calls
 * onProcessFailed.
 */
package com.fenvaro.media.cv.ai.set

import androidx.work.WorkInfo

import listener.ProcessProgressListener

internal class WorkInfoCallback(private val listener: ProcessProgressListener) : Function1<WorkInfo, Unit> {

    @Override
    override fun invoke(workInfo: WorkInfo) {
        val state = workInfo.state
        if (state == WorkInfo.State.SUCCEEDED) {
            val string = workInfo.outputData.getString("key_result_file_path")
            if (string != null) {
                listener.onFinished(string)
                return
            }
            listener.onProcessFailed()
        } else {
            // isFinished is true for SUCCEEDED, FAILED and CANCELLED; SUCCEEDED is handled above,
            // so only failure or cancellation skips this branch.
            if (!state.isFinished) {
                // Progress defaults to 0 when the worker has not published key_process_progress.
                listener.onProgress(
                    workInfo.progress.getInt("key_process_progress", 0)
                )
                return
            }
            listener.onProcessFailed()
        }
    }
}
