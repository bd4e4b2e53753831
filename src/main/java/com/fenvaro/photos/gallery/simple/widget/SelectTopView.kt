/*
 * Builds the select-mode top bar in code and keeps its labels in step with the counts it is given.
 * setup adds the five buttons and is guarded against running twice. Each setter stores a value and
 * calls update, which rewrites the count label and switches the select-all label. Taps go to a
 * SelectCallback that may be null.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import callback.SelectCallback
import collage.collagemaker.photoeditor.R

/**
 * The top bar of select mode: cancel, the selected count (a tap scrolls to the top), select all
 * (or none, once all are selected), share and delete.
 */
class SelectTopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var callback: SelectCallback? = null
    private var countView: TextView? = null
    private var selectAllView: TextView? = null
    private var selectCount = 0
    private var totalCount = 0
    private var allSelected = false

    private fun button(text: Int, weight: Float = 0f, action: () -> Unit) = TextView(context).apply {
        setText(text)
        gravity = Gravity.CENTER
        // Padding values are raw pixels, not scaled by screen density.
        setPadding(24, 0, 24, 0)
        setOnClickListener { action() }
        // A weight above 0 gives width 0, so the count view fills the space left by the
        // wrap-content buttons.
        this@SelectTopView.addView(this, LayoutParams(if (weight > 0) 0 else LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight))
    }

    /** Builds the bar's buttons, once. */
    fun setup() {
        // Existing children mean the buttons are already built, so setup and initView can be
        // called again without adding duplicates.
        if (childCount > 0) return
        orientation = HORIZONTAL
        button(R.string.cgallery_cancel) { callback?.onClearSelection() }
        // Its starting text is replaced by the selected count when update runs at the end of
        // setup.
        countView = button(R.string.cgallery_select_all, 1f) { callback?.onScrollToTop() }
        // One button toggles: it clears the selection when all are selected, otherwise it selects
        // all.
        selectAllView = button(R.string.cgallery_select_all) { if (allSelected) callback?.onClearSelection() else callback?.onSelectAll() }
        button(R.string.fenvaro_share) { callback?.onShareClick() }
        button(R.string.cgallery_delete) { callback?.onDeleteClick() }
        update()
    }

    fun initView() = setup()

    fun setSelectCallback(callback: SelectCallback?) {
        this.callback = callback
    }

    fun setSelectCount(count: Int) {
        selectCount = count
        update()
    }

    fun setTotalCount(count: Int) {
        totalCount = count
        // Recomputed from the stored selectCount: 5 selected of 5 gives true, and a total of 0
        // gives false even with 0 selected. Only this method and setAllSelected change
        // allSelected.
        allSelected = count > 0 && selectCount >= count
        update()
    }

    fun setTotal(count: Int) = setTotalCount(count)

    fun setAllSelected(all: Boolean) {
        allSelected = all
        update()
    }

    fun updateSelectAllState(all: Boolean) = setAllSelected(all)

    private fun update() {
        countView?.text = context.getString(R.string.other_project_music_eq_selected_s, selectCount.toString())
        selectAllView?.setText(if (allSelected) R.string.cgallery_deselect_all else R.string.cgallery_select_all)
    }
}
