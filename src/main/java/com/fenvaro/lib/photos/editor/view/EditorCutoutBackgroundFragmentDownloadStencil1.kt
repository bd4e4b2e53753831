/*
 * Applies each WorkManager update for one cutout stencil download to the fragment and that
 * stencil. It then copies the result into cutoutBackgroundPhotoAdapter at the given position. Null
 * updates are ignored. Success forces progress to 100, running reads it from the worker's data,
 * and failure resets it to 0 and shows a toast. Any other state keeps the stencil's previous
 * progress.
 */
package com.fenvaro.lib.photos.editor.view

import android.widget.Toast
import androidx.work.WorkInfo
import collage.collagemaker.photoeditor.R
import com.fenvaro.lib.photos.download.bean.CutoutStencil

internal class EditorCutoutBackgroundFragmentDownloadStencil1(
    private val fragment: EditorCutoutBackgroundFragment,
    private val cutoutStencil: CutoutStencil,
    private val position: Int
) : (WorkInfo?) -> Unit {
    override fun invoke(workInfo: WorkInfo?) {
        if (workInfo != null) {
            val progress = workInfo.progress
            // Starting from the stencil's stored progress lets states outside the three handled
            // ones write back the same value.
            fragment.downloadProgress = cutoutStencil.progress
            val state = workInfo.state
            when (state) {
                WorkInfo.State.SUCCEEDED -> {
                    fragment.isDownloading = false
                    fragment.downloadProgress = 100
                    cutoutStencil.cutoutStencilType = 0
                    cutoutStencil.downloadState = 2
                }
                WorkInfo.State.RUNNING -> {
                    fragment.isDownloading = true
                    // The stencil worker publishes progress under a different key from the
                    // background download, so reading the wrong key would give 0.
                    fragment.downloadProgress = progress.getInt("key-download-multiple-progress", 0)
                    cutoutStencil.downloadState = 1
                }
                WorkInfo.State.FAILED -> {
                    fragment.isDownloading = false
                    cutoutStencil.cutoutStencilType = 1
                    cutoutStencil.progress = 0
                    cutoutStencil.downloadState = 0
                    fragment.downloadProgress = 0
                    Toast.makeText(fragment.requireContext(), "Download failed ", Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
            // Runs after the when, so the stencil always holds the value the branch chose, for
            // example 0 after a failure.
            cutoutStencil.progress = fragment.downloadProgress
            // Copy the new progress into the adapter's item and refresh only the progress view
            fragment.cutoutBackgroundPhotoAdapter!!.apply {
                val items = items
                // Both checks are needed: the list may be null or may have shrunk since this
                // observer was created.
                if (items != null && position < items.size) {
                    (items[position] as CutoutStencil).progress = cutoutStencil.progress
                    (items[position] as CutoutStencil).downloadState = cutoutStencil.downloadState
                    notifyItemChanged(position, R.id.tv_cutout_download_progress)
                }
            }
        }
    }

}
