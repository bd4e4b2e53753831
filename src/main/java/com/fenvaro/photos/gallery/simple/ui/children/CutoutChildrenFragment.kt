/*
 * Displays the media of one cutout album and lets the user open, multi-select, share and delete
 * items. The album path, source type, media type and title come from the fragment arguments.
 * refreshMedia asks the activity-scoped CutoutViewModel to load the album, and mediaObserver,
 * registered in loadMedia, pushes each emitted list into the adapter and the empty-state view.
 * Tapping an item opens CutoutDetailActivity with a shared-element transition. The top and bottom
 * selection bars route share and delete through one callback, and deletion for source type 0 on
 * Android R and later waits for a system delete request whose result arrives in onActivityResult.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import app.gallery.util.requestDelete
import app.gallery.util.shareMedia
import adapters.DefaultMediaAdapter as CutoutAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.activityViewModels
import qa.DetailBottomControlListener
import callback.SelectCallback
import androidx.lifecycle.Observer
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.viewmodel.CutoutViewModel
import com.fenvaro.photos.gallery.simple.widget.CutoutSelectBottomControlBar
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import sa.MediaDialogs as ConfirmDialogs
import common.AndroidVersionChecker

class CutoutChildrenFragment : BaseMediaFragment() {

    private var albumPath: String? = null
    private var fileSourceType = 0
    private var mediaType = 1
    private var albumTitle: String? = null
    private var selectMode = false
    private var selectable = false

    private val viewModel: CutoutViewModel by activityViewModels()

    private lateinit var mToolbar: Toolbar
    private lateinit var mSelectTopView: SelectTopView
    private lateinit var mSelectBottomView: CutoutSelectBottomControlBar

    // Shows the loaded media (the album branch of the shared observer app.cutout.ui2.SwitchObserver).
    private val mediaObserver = Observer<List<MediaItem>> {
        // An empty list shows the no-photos view and still clears the adapter.
        setNoPhotosVisible(it.isEmpty())
        adapter.submitList(it)
        // The toolbar takes the first item's album name only when no album title is set.
        if (albumTitle == null && it.isNotEmpty()) mToolbar.title = it[0].albumName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fields are filled before super.onCreate so they are already set when it runs.
        // Bundle.getInt without a default returns 0, so a missing media type key sets mediaType to
        // 0 rather than its initial 1.
        arguments?.apply {
            albumPath = getString("key-album-path")
            fileSourceType = getInt("key-file-source-type", 0)
            mediaType = getInt("args-media-type")
            albumTitle = getString("key-album-title")
        }
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutRes() = R.layout.fragment_cutout_children

    override fun initViews() {
        // observeForever is not tied to the view lifecycle, so the observer stays registered until
        // it is removed explicitly.
        viewModel.mediaLiveData.removeObserver(mediaObserver)
    }

    override fun onViewReady(view: View) {
        mToolbar = view.findViewById(R.id.children_toolbar)
        mSelectTopView = view.findViewById(R.id.select_top_bar)
        mSelectBottomView = view.findViewById(R.id.select_bottom_bar)
        mToolbar.setNavigationOnClickListener { activity?.finish() }
        mToolbar.title = albumTitle
        mSelectTopView.initView()
        mSelectTopView.setSelectCallback(selectTopCallback)
        mSelectBottomView.mCallback = mBottomControlCallback
    }

    override fun loadMedia() {
        viewModel.mediaLiveData.observeForever(mediaObserver)
    }

    override fun createAdapter() = CutoutAdapter(layoutInflater, scaleListener, itemCallback)

    override fun refreshMedia() {
        // With no album path nothing is loaded and the current list stays.
        albumPath?.also {
            viewModel.loadAlbum(mediaType, fileSourceType, it)
        }
    }

    override fun isPickerMode() = selectable

    override val isSelectMode get() = selectMode

    override fun updateSelection() {
        super.updateSelection()
        mSelectTopView.setSelectCount(selectedItems.size)
        mSelectTopView.updateSelectAllState(isAllSelected())
        val selectCount = selectedItems.size
        // With 0 items selected all four share and delete controls are disabled, and with 1 or
        // more they are enabled.
        val enable = selectCount != 0
        mSelectBottomView.mShareBtn.isEnabled = enable
        mSelectBottomView.mDeleteBtn.isEnabled = enable
        mSelectBottomView.mShareLayout.isEnabled = enable
        mSelectBottomView.mDeleteLayout.isEnabled = enable
    }

    override fun onItemClick(view: View, position: Int) {
        activity?.also { activity ->
            adapter.getItem(position)?.also { item ->
                if (item is MediaItem) {
                    val intent = Intent(activity, CutoutDetailActivity::class.java)
                    // The position and the tapped item are published before the detail screen
                    // starts.
                    publishPosition(position)
                    publishSelectedItems(item)

                    val fromFragment = CutoutChildrenFragment::class.simpleName
                    // When the fragment has arguments, the extras are written into that same
                    // bundle, so they stay in the fragment's arguments afterwards.
                    val args = arguments ?: Bundle()
                    args.putParcelable("args-items", item)
                    args.putString("args-from-fragment", fromFragment)
                    args.putInt("args-max-select-count", -1)
                    intent.putExtras(args)
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity,
                        Pair.create(view, item.id.toString())
                    ).toBundle()

                    // Request code 1 has no branch in onActivityResult, so nothing happens here
                    // when the detail screen returns.
                    startActivityForResult(
                        intent,
                        1,
                        options
                    )
                }
            }
        }
    }

    override fun postSelectionMode(enable: Boolean) {
        super.postSelectionMode(enable)
        selectMode = enable
        // Both flags follow enable, so isPickerMode and isSelectMode always report the same value.
        selectable = enable
        mSelectTopView.visibility = if (enable) View.VISIBLE else View.GONE
        mSelectBottomView.visibility = if (enable) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and the selection is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // result of the system delete request started from the delete dialog
                2 -> {
                    if (AndroidVersionChecker.isAtLeastR()) {
                        // This completes the deletion that the delete dialog handed to
                        // requestDelete with request code 2.
                        viewModel.deleteItems(selectedItems, deleteListener)
                    }
                }
                else -> {}
            }
        }
    }

    private val selectTopCallback = object : SelectCallback {
        override fun onSelectAll() {
            this@CutoutChildrenFragment.selectAllItems()
        }

        override fun onScrollToTop() {
            postScrollToTop()
        }

        override fun onClearSelection() {
            this@CutoutChildrenFragment.clearSelection()
        }

        // The bar's share and delete act as the bottom bar's.
        override fun onShareClick() = mBottomControlCallback.onShareClick()

        override fun onDeleteClick() = mBottomControlCallback.onDeleteClick()
    }

    private val mBottomControlCallback = object : DetailBottomControlListener {
        override fun onDeleteClick() {
            context?.also {
                ConfirmDialogs.showDelete(
                    it,
                    false
                ) {
                    // On Android R and later, items from source type 0 go through a system delete
                    // request, and the actual deletion waits for onActivityResult. Every other
                    // case deletes directly through the view model.
                    if (fileSourceType == 0 && AndroidVersionChecker.isAtLeastR()) {
                        requestDelete(
                            this@CutoutChildrenFragment,
                            selectedItems,
                            2
                        )
                    } else {
                        viewModel.deleteItems(selectedItems, deleteListener)
                    }

                }
            }
        }

        // Restore, favorite, edit, more, preview and move do nothing from the selection bar.
        override fun onRestore() {
        }

        override fun onFavoriteChanged(favorite: Boolean) {
        }

        override fun onEditClick(touchView: View) {
        }

        override fun onMore() {
        }

        override fun onPreview() {
        }

        override fun onMove() {
        }

        override fun onShareClick() {
            val uris = ArrayList<Uri>()
            context?.apply {
                // Items whose getMediaUri returns null are skipped. Without a context the list
                // stays empty, but shareMedia is still called.
                selectedItems.forEach {
                    it.getMediaUri(this)?.apply {
                        uris.add(this)
                    }
                }
            }

            shareMedia(this@CutoutChildrenFragment, uris)
        }

    }

    /**
     * The listener only scrolls back to the top once a deletion completes.
     */
    private val deleteListener = DeleteResultListener(this)

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
