/*
 * Runs a full-screen cutout dialog that loads a picture off the main thread, segments it with
 * PortraitSegmenter, and lets the user refine the result by lasso, erase, restore or a shape
 * before writing a PNG. onViewCreated wires the views, posts a timeout message and starts
 * loadData. Its prepareData builds the shape lists, decodes the image on the IO dispatcher and
 * segments it; applyLoadedData then shows the AI result through the main-thread handler or
 * segments again in the background. Editing is gated by operateEnabled, and save copies the view's
 * history into the CutoutParameter sent to every listener.
 */
package com.fenvaro.aicutoutlib

import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.graphics.PathParser
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cutout.ui.CancelOperateDialog
import callback.CancelOperateCallback
import com.bumptech.glide.Glide
import com.fenvaro.aicutoutlib.view.AiCutout2View
import com.fenvaro.cutout.model.CutoutParameter
import com.fenvaro.cutout.view.DetailView
import com.fenvaro.cutout.view.ShapeView
import com.fenvaro.media.grapher.seg.PortraitSegmenter
import com.bumptech.glide.request.RequestOptions
import collage.collagemaker.photoeditor.R
import data.CutoutData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m5.CutoutShapeAdapter
import m5.CutoutTitleAdapter
import n5.CutoutItem
import n5.CutoutShapeItem
import o5.NetworkUtils
import o5.UriUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The AI cutout dialog: the subject of the image is segmented and shown in AiCutout2View, refined
 * by lasso, erase, restore and shapes, and saved as a PNG that goes to the callbacks. The image
 * comes from imagePath or imageUri (set as fields or as the arguments "imagePath", "imageUri" with
 * "isUri"), or as sourceBitmap. Other arguments: "SaveType", "key_dismiss_cutout" (close after
 * saving, default true).
 */
class AiCutoutDialogFragment : DialogFragment(), View.OnClickListener, DetailView.DetailListener {

    /**
     * Receives the dialog's result. onParameterReady comes when a save starts; a saved cutout
     * goes to onSaveAiBitmap when it is the untouched AI result and to onSaveCutout otherwise,
     * with the file path (null if it could not be written); onFinished follows. release comes
     * when the dialog goes away.
     */
    interface CutoutCallback {
        fun onParameterReady(parameter: CutoutParameter)
        fun onSaveCutout(maskBitmap: Bitmap?, path: String?, cutoutParameter: CutoutParameter)
        fun onSaveAiBitmap(originBitmap: Bitmap?, path: String?, cutoutParameter: CutoutParameter)
        fun onFinished()
        fun release()
    }

    /**
     * callback and cutoutListener get the same events through listeners(), in that order; either
     * may be null.
     */
    @JvmField
    var callback: CutoutCallback? = null
    @JvmField
    var cutoutListener: CutoutCallback? = null
    /** The refine state of an earlier cutout of the same image, given back to the view. */
    @JvmField
    var cutoutParameter: CutoutParameter? = null
    /**
     * Handed to setUseAi in applyAiResult; showAiError always passes false instead.
     */
    @JvmField
    var aiEnabled = true
    /** An image to cut out instead of imagePath/imageUri. */
    @JvmField
    var sourceBitmap: Bitmap? = null

    private lateinit var mAiCutoutView: AiCutout2View
    private lateinit var shapeView: ShapeView
    private lateinit var shapeLayout: View
    private lateinit var shapeList: RecyclerView
    private lateinit var shapeAdapter: CutoutShapeAdapter
    private lateinit var undoButton: View
    private lateinit var redoButton: View
    private var progressBar: ProgressBar? = null
    /**
     * Defaults to 3, is replaced by the "SaveType" argument and handed to the view; the saved
     * parameter reads it back from the view.
     */
    private var saveType = 3
    private var dismissCutout = true
    // 0 lasso, 1 erase, 2 shape, 3 restore
    private var operateMode = 0
    /**
     * Stops a second save while the PNG is written; cleared only after every listener has been
     * called.
     */
    private var saving = false
    /**
     * Created in onCreate; prepareSeg must run before segmentBitmap, which prepareData does in
     * that order.
     */
    private var portraitSegmenter: PortraitSegmenter? = null

    /**
     * Comes from sourceBitmap in onViewCreated or is decoded in prepareData; enableEditing and
     * renderCutout use it with !!, which holds because showAiError closes the dialog when it is
     * null.
     */
    private var originalBitmap: Bitmap? = null
    /**
     * Set in prepareData; when it is still null after loading, applyLoadedData segments again on a
     * background coroutine.
     */
    private var aiBitmap: Bitmap? = null

    @JvmField
    var imageUri: Uri? = null
    @JvmField
    var imagePath: String? = null
    private var screenWidth: Int = 0
    private var dpSize: Int = 0
    /**
     * Filled from the EXIF tags, or else from the decoded header, and used only to work out the
     * target decode size.
     */
    private var exifWidth: Int = 0
    private var exifHeight: Int = 0
    /**
     * False while loading; until it turns true, drawing, the shape view, undo, redo and save are
     * all blocked.
     */
    private var operateEnabled = false
    private var lastAiRequestTime: Long = 0
    /**
     * True only when segmentBitmap returned a different object than its input, so a null result
     * also counts as available.
     */
    private var aiAvailable = false

    /**
     * One CutoutItem per shape group, each holding its startIndex into the flat shapeTitles list.
     */
    private val shapeGroups = ArrayList<CutoutItem>()
    /**
     * Every shape of every group in group order; shapeAdapter is given this list in onViewCreated,
     * before prepareData fills it, and setMode notifies the adapter before showing it.
     */
    private val shapeTitles = ArrayList<CutoutShapeItem>()

    /**
     * One IntArray per group; the group index also picks titleResIds and the string array in
     * prepareData, so the three must line up.
     */
    private var shapeResIds: Array<IntArray> = CutoutData.shapeIds
    private var titleResIds: IntArray = CutoutData.titleIds

    private var messageHandler: Handler? = null
    private var titleAdapter: CutoutTitleAdapter? = null

    /**
     * The coroutine scope is not tied to the fragment's lifecycle, so the result is applied only
     * when the fragment is still added; any exception from prepareData is logged and leads to
     * showAiError.
     */
    private fun loadData() {
        CoroutineScope(Dispatchers.Main).launch {
            // A missing or unreadable image ends in the error path
            val loaded = withContext(Dispatchers.IO) {
                runCatching { prepareData() }.onFailure { Log.e(TAG, "loadData", it) }.isSuccess
            }
            withContext(Dispatchers.Main) {
                if (!isAdded) return@withContext
                if (loaded) applyLoadedData() else showAiError()
            }
        }
    }

    /**
     * Runs on the IO dispatcher and throws on failure, which loadData turns into the error path.
     */
    private suspend fun prepareData() {
        lastAiRequestTime = System.currentTimeMillis()
        operateEnabled = false
        val titles = arrayOf(
            resources.getStringArray(R.array.cutout_shape_base),
            resources.getStringArray(R.array.cutout_shape_animal),
            resources.getStringArray(R.array.cutout_shape_plant),
            resources.getStringArray(R.array.cutout_shape_letter),
            resources.getStringArray(R.array.cutout_shape_vehicle),
            resources.getStringArray(R.array.cutout_shape_fruit)
        )

        // Clearing first keeps a repeated load from adding the groups twice.
        shapeGroups.clear()
        var startIndex = 0
        // groupIndex also indexes the six string arrays above, so a seventh group would throw and
        // fail the load.
        shapeResIds.forEachIndexed { groupIndex, resIdArray ->
            val item = CutoutItem()
            item.titleResId = titleResIds[groupIndex]

            val shapeItems = ArrayList<CutoutShapeItem>()
            // This local shadows the shapeTitles field: inside this loop the name means the
            // group's path strings, not the flat list.
            val shapeTitles = titles[groupIndex]

            resIdArray.forEachIndexed { itemIndex, resId ->
                val shapeItem = CutoutShapeItem()
                // Each string is parsed as SVG path data into the shape's Path; a string array
                // shorter than resIdArray throws here.
                shapeItem.name = PathParser.createPathFromPathData(shapeTitles[itemIndex])
                shapeItem.resId = resId
                shapeItems.add(shapeItem)
            }

            // Example: groups of 12 and 8 shapes start at 0 and 12, and a third starts at 20;
            // tapping a title scrolls the shape list to that index.
            item.startIndex = startIndex
            startIndex += resIdArray.size

            item.cutoutShapeItem = shapeItems
            shapeGroups.add(item)
        }

        shapeTitles.clear()
        shapeGroups.forEach { cutoutItem ->
            shapeTitles.addAll(cutoutItem.cutoutShapeItem)
        }

        // Load the source image when none is set yet
        if (originalBitmap == null) {
            // The URI is turned into a file path, because both ExifInterface and the Glide load
            // below take a path.
            var realPath: String? = null
            imageUri?.let { uri ->
                val context = activity
                realPath = when {
                    DocumentsContract.isDocumentUri(context, uri) -> {
                        val docId = DocumentsContract.getDocumentId(uri)
                        when (uri.authority) {
                            "com.android.providers.media.documents" -> {
                                // A media document id has the form "type:id", so "image:42" gives
                                // the row _ID "42".
                                val id = docId.split(":")[1]
                                val selection = MediaStore.Images.Media._ID + "=?"
                                val selectionArgs = arrayOf(id)
                                UriUtils.getDataColumn(
                                    context,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    selection,
                                    selectionArgs
                                )
                            }
                            "com.android.providers.downloads.documents" -> {
                                // A numeric id is looked up in the public downloads; a "raw:" id
                                // carries the path, and any other id is queried as it is.
                                val numericId = docId.toLongOrNull()
                                when {
                                    // "raw:" is four characters, so the rest of the id is the file
                                    // path itself.
                                    docId.startsWith("raw:") -> docId.substring(4)
                                    numericId != null -> {
                                        val contentUri = ContentUris.withAppendedId(
                                            Uri.parse("content://downloads/public_downloads"),
                                            numericId
                                        )
                                        UriUtils.getDataColumn(context, contentUri, null, null)
                                    }
                                    else -> UriUtils.getDataColumn(context, uri, null, null)
                                }
                            }
                            else -> null
                        }
                    }
                    "content".equals(uri.scheme, ignoreCase = true) -> {
                        UriUtils.getDataColumn(context, uri, null, null)
                    }
                    "file" == uri.scheme -> {
                        uri.path
                    }
                    else -> null
                }
            }
            // A non-empty imagePath wins over whatever path the URI gave.
            if (!TextUtils.isEmpty(imagePath)) {
                realPath = imagePath
            }
            // With no path, originalBitmap stays null, and originalBitmap!! below throws, so the
            // load fails and the dialog closes.
            if (!TextUtils.isEmpty(realPath)) {
                try {
                    val exifInterface = ExifInterface(realPath!!)
                    exifWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                    exifHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (exifWidth <= 0 || exifHeight <= 0) {
                    // A PNG has no EXIF size: the picture's own header gives it
                    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(realPath, options)
                    exifWidth = options.outWidth
                    exifHeight = options.outHeight
                }
                // The longest edge limit handed to calculateTargetSize.
                val maxEdge = 1920
                val outSize = NetworkUtils.calculateTargetSize(
                    exifWidth,
                    exifHeight,
                    dpSize,
                    screenWidth,
                    false,
                    maxEdge
                )
                // The cutout reads and clears pixels of the image, so no hardware bitmap
                val displayGlideReqOptions = RequestOptions.centerInsideTransform().disallowHardwareConfig()
                // activity!! throws when the fragment is detached, which counts as a failed load.
                val requestBuilder = Glide.with(activity!!)
                    .asBitmap()
                    .apply(displayGlideReqOptions)
                val centerInsideTransform = RequestOptions.centerInsideTransform()
                    .override(outSize, outSize)
                    .fitCenter()
                // submit().get() blocks this IO thread until Glide delivers a bitmap fitted inside
                // an outSize by outSize box.
                originalBitmap = requestBuilder
                    .load(realPath)
                    .apply(centerInsideTransform)
                    .submit().get()
                // The view is touched only on the main thread.
                withContext(Dispatchers.Main) { mAiCutoutView.setBitmap(originalBitmap) }
            }
        }

        // With no segmenter, aiAvailable stays false and the photo is cut out by hand.
        portraitSegmenter?.apply {
            prepareSeg(requireContext())
            aiBitmap = segmentBitmap(originalBitmap!!)
            // Without a model, segmentBitmap hands back its input
            aiAvailable = aiBitmap !== originalBitmap
        }
    }

    /**
     * Runs on the main thread after a successful load; it fills the title list and cancels the
     * timeout before choosing a path.
     */
    private fun applyLoadedData() {
        // Set in onViewCreated, which runs before loadData starts.
        val adapter = titleAdapter!!
        adapter.dataList.clear()
        adapter.dataList.addAll(shapeGroups)
        adapter.notifyDataSetChanged()
        messageHandler?.removeMessages(2)
        if (!aiAvailable) {
            showAiError()
            return
        }

        // Reached when segmentBitmap returned null, since aiAvailable is then still true.
        if (aiBitmap == null) {
            operateEnabled = false
            // Segment in the background, then show the result on the main thread
            lifecycleScope.launch(Dispatchers.Default) {
                val image = portraitSegmenter?.segmentBitmap(originalBitmap!!)
                withContext(Dispatchers.Main) {
                    aiBitmap = image
                    mAiCutoutView.setAiBitmap(aiBitmap)
                    applyAiResult()
                    operateEnabled = true
                }
            }
        } else {
            // Message 1 arrives 100 ms later and calls setAiBitmap and applyAiResult on the main
            // thread.
            messageHandler?.apply {
                operateEnabled = true
                sendEmptyMessageDelayed(1, 100)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen)
        arguments?.let { args ->
            saveType = args.getInt("SaveType", saveType)
            dismissCutout = args.getBoolean("key_dismiss_cutout", true)
            // isUri picks which key is read; a field set before is replaced only when that key is
            // present.
            if (args.getBoolean("isUri")) {
                args.getString("imageUri")?.let { imageUri = Uri.parse(it) }
            } else {
                args.getString("imagePath")?.let { imagePath = it }
            }
        }
        portraitSegmenter = PortraitSegmenter()
        // 1: the AI result is ready, 2: loading took too long
        messageHandler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == 1) {
                // mAiCutoutView is set in onViewCreated, and message 1 is sent only after loading,
                // which starts there.
                mAiCutoutView.setAiBitmap(aiBitmap)
                applyAiResult()
            } else if (msg.what == 2) {
                showAiError()
            }
            true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_ai_cutout, container, false)

    /**
     * Views are found and wired before setMode and updateUndoRedo use them, and the timeout is
     * posted before loading starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAiCutoutView = view.findViewById(R.id.ai_cutout_view)
        shapeView = view.findViewById(R.id.ai_cutout_shape_view)
        shapeLayout = view.findViewById(R.id.ai_cutout_shape_layout)
        progressBar = view.findViewById(R.id.ai_cutout_progress)
        undoButton = view.findViewById(R.id.ai_cutout_undo)
        redoButton = view.findViewById(R.id.ai_cutout_redo)
        intArrayOf(R.id.ai_cutout_cancel, R.id.ai_cutout_undo, R.id.ai_cutout_redo, R.id.ai_cutout_ok,
            R.id.ai_cutout_lasso, R.id.ai_cutout_erase, R.id.ai_cutout_restore, R.id.ai_cutout_shape)
            .forEach { view.findViewById<View>(it).setOnClickListener(this) }
        view.findViewById<SeekBar>(R.id.ai_cutout_size).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Brush width in dp: progress + 10
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mAiCutoutView.setPaintSize(progress + 10)
                mAiCutoutView.invalidate()
            }

            // Shows the brush size point only while the bar is dragged.
            override fun onStartTrackingTouch(seekBar: SeekBar) = mAiCutoutView.setShowPoint(true)

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mAiCutoutView.setShowPoint(false)
                mAiCutoutView.invalidate()
            }
        })
        mAiCutoutView.setCutoutViewListener(this)
        mAiCutoutView.setSaveType(saveType)
        // A title tap scrolls the shape list so the group's first shape sits at the left edge,
        // using startIndex from prepareData.
        titleAdapter = CutoutTitleAdapter { position ->
            mAiCutoutView.setShapeTitlePosition(position)
            (shapeList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(shapeGroups[position].startIndex, 0)
        }
        shapeAdapter = CutoutShapeAdapter(shapeTitles) { onShapeSelected(it) }
        view.findViewById<RecyclerView>(R.id.ai_cutout_title_list).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = titleAdapter
        }
        shapeList = view.findViewById<RecyclerView>(R.id.ai_cutout_shape_list).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = shapeAdapter
        }
        // With a source bitmap, prepareData skips decoding because originalBitmap is already set.
        sourceBitmap?.let {
            originalBitmap = it
            mAiCutoutView.setBitmap(it)
        }
        // operateEnabled is still false here, so this only hides the shape view and turns drawing
        // off.
        setMode(operateMode)
        updateUndoRedo()
        // Removed by applyLoadedData or showAiError; otherwise it fires after 20 s and falls back
        // to hand editing.
        messageHandler?.sendEmptyMessageDelayed(2, LOAD_TIMEOUT)
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // Full screen, so the layout fills the whole window.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so none reaches a destroyed view; release is skipped when the
        // activity is only being recreated.
        messageHandler?.removeCallbacksAndMessages(null)
        if (activity?.isChangingConfigurations != true) {
            listeners().forEach { it.release() }
        }
    }

    /**
     * listOfNotNull keeps both entries, so one object set in both fields gets each event twice.
     */
    private fun listeners() = listOfNotNull(callback, cutoutListener)

    /**
     * Segmentation failed, is not available, or the image could not be loaded. Without an image
     * the dialog closes; otherwise the photo is cut out by hand.
     */
    private fun showAiError() {
        // Also reached from the timeout message and from loadData, possibly after the fragment is
        // gone.
        if (!isAdded) return
        messageHandler?.removeMessages(2)
        progressBar?.visibility = View.GONE
        Toast.makeText(requireContext(), R.string.cutout_ai_error, Toast.LENGTH_SHORT).show()
        if (originalBitmap == null) {
            dismissAllowingStateLoss()
            return
        }
        mAiCutoutView.setUseAi(false)
        enableEditing()
    }

    /**
     * Shows the AI result (set on the view before this).
     */
    private fun applyAiResult() {
        progressBar?.visibility = View.GONE
        mAiCutoutView.setUseAi(aiEnabled)
        enableEditing()
    }

    /**
     * Gives back an earlier refine state and lets the user edit.
     */
    private fun enableEditing() {
        // Runs on every path into editing, so an earlier refine state is always given back before
        // the user draws.
        cutoutParameter?.let { mAiCutoutView.setCutoutParameter(it) }
        operateEnabled = true
        // Copies of the image get pixels cleared, which needs an alpha channel (a JPEG has none)
        originalBitmap!!.setHasAlpha(true)
        shapeView.setBitmap(originalBitmap)
        setMode(operateMode)
        mAiCutoutView.invalidate()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ai_cutout_cancel -> cancel()
            R.id.ai_cutout_ok -> save()
            R.id.ai_cutout_undo -> undo()
            R.id.ai_cutout_redo -> redo()
            R.id.ai_cutout_lasso -> setMode(0)
            R.id.ai_cutout_erase -> setMode(1)
            R.id.ai_cutout_shape -> setMode(2)
            R.id.ai_cutout_restore -> setMode(3)
        }
    }

    /**
     * Closes the dialog; after any refine step only once the user agrees to discard it.
     */
    private fun cancel() {
        // With no step in force there is nothing to lose, so the dialog closes without asking.
        if (mAiCutoutView.appliedList.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        val question = CancelOperateDialog(requireActivity())
        question.listener = CancelOperateCallback(this, question)
        question.show()
    }

    /**
     * Shape mode shows the shape view in place of the cutout view; the other modes draw on the
     * cutout view once editing is enabled.
     */
    private fun setMode(mode: Int) {
        // Example: choosing mode 2 before loading ends hides the cutout view and leaves the shape
        // view gone, so neither is shown until enableEditing calls setMode again.
        operateMode = mode
        mAiCutoutView.setOperateMode(mode)
        mAiCutoutView.setDrawMode(operateEnabled && mode != 2)
        mAiCutoutView.visibility = if (mode == 2) View.INVISIBLE else View.VISIBLE
        val shapeVisibility = if (mode == 2 && operateEnabled) View.VISIBLE else View.GONE
        shapeView.visibility = shapeVisibility
        shapeLayout.visibility = shapeVisibility
        if (shapeVisibility == View.VISIBLE) {
            shapeAdapter.notifyDataSetChanged()
            // The first shape is selected by default when none is set yet.
            if (shapeView.shapePath == null && shapeTitles.isNotEmpty()) onShapeSelected(0)
        }
    }

    /**
     * position indexes the flat shapeTitles list, not a group.
     */
    private fun onShapeSelected(position: Int) {
        mAiCutoutView.setShapePosition(position)
        shapeView.setShapePath(shapeTitles[position].name)
    }

    /**
     * The view keeps every step in historyList and the steps in force in appliedList, the first
     * undoIndex of them. A lasso step changes the lasso result, so that is worked out again.
     */
    private fun undo() {
        val view = mAiCutoutView
        // Blocked while the view is processing, so a running lasso task is never overlapped by
        // another.
        if (!operateEnabled || view.isProcessing || view.undoIndex <= 0) return
        // Example: undoIndex 3 becomes 2 and the last applied step is dropped, while historyList
        // keeps it for redo.
        view.undoIndex--
        val step = view.appliedList.removeAt(view.appliedList.size - 1)
        afterHistoryChange(step.mode)
    }

    private fun redo() {
        val view = mAiCutoutView
        // Example: with three history steps and undoIndex 2, historyList[2] is applied again and
        // undoIndex becomes 3.
        if (!operateEnabled || view.isProcessing || view.undoIndex >= view.historyList.size) return
        val step = view.historyList[view.undoIndex++]
        view.appliedList.add(step)
        afterHistoryChange(step.mode)
    }

    /**
     * A lasso step clears the cached lasso bitmap, marks the view as processing so undo, redo and
     * save wait, and reruns LassoTask; other steps only need a redraw.
     */
    private fun afterHistoryChange(mode: Int) {
        val view = mAiCutoutView
        if (mode == 0) {
            view.lassoBitmap = null
            view.isProcessing = true
            view.LassoTask().execute()
        }
        view.invalidate()
        updateUndoRedo()
    }

    /**
     * Undo needs a step before undoIndex, redo one after it in historyList.
     */
    private fun updateUndoRedo() {
        undoButton.isEnabled = mAiCutoutView.undoIndex > 0
        redoButton.isEnabled = mAiCutoutView.undoIndex < mAiCutoutView.historyList.size
    }

    /**
     * Saves the cutout as a PNG: in shape mode the image cut to the shape, an untouched AI result
     * as it is, and otherwise what the cutout view shows, at the image's size.
     */
    private fun save() {
        val view = mAiCutoutView
        // Nothing is saved before editing is enabled, during a save, or while a lasso task runs.
        if (!operateEnabled || saving || view.isProcessing) return
        saving = true
        progressBar?.visibility = View.VISIBLE
        // The AI bitmap is saved as it is only outside shape mode, with AI on and no step in
        // force.
        val aiResult = operateMode != 2 && view.useAi && aiBitmap != null && view.appliedList.isEmpty()
        val result = when {
            operateMode == 2 -> shapeView.cutShape(0, false)
            aiResult -> aiBitmap!!
            else -> renderCutout()
        }
        // Built from the state at the tap, before the background write starts.
        val parameter = createCutoutParameter()
        listeners().forEach { it.onParameterReady(parameter) }
        val dir = File(requireContext().filesDir, "cutout")
        // Runs on the main thread with lifecycleScope, so a fragment destroyed during the write
        // never reaches the callbacks.
        lifecycleScope.launch {
            val path = withContext(Dispatchers.IO) {
                runCatching {
                    dir.mkdirs()
                    val file = File(dir, "cutout_${System.currentTimeMillis()}.png")
                    // PNG is lossless, so the quality value has no effect; any failure turns path
                    // into null.
                    FileOutputStream(file).use { result.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    file.absolutePath
                }.getOrNull()
            }
            if (path == null) Toast.makeText(requireContext(), R.string.cutout_save_failed, Toast.LENGTH_SHORT).show()
            // Each listener gets its save call and then onFinished, even when path is null.
            listeners().forEach {
                if (aiResult) it.onSaveAiBitmap(result, path, parameter) else it.onSaveCutout(result, path, parameter)
                it.onFinished()
            }
            saving = false
            progressBar?.visibility = View.GONE
            if (dismissCutout) dismissAllowingStateLoss()
        }
    }

    /**
     * Draws the cutout view back at the image's size, without the restore guide.
     */
    private fun renderCutout(): Bitmap {
        val source = originalBitmap!!
        // The result has the image's pixel size, not the view's.
        val bitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val toImage = Matrix()
        // The inverse of the view's image matrix maps view drawing onto image pixels: a view
        // showing the image at half size is drawn back at double scale.
        mAiCutoutView.imageMatrix.invert(toImage)
        canvas.concat(toImage)
        // setSave hides the restore guide only for this draw and is turned off again afterwards.
        mAiCutoutView.setSave(true)
        mAiCutoutView.draw(canvas)
        mAiCutoutView.setSave(false)
        return bitmap
    }

    private fun createCutoutParameter() = CutoutParameter().apply {
        val view = mAiCutoutView
        // enabled marks a URI source; name then holds the URI string, or else imagePath.
        enabled = TextUtils.isEmpty(imagePath) && imageUri != null
        name = if (enabled) imageUri.toString() else imagePath
        imageWidth = originalBitmap?.width ?: 0
        imageHeight = originalBitmap?.height ?: 0
        useAi = view.useAi
        smoothEdges = view.useAi
        historyList = ArrayList(view.historyList)
        appliedList = ArrayList(view.appliedList)
        left = view.cropLeft
        top = view.cropTop
        right = view.cropRight
        bottom = view.cropBottom
        offset = view.offset
        operateMode = view.operateMode
        // 3: no history, 2: at the latest step, 1: at the first, 0: in between
        state = when (view.undoIndex) {
            view.historyList.size -> if (view.historyList.isEmpty()) 3 else 2
            0 -> 1
            else -> 0
        }
        saveType = view.saveType
        isNewStroke = view.isNewStroke
        undoIndex = view.undoIndex
        shapeTitlePosition = view.shapeTitlePosition
    }

    /**
     * Refreshes the undo and redo buttons after each step the view records.
     */
    override fun onRegionSelected(radius: Int, orientation: Int, mode: Int) = updateUndoRedo()

    override fun onLoadingChanged(loading: Boolean) {}

    override fun onImageLoaded(image: Bitmap, msg: String) {}

    override fun onImageSaved(image: Bitmap, msg: String) {}

    override fun onScaleChanged(scale: Float) {}

    override fun onMaskUpdated(imageMask: Bitmap, opaqueMask: Bitmap) {}

    override fun onReset() {}

    companion object {
        private const val TAG = "AiCutoutDialogFragment"
        /**
         * Milliseconds: 20 seconds.
         */
        private const val LOAD_TIMEOUT = 20_000L
    }
}
