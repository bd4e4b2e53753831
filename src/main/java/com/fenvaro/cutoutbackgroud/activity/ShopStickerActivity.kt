/*
 * Runs a sticker shop screen with two stacked containers: a list fragment that shows first and a
 * download fragment that takes its place when a group is picked. onCreate reads the starting
 * position and group name from the intent and adds the list fragment. If a group name came in,
 * onCreate observes that group and opens its download page through onStickerPicked. The back
 * button, the system back key and the download page's onClose all undo that swap by hiding the
 * download container and showing the list again. Back finishes the activity only when the download
 * container is already hidden.
 */
package com.fenvaro.cutoutbackgroud.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import collage.collagemaker.photoeditor.R
import com.fenvaro.cutoutbackgroud.fragment.StickerDownloadFragment
import com.fenvaro.cutoutbackgroud.fragment.MivaRexFragment
import gift.GiftListener
import gift.GiftUtils
import com.fenvaro.lib.photos.download.bean.StickerGroup
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import app.cutout.config.CutoutConfigHolder
import app.sticker.dao.StickerViewModel

class ShopStickerActivity : AppCompatActivity(), GiftListener, View.OnClickListener,
    MivaRexFragment.OnStickerPickedListener,
    StickerDownloadFragment.OnCloseListener {

    private var backButton: AppCompatImageView? = null
    private lateinit var flMivaRexFragment: FrameLayout
    private lateinit var flStickerDownload: FrameLayout
    private lateinit var fragmentTransaction: FragmentTransaction
    /**
     * Starts at 0, but onCreate replaces it with the intent extra, which falls back to -1 when the
     * extra is absent; onStickerPicked updates it after that.
     */
    private var stickerPosition = DEFAULT_POSITION
    private var groupName: String? = null
    /**
     * Guards the group observer in onCreate so that only the first non-null emission opens the
     * download page and later emissions are ignored.
     */
    private var initialDataPending = true

    companion object {

        private const val DEFAULT_POSITION = 0

    }

    /**
     * Stores the new gift list, refreshes the gift views for this activity, then
     * invalidateOptionsMenu makes the menu rebuild with the new data.
     */
    override fun onItemsUpdated(list: ArrayList<*>) {
        GiftUtils.setGiftList(list)
        GiftUtils.refreshGifts(this)
        invalidateOptionsMenu()
    }

    override fun onClose() {
        flStickerDownload.visibility = View.GONE
        flMivaRexFragment.visibility = View.VISIBLE
    }

    /**
     * Behaves the same as the back button in onClick: the first press leaves the download page for
     * the list, and a press on the list finishes.
     */
    override fun onBackPressed() {
        if(flStickerDownload.visibility == View.VISIBLE){
            flStickerDownload.visibility = View.GONE
            flMivaRexFragment.visibility = View.VISIBLE
        } else {
            finish()
        }
    }

    override fun onClick(view: View?) {
        // Only the back button has this listener, set in onCreate.
        when (view!!.id) {
            R.id.iv_sticker_shop_back -> {
                if(flStickerDownload.visibility == View.VISIBLE){
                    flStickerDownload.visibility = View.GONE
                    flMivaRexFragment.visibility = View.VISIBLE
                } else {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_sticker)

        if (intent != null) {
            // A value of -1 marks a missing position and is passed unchanged into the list
            // fragment's arguments.
            stickerPosition = intent.getIntExtra("key_shop_sticker_position", -1)
            groupName = intent.getStringExtra("key_group_name")
            intent.getStringExtra("key_shop_style_type")
        }

        backButton = findViewById(R.id.iv_sticker_shop_back)
        val titleTextView : AppCompatTextView = findViewById(R.id.tv_sticker_shop_title)
        val backGift : GiftSwitchView = findViewById(R.id.cutout_sticker_setting_gif)
        val cutoutMainLayout : LinearLayoutCompat = findViewById(R.id.ll_sticker_shop_cutout_main)

        flMivaRexFragment = findViewById(R.id.cutout_sticker_shop_fragment)
        flStickerDownload = findViewById(R.id.cutout_sticker_download)

        backButton!!.setOnClickListener(this)

        val bgColor = ContextCompat.getColor(this, R.color.bg_view_background_color)
        CutoutConfigHolder.setStatusBarColor(this, bgColor, bgColor)

        // The field holds whichever transaction was built last; onStickerPicked replaces it, and
        // each one is committed right after it is built.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = MivaRexFragment()
        val args = Bundle()
        // The fragment gets request code 0 and the position as arguments, and fragmentListener is
        // set before the add so that picks come back to onStickerPicked.
        args.putInt("key_shop_request_code", 0)
        args.putInt("key_shop_sticker_position", stickerPosition)
        fragment.arguments = args
        fragment.fragmentListener = this
        fragmentTransaction.add(R.id.cutout_sticker_shop_fragment, fragment)
        fragmentTransaction.commit()

        // With a group name, the activity goes straight to that group's download page once the
        // group loads, using the stored position; without one the list stays shown.
        groupName?.let {
            val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                .create(StickerViewModel::class.java)
            val singleLiveEvent = viewModel.getStickerGroupByFileName(it)
            val onVal: (StickerGroup?) -> Unit = {
                if (it != null) {
                    if (initialDataPending) {
                        initialDataPending = false
                        onStickerPicked(it, stickerPosition)
                    }
                }
            }
            // With this activity as owner, updates stop once the activity is destroyed.
            singleLiveEvent.observe(this, Observer { onVal(it) })

        }

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Shared by picks from the list fragment and the startup observer. It records the position and
     * group, swaps container visibility, and replaces any earlier download fragment so that
     * repeated picks do not stack pages.
     */
    override fun onStickerPicked(stickerGroup: StickerGroup?, position: Int) {
        stickerPosition = position
        groupName = stickerGroup!!.fileName
        flStickerDownload.visibility = View.VISIBLE
        flMivaRexFragment.visibility = View.GONE
        fragmentTransaction = supportFragmentManager.beginTransaction()


        val fragment = StickerDownloadFragment()
        val bundle = Bundle()
        // The download page gets the group's fileName, as this activity keeps it.
        bundle.putString("key_group_name", stickerGroup.fileName)
        fragment.arguments = bundle
        // Lets the download fragment's close action call onClose here.
        fragment.listener = this
        fragmentTransaction.replace(R.id.cutout_sticker_download, fragment, null)
        fragmentTransaction.commit()
    }


}
