/*
 * Fills the fragment's style title and background icon lists off the main thread, then copies them
 * into the style helper and the background adapter on Main. Entries are appended rather than
 * replaced, so each run adds both arrays to styleTitles and bgIcons again.
 */
package com.fenvaro.cutoutbackgroud.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class LoadStylesTask(
    private val outer: StickerDetailConstants,
    private val styleTitle: Ref.ObjectRef<IntArray>,
    private val bgItemIcons: IntArray
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            // The array is read from the ref when run executes, so whatever array it holds at that
            // moment is used.
            val titles: IntArray = styleTitle.element
            val titleCount: Int = titles.size
            var titleIndex = 0
            while (true) {
                if (titleIndex >= titleCount) {
                    val icons = bgItemIcons
                    val iconCount = icons.size
                    var iconIndex = 0
                    while (true) {
                        if (iconIndex >= iconCount) {
                            // This leaves only the IO block, and run then continues to the Main
                            // block.
                            return@withContext
                        }
                        val icon: Int = icons[iconIndex]
                        outer.bgIcons.add(icon)
                        ++iconIndex
                    }
                }
                val title: Int = titles[titleIndex]
                outer.styleTitles.add(title)
                ++titleIndex
            }
        }

        withContext(Dispatchers.Main) {
            val helper = outer.styleHelper!!
            if (outer.styleTitles != null) {
                // Clearing before addAll leaves the helper with exactly the contents of
                // styleTitles.
                helper.items!!.clear()
                helper.items!!.addAll(outer.styleTitles)
                helper.refresh()
            }

            val backgroundAdapter = outer.backgroundAdapter!!
            if (outer.bgIcons != null) {
                backgroundAdapter.backgrounds.clear()
                backgroundAdapter.backgrounds.addAll(outer.bgIcons)
            }
        }
    }

}
