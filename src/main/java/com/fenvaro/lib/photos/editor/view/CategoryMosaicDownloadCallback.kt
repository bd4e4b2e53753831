/*
 * Mirrors WorkManager updates for one mosaic download into the fragment's shared fields
 * (mosaicFlag, mosaicReady) and into the mosaic itself, then redraws that mosaic's adapter row at
 * the given position. An instance is passed around as a plain function and called with each
 * WorkInfo. A null mosaic makes every call do nothing.
 */
package com.fenvaro.lib.photos.editor.view

import android.widget.Toast
import androidx.work.WorkInfo
import com.fenvaro.lib.photos.download.bean.Mosaic

internal class CategoryMosaicDownloadCallback(
    private val mosaic: Mosaic?,
    private val fragment: CategoryMosaicFragment,
    private val position: Int,
) : (WorkInfo) -> Unit {

    /**
     * mosaicFlag starts from the mosaic's stored progress, so any state not handled below writes
     * that same progress back unchanged.
     */
    override fun invoke(workInfo: WorkInfo) {
        val state = workInfo.progress
        mosaic?.let {
            var item: Mosaic = it
            fragment.mosaicFlag = it.progress
            when (workInfo.state) {
                WorkInfo.State.SUCCEEDED -> {
                    fragment.mosaicFlag = 100
                    it.mosaicType = 0
                    it.downloadState = 2
                    // This looks for the display entry with the same key, so that the adapter gets
                    // the list's own instance. If no key matches, the mosaic itself is used.
                    for (displayItem in fragment.displayItems) {
                        if (displayItem.key.equals(it.key)) {
                            item = displayItem
                            break
                        }
                    }
                    // thumbnailItems is rebuilt from displayItems so that the thumbnail list
                    // carries the finished entry.
                    fragment.thumbnailItems.clear()
                    fragment.thumbnailItems.addAll(fragment.displayItems)
                    fragment.mosaicAdapter!!.updateItem(item, position)
                }

                WorkInfo.State.RUNNING -> {
                    fragment.mosaicReady = true
                    // Progress is read from the "key-download-progress" value in the work's
                    // progress data, and is 0 when that value is absent.
                    fragment.mosaicFlag = state.getInt("key-download-progress", 0)
                    it.downloadState = 1
                }

                WorkInfo.State.FAILED -> {
                    fragment.mosaicReady = false
                    item = it
                    item.mosaicType = 1
                    item.progress = 0
                    item.downloadState = 0
                    fragment.mosaicFlag = 0
                    Toast.makeText(
                        fragment.T0(),
                        "Download failed ",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {}
            }
            // Every state ends here. For example, RUNNING with a progress of 40 stores 40 and
            // downloadState 1 before the row refreshes.
            it.progress = fragment.mosaicFlag
            fragment.mosaicAdapter!!.updateItem(it, position)
        }
    }
}
