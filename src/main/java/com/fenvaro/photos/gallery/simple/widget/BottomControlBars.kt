/*
 * Builds horizontal bottom bars of equal-width text buttons for the detail screen and the cutout
 * select mode. Each bar creates its buttons in init through addButton and forwards every click to
 * a DetailBottomControlListener field that may be null, so a tap before a listener is set does
 * nothing.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import collage.collagemaker.photoeditor.R
import qa.DetailBottomControlListener

/** Adds an equal-width text button with [id] to [bar]; its word stays on one line, smaller where the width is short. */
internal fun addButton(bar: LinearLayout, id: Int, text: Int, onClick: (View) -> Unit) = TextView(bar.context).apply {
    this.id = id
    setText(text)
    gravity = Gravity.CENTER
    maxLines = 1
    // Auto-size shrinks the text from 14sp down to 8sp in 1sp steps until the word fits the single
    // line set above, so a long label on a narrow button shows smaller rather than wrapping.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 14, 1, TypedValue.COMPLEX_UNIT_SP)
    setOnClickListener(onClick)
    // Width 0 with weight 1 makes the bar share its width evenly, so each of four buttons gets a
    // quarter and each of two buttons gets a half.
    bar.addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
}

/** A detail screen's bottom bar: share, edit, delete and more. */
class DetailBottomControlBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var bottomControlListener: DetailBottomControlListener? = null

    init {
        orientation = HORIZONTAL
        addButton(this, R.id.bottom_control_share, R.string.fenvaro_share) { bottomControlListener?.onShareClick() }
        addButton(this, R.id.bottom_control_edit, R.string.cgallery_edit) { bottomControlListener?.onEditClick() }
        addButton(this, R.id.bottom_control_delete, R.string.cgallery_delete) { bottomControlListener?.onDeleteClick() }
        // Only the more button passes the clicked view to its listener method; the others call
        // theirs without arguments.
        addButton(this, R.id.bottom_control_more, R.string.cgallery_more) { bottomControlListener?.onMoreClick(it) }
    }

    /**
     * Does the same as assigning bottomControlListener directly.
     */
    fun setMCallback(listener: DetailBottomControlListener?) {
        bottomControlListener = listener
    }
}

/** The select-mode bottom bar of the cutout album: share and delete the selection. */
class CutoutSelectBottomControlBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var mCallback: DetailBottomControlListener? = null
    val mShareBtn: View
    val mDeleteBtn: View
    /**
     * These return the same views as mShareBtn and mDeleteBtn, under the other names.
     */
    val mShareLayout: View get() = mShareBtn
    val mDeleteLayout: View get() = mDeleteBtn

    init {
        orientation = HORIZONTAL
        mShareBtn = addButton(this, R.id.bottom_control_share, R.string.fenvaro_share) { mCallback?.onShareClick() }
        mDeleteBtn = addButton(this, R.id.bottom_control_delete, R.string.cgallery_delete) { mCallback?.onDeleteClick() }
    }
}
