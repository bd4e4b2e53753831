/*
 * Hosts the album grid and its select mode for subclasses, which supply the layout, column count,
 * sort source and banner. The selection lives in allItems and is refreshed through
 * onSelectionChanged, which also posts its size on the event bus; select mode starts on a long
 * press and ends through exitSelectMode or onOperationFinished. Media operations go through the
 * activity-scoped view model: onCreate installs the listener that keeps the gathered media in
 * pendingMedia, and onActivityResult later applies the media store's answer to that same list.
 * onViewCreated builds the adapter and grid before it attaches the observers.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import album.AlbumAdapter
import album.child.AlbumChildFragment
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bus.EventBusUtil
import callback.AlbumItemCallback
import callback.MediaOperationListener
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.ui.child.PrivateFragment
import com.fenvaro.photos.gallery.common.lib.ui.child.RecyclerBinFragment
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.photos.gallery.viewmodel.LibViewModel
import com.fenvaro.pinview.fragment.PinFragment
import event.MemoryUpdateEvent
import event.SelectModeEvent
import event.SelectSizeEvent
import loading.ProgressDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pin.PrivateCallback
import sa.MediaDialogs
import sort.SortManager

/**
 * An album grid. A tap opens the album (the private album after its PIN); a long press starts
 * select mode, in which the chosen albums can be renamed (one) or deleted with their media. New
 * albums are made through the picker, which copies or moves photos into them.
 */
abstract class BaseAlbumFragment : Fragment(), AlbumItemCallback {
    /**
     * Typed as GalleryViewModel but obtained as the activity's LibViewModel, so it is the same
     * instance as libViewModel below, shared by every fragment of the activity that asks for that
     * class.
     */
    val galleryViewModel: GalleryViewModel by activityViewModels<LibViewModel>()
    private val libViewModel: LibViewModel by activityViewModels()
    var sortManager = SortManager()
    /**
     * Compared with the selection size in onSelectionChanged to report whether every album is
     * chosen.
     */
    var albumCount = 0
    lateinit var albumAdapter: AlbumAdapter
    /**
     * Set before a rename or delete starts and cleared in onOperationFinished.
     */
    var showProgress = false
    lateinit var progressDialog: ProgressDialog
    /** Whether deleted albums' media goes to the recycle bin. */
    var moveToTrash = false
    /** The media a write request is asked for. */
    val mediaItems = ArrayList<MediaItem>()
    /** The albums whose media an operation gathers. */
    val selectedItems = ArrayList<AlbumItem>()
    /** The albums picked in select mode. */
    val allItems = ArrayList<AlbumItem>()
    val extras: Bundle? get() = arguments
    /**
     * Read together with renamingAlbum when write access for a rename comes back; the rename runs
     * only if both are non-null.
     */
    var newAlbumName: String? = null
    var sortOption = 0
    /**
     * Changed only through setSelectMode, so the select bar and the posted SelectModeEvent stay in
     * step with it.
     */
    var isSelectMode = false
        private set
    /**
     * Kept because a rename may need a round trip through the media store's consent screen before
     * onActivityResult can finish it.
     */
    private var renamingAlbum: AlbumItem? = null
    /** The media of the last operation, for the media store's answer. */
    private val pendingMedia = ArrayList<MediaItem>()
    /**
     * Assigned in onViewCreated; setSelectMode before that throws, since the lateinit property is
     * still unset.
     */
    private lateinit var selectBar: View

    /**
     * Subclass hooks; a null flow means the matching observer in onViewCreated is never attached.
     */
    open fun getStateFlow(): LiveData<Boolean>? = null
    open fun getSortFlow(): LiveData<SortManager>? = null
    open fun onSortChanged(sortManager: SortManager) {}
    open fun onSortManagerChanged(sortManager: SortManager) {}
    open fun initBannerAd(view: View) {}
    open fun clearBannerAd() {}
    open fun getLayoutResId(): Int = R.layout.fragment_album
    /**
     * Defaults to getLayoutResId, just as getGridColumns defaults to getColumnCount, so overriding
     * either member of a pair changes the result.
     */
    open fun getLayoutId(): Int = getLayoutResId()
    open fun getColumnCount(): Int = 3
    open fun getGridColumns(): Int = getColumnCount()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is activity-scoped, so each onCreate replaces the listener and the album
        // fragment created last receives the gathered media. pendingMedia is filled before
        // forwarding so onActivityResult can act on the same list later.
        galleryViewModel.mediaOperationListener = object : MediaOperationListener {
            override fun onOperation(mediaList: List<MediaItem>, operation: Int) {
                pendingMedia.clear()
                pendingMedia.addAll(mediaList)
                MediaOperationCallback(this@BaseAlbumFragment).onOperation(mediaList, operation)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        progressDialog = ProgressDialog(view.context)
        albumAdapter = AlbumAdapter(layoutInflater, this)
        val columns = getGridColumns()
        view.findViewById<RecyclerView>(R.id.album_list).apply {
            // Three albums a row: each takes a third of the grid's columns.
            layoutManager = GridLayoutManager(context, columns).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // With 3 columns each album spans 1; with 6 it spans 2, still three a row;
                    // with 2 columns, 2 / 3 is 0 and maxOf raises it to 1, giving two a row.
                    override fun getSpanSize(position: Int) = maxOf(1, columns / 3)
                }
            }
            adapter = albumAdapter
        }
        view.findViewById<View>(R.id.album_create).setOnClickListener { askAlbumName(null) }
        selectBar = view.findViewById(R.id.album_select_bar)
        // singleOrNull gives null for zero or several chosen albums, so rename acts only on
        // exactly one.
        view.findViewById<View>(R.id.album_rename).setOnClickListener { allItems.singleOrNull()?.let { askAlbumName(it) } }
        view.findViewById<View>(R.id.album_delete).setOnClickListener { delete() }
        initBannerAd(view)
        getSortFlow()?.observe(viewLifecycleOwner, ObserverWrapper(AddDataObserver1(this)))
        // The emitted value is ignored; any state change reruns onSortChanged with the current
        // sortManager.
        getStateFlow()?.observe(viewLifecycleOwner) { onSortChanged(sortManager) }
        libViewModel.albums.observe(viewLifecycleOwner, ObserverWrapper(AddDataObserver2(this)))
        galleryViewModel.progressState.observe(viewLifecycleOwner, ObserverWrapper(AddDataObserver3(this)))
        // Paired with the unregister in onDestroyView, so bus events reach the fragment only while
        // its view exists.
        EventBusUtil.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
        clearBannerAd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) = reload()

    /**
     * Both hooks get the same sortManager; the defaults do nothing, so reloading is up to
     * subclasses.
     */
    private fun reload() {
        onSortChanged(sortManager)
        onSortManagerChanged(sortManager)
    }

    /** An operation on the albums' media ended. */
    fun onOperationFinished() {
        showProgress = false
        exitSelectMode()
        reload()
    }

    /** Asks for a name: of a new album (filled through the picker), or the new name of [album]. */
    private fun askAlbumName(album: AlbumItem?) {
        val context = context ?: return
        val input = EditText(context).apply { setText(album?.title) }
        AlertDialog.Builder(context)
            .setTitle(if (album == null) R.string.cgallery_create_album else R.string.cgallery_rename)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                // A blank or whitespace-only name does nothing; the dialog still closes, as an
                // AlertDialog button dismisses it.
                if (name.isEmpty()) return@setPositiveButton
                if (album == null) {
                    OnCreateAlbumClickLambda(context, this).invoke(name)
                } else {
                    renamingAlbum = album
                    showProgress = true
                    // The trimmed name is passed for both arguments.
                    OnRenameClickLambda(this, album).invoke(name, name)
                }
            }
            .setNegativeButton(R.string.cgallery_cancel, null)
            .show()
    }

    override fun onClick(view: View, position: Int) {
        val album = albumAdapter.getAlbum(position) ?: return
        // In select mode a tap toggles the album instead of opening it.
        if (isSelectMode) return toggle(album)
        val activity = activity as? AppCompatActivity ?: return
        val child = when (album.type) {
            4 -> PrivateFragment()
            18 -> RecyclerBinFragment()
            else -> AlbumChildFragment()
        }
        // The host's arguments are copied into a new Bundle, so the child gets them plus the album
        // without changing the host's own arguments.
        child.arguments = Bundle(arguments ?: Bundle()).apply { putParcelable("key-album-item", album) }
        val open = { activity.addFragmentInActivity(child, R.id.child_fragment_container, child.javaClass.simpleName) }
        if (album.type != 4) return open()
        // The private album opens once its PIN is entered (or set).
        activity.addFragmentInActivity(PinFragment().apply {
            pinCallback = object : PrivateCallback {
                // The PIN screen runs in verify mode, may be closed, and calls open only once the
                // PIN passes.
                override fun isChangeMode(): Boolean? = false
                override fun onPasswordVerified() = open()
                override fun getHostFragment(): Fragment? = this@BaseAlbumFragment
                override fun isCloseEnabled() = true
            }
        }, R.id.child_fragment_container, PinFragment::class.simpleName)
    }

    override fun onItemLongClick(position: Int) {
        val album = albumAdapter.getAlbum(position) ?: return
        // Only type 0 albums can start or join a selection; long-pressing any other type is
        // ignored entirely.
        if (album.type != 0) return
        if (!isSelectMode) setSelectMode(true)
        toggle(album)
    }

    override fun isItemSelected(item: AlbumItem) = allItems.contains(item)

    override fun isSelectionMode() = isSelectMode

    override fun onSelectionChanged() {
        albumAdapter.notifyDataSetChanged()
        // Example: with albumCount 5 and all five chosen, the event carries 5, true, 5.
        EventBus.getDefault().post(SelectSizeEvent(allItems.size, allItems.size == albumCount, albumCount))
        view?.findViewById<View>(R.id.album_rename)?.isEnabled = allItems.size == 1
    }

    private fun toggle(album: AlbumItem) {
        // remove returns true when the album was chosen, which unselects it; otherwise only a type
        // 0 album is added, yet the grid refreshes either way.
        if (!allItems.remove(album) && album.type == 0) allItems.add(album)
        onSelectionChanged()
    }

    private fun setSelectMode(selectMode: Boolean) {
        isSelectMode = selectMode
        selectBar.visibility = if (selectMode) View.VISIBLE else View.GONE
        EventBus.getDefault().post(SelectModeEvent(selectMode))
    }

    fun selectAll() {
        allItems.clear()
        // Rebuilds the selection from the adapter's current rows, keeping only type 0 albums, so
        // it matches what toggle would allow.
        for (i in 0 until albumAdapter.itemCount) albumAdapter.getAlbum(i)?.takeIf { it.type == 0 }?.let { allItems.add(it) }
        onSelectionChanged()
    }

    fun exitSelectMode() {
        allItems.clear()
        // SelectModeEvent is posted only when select mode was on, but the selection refresh and
        // size event always run.
        if (isSelectMode) setSelectMode(false)
        onSelectionChanged()
    }

    fun cancelSelection() = exitSelectMode()

    fun handleSelectionAction() = delete()

    /** Shares the media of the chosen albums. */
    fun shareSelected() {
        val context = context ?: return
        // A snapshot, so selection changes while the coroutine runs don't alter what is shared.
        val albums = ArrayList(allItems)
        lifecycleScope.launch {
            val repository = GalleryRepository.get(context.applicationContext)
            val uris = ArrayList<Uri>()
            albums.forEach { album -> repository.provideAlbumDetailData(album).forEach { uris.add(it.uri) } }
            // When the chosen albums hold no media, no chooser is shown.
            if (uris.isEmpty()) return@launch
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            startActivity(Intent.createChooser(intent, getString(R.string.fenvaro_whichShare)))
        }
    }

    /** Deletes the chosen albums' media, to the recycle bin when so chosen. */
    fun delete() {
        val context = context ?: return
        // With nothing chosen no dialog appears.
        if (allItems.isEmpty()) return
        MediaDialogs.showDeleteDialog(context, true) {
            showProgress = true
            OnDeleteClickLambda(this).invoke(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refused or cancelled request leaves pendingMedia and the albums as they were.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The media store trashed or deleted the albums' media.
            4 -> galleryViewModel.trashItems(pendingMedia)
            // The media store deleted the media outright: their rows are removed through the view
            // model.
            2 -> galleryViewModel.deleteMedia(pendingMedia)
            // Write access to the album's media was given: the album is renamed.
            6 -> renamingAlbum?.let { album -> newAlbumName?.let { galleryViewModel.renameAlbum(album, it) } }
        }
    }
}
