/*
 * Shows the sticker groups from StickerViewModel as a vertical list and passes taps on to whoever
 * hosts it. onViewCreated binds the views and wires MivaRexAdapter with a Glide manager tied to
 * this fragment. It then observes the groups for the life of the view, and each non-empty emission
 * hides the tip and is submitted to the adapter. Adapter clicks arrive at onItemClick and go
 * straight to fragmentListener.
 */
package com.fenvaro.cutoutbackgroud.fragment

import app.background2.MivaRexAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Observer
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.lib.photos.download.bean.StickerGroup
import app.sticker.dao.StickerViewModel

class MivaRexFragment : Fragment(),
    MivaRexAdapter.ShopItemListener {

    /**
     * Implemented by the host to learn which group and position was tapped; both values arrive
     * unchanged from the adapter.
     */
    interface OnStickerPickedListener {
        fun onStickerPicked(stickerGroup: StickerGroup?, stickerPosition: Int)
    }

    companion object {
        const val defaultPosition = 0
    }

    private lateinit var mivaRexRecycler: RecyclerView
    internal lateinit var tipsText: AppCompatTextView
    internal var shopAdapter: MivaRexAdapter? = null
    var fragmentListener: OnStickerPickedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sticker_shop, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tipsText = view.findViewById(R.id.sticker_shop_tips)
        mivaRexRecycler = view.findViewById(R.id.sticker_shop_recycler)

        val imageManager = Glide.with(this)
        // Vertical list of sticker groups
        mivaRexRecycler.layoutManager = LinearLayoutManager(context)
        shopAdapter = MivaRexAdapter(activity, imageManager)
        mivaRexRecycler.adapter = shopAdapter
        shopAdapter!!.listener = this

        // Calling create on the factory directly builds a new StickerViewModel each time the view
        // is created, rather than taking one kept in the activity's ViewModelStore.
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(StickerViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so tipsText
        // and the adapter are only touched while the view exists.
        viewModel.getNonZeroTypeStickerGroups().observe(viewLifecycleOwner, Observer(
            { groups: List<StickerGroup>? ->
                if (groups.isNullOrEmpty()) {
                    tipsText.visibility = View.VISIBLE
                } else {
                    tipsText.visibility = View.GONE
                    shopAdapter?.submit(groups)
                }
            },
        ))
    }

    override fun onItemClick(stickerGroup: StickerGroup?, stickerPosition: Int) {
        // With no listener set, the tap is dropped.
        fragmentListener?.onStickerPicked(stickerGroup, stickerPosition)
    }
}
