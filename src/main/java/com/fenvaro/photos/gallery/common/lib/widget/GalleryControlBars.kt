/*
 * Two horizontal button bars that pass each click to a listener and show or hide their buttons by
 * mode. The grid's select bar switches between a normal set, a private set and a recycle-bin set
 * through setMode. Its updateSelectedItems call enables the buttons and sets favourite's selected
 * state from the current selection. The detail bar keeps its favourite state in the favourite
 * button itself and works out visibility again whenever mRecycled or mPrivated is set. Delete is
 * hidden in no mode of either bar.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import listener.SplicingLayout
import com.fenvaro.photos.gallery.simple.widget.addButton
import qa.DetailBottomControlListener

/**
 * The select-mode bottom bar of the gallery's grids: share, delete, move, copy, favourite, collage
 * and more. In the private album it offers decrypt and delete, in the recycle bin restore and delete.
 */
class SelectBottomControlBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Null until setMCallback is called; clicks before then do nothing.
     */
    private var callback: SplicingLayout? = null
    private val share = addButton(this, R.id.select_bar_share, R.string.fenvaro_share) { callback?.onShareClick() }
    private val delete = addButton(this, R.id.select_bar_delete, R.string.cgallery_delete) { callback?.onDeleteClick() }
    private val move = addButton(this, R.id.select_bar_move, R.string.simple_gallery_move) { callback?.onMoveClick() }
    private val copy = addButton(this, R.id.select_bar_copy, R.string.fenvaro_copy) { callback?.onCopyClick() }
    private val favorite: TextView = addButton(this, R.id.select_bar_favorite, R.string.simple_gallery_favorites) {
        // Passes the wanted state, the opposite of what is shown, and leaves the button as it is;
        // the shown state changes only when updateSelectedItems runs again.
        callback?.onFavoriteChanged(!it.isSelected)
    }.apply { setTextColor(context.getColorStateList(R.color.cgallery_favorite_text)) }
    private val collage = addButton(this, R.id.select_bar_collage, R.string.cgallery_collage) { callback?.onCollageClick() }
    /**
     * The collage button itself, not a separate icon.
     */
    val mCollageAdIcon: View = collage
    private val more = addButton(this, R.id.select_bar_more, R.string.cgallery_more) { callback?.onMoreClick(it) }
    private val decrypt = addButton(this, R.id.select_bar_decrypt, R.string.cgallery_decrypt) { callback?.onDecryptClick() }
    private val recover = addButton(this, R.id.select_bar_recover, R.string.cgallery_restore) { callback?.onRecoverClick() }
    private var showCollage = true

    init {
        orientation = HORIZONTAL
        // Starts in normal mode, so share, delete, move, copy, favourite, more and, while
        // showCollage holds, collage are visible.
        setMode(private = false, recycler = false)
    }

    private fun setMode(private: Boolean, recycler: Boolean) {
        // Delete is in none of the lists below, so it stays visible in every mode.
        val normal = !private && !recycler
        for (v in listOf(share, move, copy, favorite, more)) v.visibility = if (normal) VISIBLE else GONE
        collage.visibility = if (normal && showCollage) VISIBLE else GONE
        decrypt.visibility = if (private) VISIBLE else GONE
        recover.visibility = if (recycler) VISIBLE else GONE
    }

    fun setMCallback(callback: SplicingLayout?) {
        this.callback = callback
    }

    fun setShowCollage(show: Boolean) {
        showCollage = show
        // Share is visible only in normal mode, so it stands in for that mode: in the private or
        // recycle-bin mode collage stays hidden, and showCollage brings it back at the next switch
        // to normal.
        collage.visibility = if (show && share.visibility == VISIBLE) VISIBLE else GONE
    }

    /**
     * Each setter clears the other mode: setPrivate(true) after setRecycler(true) leaves only
     * delete and decrypt.
     */
    fun setPrivate(private: Boolean) = setMode(private, false)

    fun setRecycler(recycler: Boolean) = setMode(false, recycler)

    /** The buttons work on a non-empty selection; favourite shows whether all of it is favourite. */
    fun updateSelectedItems(items: List<MediaItem>) {
        // An empty selection disables every child, delete included; one item or more enables them
        // all.
        for (i in 0 until childCount) getChildAt(i).isEnabled = items.isNotEmpty()
        // Three items of which two are favourite leave favourite unselected, so a click asks to
        // make all three favourite.
        favorite.isSelected = items.isNotEmpty() && items.all { it.isFavorite }
    }
}

/** The gallery detail screen's bottom bar. */
class GalleryDetailBottomControlBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var mCallback: DetailBottomControlListener? = null
    private val favorite: TextView
    /**
     * Held nowhere but in the favourite button's selected state.
     */
    var mFavorited: Boolean
        get() = favorite.isSelected
        set(value) {
            favorite.isSelected = value
        }
    val mEditLayout: View
    val mEditAdIcon: View = View(context)
    val mScreenFlipView = ImageView(context)
    /**
     * The same view as mScreenFlipView, under a second name.
     */
    val mScreenFlipLayout: View = mScreenFlipView

    private val share: View
    private val decrypt: View
    private val recover: View
    private val more: View

    /** A recycled item offers restore and delete, a private one decrypt, delete and more. */
    var mRecycled = false
        set(value) { field = value; setMode() }
    /**
     * Setting both flags hides share, favourite, edit and more and shows decrypt and recover
     * together.
     */
    var mPrivated = false
        set(value) { field = value; setMode() }

    /**
     * Property initializers such as mRecycled's set the backing field without calling the setter,
     * so setMode first runs at the end of this block, after every button is assigned.
     */
    init {
        orientation = HORIZONTAL
        share = addButton(this, R.id.bottom_control_share, R.string.fenvaro_share) { mCallback?.onShareClick() }
        mEditLayout = addButton(this, R.id.bottom_control_edit, R.string.cgallery_edit) { mCallback?.onEditClick() }
        favorite = addButton(this, R.id.bottom_control_favorite, R.string.simple_gallery_favorites) {
            // Toggles first, so the listener gets the new state: a click on an unselected button
            // reports true.
            mFavorited = !mFavorited
            mCallback?.onFavoriteClick(mFavorited)
        }.apply { setTextColor(context.getColorStateList(R.color.cgallery_favorite_text)) }
        addButton(this, R.id.bottom_control_delete, R.string.cgallery_delete) { mCallback?.onDeleteClick() }
        decrypt = addButton(this, R.id.bottom_control_decrypt, R.string.cgallery_decrypt) { mCallback?.onDecryptClick() }
        recover = addButton(this, R.id.bottom_control_recover, R.string.cgallery_restore) { mCallback?.onRecoverClick() }
        more = addButton(this, R.id.bottom_control_more, R.string.cgallery_more) { mCallback?.onMoreClick(it) }
        mScreenFlipView.setOnClickListener { mCallback?.onScreenFlipClick() }
        // Added last, so it sits at the bar's end; it has no text and fills the bar's height.
        addView(mScreenFlipView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        setMode()
    }

    private fun setMode() {
        val normal = !mRecycled && !mPrivated
        for (v in listOf(share, favorite)) v.visibility = if (normal) VISIBLE else GONE
        // bindItem shows edit for the item's type.
        if (!normal) mEditLayout.visibility = GONE
        // More hides only for recycled items and stays for private ones.
        more.visibility = if (mRecycled) GONE else VISIBLE
        decrypt.visibility = if (mPrivated) VISIBLE else GONE
        recover.visibility = if (mRecycled) VISIBLE else GONE
    }
}
