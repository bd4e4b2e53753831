/*
 * Checks a list of mosaics against their local files on the IO dispatcher and starts background
 * tasks for any whose file is missing, too small or unrecorded. It then rebuilds the fragment's
 * display list, and the thumbnail list too when mosaicReady is false, and applies the result on
 * the main thread. mosaicReady picks the main-thread path. When it is true, the saved selection
 * index is restored and the mosaic state is pushed to the editor with id 6. When it is false, the
 * adapter is refilled and the activity is put into mode 6 with gestures, the bottom image and
 * undo/redo disabled or hidden.
 */
package com.fenvaro.lib.photos.editor.view

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.c_2
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fenvaro.lib.photos.download.bean.Mosaic
import app.editor.ui.EditorCallbackTask
import worker.MosaicFileTask
import java.io.File

/**
 * 加载数据
 */
private suspend fun loadData(fragment: CategoryMosaicFragment, mosaics: List<Mosaic>) {
    // All list edits and file checks finish here before the Main block below runs, so the UI only
    // ever sees the completed lists.
    withContext(Dispatchers.IO) {
        val length = mosaics.size
        for (i in 0 until length) {
            val mosaic = mosaics[i]
            // A mosaic whose local file is missing or incomplete is reset and fetched again
            if (mosaic.mosaicType == 2) {
                if (!TextUtils.isEmpty(mosaic.localPath)) {
                    val file = File(mosaic.localPath)
                    if (file.exists()) {
                        // A file under 1000 bytes counts as incomplete. An 800-byte file resets
                        // the mosaic to type 1 with progress 0 and state 0, and the file is
                        // deleted, the path cleared and a task started; a 5000-byte file is left
                        // as it is.
                        if (file.length() < 1000) {
                            mosaic.mosaicType = 1
                            mosaic.progress = 0
                            mosaic.downloadState = 0
                            if (!file.exists() || file.length() < 1000) {
                                file.delete()
                            }
                            mosaic.localPath = ""
                            Thread(
                                EditorCallbackTask(
                                    fragment,
                                    mosaic,
                                    0
                                )
                            ).start()
                        }
                    } else {
                        // A recorded path with no file behind it gets the same reset and task as
                        // an undersized file.
                        mosaic.mosaicType = 1
                        mosaic.progress = 0
                        mosaic.downloadState = 0
                        if (!file.exists() || file.length() < 1000) {
                            file.delete()
                        }
                        mosaic.localPath = ""
                        Thread(
                            EditorCallbackTask(
                                fragment,
                                mosaic,
                                0
                            )
                        ).start()
                    }
                } else {
                    // With no local path at all, the mosaic is reset the same way, but a
                    // MosaicFileTask with argument 3 is started instead.
                    mosaic.mosaicType = 1
                    mosaic.progress = 0
                    mosaic.downloadState = 0
                    if (!TextUtils.isEmpty(mosaic.localPath)) {
                        c_2.g(mosaic.localPath)
                    }
                    Thread(
                        MosaicFileTask(
                            fragment,
                            mosaic,
                            3
                        )
                    ).start()
                }
            }
        }

        // thumbnailItems is rebuilt only when not ready. displayItems is always rebuilt as
        // mosaicItems followed by mosaics.
        if (!fragment.mosaicReady) {
            fragment.thumbnailItems.clear()
            fragment.thumbnailItems.addAll(fragment.mosaicItems)
            fragment.thumbnailItems.addAll(mosaics)
        }

        fragment.displayItems.clear()
        fragment.displayItems.addAll(fragment.mosaicItems)
        fragment.displayItems.addAll(mosaics)
    }

    withContext(Dispatchers.Main) {
        if (fragment.mosaicReady) {
            val selectedState = fragment.displayItems
            // The saved index is applied only if it falls inside displayItems. For example, index
            // 5 with 4 items skips the editor update, but mosaicReady is still cleared.
            if (selectedState != null && fragment.mosaicState.index < selectedState.size) {
                fragment.selectedPosition = fragment.mosaicState.index
                val mosaic = fragment.displayItems[fragment.selectedPosition] as Mosaic
                fragment.mosaicState.path = mosaic.localPath
                (fragment.controllerListener!! as PhotoEditorActivity.ViewProvider).activity.singleEditor?.update(
                    6, fragment.mosaicState
                )
            }
            // Clearing the flag sends the next load through the adapter-refresh branch.
            fragment.mosaicReady = false
        } else {
            val adapter = fragment.mosaicAdapter!!
            fragment.thumbnailItems?.let {
                adapter.items!!.clear()
                adapter.items.addAll(it)
                adapter.notifyDataSetChanged()
            }

            val controllerListener = fragment.controllerListener
            controllerListener?.let {
                // The mode resets to the first entry of mosaicModes each time this branch runs.
                fragment.mosaicState.mode = fragment.mosaicModes[0]
                val provider = it as PhotoEditorActivity.ViewProvider
                provider.setBrushSize(
                    fragment.brushSize,
                    true
                )
                provider.activity.editorView?.setWBalanceMode(true)
                provider.activity.singleEditor?.mode = 6
                provider.activity.apply {
                    gestureLayout.reset()
                    gestureLayout.setCanOperate(false)
                    canOperate = false
                    bottomImageView.visibility = View.GONE
                    redoButton.visibility = View.GONE
                    undoButton.visibility = View.GONE
                }
            }
        }
    }
}
