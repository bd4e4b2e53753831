/*
 * Applies each WorkManager update for one cutout background download to the fragment and to that
 * background. The fragment's isDownloading and downloadProgress are updated, along with the item's
 * progress, downloadState and cutoutBackgroundType. The result is then copied into the adapter row
 * at the given position and redrawn with a payload. Success forces progress to 100, running reads
 * progress from the worker's data, and failure resets it to 0 and shows a toast. Nothing happens
 * when cutoutBackground is null.
 */
package com.fenvaro.lib.photos.editor.view

import android.widget.Toast
import androidx.work.WorkInfo
import collage.collagemaker.photoeditor.R
import com.fenvaro.lib.photos.download.bean.CutoutBackground

/**
 * Works as a plain (WorkInfo?) -> Unit function, so an instance can be passed wherever such an
 * observer is expected; position is fixed when the instance is created.
 */
internal class EditorCutoutBackgroundFragmentDownload1(
    private val cutoutBackground: CutoutBackground?,
    private val fragment: EditorCutoutBackgroundFragment,
    private val position: Int,
) : (WorkInfo?) -> Unit {

    override fun invoke(workInfo: WorkInfo?) {
        val progress = workInfo!!.progress
        val state = workInfo.state
        cutoutBackground?.run {
            // Seeding with the item's last progress means states such as ENQUEUED or BLOCKED keep
            // the previous value when it is written back below.
            fragment.downloadProgress = this.progress
            when (state) {
                WorkInfo.State.SUCCEEDED -> {
                    fragment.isDownloading = false
                    fragment.downloadProgress = 100
                    cutoutBackgroundType = 0
                    // downloadState is 0 after failure, 1 while running and 2 when done; cutoutBackgroundType is
                    // 0 after success and 1 after failure.
                    downloadState = 2
                }
                WorkInfo.State.RUNNING -> {
                    fragment.isDownloading = true
                    // A missing key reads as 0, so a running update with no published progress
                    // shows 0%.
                    fragment.downloadProgress = progress.getInt("key-download-progress", 0)
                    downloadState = 1
                }
                WorkInfo.State.FAILED -> {
                    fragment.isDownloading = false
                    cutoutBackgroundType = 1
                    this.progress = 0
                    downloadState = 0
                    fragment.downloadProgress = 0
                    Toast.makeText(
                        fragment.requireContext(),
                        "Download failed ",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> {}
            }
            // Placed after the when so every branch's value, for example 100 on success, ends up
            // on the item.
            this.progress = fragment.downloadProgress
            // Copy the new progress into the adapter's item and refresh only the progress view
            fragment.cutoutBackgroundAdapter!!.apply {
                val items = this.items
                if (items != null) {
                    // If the list has shrunk below position since this observer was created, the
                    // row update is skipped.
                    if (position < items.size) {
                        (items[position] as CutoutBackground).progress = this@run.progress
                        (items[position] as CutoutBackground).downloadState = this@run.downloadState
                        // Passing the view id as a payload lets a bind that checks payloads redraw
                        // just the progress text.
                        notifyItemChanged(
                            position,
                            R.id.tv_cutout_download_progress
                        )
                    }
                }
            }
        }
    }
}
