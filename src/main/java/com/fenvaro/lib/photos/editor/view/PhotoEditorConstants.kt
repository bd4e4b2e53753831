/*
 * A full-screen dialog fragment that composes a cut-out bitmap over a background and saves the
 * result. onViewCreated decodes the cut image, builds the preview, the horizontal lists and their
 * adapters, and observes the database's cutout backgrounds and stencils. Each tap, colour pick or
 * ratio change ends in refresh(), which hands the cut image, colour, background bitmap, ratio and
 * stroke sticker to the FinalEditorShow preview. A tapped item that is not stored yet is
 * downloaded, and its file name waits in pendingName until a database update shows it stored,
 * which applies it. save() lays out an invisible copy of the preview at the output size, and
 * runPipe later finishes the write and reports to cutoutListener.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.background2.StrokeAdapter
import app.color.CustomColorItem2
import app.cutout.draw.CutoutLayerView
import app.editor.FinalImageProcessor
import app.editor.FinalProcessTask
import app.editor.adapter.CutoutBackgroundAdapter
import app.editor.adapter.CutoutBackgroundPhotoAdapter
import app.editor.preview.FinalEditorShow
import app.editor.ui.ColorPickerPopup
import app.editor.ui.FinalShowLayoutListener
import app.pipeline.GestureLayer
import app.pipeline.PipeOperation
import app.sticker.dao.StickerViewModel
import bean.TitleItem
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.aicutoutlib.AiCutoutDialogFragment
import com.fenvaro.cutout.model.CutoutParameter
import com.fenvaro.layerlib.EditorView
import com.fenvaro.lib.photos.download.bean.CutoutBackground
import com.fenvaro.lib.photos.download.bean.CutoutStencil
import com.fenvaro.lib.photos.download.bean.DownloadElement
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.controller.IController
import com.fenvaro.photos.imageprocs.AspectRatio
import com.fenvaro.photos.imageprocs.PhotoParameter
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import layer.LayerCanvas
import m5.TitleAdapter
import model.BackgroundItem2
import o5.NetworkUtils
import sticker.absorb.AbsorbSticker

typealias EditorCutoutBackgroundFragment = PhotoEditorConstants

/**
 * The editor's cutout-background panel (tag "EditorCutoutBackgroundFragment"): the cut image at
 * imagePath over a colour, a cutout background or a stencil's background (downloaded on a tap), in
 * the image's own ratio or a chosen one, with a stroke round the cut subject; the title strip switches
 * between the background, stencil and stroke lists. Save writes the composite through the Final pipe
 * and hands the file to cutoutListener.
 */
class PhotoEditorConstants : DialogFragment(), View.OnClickListener,
    CutoutBackgroundAdapter.OnBackgroundSelectedListener,
    CutoutBackgroundPhotoAdapter.OnBackgroundPhotoSelectedListener, StrokeAdapter.StrokeListener {

    @JvmField
    var cutoutListener: AiCutoutDialogFragment.CutoutCallback? = null
    var cutoutBackgroundAdapter: CutoutBackgroundAdapter? = null
    var cutoutBackgroundPhotoAdapter: CutoutBackgroundPhotoAdapter? = null
    var downloadProgress = 0
    var isDownloading = false
    var photoParameter: PhotoParameter? = null
    /** 0 is the cut image's own ratio, i the (i-1)-th AspectRatio. */
    var aspectRatioIndex = 0
    /**
     * Read from the host each time; null when the host is not a PhotoEditorActivity or the
     * fragment is detached.
     */
    val editorView: EditorView? get() = (activity as? PhotoEditorActivity)?.editorView
    var colorPopup: ColorPickerPopup? = null
    private var colorItem: CustomColorItem2? = null
    /**
     * The picked background colour, 0 until the colour popup reports one.
     */
    private var color = 0
    /**
     * The decoded background of the last applied item; a colour pick clears it.
     */
    private var image: Bitmap? = null
    private var cutout: Bitmap? = null
    private lateinit var show: FinalEditorShow
    /** The file name of the item whose download a tap started; it is applied once stored. */
    private var pendingName: String? = null
    /** The strip's title keys, and the list each opens: its index in [lists]. */
    val titles = arrayOf("background", "stencil", "stroke")
    val titleTypes = intArrayOf(0, 1, 2)
    private val lists = intArrayOf(R.id.editor_cutout_background_list, R.id.editor_cutout_background_stencil_list,
        R.id.editor_cutout_background_stroke_list)
    val titleItems = ArrayList<TitleItem>()
    val strokeItems = ArrayList<BackgroundItem2>()
    var selectedTitle: TitleItem? = null
    var titleAdapter: TitleAdapter? = null
    var strokeAdapter: StrokeAdapter? = null
    /** The cut image as the cutout screen's sticker, which traces its outline and draws the chosen stroke. */
    var stroke: AbsorbSticker? = null
    /** The chosen AspectRatio's width / height; null for the cut image's own. */
    private val chosenRatio get() = AspectRatio.values().getOrNull(aspectRatioIndex - 1)?.ratio

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, in onCreate, because DialogFragment reads it when it
        // builds its dialog.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.editor_fragment_cutout_background, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // decodeFile gives null for a missing or unreadable path; the preview then gets null, and
        // save() returns without doing anything.
        cutout = BitmapFactory.decodeFile(requireArguments().getString("imagePath"))
        show = FinalEditorShow(requireContext())
        view.findViewById<FrameLayout>(R.id.editor_cutout_background_container).addView(show)
        for (id in intArrayOf(R.id.editor_cutout_background_cancel, R.id.editor_cutout_background_save,
                R.id.editor_cutout_background_color, R.id.editor_cutout_background_ratio)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        cutoutBackgroundAdapter = CutoutBackgroundAdapter(requireContext(), null).also {
            it.listener = this
            // -1 marks that no item is selected at the start.
            it.selectedPosition = -1
            list(view, R.id.editor_cutout_background_list, it)
        }
        cutoutBackgroundPhotoAdapter = CutoutBackgroundPhotoAdapter(requireContext(), null).also {
            it.listener = this
            it.selectedPosition = -1
            list(view, R.id.editor_cutout_background_stencil_list, it)
        }
        // The factory's create builds the StickerViewModel directly rather than fetching one
        // through a ViewModelProvider.
        val model = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(StickerViewModel::class.java)
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; each emission
        // replaces the adapter's items through update, which may also apply a finished download.
        @Suppress("UNCHECKED_CAST")
        (model.allCutoutBackgrounds as LiveData<List<CutoutBackground>>).observe(viewLifecycleOwner) {
            update(cutoutBackgroundAdapter!!.items, cutoutBackgroundAdapter!!, it)
        }
        @Suppress("UNCHECKED_CAST")
        (model.allCutoutStencils as LiveData<List<CutoutStencil>>).observe(viewLifecycleOwner) {
            update(cutoutBackgroundPhotoAdapter!!.items, cutoutBackgroundPhotoAdapter!!, it)
        }
        // A title tap stores the TitleItem at the tapped position and then shows only its list.
        titleAdapter = TitleAdapter { selectedTitle = titleItems[it]; showList() }
        list(view, R.id.editor_cutout_background_title_list, titleAdapter!!)
        strokeAdapter = StrokeAdapter(requireActivity(), Glide.with(this).asBitmap()).also {
            it.listener = this
            list(view, R.id.editor_cutout_background_stroke_list, it)
        }
        // The sticker's layer draws nothing on its own: any redraw it requests is turned into an
        // invalidate of the preview, so stroke changes appear there.
        stroke = AbsorbSticker(CutoutLayerView(requireContext(), object : LayerCanvas() {
            override fun invalidate() = show.invalidate()
        }), "").also { it.setBitmap(cutout) }
        // showList runs only after loadData returns, inside a coroutine scoped to the view's
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            this@PhotoEditorConstants.loadData()
            showList()
        }
        // The first preview shows the cut image alone: colour 0, no background bitmap and the
        // image's own ratio.
        refresh()
    }

    /** Shows the selected title's list alone. */
    private fun showList() {
        // While selectedTitle is null no type matches, so every list is hidden.
        lists.forEachIndexed { type, id ->
            requireView().findViewById<View>(id).visibility = if (selectedTitle?.type == type) View.VISIBLE else View.GONE
        }
    }

    override fun onStrokeSelected(position: Int) {
        strokeAdapter!!.apply {
            // The old and new positions are both redrawn so that the selection mark moves; the
            // sticker then takes the chosen stroke item's style and the preview is rebuilt.
            previousPosition = selectedPosition
            selectedPosition = position
            notifyItemChanged(previousPosition)
            notifyItemChanged(position)
        }
        stroke!!.setStyle(strokeItems[position])
        refresh()
    }

    private fun list(view: View, id: Int, adapter: RecyclerView.Adapter<*>) {
        view.findViewById<RecyclerView>(id).also {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
        }
    }

    /** A new list from the database; the item whose download was tapped is applied once it is stored. */
    private fun update(items: ArrayList<Any?>, adapter: RecyclerView.Adapter<*>, list: List<DownloadElement>?) {
        // A null emission leaves the current items as they are.
        if (list == null) return
        items.clear()
        items.addAll(list)
        adapter.notifyDataSetChanged()
        // Only a row with the pending file name in state 2 (stored) ends the wait; if the row is
        // still downloading, pendingName stays so that a later emission can apply it. pendingName
        // is cleared before apply so the item is applied once.
        val done = list.firstOrNull { it.fileName == pendingName && it.downloadState == 2 } ?: return
        pendingName = null
        isDownloading = false
        apply(done)
    }

    private fun apply(item: DownloadElement) {
        // A stencil uses its cutout background file when it has one, and its own local file
        // otherwise.
        val path = if (item is CutoutStencil) item.cutoutBackgroundLocalPath ?: item.localPath else item.localPath
        // If the file cannot be decoded, the previous background stays and no refresh is made.
        image = BitmapFactory.decodeFile(path) ?: return
        refresh()
    }

    private fun refresh() {
        // When no ratio is chosen, 0f is passed in its place.
        show.show(cutout, color, image, chosenRatio ?: 0f, stroke)
    }

    override fun onBackgroundSelected(i: Int, backgroundItem: CutoutBackground) {
        // State 2 applies the item at once. State 1 (already downloading), or no network, ends
        // here. Otherwise single-file download work is queued and its LiveData is observed through
        // EditorCutoutBackgroundFragmentDownload1 with the item and its position.
        if (backgroundItem.downloadState == 2) return apply(backgroundItem)
        if (backgroundItem.downloadState == 1 || !download(backgroundItem)) return
        DownLoadSingleFileWork.enqueueDownload(requireContext(), backgroundItem).observe(viewLifecycleOwner,
            EditorCutoutBackgroundFragmentDownload1(backgroundItem, this, i)::invoke)
    }

    override fun onBackgroundPhotoSelected(i: Int, cutoutStencil: CutoutStencil) {
        // Same flow as for backgrounds, but a stencil goes through the multiple-file download
        // work.
        if (cutoutStencil.downloadState == 2) return apply(cutoutStencil)
        if (cutoutStencil.downloadState == 1 || !download(cutoutStencil)) return
        DownLoadMultipleFileWork.enqueueDownload(requireContext(), cutoutStencil).observe(viewLifecycleOwner,
            EditorCutoutBackgroundFragmentDownloadStencil1(this, cutoutStencil, i)::invoke)
    }

    /**
     * An item is stored (downloadState 2), downloading (1) or not yet downloaded (0): a tap applies
     * the first, waits for the second and downloads the last. Whether that download may start (there
     * is a network); the item is applied when stored.
     */
    private fun download(item: DownloadElement): Boolean {
        // With no network the user sees a toast, and neither the item nor pendingName changes.
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show()
            return false
        }
        // From here on pendingName names this item, so a later database list with this file stored
        // applies it through update. A tap that starts another download before then replaces
        // pendingName, so only the latest one is applied.
        item.showProgress = 1
        pendingName = item.fileName
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.editor_cutout_background_cancel -> dismissAllowingStateLoss()
            R.id.editor_cutout_background_save -> save()
            R.id.editor_cutout_background_ratio -> {
                // Cycles 0, 1, …, n and back to 0, where n is the number of AspectRatio values;
                // with 5 values, index 5 wraps to 0, the cut image's own ratio.
                aspectRatioIndex = (aspectRatioIndex + 1) % (AspectRatio.values().size + 1)
                refresh()
            }
            // A new popup opens on each tap, seeded with the last picked colorItem (null before
            // the first pick).
            R.id.editor_cutout_background_color -> colorPopup = ColorPickerPopup(requireActivity(), colorItem,
                    IController.TypeStyle.DEFAULT).also {
                it.colorPickListener = object : ColorPickerPopup.ColorPickListener {
                    override fun onColorPicked(color: Int, colorItem: CustomColorItem2) {
                        this@PhotoEditorConstants.colorItem = colorItem
                        this@PhotoEditorConstants.color = color
                        // A colour replaces any background: the bitmap is dropped, a pending
                        // download will no longer be applied, and both lists lose their selection.
                        image = null
                        pendingName = null
                        cutoutBackgroundAdapter!!.selectedPosition = -1
                        cutoutBackgroundAdapter!!.notifyDataSetChanged()
                        cutoutBackgroundPhotoAdapter!!.selectedPosition = -1
                        cutoutBackgroundPhotoAdapter!!.notifyDataSetChanged()
                        refresh()
                    }

                    override fun onDismiss() {}
                }
                it.showAtLocation(v, android.view.Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Lays out a copy of the picture at the photo size (the editor image's long side, else the cut
     * image's, in the chosen ratio); FinalShowLayoutListener then runs the Final pipe on its bitmap.
     */
    private fun save() {
        // Without a decoded cut image nothing is saved.
        val image = cutout ?: return
        val args = requireArguments()
        // The long side is the larger of the editor image's width and height extras; when both are
        // missing or 0, it is the cut image's larger side.
        val side = maxOf(args.getInt("key_image_width"), args.getInt("key_image_height")).takeIf { it > 0 }
            ?: maxOf(image.width, image.height)
        // With no chosen ratio, the cut image's own width / height is used.
        val ratio = chosenRatio ?: (image.width / image.height.toFloat())
        // The long side goes to the wider dimension: with side 2000 and ratio 0.5, width is 1000
        // and height 2000; with ratio 2, width is 2000 and height is round(2000 / 2) = 1000.
        val width = if (ratio >= 1) side else Math.round(side * ratio)
        val height = if (ratio >= 1) Math.round(side / ratio) else side
        // The photo size is P1080 in every case, while setSize gives the exact pixel width and
        // height computed above; the format is PNG.
        val size = PhotoParameter.PhotoSize.P1080
        photoParameter = PhotoParameter(null).also {
            it.photoSize = size
            it.format = Bitmap.CompressFormat.PNG
            it.setSize(width, height)
        }
        // A second, invisible preview of the same content is added at the output size. Once it is
        // laid out, FinalShowLayoutListener takes over and gets the saving flag and the copy
        // through Ref holders.
        val copy = FinalEditorShow(requireContext())
        copy.show(image, color, this.image, ratio, stroke)
        copy.visibility = View.INVISIBLE
        val saving = Ref.BooleanRef().also { it.element = true }
        copy.addOnLayoutChangeListener(FinalShowLayoutListener(saving, this, size, Ref.ObjectRef<FinalEditorShow>().also { it.element = copy }))
        (show.parent as ViewGroup).addView(copy, FrameLayout.LayoutParams(width, height))
    }

    /** The Final pipe: the picture is drawn already, so its processor hears it done and writes it. */
    fun runPipe(task: PipeOperation<*, *, *>) {
        // The task must be a FinalProcessTask; any other type throws ClassCastException here.
        val finalTask = task as FinalProcessTask
        // The bitmap is read before the callback is set, so onResult can hand that same bitmap to
        // cutoutListener along with the saved file's path.
        val saved = finalTask.bitmap
        finalTask.setCallback(object : GestureLayer<Uri> {
            override fun onResult(result: Uri) {
                cutoutListener?.onSaveCutout(saved, result.path, CutoutParameter())
                // The dialog closes after the result, whether or not a listener was set.
                dismissAllowingStateLoss()
            }
        })
        FinalImageProcessor(finalTask, this).onProgress(finalTask, 100)
    }
}
