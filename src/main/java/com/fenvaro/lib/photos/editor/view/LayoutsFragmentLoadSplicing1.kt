/*
 * Handles a loaded list of splicing stickers for the layouts fragment. On IO it keeps stickers of
 * splicingType 0 or 2 and pairs each with the image at the same index in splicingLayout. It
 * records the image path on the item and on the sticker. On Main it pushes the kept stickers into
 * splicingHelper. When layoutType is 3, it also selects the sticker whose key matches selectedKey.
 * A null list does nothing.
 */
package com.fenvaro.lib.photos.editor.view

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenvaro.lib.photos.download.bean.SplicingSticker
import splicing.SplicingImage
import splicing.SplicingItem

internal class LayoutsFragmentLoadSplicing1(
    private val fragment: LayoutsFragment
) : (MutableList<SplicingSticker>?) -> Unit {

    override fun invoke(list: MutableList<SplicingSticker>?) {
        list?.let {
            fragment.run {
                // Starts the work as a coroutine on the fragment's own scope with
                // dispatcherContext.
                launch(dispatcherContext) {
                    withContext(Dispatchers.IO) {
                        // Clearing both lists first means repeated callbacks rebuild them instead
                        // of appending.
                        stickers.clear()
                        splicingItems.clear()
                        for (i in list.indices) {
                            val sticker = list[i]
                            if (sticker.splicingType == 0 || sticker.splicingType == 2) {
                                // The unfiltered index i is used, so for types [0, 1, 2] the kept
                                // stickers pair with layout entries 0 and 2; the entry must be a
                                // SplicingImage or the cast throws.
                                val splicingImage = splicingLayout.valueAt(i) as SplicingImage
                                val splicingItem = SplicingItem()
                                splicingItem.uri = splicingImage.path
                                splicingItem.image = splicingImage
                                splicingItem.sticker = sticker
                                sticker.localPath = splicingImage.path
                                stickers.add(sticker)
                                splicingItems.add(splicingItem)
                            }
                        }
                    }.also {
                        withContext(Dispatchers.Main) {
                            splicingHelper?.apply {
                                stickers?.let {
                                    items.clear()
                                    items.addAll(it)
                                    notifyDataSetChanged()
                                }
                            }
                            // Select the sticker matching the current key, falling back to the first one
                            if (layoutType == 3) {
                                var selectedIndex = 0
                                for (i in stickers.indices) {
                                    // A null selectedKey is replaced by defaultKey, and that
                                    // replacement is stored on the fragment.
                                    selectedKey = selectedKey ?: defaultKey
                                    if (selectedKey == stickers[i].key) {
                                        selectedIndex = i
                                        break
                                    }
                                }
                                // For keys [a, k] and selectedKey k this selects 1; with no match,
                                // or with no stickers, it selects 0.
                                selectItem(selectedIndex)
                            }
                        }
                    }
                }
            }
        }
    }
}
