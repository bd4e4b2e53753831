/*
 * Shows a horizontal strip whose first three entries are tool items (border size, aspect ratio,
 * edit), built locally, followed by the collage layouts that PhotoViewModel delivers for
 * imageSize. Adapter positions of layouts are offset by 3: layoutSelectPosition holds the adapter
 * position, while PhotoEditorActivity receives the position minus 3. A layout click applies the
 * layout through the activity's collageEditor and moves the adapter highlight. Border and ratio
 * clicks step their index through parallel arrays and push the new values to the editor, and the
 * edit item opens CollageEditFragment. Most editor calls run only when onCreate found an
 * IController host that supplied a listener.
 */
package com.fenvaro.lib.photos.editor.view

import adapter.CollageAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.CollageEditorListener
import callback.CollageFragmentHost
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.controller.IController
import com.fenvaro.photos.imageprocs.AspectRatio
import data.EditorState
import app.galneza.ImagePickController
import collage.CollageLayer
import app.editor.ui.CollageEditFragment
import viewmodel.PhotoViewModel

/**
 * Serves as the adapter's click listener and is handed to CollageEditFragment as its
 * layoutListener, which reaches the tool-row state through the properties at the end of the class.
 */
class MultipleCollageFragment: Fragment(), CollageAdapter.ItemClickListener, CollageFragmentHost {
    /**
     * Set only when the activity implements IController; if it stays null, listener and
     * editorSettings stay null too, and every listener?.run block in onItemClick is skipped.
     */
    private var controller: IController? = null
    private var listener: CollageEditorListener? = null
    private var editorSettings: ImagePickController? = null
    private lateinit var collageRecycler: RecyclerView
    private var adapter: CollageAdapter? = null
    private var selectedItem: CollageLayer<*>? = null
    /**
     * Pixel inner-border widths indexed by borderIndex, parallel to borderSizes; filled in
     * onViewCreated before the adapter is created, so clicks can index it.
     */
    private lateinit var layoutBorderInnerSize: IntArray
    /**
     * Passed to getCollageLayouts; kept at 2 only when there are no arguments, because a missing
     * "imageSize" key reads as 0.
     */
    private var imageSize = 2

    /**
     * Tool items keyed by adapter positions 0 to 2, copied into liveItems on every layout
     * emission.
     */
    private var layoutItems: EditorState<CollageLayer<*>> = EditorState()
    /**
     * Merged tool items and layouts handed to the adapter as its layouts.
     */
    private var liveItems: EditorState<CollageLayer<*>> = EditorState()
    /**
     * Cached version of the current layout selection.
     */
    private var layoutSelectPosition = 3

    /**
     * One icon per tool item; entry 0 is not shown, because the border item uses the icon for the
     * current borderIndex instead.
     */
    private val borderIconRes = intArrayOf(
        R.drawable.ic_layout_border_default, R.drawable.ic_layout_scale_1_1,
        R.drawable.ic_layout_edit
    )
    private val labelRes = intArrayOf(
        R.string.border_text, R.string.editor_aspectRatio,
        R.string.editor_layouts_senior_editor
    )
    private val borderSizeIconRes = intArrayOf(
        R.drawable.ic_layout_border_default, R.drawable.ic_layout_border_s,
        R.drawable.ic_layout_border_m, R.drawable.ic_layout_border_l
    )
    /**
     * borderSizes, borderSizeIconRes and layoutBorderInnerSize share borderIndex, e.g. index 2
     * gives outer 40, the border_m icon and the 6dp inner dimension.
     */
    private val borderSizes = intArrayOf(0, 20, 40, 60)
    /**
     * Cycled by ratioIndex, where 0 is OneToOne and 1 is ThreeToFour.
     */
    val aspectRatios = arrayOf(AspectRatio.OneToOne, AspectRatio.ThreeToFour)
    /**
     * Adapter positions of the ratio and edit tool items; the border item sits at DEFAULT_VALUE.
     */
    private val ratioPosition = 1
    private val editPosition = 2
    private var ratioIndex = 0
    /**
     * Starts at 1, so the border icon built at start is borderSizeIconRes[1].
     */
    private var borderIndex = 1
    private var borderShown = false
    private var ratioShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val selectedActivity = activity
        if (selectedActivity is IController) {
            this.controller = selectedActivity
        }
        controller?.let {
            listener = it.getCollageEditorListener()
            editorSettings = it.getImagePickController()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.editor_fragment_multiple_collage, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the initial selection before anything uses it; 3 is used when the key is missing.
        arguments?.let { layoutSelectPosition = it.getInt("layoutSelectPosition", 3) }

        val borderLayout: LinearLayoutCompat = view.findViewById(R.id.editor_multiple_collage_border)
        val radioLayout: LinearLayoutCompat = view.findViewById(R.id.editor_multiple_collage_radio)
        val editLayout: LinearLayoutCompat = view.findViewById(R.id.editor_multiple_collage_edit)
        collageRecycler = view.findViewById(R.id.editor_multiple_collage_recycler)

        // Index 0 is a zero inner border, matching outer size 0 in borderSizes.
        layoutBorderInnerSize = intArrayOf(0, resources.getDimensionPixelOffset(R.dimen.editor_inner_border_3dp),
            resources.getDimensionPixelOffset(R.dimen.editor_inner_border_6dp), resources.getDimensionPixelOffset(R.dimen.editor_inner_border_9dp))

        // Set layout manager for the RecyclerView
        collageRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // Initialize adapter with a Glide request builder
        adapter = CollageAdapter(requireContext(), Glide.with(this)
            .asDrawable().apply(RequestOptions.noTransformation()))
            .also { collageAdapter ->
                collageAdapter.itemClickListener = this
            }

        collageRecycler.adapter = adapter

        // Highlights the argument's position before any layout data arrives; previousPosition is
        // saved before selectedPosition is overwritten so both rows get refreshed.
        arguments?.run {
            // A missing key falls back to 3, the first layout after the three tool items.
            val position = getInt("layoutSelectPosition", 3)
            imageSize = getInt("imageSize")
            adapter!!.run {
                previousPosition = selectedPosition
                selectedPosition = position
                notifyItemChanged(position)
                notifyItemChanged(previousPosition)
            }
        }

        /**
         * Icons of the tool items (border, ratio, edit).
         */
        val itemsToIcons: IntArray = borderIconRes
        /**
         * Labels of the tool items.
         */
        val itemsToLabels: IntArray = labelRes

        // Initialize layoutItems with the tool items
        val size2 = itemsToIcons.size
        // Builds one tool item per entry of borderIconRes, three in all.
        for (i in 0 until size2) {
            val layoutItem: CollageLayer<*>?
            if (i == 0) {
                // Set up the border thickness icon with a drawable resource
                val borderResId = borderSizeIconRes[borderIndex]
                // Border item shows the icon for the current size rather than borderIconRes[0].
                layoutItem = CollageLayer<Int>(borderResId)
            } else {
                // Set up other icons by mapping them from the original array
                val borderResId = itemsToIcons[i]
                layoutItem = CollageLayer<Int>(borderResId)
            }
            // Set the description for the layout item
            layoutItem.label = requireContext().getString(itemsToLabels[i])
            // Mark it as a tool item, not a layout
            layoutItem.isLayout = false

            // Add the layout item to the layoutItems EditorState
            layoutItems.put(i, layoutItem)
        }

        // The ViewModel is scoped to this fragment, and the observer is tied to the view
        // lifecycle, so it stops when the view is destroyed.
        ViewModelProvider(this).get(PhotoViewModel::class.java)
            .getCollageLayouts(imageSize).observe(viewLifecycleOwner) {
                collageLayerEditorState: EditorState<CollageLayer<*>>? ->
                if (collageLayerEditorState != null && collageLayerEditorState.size > 0) {
                    // Tool items are put first, then the layouts with their own keys, into the
                    // same liveItems instance on each emission.
                    liveItems.let {liveData->
                        // Add the tool items
                        layoutItems.let {
                            for (index in 0 until it.size) {
                                liveData.put(it.keys[index], it.values[index])
                            }
                        }
                        // Add the collage items
                        collageLayerEditorState.let {
                            for (index in 0 until it.size) {
                                liveData.put(it.keys[index], it.values[index])
                            }
                        }
                        // Layouts follow the three tool items
                        val selectedPosition = layoutSelectPosition - 3
                        // Maps the adapter position back to the layout list, e.g.
                        // layoutSelectPosition 5 selects values[2] of the emitted state.
                        selectedItem = collageLayerEditorState.values[selectedPosition] as CollageLayer<*>?
                        // Hand the merged items and the selection to the adapter
                        adapter!!.run {
                            // Whole data set is replaced, so notifyDataSetChanged is used instead
                            // of per-item updates.
                            layouts = liveItems
                            previousPosition = this.selectedPosition
                            this.selectedPosition = layoutSelectPosition
                            notifyDataSetChanged()
                        }
                    }
                }
            }
    }

    /**
     * Layout items select and apply a layout; tool items are dispatched by their adapter position.
     */
    override fun onItemClick(
        position: Int,
        item: CollageLayer<*>?
    ) {
        item?.run {
            if (isLayout) {
                // Layout item: remember it as the current selection
                layoutSelectPosition = position
                selectedItem = item
                listener?.run {
                    // Adapter position 5 becomes layout index 2 stored on the activity before
                    // applyLayout runs.
                    val layoutPosition = position - 3
                    val editorActivity = activity as PhotoEditorActivity
                    editorActivity.collageEditor?.run {
                        editorActivity.layoutSelectPosition = layoutPosition
                        applyLayout(item)
                    }
                }

                // Refresh the old and the new selection
                adapter?.run {
                    previousPosition = selectedPosition
                    selectedPosition = layoutSelectPosition
                    notifyItemChanged(layoutSelectPosition)
                    notifyItemChanged(previousPosition)
                }
            } else {
                // For default operational items
                if (position == DEFAULT_VALUE) {
                    // Handle the border width adjustment (0dp+)
                    borderIndex++
                    if (borderIndex > borderSizeIconRes.size - 1) {
                        // Cycles 1, 2, 3, 0, 1 and so on across the four border sizes.
                        borderIndex = 0
                    }
                    // Reset the border flag
                    borderShown = false
                    // Retrieve the new data item based on the current index
                    val resourceId = borderSizeIconRes[borderIndex]
                    // Rebuilt item carries the icon of the new size and replaces adapter slot 0.
                    val item = CollageLayer<Int>(resourceId).apply {
                        isLayout = false
                        label = requireContext().getString(labelRes[DEFAULT_VALUE])
                    }
                    // Update the data set
                    adapter?.updateItem(DEFAULT_VALUE, item)
                    // Apply new border width
                    listener?.run {
                        // With borderIndex 3, outer size 60 and the 9dp inner dimension are sent
                        // to the collage editor.
                        val selectedSize = borderSizes[borderIndex]
                        val selectedInnerSize = layoutBorderInnerSize[borderIndex]
                        (activity as PhotoEditorActivity).collageEditor?.run {
                            setBorderOuter(selectedSize)
                            setBorderInner(selectedInnerSize)
                        }
                    }

                    // When the cycle returns to 0, the selected layout is applied again after both
                    // borders are set to zero.
                    if (borderIndex == 0) {
                        selectedItem?.let {
                            listener?.run {
                                val layoutPosition = layoutSelectPosition - 3
                                val editorActivity = activity as PhotoEditorActivity
                                editorActivity.collageEditor?.run {
                                    editorActivity.layoutSelectPosition = layoutPosition
                                    applyLayout(it)
                                }
                            }
                        }
                    }
                } else if (position == ratioPosition) {
                    // Adjustment of the layout ratio
                    ratioIndex++
                    if (ratioIndex > aspectRatios.size - 1) {
                        // Two ratios, so each click toggles between OneToOne and ThreeToFour.
                        ratioIndex = 0
                    }
                    // Reset the ratio flag
                    ratioShown = false
                    val aspectRatio = aspectRatios[ratioIndex]
                    listener?.run {
                        (activity as PhotoEditorActivity).onRatioChanged(
                            ratioIndex, aspectRatio
                        )
                    }
                    // Editor view gets the ratio from the controller directly, whether or not
                    // listener is set.
                    controller?.getEditorView()?.setAspectRatio(aspectRatio)

                    // ratioMode is 0 for OneToOne and 3 for ThreeToFour.
                    editorSettings?.ratioMode = if (ratioIndex == 0) 0 else 3

                    // Ratio tool item takes its icon from the chosen AspectRatio, so the row shows
                    // the current ratio.
                    val resourceId = aspectRatio.layoutIconId
                    val item = CollageLayer<Int>(resourceId).apply {
                        isLayout = false
                        label = requireContext().getString(labelRes[ratioPosition])
                    }
                    // Update the data set
                    adapter?.updateItem(ratioPosition, item)
                } else if (position == editPosition) {
                    listener?.run {
                        val controller = (activity as PhotoEditorActivity)
                        controller.run {
                            if (bottomPanelFragment != null) {
                                // Bottom bar is animated only when a bottom panel fragment exists.
                                animateBottomBar(false)
                            }
                            val collageEditFragment = CollageEditFragment().apply {
                                // Gives the edit panel this fragment as its host, so it can read
                                // and change border, ratio and adapter state.
                                layoutListener = this@MultipleCollageFragment
                            }
                            currentFragment2 = collageEditFragment
                            showCategoryFragment(collageEditFragment)
                        }
                    }
                }
            }
        }

    }

    // The collage edit panel's names for the tool row's state.
    var isBorderCustomized = false
    var isRatioCustomized = false
    /**
     * Reads and writes borderIndex directly, without updating the icon or the editor.
     */
    var borderSelectPosition: Int
        get() = borderIndex
        set(value) { borderIndex = value }
    /**
     * Reads and writes ratioIndex directly, without updating the icon or the editor.
     */
    var ratioSelectPosition: Int
        get() = ratioIndex
        set(value) { ratioIndex = value }
    val titleIds get() = labelRes
    val layoutAdapter get() = adapter
    val ratioTabPosition get() = ratioPosition

    companion object{
        /**
         * Adapter position of the border tool item and its index in labelRes.
         */
        const val DEFAULT_VALUE = 0
    }
}
