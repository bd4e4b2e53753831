/*
 * Runs a full-screen dialog where an image cutout is edited in EditorCutoutView, or a shape is
 * picked and shown in ShapeView, with undo/redo, three seek bars and save/cancel controls.
 * onCreate takes the colour scheme from the host's IController typeStyle. onViewCreated reads the
 * arguments, binds and wires the views, and launches loadData on the main scope behind a visible
 * progress bar. The loading callbacks and the exception handler hide that bar and re-enable OK.
 * Mode buttons set operateMode and push it to cutoutView and updateOperateMode, while undo and
 * redo take their new historyState from cutoutView. OK starts a SaveTask on one of the two views,
 * and the save callbacks, gated by saving, pass results on to cutoutListener's activity.
 */
package com.fenvaro.lib.photos.editor.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.cutout.model.CutoutParameter
import com.fenvaro.cutout.view.DetailView
import com.fenvaro.cutout.view.ShapeView
import com.fenvaro.lib.photos.editor.controller.IController
import com.fenvaro.cutout.view.CutoutBgView as EditorCutoutBgView
import com.fenvaro.lib.photos.editor.widget.EditorCutoutView

import collage.collagemaker.photoeditor.R

import m5.CutoutTitleAdapter
import n5.CutoutItem
import n5.CutoutSaveParam
import n5.CutoutShapeItem
import o5.AppUtils
import o5.NetworkUtils
import r7.NavigationBarUtil
import app.editor.ui.CancelDialog
import app.editor.ui.CancelDiscardListener
import app.editor.ui.DialogKeyListener
import app.editor.ui.ShapeScrollListener
import x6.CutoutSaveListener
import app.editor.adapter.CutoutShapeAdapter

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The fragment is its own listener for clicks, seek bars, the shape adapter and both editing
 * views, so every callback below reads and writes the same fields; the CoroutineScope it
 * implements is backed by coroutineScope.
 */
class CutoutFragment : DialogFragment(), CoroutineScope, View.OnClickListener, CutoutShapeAdapter.ShapeSelectListener,
    SeekBar.OnSeekBarChangeListener, ShapeView.ShapeListener,
    DetailView.DetailListener {

    /**
     * Set only when the host activity implements IController; it is read once in onCreate for
     * typeStyle.
     */
    private var controller: IController? = null

    private var recycler: RecyclerView? = null
    /**
     * Shape groups for the title strip; titlePosition indexes this list, each group's startIndex
     * is its first row in recycler, and cutoutShapeItem holds its shapes.
     */
    var shapeGroups: ArrayList<CutoutItem> = ArrayList()
    /**
     * Index of the chosen shape inside the current group; onTitleSelected resets it to 0, and the
     * shape button checks it against the group size before use.
     */
    private var shapePosition: Int = 0
    /**
     * Indexed by the adapter position in onShapeSelected, so it must hold at least as many items
     * as the shape recycler shows.
     */
    var shapes: ArrayList<CutoutShapeItem> = ArrayList()
    var adapter: CutoutShapeAdapter? = null
    var titleAdapter: CutoutTitleAdapter? = null
    /**
     * Current index into shapeGroups; onTitleSelected compares a new title with it to choose the
     * scroll direction.
     */
    var titlePosition: Int = 0
    private var titleRecycler: RecyclerView? = null
    private var bgView: EditorCutoutBgView? = null
    private var mainLayout: ConstraintLayout? = null

    private var bottomLayout: ConstraintLayout? = null
    private var radioGroup: LinearLayout? = null

    private var shapeLayout: LinearLayout? = null
    private var bgSwitch: AppCompatImageView? = null
    private var degreeLayout: LinearLayout? = null
    private var degreeMore: AppCompatImageView? = null
    private var degreeLabel: AppCompatTextView? = null
    private var degreeValue: AppCompatTextView? = null
    private var degreeSeekBar: AppCompatSeekBar? = null
    private var offsetLayout: LinearLayout? = null
    private var offsetSizeLabel: AppCompatTextView? = null
    private var offsetMore: AppCompatImageView? = null
    private var offsetValue: AppCompatTextView? = null
    private var offsetSeekBar: AppCompatSeekBar? = null
    private var operateLayout: LinearLayout? = null
    private var adjustLayout: LinearLayout? = null
    //操作模式(0:shut,1:cutout,2:shape,3:restore)
    private var operateMode: Int = 0
    //撤销还原状态(1:redo,2:undo,3,none)
    private var historyState: Int = 3
    private var sizeText: AppCompatTextView? = null
    private var sizeSeekBar: AppCompatSeekBar? = null
    private var paintSizeText: AppCompatTextView? = null
    /**
     * Always kept equal to sizeSeekBar progress plus 3, so a progress of 22 gives 25;
     * configureCutoutView replaces this initial 25 with the bar's real value.
     */
    private var paintSize: Float = 25f
    /**
     * Passed to cutoutView.setSaveType, unless the SaveType argument is present.
     */
    private var saveType: Int = 4

    private var nextButton: AppCompatImageButton? = null
    private var lastButton: AppCompatImageButton? = null
    private var shutButton: AppCompatRadioButton? = null
    private var eraserButton: AppCompatRadioButton? = null
    private var repairButton: AppCompatRadioButton? = null
    private var shapeButton: AppCompatRadioButton? = null
    private var cancelButton: AppCompatImageButton? = null
    private var resetButton: AppCompatRadioButton? = null
    private var okButton: AppCompatImageButton? = null
    var progressBar: ProgressBar? = null
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; it chooses which branch of
     * onProgressChanged runs.
     */
    private var tracking = false
    /**
     * Cleared by an accepted OK tap and set again by onLoadingChanged, onProcessFinished or the
     * exception handler; while it is false, both OK and cancel are ignored.
     */
    var okEnabled = true
    @JvmField var dialog: CancelDialog? = null

    var showAdjust = true
    /**
     * Chooses whether the offset row or the degree row shows in modes 1 and 3; tapping either
     * label flips it.
     */
    private var showOffset = true
    var shapeView: ShapeView? = null
    @JvmField var cutoutListener: CutoutListener? = null
    var autoLoad = true
    /**
     * MainScope runs launched work on the main dispatcher under a SupervisorJob; onDestroyView
     * cancels its children but leaves the scope itself usable.
     */
    private val coroutineScope = MainScope()
    @JvmField val tag = "CutoutFragment"
    /**
     * Forwarded to both cutoutView and shapeView in configureCutoutView; the SaveName argument
     * replaces it.
     */
    private var saveName: String? = "editorCutout"
    /**
     * Recycled in onDestroyView only when bitmapFlag is true, so callers that keep using the
     * bitmap must leave the flag false.
     */
    @JvmField var sourceBitmap: Bitmap? = null
    @JvmField var bitmapFlag = false
    lateinit var cutoutView: EditorCutoutView
    /**
     * Set by an accepted OK tap; onImageSaved and saveCutout do nothing until it is true.
     */
    private var saving = false
    private var typeStyle = IController.TypeStyle.DEFAULT
    /**
     * These four colours keep their defaults unless onCreate finds the WHITE style.
     */
    private var textColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var thumbColor = Color.BLACK
    private var progressColor = Color.BLACK

    /**
     * Delegates to MainScope, so launch in configureInitialState runs loadData on the main
     * thread's dispatcher.
     */
    override val coroutineContext: CoroutineContext get() {
        return coroutineScope.coroutineContext
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog uses the EditorDialogTransparent theme, and onStart then sizes its window.
        return Dialog(requireContext(), R.style.EditorDialogTransparent)
    }

    /**
     * Only the WHITE style changes the colours; any other non-DEFAULT style keeps black and white
     * here, yet still takes the non-DEFAULT branches in onStart, onViewCreated and tintButton.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // typeStyle stays DEFAULT unless activity is an IController.
        if (activity is IController) {
            controller = activity as IController
        }
        if (controller != null) {
            typeStyle = controller!!.typeStyle
        }
        if (typeStyle == IController.TypeStyle.WHITE) {
            textColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_color)
            backgroundColor = ContextCompat.getColor(requireContext(), R.color.editor_white)
            thumbColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_seekbar_thumb_color)
            progressColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_seekbar_bg_color)
        }
    }

    /**
     * Both branches stretch the dialog window to the display's pixel size, anchor it at the bottom
     * and use the input-method animation. The non-DEFAULT branch also removes the dim and paints
     * the activity's status and navigation bars white.
     */
    override fun onStart() {
        super.onStart()
        val window = requireDialog().window
        window?.let {
            val decorView = it.decorView
            decorView.setPadding(0, 0, 0, 0)
            // Runs in onStart, after onCreate has settled typeStyle.
            if (typeStyle == IController.TypeStyle.DEFAULT) {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val attributes = it.attributes
                val metrics = DisplayMetrics()
                it.windowManager.defaultDisplay.getMetrics(metrics)
                val width = metrics.widthPixels
                val height = metrics.heightPixels
                attributes.width = width
                attributes.height = height
                attributes.gravity = Gravity.BOTTOM
                attributes.windowAnimations = android.R.style.Animation_InputMethod
                it.attributes = attributes
            } else {
                // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog from darkening in
                // the non-DEFAULT style.
                it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val attributes = it.attributes
                val metrics = DisplayMetrics()
                it.windowManager.defaultDisplay.getMetrics(metrics)
                val width = metrics.widthPixels
                val height = metrics.heightPixels
                attributes.width = width
                attributes.height = height
                attributes.gravity = Gravity.BOTTOM
                attributes.windowAnimations = android.R.style.Animation_InputMethod
                it.attributes = attributes
                val activity = requireActivity()
                val color = ContextCompat.getColor(requireActivity(), R.color.white)
                val activityWindow = activity.window
                activityWindow.statusBarColor = color
                activityWindow.navigationBarColor = color
            }
        }
    }

    /**
     * The order matters. Arguments must be read before configureCutoutView and
     * configureInitialState use saveType, saveName and operateMode, and views must be bound before
     * any step that dereferences them with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val g = arguments
        if (g != null) {
            // Missing keys fall back to 4, the current saveName and the current operateMode.
            saveType = g.getInt("SaveType", 4)
            saveName = g.getString("SaveName", saveName)
            operateMode = g.getInt("key_operate_mode", operateMode)
        }

        val v = requireView()
        bindViewIds(v)
        setListeners()
        // handleDefaultStyle applies the textColor and backgroundColor chosen in onCreate; the
        // DEFAULT style instead paints the activity's bars with editor_colorPrimary.
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            handleDefaultStyle()
        } else {
            val activity: Activity = requireActivity()
            val color: Int = ContextCompat.getColor(requireActivity(), R.color.editor_colorPrimary)
            val window: Window = activity.window
            window.statusBarColor = color
            window.navigationBarColor = color
        }
        setupDialogBackPress()
        initializeSharedPreferences()
        loadImage()
        setupAdapters()
        setupWindowManager()
        configureCutoutView()
        updateUIMode()
        configureInitialState(v)
    }

    /**
     * Every later method dereferences these fields with !!, so an id absent from
     * editor_cutout_fragment leads to a NullPointerException at first use.
     */
    private fun bindViewIds(v: View) {
        mainLayout = v.findViewById(R.id.editor_cutout_main)
        cutoutView = v.findViewById(R.id.editor_cutout_view)
        progressBar = v.findViewById(R.id.editor_cutout_bar)
        shapeView = v.findViewById(R.id.editor_cutout_shape_view)
        lastButton = v.findViewById(R.id.editor_cutout_last)
        nextButton = v.findViewById(R.id.editor_cutout_next)
        bgSwitch = v.findViewById(R.id.editor_cutout_bg_switch)
        operateLayout = v.findViewById(R.id.editor_cutout_operate)
        adjustLayout = v.findViewById(R.id.editor_cutout_adjust)
        sizeText = v.findViewById(R.id.editor_cutout_size)
        sizeSeekBar = v.findViewById(R.id.editor_cutout_seekBar)
        paintSizeText = v.findViewById(R.id.editor_paint_size)
        degreeLayout = v.findViewById(R.id.editor_cutout_degree)
        degreeLabel = v.findViewById(R.id.editor_cutout_degree_size)
        degreeMore = v.findViewById(R.id.editor_cutout_degree_more)
        degreeSeekBar = v.findViewById(R.id.editor_cutout_degree_seekBar)
        degreeValue = v.findViewById(R.id.editor_degree_size)
        offsetLayout = v.findViewById(R.id.editor_cutout_offset)
        offsetSizeLabel = v.findViewById(R.id.editor_cutout_offset_size)
        offsetMore = v.findViewById(R.id.editor_cutout_offset_more)
        offsetSeekBar = v.findViewById(R.id.editor_cutout_offset_seekBar)
        offsetValue = v.findViewById(R.id.editor_offset_size)
        shutButton = v.findViewById(R.id.editor_cutout_shut)
        eraserButton = v.findViewById(R.id.editor_cutout_eraser)
        repairButton = v.findViewById(R.id.editor_cutout_repair)
        shapeButton = v.findViewById(R.id.editor_cutout_shape)
        cancelButton = v.findViewById(R.id.editor_cutout_cancel)
        resetButton = v.findViewById(R.id.editor_cutout_reset)
        okButton = v.findViewById(R.id.editor_cutout_ok)
        recycler = v.findViewById(R.id.editor_cutout_recycler)
        titleRecycler = v.findViewById(R.id.editor_cutout_recycler_title)
        shapeLayout = v.findViewById(R.id.ll_cutout_shape)
        bgView = v.findViewById(R.id.editor_cutout_bg_view)

        bottomLayout = v.findViewById(R.id.editor_cutout_bottom)

        radioGroup = v.findViewById(R.id.cutout_radio_group)
    }

    /**
     * Views are bound one by one, so the order of calls does not matter; cutoutView and shapeView
     * report back through the listener interfaces this fragment implements.
     */
    private fun setListeners() {
        lastButton!!.setOnClickListener(this)
        nextButton!!.setOnClickListener(this)
        bgSwitch!!.setOnClickListener(this)
        shutButton!!.setOnClickListener(this)
        eraserButton!!.setOnClickListener(this)
        repairButton!!.setOnClickListener(this)
        shapeButton!!.setOnClickListener(this)
        cancelButton!!.setOnClickListener(this)
        resetButton!!.setOnClickListener(this)
        okButton!!.setOnClickListener(this)
        bgView!!.setOnClickListener(this)
        // cutoutView is lateinit; this throws if bindViewIds has not run.
        cutoutView!!.setCutoutViewListener(this)
        offsetSizeLabel!!.setOnClickListener(this)
        degreeLabel!!.setOnClickListener(this)
        shapeView!!.setShapeViewListener(this)
        sizeSeekBar!!.setOnSeekBarChangeListener(this)
        offsetSeekBar!!.setOnSeekBarChangeListener(this)
        degreeSeekBar!!.setOnSeekBarChangeListener(this)
    }

    /**
     * Called only when typeStyle is not DEFAULT. It tints the text, icons and seek bars with
     * textColor and the panels with backgroundColor, and swaps in the white undo/redo icons.
     */
    private fun handleDefaultStyle() {
        sizeText!!.setTextColor(textColor)
        tintSeekBar(sizeSeekBar!!)
        tintSeekBar(offsetSeekBar!!)
        tintSeekBar(degreeSeekBar!!)
        paintSizeText!!.setTextColor(textColor)
        offsetSizeLabel!!.setTextColor(textColor)
        offsetMore!!.setColorFilter(textColor)
        offsetValue!!.setTextColor(textColor)
        cancelButton!!.setColorFilter(textColor)
        resetButton!!.setTextColor(textColor)
        okButton!!.setColorFilter(textColor)
        degreeLabel!!.setTextColor(textColor)
        degreeValue!!.setTextColor(textColor)
        shapeLayout!!.setBackgroundColor(backgroundColor)
        degreeMore!!.setColorFilter(textColor)
        mainLayout!!.setBackgroundColor(backgroundColor)
        bottomLayout!!.setBackgroundColor(backgroundColor)
        radioGroup!!.setBackgroundColor(backgroundColor)
        operateLayout!!.setBackgroundColor(backgroundColor)
        // Index 0 tints the reset button's left compound drawable, while the reset click handler
        // later tints index 1, the top one.
        tintButton(resetButton!!, false,0)
        nextButton!!.setImageResource(R.drawable.editor_btn_redo_white)
        lastButton!!.setImageResource(R.drawable.editor_btn_undo_white)
    }



    private fun setupDialogBackPress() {
        // DialogKeyListener receives this fragment, so it can reach the fragment's methods when a
        // key reaches the dialog.
        requireDialog().setOnKeyListener(DialogKeyListener(this))
    }

    private fun initializeSharedPreferences() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        prefs.getBoolean("key_is_first_load", true)
        AppUtils.init(activity)
    }

    private fun loadImage() {
        val options = RequestOptions()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(20)))
        Glide.with(this).asBitmap().apply(options)
    }

    /**
     * Both lists scroll horizontally. Shape taps arrive at onShapeSelected through
     * adapter.listener, and title taps arrive at onTitleSelected through the lambda.
     */
    private fun setupAdapters() {
        adapter = CutoutShapeAdapter(activity)
        recycler!!.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recycler!!.adapter = adapter
        adapter!!.listener = this
        // ShapeScrollListener holds this fragment, so scrolling the shape list can call back into
        // it.
        recycler!!.addOnScrollListener(ShapeScrollListener(this))

        titleAdapter = CutoutTitleAdapter { onTitleSelected(it) }
        titleRecycler!!.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        titleRecycler!!.adapter = titleAdapter
    }

    private fun setupWindowManager() {
        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
    }

    /**
     * Reads sizeSeekBar after inflation, so the layout's initial progress sets the brush; a
     * progress of 7, for example, gives a brush size of 10 and shows "10".
     */
    private fun configureCutoutView() {
        cutoutView!!.setSaveType(saveType)
        cutoutView!!.setSaveName(saveName)
        shapeView!!.setSaveName(saveName)
        paintSize = sizeSeekBar!!.progress + 3f
        paintSizeText!!.text = paintSize.toInt().toString()
        cutoutView!!.setPaintSize(paintSize)
        cutoutView!!.setDrawMode(true)
        cutoutView!!.invalidate()
    }

    /**
     * setSelected(true) pairs with the editor_cutout_bg tile, and false pairs with
     * editor_cutout_bg_white, matching how the bg switch click handler toggles them.
     */
    private fun updateUIMode() {
        if (typeStyle == IController.TypeStyle.DEFAULT) {
            bgSwitch!!.setSelected(true)
        } else {
            bgSwitch!!.setSelected(false)
            bgSwitch!!.setSelected(false)
            val bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.editor_cutout_bg_white)
            bgView!!.setCutoutBackgroundBitmap(bitmap)
        }
    }

    /**
     * adjustLayout starts hidden, and updateOperateMode then shows it again for modes 1 and 3.
     */
    private fun configureInitialState(v: View) {
        adjustLayout!!.setVisibility(View.INVISIBLE)
        updateUndoRedo()
        updateOperateMode(operateMode)
        cutoutView!!.setOperateMode(operateMode)
        // The bar stays visible until onLoadingChanged, onProcessFinished or the exception handler
        // hides it, and OK taps are ignored while it is visible.
        progressBar!!.setVisibility(View.VISIBLE)
        // Loads the cutout data in the background
        launch(exceptionHandler) { loadData(this@CutoutFragment) }

        // Without a navigation bar, the bottom panel gets a 20 dp bottom margin converted to
        // pixels.
        if (!NavigationBarUtil.hasNavigationBar(requireActivity())) {
            val layoutParams: ConstraintLayout.LayoutParams = bottomLayout!!.getLayoutParams() as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin=NetworkUtils.dpToPx(requireContext(),20F)
            bottomLayout!!.layoutParams=layoutParams
        }
    }

    /**
     * Any region selection selects the reset button and refreshes the undo/redo buttons from the
     * given state; row and column are not used here.
     */
    override fun onRegionSelected(historyState: Int, row: Int, column: Int) {
        this.historyState = historyState
        resetButton!!.setSelected(true)
        updateUndoRedo()
    }

    /**
     * Acts only after an OK tap, with a listener set. cutoutListener must be a CutoutSaveListener,
     * or the cast below throws.
     */
    override fun onImageSaved(bitmap: Bitmap, save: String) {
        if (saving) {
            val listener = cutoutListener
            if (listener != null) {
                // The flag is true when the switch is unselected, which is when the white
                // background tile is shown.
                val selected = !bgSwitch!!.isSelected
                cutoutView!!.createCutoutParameter(save, null,false, selected)
                (listener as CutoutSaveListener).activity.showCutoutBackground(save)
            }
        }
    }



    /**
     * With no fragment manager, the call only logs and returns. An IllegalStateException from
     * super.dismiss is logged and swallowed, while other exceptions still propagate.
     */
    override fun dismiss() {
        try{

            if (fragmentManager == null) {
                Log.e("TAG", "dismiss: $this not associated with a fragment manager.")
                return
            }
            super.dismiss()
        }catch (e:IllegalStateException){
            Log.e("tag","dismissAllowingStateLoss e =${e.message}")
        }
    }

    /**
     * Records the shape, tells cutoutView both the group and the shape index, and loads the
     * shape's name as a path into shapeView; a position past the end of shapes throws.
     */
    override fun onShapeSelected(position: Int) {
        shapePosition = position
        if (shapes != null) {
            cutoutView!!.setShapeTitlePosition(titlePosition)
            cutoutView!!.setShapePosition(shapePosition)
            shapeView!!.setShapePath(shapes!![position].name)
        }
    }

    /**
     * Moving to the same or a later title scrolls 5 rows past the group's startIndex. For example,
     * going from title 1 to title 2 with startIndex 12 scrolls to row 17, and going back to title
     * 1 with startIndex 6 scrolls to row 6. A title past the end of shapeGroups throws.
     */
    fun onTitleSelected(title: Int) {
        val scrollUp = title >= titlePosition
        titlePosition = title
        shapePosition = 0
        if (shapes != null) {
            var offset = shapeGroups!![title].startIndex
            if (scrollUp) {
                offset += 5
                recycler!!.scrollToPosition(offset)
            } else {
                recycler!!.scrollToPosition(offset)
            }
        }
    }

    /**
     * Sets the selected state and tint of the four mode buttons and shows or hides the matching
     * controls. Mode 0 shows both rows with their labels disabled and the adjust panel gone, while
     * modes 1 and 3 show one row chosen by showOffset.
     */
    fun updateOperateMode(operateMode: Int) {
        when (operateMode) {
            3 -> {
                shutButton!!.setSelected(false)
                eraserButton!!.setSelected(false)
                repairButton!!.setSelected(true)
                shapeButton!!.setSelected(false)
                lastButton!!.setVisibility(View.VISIBLE)
                nextButton!!.setVisibility(View.VISIBLE)
                resetButton!!.setVisibility(View.VISIBLE)
                adjustLayout!!.setVisibility(View.VISIBLE)
                degreeLabel!!.setEnabled(true)
                offsetSizeLabel!!.setEnabled(true)
                degreeMore!!.setVisibility(View.VISIBLE)
                offsetMore!!.setVisibility(View.VISIBLE)
                if (showOffset) {
                    offsetLayout!!.setVisibility(View.VISIBLE)
                    degreeLayout!!.setVisibility(View.GONE)
                } else {
                    offsetLayout!!.setVisibility(View.GONE)
                    degreeLayout!!.setVisibility(View.VISIBLE)
                }
                tintButton(shutButton!!, false,1)
                tintButton(eraserButton!!, false,1)
                tintButton(shapeButton!!, false,1)
                tintButton(repairButton!!, true,1)
            }
            // Shape mode hides undo, redo, reset and the degree row, and leaves adjustLayout and
            // offsetLayout as they were.
            2 -> {
                shutButton!!.setSelected(false)
                eraserButton!!.setSelected(false)
                repairButton!!.setSelected(false)
                shapeButton!!.setSelected(true)
                lastButton!!.setVisibility(View.GONE)
                nextButton!!.setVisibility(View.GONE)
                resetButton!!.setVisibility(View.GONE)
                degreeLayout!!.setVisibility(View.GONE)
                tintButton(shutButton!!, false,1)
                tintButton(eraserButton!!, false,1)
                tintButton(shapeButton!!, true,1)
                tintButton(repairButton!!, false,1)
            }
            1 -> {
                shutButton!!.setSelected(false)
                eraserButton!!.setSelected(true)
                repairButton!!.setSelected(false)
                shapeButton!!.setSelected(false)
                lastButton!!.setVisibility(View.VISIBLE)
                nextButton!!.setVisibility(View.VISIBLE)
                resetButton!!.setVisibility(View.VISIBLE)
                degreeLabel!!.setEnabled(true)
                offsetSizeLabel!!.setEnabled(true)
                offsetMore!!.setVisibility(View.VISIBLE)
                degreeMore!!.setVisibility(View.VISIBLE)
                adjustLayout!!.setVisibility(View.VISIBLE)
                if (showOffset) {
                    offsetLayout!!.setVisibility(View.VISIBLE)
                    degreeLayout!!.setVisibility(View.GONE)
                } else {
                    offsetLayout!!.setVisibility(View.GONE)
                    degreeLayout!!.setVisibility(View.VISIBLE)
                }
                tintButton(shutButton!!, false,1)
                tintButton(eraserButton!!, true,1)
                tintButton(shapeButton!!, false,1)
                tintButton(repairButton!!, false,1)
            }
            0 -> {
                shutButton!!.setSelected(true)
                eraserButton!!.setSelected(false)
                repairButton!!.setSelected(false)
                shapeButton!!.setSelected(false)
                lastButton!!.setVisibility(View.VISIBLE)
                nextButton!!.setVisibility(View.VISIBLE)
                resetButton!!.setVisibility(View.VISIBLE)
                adjustLayout!!.setVisibility(View.GONE)
                offsetLayout!!.setVisibility(View.VISIBLE)
                degreeLayout!!.setVisibility(View.VISIBLE)
                degreeLabel!!.setEnabled(false)
                offsetSizeLabel!!.setEnabled(false)
                offsetMore!!.setVisibility(View.GONE)
                degreeMore!!.setVisibility(View.GONE)
                tintButton(shutButton!!, true,1)
                tintButton(eraserButton!!, false,1)
                tintButton(shapeButton!!, false,1)
                tintButton(repairButton!!, false,1)
            }
        }
    }

    /**
     * In non-DEFAULT styles, the text and the compound drawable at position are tinted; the index
     * follows Android's left, top, right, bottom order. If that drawable is null, nothing changes.
     * The DEFAULT style sets only the text colour.
     */
    fun tintButton(button: AppCompatRadioButton, selected: Boolean,position:Int) {
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            val topicDrawable = button.compoundDrawables[position]
            if (topicDrawable != null) {
                if (selected) {
                    button.setTextColor(ContextCompat.getColor(requireContext(), R.color.editor_text_top_icon_select_color))
                    // SRC_ATOP keeps the icon's alpha shape and replaces its colours with the
                    // selection colour.
                    topicDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(
                        requireContext(), R.color.editor_text_top_icon_select_color), BlendModeCompat.SRC_ATOP))
                } else {
                    button.setTextColor(textColor)
                    topicDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(textColor, BlendModeCompat.SRC_ATOP))
                }
            }
        } else {
            if (selected) {
                button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.cutout_theme_color))
            } else {
                button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.editor_white))
            }
        }
    }

    /**
     * Uses thumbColor and progressColor, which differ from black only in the WHITE style.
     */
    fun tintSeekBar(seekBar: SeekBar) {
        seekBar.thumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(thumbColor, BlendModeCompat.SRC_ATOP))
        seekBar.progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(progressColor, BlendModeCompat.SRC_ATOP))
    }

    /**
     * State 1 enables only the redo (next) button, 2 enables only the undo (last) button and 3
     * enables neither.
     */
    fun updateUndoRedo() {
        when (historyState) {
            1 -> {
                nextButton!!.setEnabled(true)
                lastButton!!.setEnabled(false)
            }
            2 -> {
                nextButton!!.setEnabled(false)
                lastButton!!.setEnabled(true)
            }
            3 -> {
                lastButton!!.setEnabled(false)
                nextButton!!.setEnabled(false)
            }
            else -> {
                // Any other value from undo(), redo() or onRegionSelected enables both buttons.
                lastButton!!.setEnabled(true)
                nextButton!!.setEnabled(true)
            }
        }
    }

    fun showCancelDialog() {
        // This returns only when a dialog already exists and either activity is null or that dialog is
        // showing. The first call always creates a dialog, and an existing dialog that is not
        // showing is replaced by a new one.
        if ((activity == null || dialog == null || dialog!!.isShowing) && dialog != null) {
            return
        }
        dialog = CancelDialog(requireActivity(), typeStyle)
        dialog!!.discardListener = CancelDiscardListener(this)
        dialog!!.show()
    }

    /**
     * Clears the adapter's highlight by moving the selection to -1 and refreshing the row that was
     * selected.
     */
    override fun onReset() {
        val adapter = adapter
        if (adapter != null) {
            val previous = adapter.selectedPosition
            adapter.previousPosition = previous
            adapter.selectedPosition = -1
            adapter.notifyItemChanged(previous)
            adapter.notifyItemChanged(adapter.selectedPosition)
        }
    }

    /**
     * Every branch except bg switch, cancel, reset and the two labels returns early until
     * cutoutView reports loaded.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.editor_cutout_last) {
            if (!cutoutView!!.loaded) {
                return
            }
            // undo() returns the new history state, and updateUndoRedo maps it to the enabled
            // states of the buttons.
            historyState = cutoutView!!.undo()
            updateUndoRedo()
            cutoutView!!.setDrawMode(true)
        } else if (view.id == R.id.editor_cutout_next) {
            if (!cutoutView!!.loaded) {
                return
            }
            historyState = cutoutView!!.redo()
            updateUndoRedo()
            cutoutView!!.setDrawMode(true)
            cutoutView!!.invalidate()
        } else if (view.id == R.id.editor_cutout_bg_switch) {
            // Toggles between the white tile and the editor_cutout_bg tile, and shows the chosen
            // one in bgView.
            var bitmap: Bitmap
            if (bgSwitch!!.isSelected()) {
                bgSwitch!!.isSelected=false
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.editor_cutout_bg_white)
            } else {
                bgSwitch!!.isSelected = true
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.editor_cutout_bg)
            }
            bgView!!.setCutoutBackgroundBitmap(bitmap)
            val selected = !bgSwitch!!.isSelected
            // The same bitmap becomes cutoutView's repeating background, but only once an original
            // image is set.
            if (cutoutView!!.originalBitmap != null) {
                cutoutView!!.bgDrawable = BitmapDrawable(cutoutView!!.mContext.resources, bitmap)
                cutoutView!!.bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                cutoutView!!.bgDrawable.setDither(true)
                cutoutView!!.invalidate()
            }
        } else if (view.id == R.id.editor_cutout_shut) {
            if (!cutoutView!!.loaded) {
                return
            }
            // Modes 0, 1 and 3 share the same steps: show the operate panel, hide the shape panel
            // and the shape view, and show cutoutView and the bg switch. They differ only in
            // whether the brush-size bar is enabled.
            operateLayout!!.setVisibility(View.VISIBLE)
            llCutoutShapeSetGone()
            operateMode = 0
            // Mode 0 disables the brush-size bar; eraser and repair enable it.
            sizeSeekBar!!.setEnabled(false)
            cutoutView!!.setDrawMode(true)
            cutoutView!!.invalidate()
            cutoutView!!.setOperateMode(operateMode)
            bgSwitch!!.setVisibility(View.VISIBLE)
            shapeView!!.setVisibility(View.GONE)
            cutoutView!!.setVisibility(View.VISIBLE)
            updateOperateMode(operateMode)
        } else if (view.id == R.id.editor_cutout_eraser) {
            if (!cutoutView!!.loaded) {
                return
            }
            operateLayout!!.setVisibility(View.VISIBLE)
            operateMode = 1
            llCutoutShapeSetGone()
            sizeSeekBar!!.setEnabled(true)
            cutoutView!!.setDrawMode(true)
            cutoutView!!.invalidate()
            cutoutView!!.setOperateMode(operateMode)
            bgSwitch!!.setVisibility(View.VISIBLE)
            shapeView!!.setVisibility(View.GONE)
            cutoutView!!.setVisibility(View.VISIBLE)
            updateOperateMode(operateMode)
        } else if (view.id == R.id.editor_cutout_repair) {
            if (!cutoutView!!.loaded) {
                return
            }
            operateLayout!!.setVisibility(View.VISIBLE)
            operateMode = 3
            llCutoutShapeSetGone()
            sizeSeekBar!!.setEnabled(true)
            cutoutView!!.setDrawMode(true)
            cutoutView!!.invalidate()
            bgSwitch!!.setVisibility(View.VISIBLE)
            cutoutView!!.setOperateMode(operateMode)
            shapeView!!.setVisibility(View.GONE)
            cutoutView!!.setVisibility(View.VISIBLE)
            updateOperateMode(operateMode)
        } else if (view.id == R.id.editor_cutout_shape) {
            // Shape mode hides the operate panel and the bg switch, and shows shapeView in place
            // of cutoutView.
            if (!cutoutView!!.loaded) {
                return
            }
            operateLayout!!.setVisibility(View.INVISIBLE)
            operateMode = 2
            shapeLayout!!.setVisibility(View.VISIBLE)
            bgSwitch!!.setVisibility(View.GONE)
            cutoutView!!.setOperateMode(operateMode)
            // Restores the last chosen shape, but only when both titlePosition and shapePosition
            // are within their lists.
            shapeGroups?.let {
                if (titlePosition < it.size) {
                    val groups = it[titlePosition].cutoutShapeItem
                    groups?.let {
                        if (shapePosition < groups.size) {
                            shapeView!!.setShapePath(groups[shapePosition].name)

                        }
                    }
                }
            }
            // The previous and the new rows are both refreshed, so the adapter can redraw the old
            // highlight and the new one.
            val adapter = adapter!!
            val previous = adapter.selectedPosition
            adapter.previousPosition = previous
            adapter.selectedPosition = shapePosition
            adapter.notifyItemChanged(previous)
            adapter.notifyItemChanged(adapter.selectedPosition)
            updateOperateMode(operateMode)
            shapeView!!.setVisibility(View.VISIBLE)
            cutoutView!!.setVisibility(View.INVISIBLE)
        } else if (view.id == R.id.editor_cutout_cancel) {
            // Cancel is ignored while a save is running (okEnabled false); otherwise it opens
            // CancelDialog.
            if (!okEnabled) {
                return
            }
            showCancelDialog()
        } else if (view.id == R.id.editor_cutout_reset) {
            // Reset does not wait for loading. It clears the drawing, history, transform, position
            // and scale on cutoutView and turns off AI, then applyReset and a redraw finish the
            // reset.
            tintButton(resetButton!!, false,1)
            resetButton!!.setSelected(false)
            lastButton!!.setEnabled(false)
            nextButton!!.setEnabled(false)
            cutoutView!!.invalidate()
            cutoutView!!.setDrawMode(true)
            cutoutView!!.setUseAi(false)
            cutoutView!!.modified = false
            cutoutView!!.needInit = true
            cutoutView!!.cacheBitmap = null
            cutoutView!!.currentStep = 0
            cutoutView!!.touchPath.reset()
            cutoutView!!.drawPath.reset()
            cutoutView!!.undoList.clear()
            cutoutView!!.redoList.clear()
            cutoutView!!.transformMatrix.reset()
            // The draw origin returns to initialLeft and initialTop, and the translation returns
            // to zero.
            cutoutView!!.drawLeft = cutoutView!!.initialLeft
            cutoutView!!.drawTop = cutoutView!!.initialTop
            cutoutView!!.translateX = 0f
            cutoutView!!.translateY = 0f
            cutoutView!!.currentScale = 1f
            cutoutView!!.setScale(1f)
            // The pivot goes to the view's centre, with integer division, so a 1081-pixel width
            // gives 540.
            val centerX = (cutoutView!!.width / 2).toFloat()
            val centerY = (cutoutView!!.height / 2).toFloat()
            cutoutView!!.setPivotX(centerX)
            cutoutView!!.setPivotY(centerY)
            cutoutView!!.applyReset()
            cutoutView!!.invalidate()
        } else if (view.id == R.id.editor_cutout_ok) {
            // A save is accepted only when the image is loaded, OK is enabled and the progress bar
            // is hidden.
            if (!cutoutView!!.loaded) {
                return
            }
            if (!okEnabled) {
                return
            }
            if (progressBar!!.getVisibility() == View.VISIBLE) {
                return
            }
            // Ignore taps that come within 500 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            // The click time is stored even for rejected taps. With a tap at 1000 ms accepted,
            // taps at 1300 ms and at 1700 ms are both rejected, because each falls within 500 ms
            // of the one before it.
            val notFastClick = currentTimeMillis - NavigationBarUtil.lastClickTime >= 500
            NavigationBarUtil.lastClickTime = currentTimeMillis
            if (notFastClick) {
                saving = true
                progressBar!!.setVisibility(View.VISIBLE)
                cutoutView!!.setSave(true)
                // In shape mode ShapeView saves, and otherwise cutoutView saves; a task runs only
                // when its saveTaskState is 0.
                if (operateMode == 2) {
                    if (shapeView!!.saveTaskState == 0) {
                        shapeView!!.SaveTask().execute()
                    }
                } else if (cutoutView!!.saveTaskState == 0) {
                    cutoutView!!.SaveTask().execute()
                }
                // okEnabled is cleared even when no task was started because saveTaskState was not
                // 0.
                okEnabled = false
            }
        } else if (view.id == R.id.editor_cutout_offset_size) {
            // The offset label swaps to the degree row, and the degree label swaps back.
            showOffset = false
            degreeLayout!!.setVisibility(View.VISIBLE)
            offsetLayout!!.setVisibility(View.GONE)
        } else if (view.id == R.id.editor_cutout_degree_size) {
            showOffset = true
            degreeLayout!!.setVisibility(View.GONE)
            offsetLayout!!.setVisibility(View.VISIBLE)
        }
    }

    private fun llCutoutShapeSetGone() {
        shapeLayout!!.setVisibility(View.GONE)
    }

    /**
     * While a bar is being dragged, only that bar is applied. Any other progress change re-applies
     * all three bars, brush size, offset and gradient width, and redraws.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (tracking) {
            if (seekBar.id == R.id.editor_cutout_seekBar) {
                cutoutView!!.setShowPoint(true)
                // Brush size is progress plus 3, so progress 0 gives 3.
                paintSize = progress + 3f
                cutoutView!!.setPaintSize(paintSize)
                cutoutView!!.invalidate()
                paintSizeText!!.text = paintSize.toInt().toString()
            } else if (seekBar.id == R.id.editor_cutout_offset_seekBar) {
                cutoutView!!.setShowPoint(true)
                // The offset is negated before conversion; progress 15 gives dpToPx(-15), and the
                // label shows "15".
                val offset = -seekBar.progress
                cutoutView!!.setOffset(NetworkUtils.dpToPx(activity, offset.toFloat()).toFloat())
                offsetValue!!.text = "${seekBar.progress}"
            } else if (seekBar.id == R.id.editor_cutout_degree_seekBar) {
                // Gradient width is progress divided by 3 in integer arithmetic, so progress 10
                // gives 3.
                cutoutView!!.setGradientWidth(progress / 3)
                degreeValue!!.text = "${progress}"
            }
        } else {
            paintSize = sizeSeekBar!!.progress + 3f
            cutoutView!!.setPaintSize(paintSize)
            paintSizeText!!.text = paintSize.toInt().toString()
            val offsetProgress = offsetSeekBar!!.progress
            // This negates after converting to pixels, and the drag branch negates before
            // converting.
            cutoutView!!.setOffset(-NetworkUtils.dpToPx(activity, offsetProgress.toFloat()).toFloat())
            offsetValue!!.text = "$offsetProgress"
            val gradientProgress = degreeSeekBar!!.progress
            cutoutView!!.setGradientWidth(gradientProgress / 3)
            degreeValue!!.text = "$gradientProgress"
            cutoutView!!.invalidate()
        }
    }

    /**
     * Marks the start of a drag, so onProgressChanged applies only the bar that is being moved.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        tracking = true
    }

    /**
     * Ends the drag. For the offset and size bars, it hides the point cutoutView shows during
     * dragging and applies the final value.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        tracking = false
        // The activity check guards the dpToPx call, which takes the activity.
        if (seekBar.id == R.id.editor_cutout_offset_seekBar && activity != null) {
            cutoutView!!.setShowPoint(false)
            val offset = -seekBar.progress
            cutoutView!!.setOffset(NetworkUtils.dpToPx(activity, offset.toFloat()).toFloat())
            offsetValue!!.text = "${seekBar.progress}"
        } else if (seekBar.id == R.id.editor_cutout_seekBar) {
            cutoutView!!.setShowPoint(false)
            cutoutView!!.invalidate()
        } else if (seekBar.id == R.id.editor_cutout_degree_seekBar) {
            cutoutView!!.setGradientWidth(seekBar.progress / 3)
            degreeValue!!.text = "${seekBar.progress}"
        }
    }


    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        // The layout is inflated without attaching it, and the dialog hosts it.
        val root: View = inflater.inflate(R.layout.editor_cutout_fragment, viewGroup, false)
        return root
    }

    /**
     * Cancels pending loadData work first, then recycles the four bitmaps cutoutView holds and
     * clears their references. sourceBitmap is recycled only when bitmapFlag marks it as owned
     * here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        coroutineScope.coroutineContext.cancelChildren()
        if (cutoutView!!.outputBitmap != null && !cutoutView!!.outputBitmap.isRecycled()) {
            cutoutView!!.outputBitmap.recycle()
            cutoutView!!.outputBitmap = null
        }
        if (cutoutView!!.maskBitmap != null && !cutoutView!!.maskBitmap.isRecycled()) {
            cutoutView!!.maskBitmap.recycle()
            cutoutView!!.maskBitmap = null
        }
        if (cutoutView!!.cacheBitmap != null && !cutoutView!!.cacheBitmap.isRecycled()) {
            cutoutView!!.cacheBitmap.recycle()
            cutoutView!!.cacheBitmap = null
        }
        if (cutoutView!!.srcBitmap != null && !cutoutView!!.srcBitmap.isRecycled()) {
            cutoutView!!.srcBitmap.recycle()
            cutoutView!!.srcBitmap = null
        }
        if (bitmapFlag) {
            sourceBitmap?.let { if (!it.isRecycled) { it.recycle(); sourceBitmap = null } }
        }
    }

    /**
     * Acts only after an OK tap, with a listener set. It builds a CutoutParameter with the
     * background flag, attaches the edge settings, marks it as loading and hands fileName to the
     * listener's activity.
     */
    override fun saveCutout(bitmap: Bitmap,fileName:String, edgeSettings: CutoutSaveParam) {
        if (saving && cutoutListener != null) {
            val selected = !bgSwitch!!.isSelected
            val parameter: CutoutParameter = cutoutView!!.createCutoutParameter(null, null, false, selected)
            parameter.edgeSettings = edgeSettings
            parameter.loading=true
            (cutoutListener as CutoutSaveListener).activity.showCutoutBackground(fileName)
        }
    }

    /**
     * The image-loaded, mask and scale callbacks need no action here.
     */
    override fun onImageLoaded(result: Bitmap,save: String) {}

    /**
     * Whatever the loading value, the progress bar is hidden and OK and cancel are re-enabled.
     */
    override fun onLoadingChanged(loading: Boolean) {
        progressBar!!.setVisibility(View.GONE)
        okEnabled = true
        if (activity != null && !requireActivity().isFinishing()) {
            requireActivity().isDestroyed()
        }
    }
    override fun onMaskUpdated(bitmap: Bitmap, shadow: Bitmap) {}
    override fun onScaleChanged(scale: Float) {}


    /**
     * Passed to launch in configureInitialState, so an exception thrown by loadData ends here.
     */
    private val exceptionHandler = ExceptionHandler()

    /**
     * Same effect as onLoadingChanged: hides the progress bar and re-enables OK.
     */
    override fun onProcessFinished() {
        progressBar!!.setVisibility(View.GONE)
        okEnabled = true
        if (activity != null && !requireActivity().isFinishing()) {
            requireActivity().isDestroyed()
        }
    }

    /**
     * Each exception passed to F is logged under tag, by its message, and the progress bar is
     * hidden so OK is no longer rejected.
     */
    private inner class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * As an inner class, it writes the fragment's progressBar and okEnabled directly; the ?.
         * call skips hiding when the bar was never bound.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(tag, "exceptionHandler ${exception.message}")
            progressBar?.setVisibility(View.GONE)
            okEnabled = true
        }
    }

    /**
     * Has no members; onImageSaved and saveCutout cast the listener to CutoutSaveListener to reach
     * its activity.
     */
    interface CutoutListener

    companion object {

        const val NONE=0
    }


}
