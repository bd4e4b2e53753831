/*
 * Shows a horizontal row of three editor options (sticker, text, draw) and opens the matching tool
 * when one is chosen. onCreate gets the editor listener from the host activity when it implements
 * IController. onViewCreated builds the option list from the parallel icon and title arrays and
 * attaches a StickerAdapter, which reports choices back through onOptionSelected. The fragment
 * lifecycle runs onCreate before onViewCreated, so the listener is set before any choice can
 * arrive.
 */
package app.editor.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.adapter.StickerAdapter
import app.editor.listener.EditorListener
import app.editor.model.FilterPanel
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.EditorListenerImpl as EditorCallback
import com.fenvaro.lib.photos.editor.controller.IController
import com.bumptech.glide.request.RequestOptions

/**
 * @Description:多个stickers
 */
class MultipleStickerFragment : Fragment(), StickerAdapter.Callback {

    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    private lateinit var stickerRecycler: RecyclerView

    private var adapter: StickerAdapter? = null

    private val items = ArrayList<FilterPanel>()

    /**
     * Index i here pairs with index i of titleResIds to form one panel entry.
     */
    private val iconResIds = intArrayOf(
        R.drawable.pe_ic_sticker,
        R.drawable.pe_ic_text,
        R.drawable.pe_ic_draw
    )

    private val titleResIds = intArrayOf(
        R.string.fenvaro_stickers,
        R.string.fenvaro_text,
        R.string.imageDraw
    )

    private val typeIds = intArrayOf(
        0,
        1,
        2
    )

    private var controller: IController? = null

    private var stickerListener: EditorListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stickerRecycler = view.findViewById(R.id.editor_multiple_sticker_recycler)
        items.clear()
        // Loops over the icon indices, so titleResIds must be at least as long as iconResIds.
        // clear() above keeps a recreated view from doubling the list.
        for (i in iconResIds.indices) {
            items.add(FilterPanel(iconResIds[i], titleResIds[i]))
        }
        // One Glide builder with no transformation is shared with the adapter for loading the
        // option images.
        val glide: RequestBuilder<Drawable> = Glide.with(this).asDrawable().apply(RequestOptions.noTransformation())
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        stickerRecycler.layoutManager = layoutManager
        adapter = StickerAdapter(requireContext(), glide, items)
        stickerRecycler.adapter = adapter
        adapter?.callback = this
    }

    /**
     * Ids 0, 1 and 2 open stickers, text input and drawing, and each first hides the bottom bar.
     * With a null listener every choice does nothing, and the cast requires the activity's
     * EditorListenerImpl.
     */
    override fun onOptionSelected(id: Int) {
        if (id == 0) {
            stickerListener?.let {
                (it as EditorCallback).activity.animateBottomBar(false)
                it.activity.showStickerFragment(null)
            }
        } else if (id == 1) {
            stickerListener?.let {
                (it as EditorCallback).activity.animateBottomBar(false)
                PhotoEditorActivity.startTextInput(it.activity)
            }
        } else if (id == 2) {
            stickerListener?.let {
                (it as EditorCallback).activity.animateBottomBar(false)
                it.activity.showDrawFragment()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the host is not an IController, controller and stickerListener both stay null.
        var context: Context? = activity
        if (context is IController) {
            controller = context
        }
        controller?.apply {
            stickerListener = getEditorListener()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false so the container only supplies layout params and the fragment attaches the
        // view itself.
        return inflater.inflate(R.layout.editor_fragment_multiple_sticker, container, false)
    }

}
