/*
 * Album fragment for the library camera screen that shares a LibViewModel with its activity. It
 * hands the base fragment the view model's refresh LiveData and supplies banner setup and
 * teardown, sort handling, the layout and a grid of 9 columns. Banner ads load only when the host
 * sets showAds before the view is built.
 */
package com.fenvaro.photos.gallery.album

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import com.fenvaro.photos.gallery.viewmodel.LibViewModel
import com.fenvaro.promotion.ads.helper.AdsHelper
import sort.SortManager
import utils.getApplication

class LibCameraAlbumFragment : BaseAlbumFragment() {

    companion object {
        val defaultValue = 0
    }

    /**
     * Read in initBannerAd, so it must be set before then; LibCameraAlbumActivity sets it right
     * after construction.
     */
    var showAds = false
    private val viewModel by activityViewModels<LibViewModel>()
    private lateinit var bannerAdLayout: FrameLayout

    override fun getStateFlow(): LiveData<Boolean> {
        return viewModel.refreshLiveData
    }

    override fun initBannerAd(view: View) {
        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        if (showAds) {
            view.context.getApplication()?.apply {
                AdsHelper.getInstance(this).loadBannerAd(view.context, bannerAdLayout)
            }
        }
    }

    override fun clearBannerAd() {
        super.clearBannerAd()
        // Needs initBannerAd to have run first, because bannerAdLayout is lateinit; child views
        // are cleared before the ads helper drops the banner.
        bannerAdLayout.removeAllViews()
        context?.getApplication()?.apply {
            AdsHelper.getInstance(this).removeBannerAd(bannerAdLayout)
        }
    }

    override fun onSortChanged(sortManager: SortManager) {
        // Any sort change triggers a full refresh through the shared view model.
        viewModel.refresh()
    }


    override fun getLayoutId() = R.layout.fragment_album

    override fun getGridColumns() = 9

}
