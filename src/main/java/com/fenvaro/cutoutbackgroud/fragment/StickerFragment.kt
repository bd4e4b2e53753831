package com.fenvaro.cutoutbackgroud.fragment

import app.background2.StickerGroupPagerAdapter
import app.background2.StickerTabAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i_2
import androidx.viewpager.widget.ViewPager
import app.cutout.ui2.ResultObserver
import app.cutout.ui2.StickerPageChangeListener
import collage.collagemaker.photoeditor.R
import com.fenvaro.cutoutbackgroud.activity.ShopStickerActivity
import download.StickerDownloader
import app.cutout.draw.CutoutLayerView
import app.cutout.draw.GestureOverlayHandler
import app.cutout.listeners.EditorFragment
import app.cutout.host.CutoutHost
import listener.StickerHostListener
import listener.StickerStateObserver
import com.fenvaro.lib.photos.download.bean.StickerGroup
import sticker.absorb.AbsorbSticker
import app.sticker.dao.StickerViewModel

/**
 * Sticker panel: a tab strip and a pager of sticker groups kept in step both ways. The shop screen
 * can return a group name to jump to.
 */
class StickerFragment : Fragment(), View.OnClickListener, StickerTabAdapter.TabSelectListener {

    private lateinit var ibMivaRex: AppCompatImageButton
    private lateinit var stickerRecycler: RecyclerView
    private lateinit var ivStickerSure: AppCompatImageView
    private lateinit var stickerViewPager: ViewPager
    private lateinit var tvStickerNull: AppCompatTextView

    private var stickers: List<StickerGroup>? = null
    private var stickerAdapter: StickerTabAdapter? = null
    private var pagerAdapter: StickerGroupPagerAdapter? = null
    private var hostListener: StickerHostListener? = null
    private var selectionListener: CutoutHost? = null
    private var stateObserver: StickerStateObserver? = null
    private var currentPage = defaultPage
    private val requestCode = 1
    private var autoScroll = true

    companion object {
        const val defaultPage = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sticker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ibMivaRex = view.findViewById(R.id.ib_sticker_shop)
        stickerRecycler = view.findViewById(R.id.sticker_recycler)
        ivStickerSure = view.findViewById(R.id.iv_sticker_sure)
        stickerViewPager = view.findViewById(R.id.sticker_view_pager)
        tvStickerNull = view.findViewById(R.id.tv_sticker_null)

        ibMivaRex.setOnClickListener(this)
        ivStickerSure.setOnClickListener(this)

        (stickerRecycler.itemAnimator as i_2?)?.g = false
        V0()
        // Horizontal tab strip
        val layoutManager = LinearLayoutManager(0)
        stickerRecycler.layoutManager = layoutManager

        pagerAdapter = StickerGroupPagerAdapter(U0())
        stickerViewPager.adapter = pagerAdapter
        // Keeps up to five pages on each side of the current one alive, so nearby groups are not
        // rebuilt when switching.
        stickerViewPager.offscreenPageLimit = 5
        stickerViewPager.b(StickerPageChangeListener(this))

        // hostListener stays null unless M1() returns a StickerHostListener.
        if (M1() is StickerHostListener) {
            hostListener = M1() as StickerHostListener
        }

        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(StickerViewModel::class.java)
        viewModel.getNonZeroTypeStickerGroups().observe(
            f1(),
            ResultObserver({ groups: List<StickerGroup>? ->
                stickers = groups
                pagerAdapter?.setFragmentData(groups)
                // A new tab adapter is built on every emission, so the previous adapter's selected
                // tab is not carried over.
                stickerAdapter = StickerTabAdapter(requireActivity(), this)
                stickerAdapter?.submitList(groups)
                stickerRecycler.adapter = stickerAdapter
                // A null or empty list hides the pager and shows the empty-state text instead.
                if (groups.isNullOrEmpty()) {
                    stickerViewPager.visibility = View.GONE
                    tvStickerNull.visibility = View.VISIBLE
                } else {
                    stickerViewPager.visibility = View.VISIBLE
                    tvStickerNull.visibility = View.GONE
                    // Only the first non-empty emission auto-selects the first group, so later
                    // list updates do not jump back to it.
                    if (autoScroll) {
                        autoScroll = false
                        selectGroup(groups[0].fileName)
                    }
                }
            }, 0)
        )
    }

    /**
     * Moves the pager and the tab highlight to the group with this name. It does nothing when the
     * name is null or no list has arrived yet. An unknown name falls back to page 0, and with
     * duplicate names the first match wins.
     */
    fun selectGroup(groupName: String?) {
        val list = stickers ?: return
        groupName?.let { name ->
            var index = defaultPage
            for (i in 0 until list.size) {
                if (name == list[i].fileName) {
                    index = i
                    break
                }
            }
            // false makes the pager jump without animation.
            stickerViewPager.setCurrentItem(index, false)
            // Skips the tab refresh when the target is already selected and is the last tab.
            if (stickerAdapter!!.selectedTab == index && index >= stickerAdapter!!.itemCount - 1) return
            val previousTab = stickerAdapter!!.selectedTab
            stickerAdapter!!.selectedTab = index
            // Redraws both the old and the new tab so only one shows as selected. Moving from tab
            // 2 to tab 5 refreshes rows 2 and 5.
            stickerAdapter!!.notifyItemChanged(previousTab)
            stickerAdapter!!.notifyItemChanged(stickerAdapter!!.selectedTab)
        }
    }

    override fun onTabSelected(position: Int) {
        currentPage = position
        // A tab tap scrolls the pager with animation, unlike selectGroup.
        stickerViewPager.setCurrentItem(position, true)
    }

    override fun onClick(view: View?) {
        val id = view!!.id
        when {
            id == R.id.ib_sticker_shop -> {
                val intent = Intent(requireActivity(), ShopStickerActivity::class.java)
                startActivityForResult(intent, requestCode, null)
            }

            id == R.id.iv_sticker_sure -> {
                selectionListener?.onStickerConfirmed(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the shop request that carries data is used, and its extra names
        // the group to open.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == this.requestCode) {
            selectGroup(data.getStringExtra("key_group_name"))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The downloader is initialized as soon as a context is available, before the view is
        // created.
        StickerDownloader.initialize(context)
    }

    override fun s1(savedInstanceState: Bundle?) {
        super.s1(savedInstanceState)
        val parent = T0()
        if (parent is CutoutHost) {
            selectionListener = parent
        }
        // stateObserver is set only when the parent is a CutoutHost.
        selectionListener?.let { stateObserver = it.stateObserver }
        if (arguments != null) {
            arguments!!.getString("key_group_name")
        }
    }

    override fun v1() {
        super.v1()
    }

    override fun w1() {
        super.w1()

        // Restores the editor's mode for the layer that is active when the sticker panel shows again
        stateObserver?.let { observer ->
            val editor = (observer as EditorFragment.StickerObserver).editor
            val layerStack = editor.layerStack
            val currentLayer = layerStack.current
            // With a gesture overlay on top, the editor goes back to overlay mode.
            if (currentLayer is GestureOverlayHandler) {
                editor.cutoutController.setMode(editor.overlayMode)
                editor.setToolsVisible(true)
            } else if (currentLayer is CutoutLayerView) {

                // The first CutoutLayerView with layerType 8 decides the mode, even if it is not
                // the current layer. If none exists, the mode and tool visibility stay unchanged.
                val stickerLayer =
                    layerStack.layers.firstOrNull { it is CutoutLayerView && it.layerType == 8 } as CutoutLayerView?
                stickerLayer?.let { layer ->
                    val sticker = layer.content as AbsorbSticker?
                    if (layer.finished && sticker != null && sticker.type == 8) {
                        editor.cutoutController.setMode(editor.finishedMode)
                    } else {
                        editor.cutoutController.setMode(editor.normalMode)
                    }
                    editor.setToolsVisible(true)
                }
            }
        }
    }
}
