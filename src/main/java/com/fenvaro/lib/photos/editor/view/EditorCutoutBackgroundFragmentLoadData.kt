/*
 * Builds the cutout title tabs and eight stroke presets on the IO dispatcher, then switches to
 * Main to show them. On Main it selects the first title, fills the title adapter and resets its
 * selection, then fills the stroke adapter. The fragment's titles and titleTypes arrays and the
 * resource arrays are indexed in parallel.
 */
package com.fenvaro.lib.photos.editor.view

import model.BackgroundItem2 as StrokeItem
import bean.TitleItem
import collage.collagemaker.photoeditor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import stroke.StrokeDefaults

internal suspend fun EditorCutoutBackgroundFragment.loadData() {
    withContext(Dispatchers.IO) {
        System.currentTimeMillis()
        // This local shadows the fragment's titles property, which is why the loop uses
        // this@loadData; the string array must have at least as many entries as that property.
        val titles = requireActivity().resources.getStringArray(R.array.editor_cutout_title)
        for (index in this@loadData.titles.indices) {
            val titleItem = TitleItem(0)
            titleItem.title = this@loadData.titles[index]
            titleItem.type = titleTypes[index]
            titleItem.name = titles[index]
            titleItems.add(titleItem)
        }

        strokeItems.clear()
        resources.apply {
            val names = getStringArray(R.array.editorStrokeColor)
            val positions = getIntArray(R.array.editorStrokePosition)
            val colors = StrokeDefaults.colors
            val strokeStyle = StrokeDefaults.styles
            val strokeSizes = StrokeDefaults.widths
            // The count is fixed at 8, so every resource array and every StrokeDefaults list must
            // hold at least eight entries or indexing throws.
            for (i in 0 until 8) {
                val strokeItem = StrokeItem()
                strokeItem.resId = colors[i]
                strokeItem.style = strokeStyle[i]
                strokeItem.index = i
                strokeItem.colorHex = names[i]
                strokeItem.customColor = false
                strokeItem.width = strokeSizes[i]
                strokeItem.position = positions[i]
                // Only the preset at index 2 starts highlighted.
                strokeItem.highlighted = i == 2
                strokeItems.add(strokeItem)
            }
        }

    }.also {
        // Runs only after the IO block returns, because withContext suspends; adapter changes must
        // happen on the main thread.
        withContext(Dispatchers.Main) {
            // With no titles, selectedTitle keeps its previous value.
            if (titleItems.size > 0) {
                selectedTitle = titleItems[0]
            }

            titleItems?.let { items ->
                titleAdapter!!.apply {
                    // Replacing the contents in place and calling notifyDataSetChanged redraws
                    // every row.
                    this.items!!.clear()
                    this.items!!.addAll(items)
                    notifyDataSetChanged()
                }
            }
            // Clear the selection, then redraw the previously selected title
            titleAdapter!!.apply {
                previousPosition = selectedPosition
                selectedPosition = -1
                notifyItemChanged(-1)
                notifyItemChanged(previousPosition)
            }

            strokeItems?.let { items ->
                strokeAdapter!!.apply {
                    // strokeItems was cleared before refilling, so the adapter receives exactly
                    // the eight presets.
                    this.items.clear()
                    this.items.addAll(items)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
