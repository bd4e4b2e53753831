/*
 * Builds the cutout shape catalogue from six string-array resources of SVG path data, grouped with
 * the titles and resource ids in CutoutData. It then fills the title and shape adapters and
 * prepares the cutout views on the main thread. Each group records as its startIndex the number of
 * shapes in the groups before it, so a position in the flat shapes list can be mapped back to its
 * group.
 */
package com.fenvaro.lib.photos.editor.view

import android.view.View
import collage.collagemaker.photoeditor.R
import data.CutoutData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import n5.CutoutItem
import n5.CutoutShapeItem
import androidx.core.graphics.PathParser

/**
 * 加载数据
 */
internal suspend fun loadData(fragment: CutoutFragment) {
    withContext(Dispatchers.IO) {
        val base =
            fragment.getResources().getStringArray(R.array.cutout_shape_base)
        val animal =
            fragment.getResources().getStringArray(R.array.cutout_shape_animal)
        val plant =
            fragment.getResources().getStringArray(R.array.cutout_shape_plant)
        val letter =
            fragment.getResources().getStringArray(R.array.cutout_shape_letter)
        val vehicle =
            fragment.getResources().getStringArray(R.array.cutout_shape_vehicle)
        val fruit =
            fragment.getResources().getStringArray(R.array.cutout_shape_fruit)
        // The order here must match CutoutData.titleIds and shapeIds, because the same index i
        // selects the title, the path strings and the ids.
        val names = arrayOf(base, animal, plant, letter, vehicle, fruit)
        fragment.shapeGroups.clear()
        val resIds = CutoutData.shapeIds
        var startIndex = 0
        var i = 0
        val length = names.size
        while (i < length) {
            val shapeGroup: CutoutItem =
                CutoutItem().apply {
                    titleResId = CutoutData.titleIds[i]
                }
            val list: MutableList<CutoutShapeItem> =
                ArrayList<CutoutShapeItem>()
            val shapeNames = names[i]
            val ids = resIds[i]
            var j = 0
            val shapeLength = ids.size
            // The loop count comes from the id array, so each string array needs at least that
            // many entries, and any extra strings are ignored.
            while (j < shapeLength) {
                val shapeItem = CutoutShapeItem()
                // PathParser turns each SVG path-data string into an android Path.
                shapeItem.name = PathParser.createPathFromPathData(shapeNames[j])
                shapeItem.resId = ids[j]
                list.add(shapeItem)
                j++
            }
            // For example, groups of 10 and 8 shapes get start indices 0 and 10, and a third group
            // would start at 18.
            shapeGroup.startIndex = startIndex
            startIndex += ids.size
            shapeGroup.cutoutShapeItem = list
            fragment.shapeGroups.add(shapeGroup)
            i++
        }
        // The flat list joins the groups in the same order, so its positions line up with each
        // group's startIndex.
        fragment.shapes.clear()
        for (cutoutItem in fragment.shapeGroups) {
            fragment.shapes.addAll(cutoutItem.cutoutShapeItem)
        }
    }

    withContext(Dispatchers.Main) {
        val titleAdapter = fragment.titleAdapter!!
        fragment.shapeGroups?.let {
            titleAdapter.dataList.clear()
            titleAdapter.dataList.addAll(it)
            titleAdapter.notifyDataSetChanged()
        }
        // The OK action is enabled only once the shape data is in place.
        fragment.okEnabled = true
        val bitmap = fragment.sourceBitmap
        if (fragment.shapes != null) {
            val adapter = fragment.adapter!!
            fragment.shapes?.let {
                adapter.items.clear()
                adapter.items.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
        fragment.cutoutView.setBitmap(bitmap)
        fragment.shapeView!!.setBitmap(bitmap)
        fragment.progressBar!!.visibility = View.GONE
        // showAdjust acts once: the cutout parameter is cleared a single time and the flag is
        // reset.
        if (fragment.showAdjust) {
            fragment.cutoutView.setCutoutParameter(null)
            fragment.showAdjust = false
        }
        fragment.cutoutView.setUseAi(false)
    }
}
