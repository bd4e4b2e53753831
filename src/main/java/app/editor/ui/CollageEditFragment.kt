/*
 * A collage editing panel with three tabs: border sizes, background, and aspect ratio. The host
 * activity, when it implements IController, supplies the style, listener, collage settings and
 * picker state in onCreate, which runs before onViewCreated binds the views and fills the seek
 * bars from those settings. Seek bar drags and ratio picks are forwarded through the editor
 * listener, cast to PhotoEditorActivity.EditorListenerImpl, to the activity's collage editor.
 * Ratio picks also update the editor view, the stored ratioPosition and the ratio item of the
 * attached MultipleCollageFragment. Selecting a tab shows exactly one of three areas: the border
 * rows, the background container or the ratio list.
 */
package app.editor.ui

import adapter.RadioAdapter
import adapter.TabAdapter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collage.CollageLayer
import collage.collagemaker.photoeditor.R
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.controller.IController
import com.fenvaro.lib.photos.editor.view.MultipleCollageFragment
import com.fenvaro.photos.imageprocs.AspectRatio
import listener.EditorListener
import listener.LayoutListener
import app.galneza.CollageHelper
import app.galneza.ImagePickController

/**
 * The fragment is itself the listener for its buttons, tabs, seek bars and ratio list, so each
 * callback tells its sources apart by view id, by seek bar identity or by adapter position.
 */
class CollageEditFragment : Fragment(),
    View.OnClickListener,
    TabAdapter.Listener,
    SeekBar.OnSeekBarChangeListener,
    RadioAdapter.Listener {

    private lateinit var closeButton: AppCompatImageButton
    private lateinit var editRecycler: RecyclerView
    private lateinit var okButton: AppCompatImageButton
    private lateinit var editContent: FrameLayout

    private lateinit var borderLayout: LinearLayoutCompat
    private lateinit var borderOuterSeekBar: SeekBar
    private lateinit var borderInnerSeekBar: SeekBar
    private lateinit var borderFilletSeekBar: SeekBar
    private lateinit var borderOuterValue: TextView
    private lateinit var borderInnerValue: TextView
    private lateinit var borderFilletValue: TextView

    /**
     * These rows are shown or hidden together from the single isShowInnerAndFillet flag of the
     * collage settings.
     */
    private lateinit var borderFilletLayout: LinearLayout
    private lateinit var borderInnerLayout: LinearLayout
    private lateinit var borderOuterIcon: AppCompatImageView
    private lateinit var borderInnerIcon: AppCompatImageView
    private lateinit var borderFilletIcon: AppCompatImageView
    private lateinit var radioRecycler: RecyclerView

    /**
     * This stays null unless the host activity implements IController; every use is null-safe, so
     * without it, closing, editor view updates and state loading are all skipped.
     */
    private var controller: IController? = null
    private var collageAdapter: TabAdapter? = null
    /**
     * The order of these titles fixes the tab positions that onTabSelected switches on: 0 is
     * border, 1 is background and 2 is aspect ratio.
     */
    private var editorTitles = intArrayOf(
        R.string.editor_text_color_border,
        R.string.editor_background,
        R.string.editor_aspectRatio
    )
    private var tabTitles = ArrayList<Int>()

    /**
     * The RadioAdapter gets this same array, so an adapter position is also an index here and the
     * value stored as ratioPosition.
     */
    private val aspectRatios: Array<AspectRatio> = arrayOf(
        AspectRatio.OneToOne,
        AspectRatio.TwoToThree,
        AspectRatio.ThreeToTwo,
        AspectRatio.ThreeToFour,
        AspectRatio.FourToThree,
        AspectRatio.FourToFive,
        AspectRatio.FiveToFour,
        AspectRatio.NineToSixteen,
        AspectRatio.SixteenToNine
    )

    /**
     * These keep their defaults until onCreate reads the controller; themeColor changes only for
     * the WHITE style.
     */
    private var typeStyle: IController.TypeStyle = IController.TypeStyle.DEFAULT
    private var themeColor: Int = Color.BLACK
    private var collageConfig: CollageHelper? = null
    private var editorState: ImagePickController? = null
    private var radioAdapter: RadioAdapter? = null
    /**
     * This is created lazily on the first visit to the background tab and then reused.
     */
    private var backgroundFragment: BlurFragment? = null
    private var editorListener: EditorListener? = null
    /**
     * This is public so the owner can attach it; both users cast it to MultipleCollageFragment,
     * which throws if another implementation is set.
     */
    var layoutListener: LayoutListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The view is not attached here because the fragment manager adds it to the container
        // itself.
        return inflater.inflate(
            R.layout.editor_fragment_multiple_collage_edit, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        closeButton = view.findViewById(R.id.editor_collage_edit_close)
        editRecycler = view.findViewById(R.id.editor_collage_edit_recycler)
        okButton = view.findViewById(R.id.editor_collage_edit_ok)
        editContent = view.findViewById(R.id.editor_collage_edit_content)
        borderOuterSeekBar = view.findViewById(R.id.editor_borderOuterSeekBar)
        borderInnerSeekBar = view.findViewById(R.id.editor_borderInnerSeekBar)
        borderFilletSeekBar = view.findViewById(R.id.editor_borderFilletSeekBar)
        val borderInnerGroup = view.findViewById<Group>(R.id.editor_borderInnerGroup)
        borderOuterValue = view.findViewById(R.id.editor_borderOuterValue)
        borderInnerValue = view.findViewById(R.id.editor_borderInnerValue)
        borderFilletValue = view.findViewById(R.id.editor_borderFilletValue)
        borderFilletLayout = view.findViewById(R.id.ll_border_fillet)
        borderInnerLayout = view.findViewById(R.id.ll_border_inner)
        borderOuterIcon = view.findViewById(R.id.editor_borderOuter)
        borderInnerIcon = view.findViewById(R.id.editor_borderInner)
        borderFilletIcon = view.findViewById(R.id.editor_borderFillet)
        borderLayout = view.findViewById(R.id.ll_collage_edit_border)
        radioRecycler = view.findViewById(R.id.editor_collage_edit_radio_recycler)

        closeButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
        borderOuterSeekBar.setOnSeekBarChangeListener(this)
        borderInnerSeekBar.setOnSeekBarChangeListener(this)
        borderFilletSeekBar.setOnSeekBarChangeListener(this)
        // The style was set in onCreate, which runs before this method, so the tint matches the
        // controller; the DEFAULT style keeps the colours from the layout.
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            borderOuterIcon.setColorFilter(themeColor)
            borderOuterValue.setTextColor(themeColor)
            borderInnerIcon.setColorFilter(themeColor)
            borderInnerValue.setTextColor(themeColor)
            borderFilletIcon.setColorFilter(themeColor)
            borderFilletValue.setTextColor(themeColor)
            tintSeekBar(borderFilletSeekBar)
            tintSeekBar(borderInnerSeekBar)
            tintSeekBar(borderOuterSeekBar)
        }

        // Without collage settings, the seek bars and labels keep their layout defaults.
        collageConfig?.let {
            val outer = it.borderOuter
            val inner = it.borderInner
            val fillet = it.borderFillet
            val showInner = it.isShowInnerAndFillet

            // Setting progress here is not from the user, so onProgressChanged does not send these
            // values back to the editor.
            borderOuterSeekBar.progress = outer
            borderOuterValue.text = "$outer"
            borderInnerSeekBar.progress = inner
            // The inner value is shown scaled with integer division. For example, progress 37
            // shows 100 and progress 18 shows 48 (1800 / 37). onProgressChanged must use the same
            // formula.
            borderInnerValue.text = "${inner * 100 / 37}"
            borderFilletSeekBar.progress = fillet
            borderFilletValue.text = "$fillet"
            borderFilletLayout.isVisible = showInner
            borderInnerLayout.isVisible = showInner

        }

        editRecycler.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // The adapter is kept in collageAdapter so that onTabSelected can move its highlight.
        val adapter = TabAdapter(requireContext()).also { collageAdapter = it }
        editRecycler.adapter = adapter
        adapter.listener = this

        radioRecycler.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val radio = RadioAdapter(requireContext(), aspectRatios).also { radioAdapter = it }
        radioRecycler.adapter = radio
        radio.listener = this

        // The tab titles are appended to tabTitles and then copied into the adapter's own list,
        // which this code assumes is non-null; the !! throws otherwise.
        editorTitles.forEach {
            tabTitles.add(it)
        }
        collageAdapter?.let {
            val titles = it.titles!!
            titles.clear()
            titles.addAll(tabTitles)
            it.notifyDataSetChanged()
        }
    }

    /**
     * Both buttons do the same thing. If the activity holds a collage fragment, they mark the
     * collage as edited and changed, then ask the controller to remove this fragment.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.editor_collage_edit_close -> {
                editorListener?.let {
                    // This cast throws ClassCastException if the editor listener is any other
                    // implementation.
                    val editorActivity =
                        (it as PhotoEditorActivity.EditorListenerImpl).activity
                    if (null != editorActivity.collageFragment) {
                        editorActivity.isCollageEdited = true
                        editorActivity.isCollageChanged = true
                    }
                }
                controller?.removeFragment(this)
            }
            R.id.editor_collage_edit_ok -> {
                editorListener?.let {
                    val editorActivity =
                        (it as PhotoEditorActivity.EditorListenerImpl).activity
                    if (null != editorActivity.collageFragment) {
                        editorActivity.isCollageEdited = true
                        editorActivity.isCollageChanged = true
                    }
                }
                controller?.removeFragment(this)
            }
        }
    }

    /**
     * The fromUser guard stops programmatic progress changes from reaching the editor. Each branch
     * updates its label, then forwards the raw progress; if collageEditor is null, only the label
     * changes.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            editorListener?.let {
                when (seekBar) {
                    borderOuterSeekBar -> {

                        borderOuterValue.text = "$progress"
                        val editorActivity = it as PhotoEditorActivity.EditorListenerImpl
                        editorActivity.activity.collageEditor?.setBorderOuter(progress)
                    }
                    borderInnerSeekBar -> {
                        // Same scaling as in onViewCreated: progress 10 shows 27 (1000 / 37).
                        borderInnerValue.text = "${progress * 100 / 37}"
                        val editorActivity = it as PhotoEditorActivity.EditorListenerImpl
                        editorActivity.activity.collageEditor?.setBorderInner(progress)
                    }
                    borderFilletSeekBar -> {
                        borderFilletValue.text = "$progress"
                        val editorActivity = it as PhotoEditorActivity.EditorListenerImpl
                        editorActivity.activity.collageEditor?.setBorderFillet(progress)
                    }
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Runs when a border drag ends. The isBorderCustomized flag makes the item 0 update happen
     * only on the first release, and later drags leave the layout list alone.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        layoutListener?.let {
            val layoutFragment = it as MultipleCollageFragment
            // The first layout item switches to the customized icon once the border is changed
            if (!layoutFragment.isBorderCustomized) {
                layoutFragment.isBorderCustomized = true
                layoutFragment.borderSelectPosition = 0
                // The replacement item at position 0 gets the customize icon, is unselected, and
                // takes its label from the first title id.
                val layer = CollageLayer<Any>(R.drawable.ic_layout_customize)
                layer.isSelected = false
                layer.label = layoutFragment.requireContext().getString(layoutFragment.titleIds[0])
                layoutFragment.layoutAdapter?.updateItem(0, layer)
            }
        }
    }

    /**
     * onCreate comes before onCreateView and onViewCreated, so the fields pulled from the
     * controller here are ready for tinting and seek bar setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val act = activity
        if (act is IController) {
            controller = act
        }
        controller?.let {
            typeStyle = it.typeStyle
            editorListener = it.editorListener
            collageConfig = it.collageHelper
            editorState = it.imagePickController
        }
        // Only the WHITE style changes themeColor, to the white-mode colour; every other style
        // keeps black.
        typeStyle?.let {
            if (IController.TypeStyle.WHITE == it) {
                themeColor =
                    ContextCompat.getColor(requireContext(), R.color.editor_white_mode_color)
                ContextCompat.getColor(requireContext(), R.color.editor_white)
            }
        }
    }

    /**
     * SRC_ATOP paints themeColor over the drawable's opaque pixels only, keeping the shape; a null
     * thumb or progress drawable is skipped.
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        seekBar.thumb?.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)
        seekBar.progressDrawable?.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * The previous selection is saved before the new one is set, so both rows are redrawn. For
     * example, going from tab 0 to tab 2 redraws items 2 and 0.
     */
    override fun onTabSelected(position: Int) {
        collageAdapter?.let {
            it.lastSelectPosition = it.selectPosition
            it.selectPosition = position
            it.notifyItemChanged(position)
            it.notifyItemChanged(it.lastSelectPosition)
        }

        // This transaction is committed only on the first visit to the background tab; the other
        // branches make no fragment changes.
        val transaction = parentFragmentManager.beginTransaction()
        when (position) {
            0 -> {
                editContent.visibility = View.GONE
                borderLayout.visibility = View.VISIBLE
                radioRecycler.visibility = View.GONE
            }
            1 -> {
                editContent.visibility = View.VISIBLE
                borderLayout.visibility = View.GONE
                radioRecycler.visibility = View.GONE
                // An existing background fragment is left in its container, so later visits only
                // unhide editContent. A new one is also handed to the activity through the editor
                // listener before it is added.
                backgroundFragment?.let {
                } ?: run {
                    backgroundFragment = BlurFragment()
                    editorListener?.let {
                        val eActivity =
                            (it as PhotoEditorActivity.EditorListenerImpl).activity
                        eActivity.backgroundFragment = backgroundFragment
                    }
                    backgroundFragment?.let { background ->
                        editorState?.let {
                            // The picker state is copied into the fragment arguments, so the
                            // background panel opens on the previous blur, colour, page and hue
                            // choices. The hue keys are set only when hueInfo is non-null, and
                            // with no picker state the fragment gets no arguments.
                            val backgroundBundle = Bundle().also { bundle ->
                                bundle.putInt("blurRadius", it.blurRadius)
                                bundle.putBoolean(
                                    "isCustomImage",
                                    it.isCustomImage
                                )
                                bundle.putInt(
                                    "selectPosition",
                                    it.selectPosition
                                )
                                bundle.putBoolean(
                                    "isShowColor",
                                    it.isShowColor
                                )
                                bundle.putInt(
                                    "pageSelectPosition",
                                    it.pageSelectPosition
                                )
                                bundle.putInt("colorPosition", it.colorPosition)
                                bundle.putInt("selectColor", it.selectColor)
                                bundle.putBoolean(
                                    "isCustomColor",
                                    it.isCustomColor
                                )
                                it.hueInfo?.let { matrix ->
                                    bundle.putFloat(
                                        "moveX",
                                        matrix.moveX
                                    )
                                    bundle.putFloat(
                                        "moveY",
                                        matrix.moveY
                                    )
                                    bundle.putFloat(
                                        "hue",
                                        matrix.hue
                                    )
                                }
                            }
                            background.arguments = backgroundBundle
                        }
                    }
                    // The fragment replaces whatever is in the editContent container, under the
                    // tag used for lookup.
                    transaction.replace(
                        editContent.id,
                        backgroundFragment!!,
                        "CategoryBackgroundFragment"
                    )
                    transaction.commit()
                }
            }
            2 -> {
                editContent.visibility = View.GONE
                borderLayout.visibility = View.GONE
                radioRecycler.visibility = View.VISIBLE


                // The ratio highlight is synced from the stored ratioPosition and scrolled into
                // view, so reopening the tab shows the current ratio even if the list was scrolled
                // away.
                editorState?.let {
                    radioAdapter?.let { radio ->
                        val selected = it.ratioPosition
                        radio.lastSelectPosition = radio.selectPosition
                        radio.selectPosition = selected
                        radio.notifyItemChanged(selected)
                        radio.notifyItemChanged(radio.lastSelectPosition)
                    }
                    radioRecycler.scrollToPosition(it.ratioPosition)
                }
            }

        }
    }

    /**
     * The position must index aspectRatios, or the array access throws. The order is: notify the
     * activity, resize the editor view, move the highlight, store ratioPosition, then sync the
     * layout fragment's ratio item.
     */
    override fun onAspectRatioSelected(position: Int) {
        val ratio = aspectRatios[position]
        editorListener?.let {
            (it as PhotoEditorActivity.EditorListenerImpl).activity
                .onRatioChanged(position, ratio)
        }
        controller?.let {
            val editorView = it.editorView
            editorView?.setAspectRatio(ratio)
        }

        radioAdapter?.let { radio ->
            radio.lastSelectPosition = radio.selectPosition
            radio.selectPosition = position
            radio.notifyItemChanged(position)
            radio.notifyItemChanged(radio.lastSelectPosition)
        }

        editorState?.ratioPosition = position
        layoutListener?.let {
            val layoutFragment = it as MultipleCollageFragment
            // This is a linear search by equal width and height; the first match sets
            // ratioSelectPosition and ends the loop.
            var isMatched = false
            val length = layoutFragment.aspectRatios.size
            for (index in 0 until length) {
                val item = layoutFragment.aspectRatios[index]
                if (item.width == ratio.width && item.height == ratio.height) {
                    layoutFragment.ratioSelectPosition = index
                    isMatched = true
                    break
                }
            }
            // On a match, the ratio tab item takes the ratio's own layout icon. With no match, it
            // switches once to the customize icon with ratioSelectPosition 0. If it is already
            // customized and there is no match, nothing changes.
            if (isMatched) {
                val layer = CollageLayer<Any>(ratio.layoutIconId)
                layer.isSelected = false
                layer.label = layoutFragment.requireContext()
                    .getString(layoutFragment.titleIds[layoutFragment.ratioTabPosition])
                layoutFragment.layoutAdapter?.updateItem(layoutFragment.ratioTabPosition, layer)
            } else if (!layoutFragment.isRatioCustomized) {
                // No preset layout matches the ratio, so the ratio item shows the customized icon
                layoutFragment.isRatioCustomized = true
                layoutFragment.ratioSelectPosition = 0
                val layer = CollageLayer<Any>(R.drawable.ic_layout_customize)
                layer.isSelected = false
                layer.label = layoutFragment.requireContext()
                    .getString(layoutFragment.titleIds[layoutFragment.ratioTabPosition])
                layoutFragment.layoutAdapter?.updateItem(layoutFragment.ratioTabPosition, layer)
            }
        }
    }
}
