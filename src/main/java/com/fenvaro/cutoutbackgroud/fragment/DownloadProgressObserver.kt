/*
 * Mirrors each WorkInfo update of a font download onto the Font and onto the fragment's shared
 * fields, then redraws that font's row. Progress moves from the worker's progress data into
 * outer.progress and then back into font.downloadProgress, so outer.progress holds the value for
 * the current download. Nothing happens when font is null.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.widget.Toast
import androidx.work.WorkInfo
import kotlin.jvm.internal.Lambda
import model.Font

class DownloadProgressObserver(
    private val font: Font?,
    private val outer: StickerDetailConstants,
    private val position: Int
) : Lambda<Unit>(1), (WorkInfo) -> Unit {
    override fun invoke(workInfo: WorkInfo) {
        val progress = workInfo.progress
        if (font != null) {
            // Starts the shared progress from the font's stored value, so any state other than the
            // three handled keeps the last stored progress.
            outer.progress = font.downloadProgress
            when (workInfo.state) {
                WorkInfo.State.SUCCEEDED -> {
                    outer.progress = 100
                    font.status = 0
                    font.downloadState = 2
                    // Prefer the entry with the same id from the fragment's font list
                    var p: Font = font
                    val iterator = outer.fonts.iterator()

                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (item.id.equals(font.id)) {
                            p = item
                            break
                        }
                    }

                    outer.displayFonts.clear()
                    outer.displayFonts.addAll(outer.fonts)
                    val adapter = outer.fontAdapter!!
                    // Stays 0 when no entry in fonts has this id, so the update then goes to the
                    // first row.
                    var index = 0
                    for (i in 0 until outer.fonts.size) {
                        if (outer.fonts[i].id.equals(font.id)) {
                            index = i
                            break
                        }
                    }
                    // On success the adapter is updated twice: here with the list's entry at its
                    // list index, and below with this font at the observer's position.
                    adapter.updateItem(p, index)
                }

                WorkInfo.State.RUNNING -> {
                    outer.downloading = true
                    // The worker reports progress under this key, and a missing key reads as 0.
                    outer.progress = progress.getInt("key-download-progress", 0)
                    font.downloadState = 1
                }

                WorkInfo.State.FAILED -> {
                    outer.downloading = false
                    font.status = 1
                    font.downloadProgress = 0
                    font.downloadState = 0
                    outer.progress = 0
                    Toast.makeText(outer.requireContext(), "Download failed ", Toast.LENGTH_SHORT)
                        .show()
                }

                else -> {}
            }
            font.downloadProgress = outer.progress
            outer.fontAdapter!!.updateItem(font, position)
        }
    }
}
