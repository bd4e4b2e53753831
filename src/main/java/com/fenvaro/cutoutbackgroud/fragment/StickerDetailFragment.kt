/*
 * Shows the stickers of one group, named by the "groupName" argument, in a four-column grid with a
 * download button that opens ShopStickerActivity for that group. onViewCreated wires the adapter
 * and then observes two StickerViewModel queries. The group query sets the background color and
 * hides the button once the group is downloaded. The sticker query fills the adapter only when the
 * first sticker is downloaded. downloadState is shared by the group observer, the adapter's
 * display mode and a connectivity receiver, which is registered in onViewCreated and unregistered
 * in onDestroyView.
 */
package com.fenvaro.cutoutbackgroud.fragment

import app.background2.StickerDetailAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.fenvaro.cutoutbackgroud.activity.ShopStickerActivity
import androidx.work.WorkManager
import listener.StickerHostListener
import com.fenvaro.lib.photos.download.bean.StickerGroup
import com.fenvaro.lib.photos.download.bean.Sticker
import app.cutout.config.CutoutConfigHolder
import app.sticker.dao.StickerViewModel

class StickerDetailFragment : Fragment(), StickerHostListener, View.OnClickListener {
    private lateinit var stickerDetailRecycler : RecyclerView
    private lateinit var tvStickerDownload : AppCompatTextView
    private lateinit var stickerDetailMain : ConstraintLayout
    private var stickerAdapter : StickerDetailAdapter? = null
    private var glideRequestManager : RequestManager? = null
    /**
     * Values set here are 0 at start, 4 once the group is downloaded, and 3 after the network is
     * lost while the state is 1 or 2.
     */
    private var downloadState = DEFAULT_STATE
    private  var stickers : List<Sticker>? = null
    private var networkReceiver: ConnectivityReceiver? = null
    /**
     * Holds the last known network state. The receiver clears it only when a disconnect hits state
     * 1 or 2 and does not set it back on reconnect; onViewCreated seeds it again.
     */
    private var hasNetwork = true
    /**
     *  ShopStickerActivity请求码
     */
    private val shopRequestCode = 22
    private var groupName = ""

    companion object{
        const val DEFAULT_STATE = 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        WorkManager.getInstance(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "groupName" argument becomes the text "null" through toString, and that text
        // is then used as the lookup key for both queries.
        groupName = requireArguments().getString("groupName").toString()

        // The request manager is bound to this fragment's lifecycle and passed to the adapter for
        // image loading.
        glideRequestManager = Glide.with(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sticker_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        tvStickerDownload = view.findViewById(R.id.tv_sticker_download)
        stickerDetailRecycler = view.findViewById(R.id.sticker_detail_recycler)
        stickerDetailMain = view.findViewById(R.id.sticker_detail_main)

        tvStickerDownload.setOnClickListener(this)

        context?.let { }


        val gridLayoutManager = GridLayoutManager(context, 4)
        stickerDetailRecycler.layoutManager = gridLayoutManager
        (stickerDetailRecycler.itemAnimator as DefaultItemAnimator?)?.apply {
            // No change animation and zero duration keep the grid from flashing when
            // notifyDataSetChanged redraws every item.
            supportsChangeAnimations = false
            changeDuration = 0
        }

        stickerAdapter = StickerDetailAdapter(requireActivity(), glideRequestManager)
        stickerAdapter?.apply {
            // Stable ids let RecyclerView match item views across full data refreshes.
            setHasStableIds(true)
            stickerDetailRecycler.adapter = this
        }
        // Grid clicks go to the host activity only if it implements StickerHostListener; otherwise
        // the adapter keeps whatever clickListener it had.
        var stickerHostListener = requireContext()
        if (stickerHostListener is StickerHostListener) {
            stickerAdapter!!.clickListener = stickerHostListener
        }

        var viewModel = ViewModelProvider.AndroidViewModelFactory
            .getInstance(requireActivity().application)
            .create(StickerViewModel::class.java)
        val singleLiveEvent = viewModel.getStickerGroupByFileName(groupName)
        val onVal = { stickerGroup: StickerGroup? ->
            if (stickerGroup != null) {

                   // Color.parseColor throws IllegalArgumentException when the string is not in a
                   // format it knows.
                   stickerGroup.bgColor?.let {
                       stickerDetailMain.setBackgroundColor(Color.parseColor(it))
                   }

                // A downloaded group switches the adapter to display mode 4 and hides the button;
                // otherwise the button stays visible and the mode is left as it was.
                if (stickerGroup.downloaded) {
                    downloadState = 4
                    tvStickerDownload.visibility = View.GONE
                    stickerAdapter!!.displayMode = downloadState
                } else {
                    tvStickerDownload.visibility = View.VISIBLE
                }
            }
        }
        singleLiveEvent.observe(viewLifecycleOwner, Observer { onVal(it) })

        viewModel = ViewModelProvider.AndroidViewModelFactory
            .getInstance(requireActivity().application)
            .create(StickerViewModel::class.java)
        val stickersLiveData = viewModel.getStickersByGroup(groupName)
        val onItems = {stickerItems:List<Sticker>? ->
            if (stickerItems != null){
                // The width is read when the list is emitted, so before layout it can be 0, which
                // makes itemSize 0. For example, a width of 1080 px gives an itemSize of 216.
                val subSize: Int = stickerDetailRecycler.getWidth()
                if (stickerAdapter != null) {
                    // An empty list, or one whose first sticker is not downloaded, leaves the grid
                    // as it was.
                    if (stickerItems.size > 0 && stickerItems[0].downloaded) {
                        stickerAdapter!!.itemSize =
                            subSize / 5
                        // Lists are compared with equals, so an equal re-emission skips the clear,
                        // the refill and the full refresh.
                        if (stickers != stickerItems) {
                            stickers = stickerItems
                            stickerAdapter!!.stickers.apply {
                                clear()
                                addAll(stickerItems)
                            }
                            stickerAdapter!!.notifyDataSetChanged()
                        }
                    }
                }

            }
        }
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // added again on the next onViewCreated.
        stickersLiveData.observe(viewLifecycleOwner, Observer { onItems(it) })

        /**
         * 监听网络变化
         */
        if (activity != null) {
            // Seeds hasNetwork before registering so the first broadcast is compared with the
            // current connectivity.
            hasNetwork = CutoutConfigHolder.isNetworkAvailable(context)
            networkReceiver = ConnectivityReceiver()
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            // The receiver is registered on the activity each time the view is created, and
            // onDestroyView unregisters it, which keeps the two calls paired.
            requireActivity().registerReceiver(networkReceiver, filter)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStickerClick(stickerItem: Sticker) {}

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_sticker_download -> {
                context?.let {
                    // 跳转到商店页面
                    val intent = Intent(requireActivity(), ShopStickerActivity::class.java)
                    intent.putExtra("key_group_name", groupName)
                    // Because the activity starts it, the result with code 22 arrives in the
                    // activity's onActivityResult, not in this fragment's.
                    requireActivity().startActivityForResult(intent, shopRequestCode)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().unregisterReceiver(networkReceiver)
    }

    /**
     * 下载中或下载失败状态下，断网会将状态置为取消下载
     */
    inner class ConnectivityReceiver: BroadcastReceiver(){
        /**
         * Only a lost connection does anything. If hasNetwork is still true and the state is 1 or
         * 2, the state becomes 3 and hasNetwork turns false; any other state leaves both
         * unchanged.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                ConnectivityManager.CONNECTIVITY_ACTION->{
                    if (!CutoutConfigHolder.isNetworkAvailable(context)) {
                        if(hasNetwork){
                            if(downloadState == 2
                                || downloadState == 1){
                                downloadState = 3
                                hasNetwork = false
                            }
                        }

                    }
                }
            }
        }

    }
}
