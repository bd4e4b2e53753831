/*
 * Takes a freshly loaded font list, resets entries whose downloaded file is gone, and then
 * publishes the list to the fragment and its adapter. The work runs in a coroutine on outer: the
 * file checks run on the IO dispatcher, followed by two Main blocks. This order rebuilds fonts and
 * displayFonts before the adapter or the listener reads them. The threads started for re-downloads
 * are not joined, so they may still be running after the list is shown. outer.downloading decides
 * whether the visible list is refreshed or the current selection is announced again.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.text.TextUtils
import androidx.appcompat.app.v_2
import androidx.appcompat.widget.c_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Lambda
import com.fenvaro.lib.photos.download.bean.Font
import app.cutout.ui2.ActionRunnable

class FontListCallback(private val outer: StickerDetailConstants) : Lambda<Unit>(1),
    (List<Font>) -> Unit {
    override fun invoke(list: List<Font>) {
        outer.launch {
            withContext(Dispatchers.IO) {
                // Fonts marked as downloaded whose file is gone are reset and fetched again
                for (font in list) {
                    // Only fonts of type 2 are checked, and every other type passes through
                    // unchanged.
                    if (font.fontType == 2) {
                        if (!TextUtils.isEmpty(font.localPath)) {
                            val file = File(font.localPath)
                            if (!file.exists()) {
                                font.fontType = 1
                                font.progress = 0
                                font.downloadState = 0
                                // This branch is reached only when the file is missing, so this
                                // condition always holds and localPath is always cleared.
                                if (!file.exists() || file.length() == 0L) {
                                    file.delete()
                                    font.localPath = ""
                                }
                                Thread(v_2(outer, font, 2)).start()
                            }
                        } else {
                            font.fontType = 1
                            font.progress = 0
                            font.downloadState = 0
                            val localPath: String = font.localPath
                            if (!TextUtils.isEmpty(localPath)) {
                                c_2.g(localPath)
                            }
                            Thread(ActionRunnable(outer, font, 0)).start()
                        }
                    }
                }
            }

            withContext(Dispatchers.Main) {
                if (!outer.downloading) {
                    outer.displayFonts.clear()
                    outer.displayFonts.addAll(outer.cachedFonts)
                    outer.displayFonts.addAll(list)
                }
                // fonts always holds cachedFonts followed by list. For example, 3 cached fonts
                // plus 5 loaded fonts give 8 entries, with the loaded ones at indices 3 to 7.
                outer.fonts.clear()
                outer.fonts.addAll(outer.cachedFonts)
                outer.fonts.addAll(list)
            }

            withContext(Dispatchers.Main) {
                if (outer.downloading) {
                    // currentIndex indexes the rebuilt fonts list, so in the example above index 4
                    // picks the second loaded font.
                    if (outer.fonts != null && outer.currentIndex < outer.fonts!!.size) {
                        val font = outer.fonts!![outer.currentIndex]
                        val index = outer.currentIndex
                        val listener = outer.listener
                        if (listener != null) {
                            listener.onFontSelected(index, font.localPath)
                        }
                    }
                    // Cleared here so that the next call refreshes the adapter instead.
                    outer.downloading = false
                } else {
                    val adapter = outer.fontAdapter!!
                    if (outer.displayFonts != null) {
                        adapter.items.clear()
                        adapter.items.addAll(outer.displayFonts)
                        adapter.refresh()
                    }
                }
            }
        }
    }
}
