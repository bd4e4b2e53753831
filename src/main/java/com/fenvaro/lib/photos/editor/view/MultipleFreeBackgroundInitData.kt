/*
 * Reconciles a list of FreeSticker items with the fragment after it arrives and then refreshes the
 * background list. On the fragment's coroutine context, an IO block first resets items recorded as
 * downloaded whose local file is missing and starts a CallbackRunnable thread for each. The same
 * block rebuilds fragment.shopItems from the items in state 0 or 2. A Main block then copies
 * shopItems into the adapter, resolves the selection from pendingPath, useDefault or currentPath,
 * and scrolls to it. A null list does nothing.
 */
package com.fenvaro.lib.photos.editor.view

import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenvaro.lib.photos.download.bean.FreeSticker
import app.editor.ui.CallbackRunnable
import java.io.File

/**
 * Implemented as a function type so an instance can be passed wherever a list callback is
 * expected.
 */
class MultipleFreeBackgroundInitData(private val fragment: MultipleFreeBackgroundFragment) :
    (MutableList<FreeSticker>?) -> Unit {
    override fun invoke(items: MutableList<FreeSticker>?) {
        if (items != null) {
            // The two withContext blocks run in sequence, so the Main block sees shopItems only
            // after the IO block has rebuilt them.
            fragment.launch(fragment.launchContext) {
                withContext(
                    Dispatchers.IO) {
                    val size = items.size
                    // Update downloading data status
                    for (i in 0 until size) {
                        val item = items[i]
                        // Only state 2 items with a non-empty localPath are checked; items with an
                        // empty path are left as they are.
                        if (item.downloadState == 2) {
                            if (!TextUtils.isEmpty(item.localPath)) {
                                val file = File(item.localPath)
                                if (!file.exists()) {
                                    // The file is gone: reset the item and fetch it again
                                    item.downloadState = 1
                                    item.progress = 0
                                    item.progress = 0
                                    // Writes the same mutated object back into its slot.
                                    items[i] = item
                                    val callbackRunnable = CallbackRunnable(fragment, item)
                                    // Each missing file gets its own thread, which is not waited
                                    // on, so the loop continues at once.
                                    Thread(callbackRunnable).start()
                                }
                            }
                        }
                    }

                    // Update data set
                    val shopItems = fragment.shopItems
                    shopItems.clear()
                    for (item in items) {
                        val status = item.downloadState
                        // States [2, 1, 0] keep the first and third items; an item just reset to 1
                        // is left out.
                        if (status == 0 || status == 2) {
                            // Keep only items in state 0 or 2
                            shopItems.add(item)
                        }
                    }
                }

                withContext(
                    Dispatchers.Main) {
                    // Refresh the adapter on the UI thread
                    val backgroundAdapter = fragment.backgroundAdapter!!
                    val shopItems = fragment.shopItems
                    shopItems.let {
                        // Adapter receives a copy of shopItems' contents, not the list itself.
                        backgroundAdapter.stickers.clear()
                        backgroundAdapter.stickers.addAll(shopItems)
                        backgroundAdapter.notifyDataSetChanged()
                    }
                    // Taken only while nothing but slot 0 is selected and no default is in use;
                    // clearing pendingPath makes later calls use the else branch.
                    if (fragment.selectPosition == 0 && !fragment.useDefault && !TextUtils.isEmpty(fragment.pendingPath)) {
                        // Select the pending path once
                        val uri = fragment.pendingPath
                        fragment.selectPosition = fragment.findPosition(uri)
                        fragment.backgroundAdapter!!.setSelectPosition(fragment.selectPosition)
                        fragment.pendingPath = null
                    } else {
                        // Select or deselect the default or background resource
                        if (!fragment.keepSelection) {
                            fragment.selectPosition =
                                if (fragment.useDefault) 0 else fragment.findPosition(fragment.currentPath)
                            fragment.backgroundAdapter!!.setSelectPosition(fragment.selectPosition)
                            fragment.updateSelection(fragment.useDefault)
                        }
                    }

                    // Scroll to the selection on the UI thread
                    val selectedIndex = fragment.selectPosition
                    // A negative or out-of-range selectPosition skips the scroll.
                    if (selectedIndex >= 0 && selectedIndex < fragment.shopItems.size) {
                        fragment.mFeeRecycler.P0(fragment.selectPosition)
                    }
                }
            }
        }
    }
}
