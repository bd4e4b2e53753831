/*
 * Runs a mosaic brush panel over the host editor. The user picks a pattern from a horizontal list,
 * which holds built-in shapes followed by rows of the Mosaic table, observed through Room. The
 * panel switches the shared single editor between brush and eraser and forwards stroke width from
 * a seekbar. On confirm it packs the drawn brush points into a HistoryRecord for the IController.
 * onCreate must find the controller and ViewProvider before onViewCreated binds views. Selection
 * state in mPosition and strGLSample flows into the confirm record, while cancel, or leaving
 * without confirm, restores the session's earlier results.
 */
package com.fenvaro.lib.photos.editor.view

import adapter.MosaicAdapter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomSQLiteQuery
import callback.HistoryListener
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.gpuimagefilter.ImageProcess
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.ViewProvider
import com.fenvaro.lib.photos.editor.controller.IController
import com.fenvaro.photos.imageprocs.history.HistorySteps
import app.sticker.dao.DownloadDao
import app.sticker.dao.DownloadDatabaseManager
import app.sticker.dao.MosaicQuery
import app.sticker.dao.StickerDaoImpl
import app.sticker.dao.StickerViewModel
import com.fenvaro.lib.photos.download.bean.Mosaic
import app.pipeline.FilterEdit
import history.HistoryParams
import app.pipeline.HistoryRecord
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.editor.ui.EditorTouchListener2
import app.editor.ui.SeekBarListener
import model.LayerAdapter
import app.editor.util.ActionUtils
import app.galneza.EditorImageSource

/**
 * Acts as listener for its own buttons, seekbars, adapter and history. Its coroutine scope is a
 * MainScope, so blocks started with launch run on the main dispatcher.
 */
class MosaicEditorFragment : Fragment(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, HistoryListener,
    MosaicAdapter.Listener,
    CoroutineScope {
    /**
     * Supplies coroutineContext; launch calls made in this fragment start here.
     */
    private val coroutineHolder = MainScope()
    /**
     * Passed to launch so an exception while rebuilding the pattern list is logged instead of
     * thrown.
     */
    private val exceptionHandler = MosaicExceptionHandler()
    /**
     * Each record built on confirm is appended here as well as being handed to the controller.
     */
    private val photoEditDatas: MutableList<HistoryRecord> = ArrayList()
    /**
     * Filled in onCreate with the items of the controller's current history record.
     */
    private val mPhotoEditData: MutableList<Any> = ArrayList()
    override val coroutineContext: CoroutineContext
        get() = this.coroutineHolder.coroutineContext

    private var strGlSampleFlag = 0
    private var isCanceled = false
    private var stickerViewModel: StickerViewModel? = null
    private var mDownloadDao: DownloadDao? = null
    /**
     * Carries the chosen index and either a local path or a built-in resId (size) from
     * onItemSelected into the confirm record.
     */
    private var strGLSample: LayerAdapter = LayerAdapter()
    /**
     * Starts as 30 in dp, becomes pixels in onViewCreated, and is then replaced by the seekbar
     * value converted to pixels.
     */
    private var strokeWidth = 30f
    private var mColorThumb = Color.BLACK
    private var mColorTrackBg = Color.BLACK
    private var rectBg = RectF()
    /**
     * Chooses which seekbar shows: 0 is the size seekbar, 1 is the degree seekbar.
     */
    private var mChangeViewArgFlag = 0
    var defaultStrokeSize = 10
    /**
     * Drawables for the built-in shapes; their order fixes adapter positions 0, 1 and 2.
     */
    private var mosaic_flag = intArrayOf(
        R.drawable.ic_mosaic_square,
        R.drawable.ic_mosaic_triangle,
        R.drawable.ic_mosaic_hexagon
    )
    private lateinit var ivMosaicBrush: AppCompatImageView
    private lateinit var ivMosaicEraser: AppCompatImageView
    private lateinit var mosaicRecycler: RecyclerView
    private lateinit var mMosaicSeekbar: AppCompatSeekBar
    private lateinit var ibMosaicCancel: AppCompatImageButton
    private lateinit var ibMosaicOk: AppCompatImageButton
    private lateinit var tvMosaicTitle: AppCompatTextView
    private lateinit var ibMosaicUndo: AppCompatImageButton
    private lateinit var ibMosaicRedo: AppCompatImageButton
    private lateinit var ivMosaicCompare: AppCompatImageView
    private lateinit var llMosaicMain: LinearLayoutCompat
    private lateinit var tvMosaicSizeText: AppCompatTextView
    private lateinit var ivMosaicMore: AppCompatImageView
    private lateinit var mosaicDegreeSeekbar: AppCompatSeekBar
    private var iController: IController? = null
    private var typeStyle: IController.TypeStyle = IController.TypeStyle.DEFAULT
    private var iconColor = Color.BLACK
    private var mBgColor = Color.WHITE
    @JvmField var iEditorListener: ViewProvider? = null
    private var mMosaicAdapter: MosaicAdapter? = null
    /**
     * Result code from the editor's undo or redo, mapped to button states in updateUndoRedoView; 3
     * at start means both are disabled.
     */
    private var undoType = 3
    /**
     * Built-ins followed by database rows; onItemSelected reads this list and mShowStickerItems at
     * the same position.
     */
    private var mStickerItems = ArrayList<Mosaic>()
    /**
     * Copy of mStickerItems handed to the adapter as the visible list.
     */
    private var mShowStickerItems = ArrayList<Mosaic>()
    /**
     * Built-in shapes only, built once in onViewCreated and put ahead of the database rows on
     * every emission.
     */
    private var mMosaicItems = ArrayList<Mosaic>()
    private var requestOptions: RequestOptions? = null
    private var dualExposureRadius = 0
    private var isConfirm = false
    private var mFilterEdit = FilterEdit()
    /**
     * The 720x1280 defaults last only when there is no arguments bundle; Bundle.getInt and
     * getFloat return 0 for a missing key.
     */
    private var bitmapWidth = 720
    private var bitmapHeight = 1280
    private var viewWidth = 720f
    private var viewHeight = 1280f
    /**
     * Adapter position of the chosen pattern, reused when switching back from eraser to brush.
     */
    private var mPosition = DEFAULT_INDEX

    /**
     * Reads the image and view sizes, binds and wires the views, builds the thumbnail options and
     * adapter, and starts observing the Mosaic table. It depends on onCreate having set typeStyle
     * and iEditorListener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        if (args != null) {
            this.bitmapWidth = args.getInt("key_image_width")
            this.bitmapHeight = args.getInt("key_image_height")
            this.viewWidth = args.getFloat("key_view_width")
            this.viewHeight = args.getFloat("key_view_height")
        }

        this.ivMosaicBrush = view.findViewById(R.id.editor_mosaic_brush)
        this.ivMosaicEraser = view.findViewById(R.id.editor_mosaic_eraser)
        this.mosaicRecycler = view.findViewById(R.id.editor_mosaic_recycler)
        this.mMosaicSeekbar = view.findViewById(R.id.editor_mosaic_seekbar)
        this.ibMosaicCancel = view.findViewById(R.id.editor_mosaic_cancel)
        this.ibMosaicOk = view.findViewById(R.id.editor_mosaic_ok)
        this.tvMosaicTitle = view.findViewById(R.id.editor_mosaic_title)
        this.ibMosaicUndo = view.findViewById(R.id.editor_mosaic_undo)
        this.ibMosaicRedo = view.findViewById(R.id.editor_mosaic_redo)
        this.ivMosaicCompare = view.findViewById(R.id.editor_mosaic_compare)
        this.llMosaicMain = view.findViewById(R.id.editor_mosaic_main)
        this.tvMosaicSizeText = view.findViewById(R.id.editor_mosaic_size_text)
        this.ivMosaicMore = view.findViewById(R.id.editor_mosaic_more)
        this.mosaicDegreeSeekbar = view.findViewById(R.id.editor_mosaic_degree_seekbar)

        ibMosaicCancel.setOnClickListener(this)
        ibMosaicOk.setOnClickListener(this)
        ivMosaicBrush.setOnClickListener(this)
        ivMosaicEraser.setOnClickListener(this)
        mMosaicSeekbar.setOnSeekBarChangeListener(this)
        ibMosaicUndo.setOnClickListener(this)
        ibMosaicRedo.setOnClickListener(this)
        ivMosaicCompare.setOnClickListener(this)
        tvMosaicSizeText.setOnClickListener(this)
        ivMosaicMore.setOnClickListener(this)
        // The compare button gets both a click listener and a touch listener.
        ivMosaicCompare.setOnTouchListener(
            EditorTouchListener2(
                this
            )
        )
        mColorThumb = ContextCompat.getColor(
            requireContext(),
            R.color.editor_white_mode_seekbar_thumb_color
        )
        mColorTrackBg = ContextCompat.getColor(
            requireContext(),
            R.color.editor_white_mode_seekbar_bg_color
        )
        // Turns the 30 dp default into pixels for the current context.
        strokeWidth = ActionUtils.dpToPx(requireContext(), strokeWidth).toFloat()
        dualExposureRadius = resources.getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius)
        val height = resources.getDimensionPixelSize(R.dimen.editor_dual_exposure_size)
        // Thumbnails are center-cropped, rounded by dualExposureRadius and decoded at a square
        // editor_dual_exposure_size.
        requestOptions =
            RequestOptions().transform(
                MultiTransformation(
                    CenterCrop(), RoundedCorners(
                        dualExposureRadius
                    )
                )
            ).override(
                height, height
            )

        val linearLayoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        mosaicRecycler.setLayoutManager(linearLayoutManager)
        mMosaicAdapter = MosaicAdapter(requireContext(), requestOptions)
        mosaicRecycler.adapter = mMosaicAdapter
        // Adapter taps come back to onItemSelected.
        mMosaicAdapter!!.listener = this

        mDownloadDao =
            DownloadDatabaseManager.getInstance(activity).getDownloadDao()
        // The view model is scoped to this fragment and built with the application-level
        // AndroidViewModelFactory.
        stickerViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(StickerViewModel::class.java)
        // The panel opens in brush mode.
        ivMosaicBrush.isSelected = true
        ivMosaicEraser.isSelected = false
        // undoType is still 3 here, so undo and redo both start disabled.
        updateUndoRedoView()
        if (mFilterEdit == null) {
            mFilterEdit = FilterEdit()
        }
        // Marks the shared FilterEdit as the mosaic filter before it is passed to applyFilter.
        mFilterEdit.setFilterId(ImageProcess.FilterIds.MOSAIC)
        mosaicDegreeSeekbar.setOnSeekBarChangeListener(SeekBarListener(this))
        // Built-in mosaic shapes
        for (i in mosaic_flag.indices) {
            // Built-in shapes use id -1, mosaicType 0 and a drawable resId. onItemSelected treats resId
            // > 0 as built-in.
            val mosaic = Mosaic(-1L, "", "")
            mosaic.resId = mosaic_flag[i]
            mosaic.mosaicType = 0
            mMosaicItems.add(mosaic)
        }

        // The DAO is cast to StickerDaoImpl to reach its Room database, and a raw query over all
        // Mosaic rows is wrapped for the invalidation tracker.
        val item = stickerViewModel!!.database as StickerDaoImpl
        val query = RoomSQLiteQuery.acquire("SELECT * FROM Mosaic ", 0)
        // createLiveData re-runs MosaicQuery whenever the Mosaic table changes, outside a
        // transaction (false). Observation ends with the view lifecycle, so callbacks never
        // outlive the bound views.
        item.database.invalidationTracker.createLiveData(
            arrayOf("Mosaic"),
            false,
            MosaicQuery(item, query)
        ).observe(viewLifecycleOwner) { list ->
            launch(exceptionHandler) {
                // Each emission rebuilds both lists from scratch. With three built-ins, the first
                // database row always lands at position 3.
                mStickerItems.clear()
                mStickerItems.addAll(mMosaicItems)
                mStickerItems.addAll(list)
                mShowStickerItems.clear()
                mShowStickerItems.addAll(mStickerItems)
                mMosaicAdapter?.setMosaicList(mShowStickerItems)
            }
        }
        // typeStyle comes from the controller in onCreate; any style other than DEFAULT recolors
        // the panel with the colors chosen there.
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            llMosaicMain.setBackgroundColor(mBgColor)
            tvMosaicSizeText.setTextColor(iconColor)
            val thumDrawable = mMosaicSeekbar.thumb
            thumDrawable?.setColorFilter(mColorThumb, PorterDuff.Mode.SRC_ATOP)
            val progressDrawable = mMosaicSeekbar.progressDrawable
            progressDrawable?.setColorFilter(mColorTrackBg, PorterDuff.Mode.SRC_ATOP)
            ivMosaicBrush.setColorFilter(iconColor)
            ivMosaicEraser.setColorFilter(iconColor)
            ibMosaicCancel.setColorFilter(iconColor)
            ibMosaicOk.setColorFilter(iconColor)
            tvMosaicTitle.setTextColor(iconColor)
            ivMosaicCompare.setImageResource(R.mipmap.ic_contrast_white)
            ibMosaicUndo.setImageResource(R.drawable.editor_btn_undo_white)
            ibMosaicRedo.setImageResource(R.drawable.editor_btn_redo_white)
        }
    }

    /**
     * Records the position, refreshes the item's adapter state when its type differs between the
     * two lists, forces brush mode, and then either starts a download or applies the mosaic filter
     * to the editor.
     */
    override fun onItemSelected(position: Int) {
        mPosition = position
        val mosaic = mShowStickerItems[mPosition]
        val oldMosaic = this.mStickerItems[mPosition]
        if (mosaic.mosaicType != oldMosaic.mosaicType) {
            mMosaicAdapter!!.setItemState(mosaic, mPosition)
        }
        // Picking a pattern while the eraser is active switches the editor back to brush.
        if (!ivMosaicBrush.isSelected) {
            ivMosaicBrush.isSelected = true
            ivMosaicEraser.isSelected = false
            iEditorListener?.run {
                val editorView = (this as ViewProvider).getActivity().getSingleEditor()
                editorView?.eraserMode = false
            }
        }
        // Saved before branching so the confirm record keeps the index even for a pattern that is
        // still downloading.
        strGLSample.index = mPosition
        // Type 1 patterns are downloaded first. Setting downloadState to 1 stops a second tap from
        // enqueuing the download again, and nothing is applied to the editor in this call.
        if (mosaic.mosaicType == 1) {
            if (mosaic.downloadState == 0) {
                mosaic.downloadState = 1
                val observable = DownLoadSingleFileWork.enqueueDownload(
                    activity,
                    mosaic
                )
                observable.observe(
                    viewLifecycleOwner, Observer<Any?> {
                        // Each emission of the download's LiveData redraws this item's state in
                        // the adapter.
                        mMosaicAdapter!!.setItemState(mosaic, position)
                    }
                )
            }
        } else {
            // Other types apply only when a ViewProvider exists.
            iEditorListener?.run {
                // A positive resId marks a built-in shape: the path is cleared, the resId goes
                // into size and the filter keeps the position.
                if (mosaic.resId > 0) {
                    mFilterEdit.position = mPosition
                    strGLSample.localPath = ""
                    strGLSample.size = mosaic.resId
                    strGLSample.filter = mFilterEdit
                } else if (!TextUtils.isEmpty(mosaic.localPath)) {
                    strGLSample.localPath = (mosaic.localPath)
                } else {
                    strGLSample.localPath = ""
                }
                val editorView = (this as ViewProvider).getActivity().getSingleEditor()
                // Every branch ends by applying the shared FilterEdit in brush mode.
                editorView?.applyFilter(mFilterEdit, EditorImageSource.MODE_BRUSH)

            }
        }
    }

    /**
     * Sets isConfirm so onDestroyView does not cancel a second time, then tells the provider and
     * puts the session's saved results back through the controller.
     */
    fun cancelEdit() {
        isConfirm = true
        iEditorListener?.let {
            it.onEditorCancelled()
        }
        if (iController != null) {
            iController!!.applyResults(iController!!.editorSession.results, true)
        }
    }

    /**
     * Maps undoType to button states. 1 disables undo and enables redo, 2 does the opposite, 3
     * disables both, and any other value, such as the 0 fallback, enables both.
     */
    fun updateUndoRedoView() {
        when (undoType) {
            1 -> {
                ibMosaicUndo.isEnabled = false
                ibMosaicRedo.isEnabled = true
            }
            2 -> {
                ibMosaicUndo.isEnabled = true
                ibMosaicRedo.isEnabled = false
            }
            3 -> {
                ibMosaicUndo.isEnabled = false
                ibMosaicRedo.isEnabled = false
            }
            else -> {
                ibMosaicUndo.isEnabled = true
                ibMosaicRedo.isEnabled = true
            }
        }
    }

    /**
     * Dispatches on view id; v!! throws on a null view.
     */
    override fun onClick(v: View?) {
        val vId = v!!.id
        if (vId == R.id.editor_mosaic_brush) {
            ivMosaicBrush.isSelected = true
            ivMosaicEraser.isSelected = false
            val adapter = mMosaicAdapter!!
            // Puts the adapter highlight back on mPosition and redraws the newly and previously
            // highlighted items.
            adapter.lastPosition = adapter.selectedPosition
            adapter.selectedPosition = mPosition
            adapter.notifyItemChanged(mPosition)
            adapter.notifyItemChanged(adapter.lastPosition)
            iEditorListener?.run {
                val editorView = (this as ViewProvider).getActivity().getSingleEditor()
                editorView?.eraserMode = false
            }
        } else if (vId == R.id.editor_mosaic_eraser) {
            ivMosaicBrush.isSelected = false
            ivMosaicEraser.isSelected = true
            val adapter = mMosaicAdapter!!
            adapter.lastPosition = adapter.selectedPosition
            // A selected position of -1 means no item is highlighted while erasing; the formerly
            // highlighted item is redrawn.
            adapter.selectedPosition = -1
            adapter.notifyItemChanged(-1)
            adapter.notifyItemChanged(adapter.lastPosition)
            iEditorListener?.run {
                val editorView = (this as ViewProvider).getActivity().getSingleEditor()
                editorView?.eraserMode = true
            }
        } else if (vId == R.id.editor_mosaic_ok) {
            // isConfirm is set at once, so onDestroyView will not cancel after confirm, whether or
            // not anything was drawn.
            isConfirm = true
            iEditorListener?.run {
                val editorView = (this as ViewProvider).getActivity().getSingleEditor()
                editorView?.editConfirmed = (true)
            }
            var apply = false
            if (iEditorListener != null && iController != null) {
                // takeBrushRecord yields the strokes drawn in this session. A missing brush counts
                // as an empty point list.
                val editorView = (iEditorListener as ViewProvider?)!!.activity.singleEditor
                val brush = editorView?.takeBrushRecord()
                val points =
                    brush?.points ?: ArrayList<Any?>()
                // If no stroke was drawn, points stays empty, apply stays false, and confirm falls
                // through to cancelEdit.
                if (points.isNotEmpty()) {
                    apply = true
                    // The record holds the points, the brush's own FilterEdit or else the shared
                    // one, and HistoryParams giving image and view sizes for mapping the points.
                    val result = HistoryRecord()
                    result.historyId = HistorySteps.HistoryIds.MOSAIC
                    result.items = (ArrayList<Any>())
                    result.points = points
                    result.filterEdit = brush?.filterEdit ?: mFilterEdit
                    val params = HistoryParams(null)
                    params.imageWidth = bitmapWidth
                    params.imageHeight = bitmapHeight
                    params.setPoints(points)
                    params.viewWidth = viewWidth
                    params.viewHeight = viewHeight
                    // The record stores the seekbar value, read as dp.
                    params.strokeWidth = ActionUtils.dpToPx(activity, mMosaicSeekbar.progress.toFloat())

                    // The index and path come from the last onItemSelected call, or from the
                    // initial values if none was made.
                    params.index = strGLSample.index
                    params.localPath = strGLSample.localPath
                    params.imageBounds = rectBg
                    result.settings = params
                    photoEditDatas.add(result)
                    // Adds the record to the controller's history before the steps are rebuilt
                    // below.
                    iController!!.addHistoryRecord(result)
                }
            }
            // Rebuilds steps from the active history records and applies them, so the new mosaic
            // becomes part of the rendered result.
            if (apply) {
                iController?.let {
                    it.applySteps(
                        it.editorSession.createSteps(it.historySteps.activeRecords, false)
                    )
                }
                // Returns the host activity to its normal editing state and marks it changed. Redo
                // is disabled only when historyPosition is not 0.
                iEditorListener?.let {
                    val activity = (it as ViewProvider).activity
                    activity.gestureLayout.setCanOperate(true)
                    activity.singleEditor?.restore(true)
                    activity.setFilterViewsHidden(false)
                    activity.undoButton.isEnabled = true
                    if (activity.historyPosition != 0) {
                        activity.redoButton.isEnabled = false
                    }
                    activity.hasHistory = true
                    activity.bottomImageView.visibility = View.VISIBLE
                    activity.isEditorChanged = true
                    activity.gestureLayout.setCanOperate(true)
                    activity.progressBar.visibility = View.VISIBLE
                }
            } else {
                // With no strokes, confirm acts as cancel after marking the edit confirmed on the
                // editor.
                iEditorListener?.let {
                    (it as ViewProvider).activity.singleEditor?.editConfirmed = true
                }
                cancelEdit()
            }
            // Both outcomes close this panel through the controller.
            iController?.removeFragment(this)
        } else if (vId == R.id.editor_mosaic_cancel) {
            cancelEdit()
            iController?.removeFragment(this)
        } else if (vId == R.id.editor_mosaic_undo) {
            // The editor's undo returns the new button state. A missing provider or editor yields
            // 0, which enables both buttons.
            undoType = (if (iEditorListener != null) {
                val editorView = (iEditorListener as ViewProvider).activity.singleEditor
                editorView?.undo() ?: 0
            } else 0)
            updateUndoRedoView()
        } else if (vId == R.id.editor_mosaic_redo) {
            undoType = (if (iEditorListener != null) {
                val editorView = (iEditorListener as ViewProvider).activity.singleEditor
                editorView?.redo() ?: 0
            } else 0)
            updateUndoRedoView()
        } else if (vId == R.id.editor_mosaic_more || vId == R.id.editor_mosaic_size_text) {
            // Each tap swaps the size and degree seekbars and relabels the text to match.
            if (mChangeViewArgFlag == 0) {
                mMosaicSeekbar.visibility = View.GONE
                mosaicDegreeSeekbar.visibility = View.VISIBLE
                tvMosaicSizeText.setText(R.string.editor_mosaic_degree)
                mChangeViewArgFlag = 1
            } else {
                mMosaicSeekbar.visibility = View.VISIBLE
                mosaicDegreeSeekbar.visibility = View.GONE
                tvMosaicSizeText.setText(R.string.fenvaro_size)
                mChangeViewArgFlag = 0
            }
        }
    }

    /**
     * Only drags by the user are forwarded. Progress is read as dp and sent in pixels with false,
     * while onStopTrackingTouch sends the final value with true.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // seekBar!! and iEditorListener!! throw if either is null.
            strokeWidth = ActionUtils.dpToPx(requireContext(), seekBar!!.progress.toFloat()).toFloat()
            (iEditorListener!! as ViewProvider).onValueChanged(
                strokeWidth,
                false
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Sends the final stroke width with true once the drag ends.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        strokeWidth = ActionUtils.dpToPx(requireContext(), seekBar!!.progress.toFloat()).toFloat()
        (iEditorListener!! as ViewProvider).onValueChanged(strokeWidth, true)
    }

    /**
     * A history change sets state 2, which enables undo and disables redo.
     */
    override fun onHistoryChanged() {
        undoType = 2
        updateUndoRedoView()
    }

    /**
     * The host activity must implement IController. Otherwise there is no controller or provider,
     * the style stays DEFAULT and history is not read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity: FragmentActivity? = this.activity
        if (activity is IController) {
            iController = activity
        }
        if (iController != null) {
            typeStyle = iController!!.typeStyle
            iEditorListener = iController!!.viewProvider
            val historySteps = iController!!.historySteps
            if (historySteps != null) {
                // Copies the items of the current history record, if any, into mPhotoEditData.
                val record = historySteps.currentRecord()
                record.items?.let { mPhotoEditData.addAll(it) }
            }
        }
        // The WHITE style loads dark icon colors and a white background, which onViewCreated
        // applies.
        if (typeStyle == IController.TypeStyle.WHITE) {
            iconColor = activity?.let {
                ContextCompat.getColor(
                    it,
                    R.color.editor_white_mode_color
                )
            }!!
            mBgColor = activity?.let { ContextCompat.getColor(it, R.color.editor_white) }!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_fragment_mosaic, container, false)
    }

    /**
     * If neither OK nor cancel ran, leaving the view counts as a cancel and restores the session
     * results. White-balance mode on the editor view is switched off in every case.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!isConfirm) {
            iEditorListener?.onEditorCancelled()
            if (iController != null) {
                iController!!.applyResults(iController!!.editorSession.results, true)
            }
        }
        iEditorListener?.let {
            val editorView = (it as ViewProvider).activity.editorView
            editorView?.setWBalanceMode(false)
        }
    }

    /**
     * Logs the failure's message under the fragment's tag.
     */
    private inner class MosaicExceptionHandler : AbstractCoroutineContextElement(
        CoroutineExceptionHandler.Key
    ), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(tag, "error  =" + exception.message)
        }
    }

    companion object {
        /**
         * Initial selection: position 0, which is the first built-in shape.
         */
        const val DEFAULT_INDEX = 0
    }
}
