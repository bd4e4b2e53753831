/*
 * Shows a detail page for one downloadable cutout item, either a stencil or a background, chosen
 * by an intent type flag and looked up by file name through StickerViewModel LiveData. Each
 * emission of that LiveData stores the item in stencilInfo or backgroundInfo, loads the preview
 * once, and shows either the download button or the apply/use controls according to the item's
 * type field. Tapping apply, download or use either enqueues a WorkManager download, whose
 * WorkInfo stream drives the progress view and marks the item downloaded, or, for an item already
 * downloaded, opens the gallery picker. When the picker returns with the matching request code,
 * its result goes to BackgroundCallback.openCutout together with the loaded item. onResume applies
 * the color scheme named by the style extra.
 */
package com.fenvaro.cutoutbackgroud.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.Data

import collage.collagemaker.photoeditor.R

import com.bumptech.glide.Glide
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView
import com.fenvaro.cutoutbackgroud.view.DrawableCenterTextView
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher

import app.cutout.CallbackFactory
import androidx.core.content.ContextCompat
import app.cutout.config.CutoutConfigHolder
import app.cutout.listeners.CallbackObserver
import app.cutout.listeners.LambdaDispatch
import com.fenvaro.lib.photos.download.bean.CutoutBackground
import com.fenvaro.lib.photos.download.bean.CutoutStencil
import app.sticker.dao.DownloadDatabaseManager
import app.sticker.dao.StickerViewModel

import callback.BackgroundCallback

/**
 * Acts as the one click listener for every clickable view wired in onCreate, so onClick tells the
 * buttons apart by view id.
 */
class ShopDetailActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var shopBackLayout: LinearLayoutCompat
    private lateinit var shopBackIcon: AppCompatImageView
    private lateinit var mainShopDetail: LinearLayoutCompat
    private lateinit var shopDetailTitle: AppCompatTextView
    private lateinit var downloadText: DrawableCenterTextView
    private lateinit var useButton: AppCompatTextView
    private lateinit var closeIcon: AppCompatImageView
    private lateinit var shopDetailImage: AppCompatImageView
    private lateinit var shopDetailApplyProgress: DownLoadProgressView
    /**
     * Only one of backgroundInfo and stencilInfo is filled for a given page, because onCreate
     * observes only the query that matches backgroundType; the other stays null and is passed as
     * null to openCutout.
     */
    private var backgroundInfo: CutoutBackground? = null
    private var stencilInfo: CutoutStencil? = null
    /**
     * Passed to the gallery launcher and compared in onActivityResult, so only results carrying
     * this code start a cutout; it stays -1 when the intent has no such extra.
     */
    private var shopDetailRequestCode = -1
    /**
     * The item's thumbPath or downloadPath is appended to this prefix to build the address Glide
     * loads.
     */
    private val baseUrl = "https://assets.example/photolib/"
    /**
     * Percentage from 0 to 100 for the current download; each WorkInfo callback seeds it from the
     * item's stored progress and writes it back at the end.
     */
    private var downloadProgress = 0
    /**
     * Guards the preview load, so later LiveData emissions (for example, after the download
     * updates the row) refresh the buttons without reloading the image.
     */
    private var firstLoad = true
    /**
     * Stays null when CallbackFactory.create() returns null, and then neither openGallery nor
     * onActivityResult does anything.
     */
    private var cutoutLauncher: BackgroundCallback? = null
    /**
     * 0 selects the stencil query and download path; any other value selects the background path.
     */
    private var backgroundType = 0
    /**
     * Set to true only while WorkInfo reports RUNNING. While it is true, onClick ignores apply,
     * download and use taps, so a running download is not enqueued a second time.
     */
    private var downloading = false
    private lateinit var viewModel: StickerViewModel
    private var shopDetailFileName: String? = ""
    /**
     * Only "default" and "white" change colors in onResume; null or any other value leaves the
     * layout's own colors.
     */
    private var shopStyleType: String? = "default"

    /**
     * Skips Glide when the path is null or empty, and leaves the image view as it is.
     */
    private fun loadImage(activity: ShopDetailActivity, path: String?) {
        if (!TextUtils.isEmpty(path)) {
            Glide.with(activity)
                .load(path)
                .into(activity.shopDetailImage)
        }
    }

    /**
     * The view lookups and listener wiring must come before the LiveData observers are attached,
     * because the observers write to shopDetailApplyProgress, downloadText and useButton as soon
     * as they fire.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_detail)
        val shopDetailIntent = intent
        // Read into fields so that onClick, openGallery and onActivityResult can use them later.
        shopDetailRequestCode = shopDetailIntent.getIntExtra("shopDetailRequestCode", -1)
        shopDetailFileName = shopDetailIntent.getStringExtra("shopDetailFileName")
        backgroundType = shopDetailIntent.getIntExtra("key_background_type", 0)
        shopStyleType = shopDetailIntent.getStringExtra("key_shop_style_type")
        shopDetailApplyProgress = findViewById(R.id.iv_shop_detail_apply)
        shopDetailImage = findViewById(R.id.iv_shop_detail_image)
        shopBackLayout = findViewById(R.id.ll_shop_back)
        shopBackIcon = findViewById(R.id.iv_shop_back)
        mainShopDetail = findViewById(R.id.main_shop_detail)
        shopDetailTitle = findViewById(R.id.tv_shop_detail_title)
        downloadText = findViewById(R.id.bg_detail_download)
        useButton = findViewById(R.id.bg_detail_use)
        closeIcon = findViewById(R.id.bg_detail_close)
        shopDetailImage.setOnClickListener(this)
        shopDetailApplyProgress.setOnClickListener(this)
        shopBackLayout.setOnClickListener(this)
        shopBackIcon.setOnClickListener(this)
        closeIcon.setOnClickListener(this)
        downloadText.setOnClickListener(this)
        useButton.setOnClickListener(this)
        // The launcher is taken once here; openGallery and onActivityResult only check it for
        // null.
        val provider = CallbackFactory.create()
        if (provider != null) {
            cutoutLauncher = provider.callback
        }
        val application = application
        val vmFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        // The factory is built from the application, so the StickerViewModel is an
        // AndroidViewModel scoped to this activity.
        viewModel = ViewModelProvider(
            this,
            vmFactory
        )[StickerViewModel::class.java]
        DownloadDatabaseManager.getInstance(this).downloadDao
        // With no file name nothing is observed, both items stay null, and the action buttons do
        // nothing because onClick returns early on a null item.
        if (!TextUtils.isEmpty(shopDetailFileName)) {
            if (backgroundType == 0) {
                viewModel.getCutoutStencilByFileName(shopDetailFileName)
                    .observe(this, LambdaDispatch({ stencilItem: CutoutStencil? ->
                        if (stencilItem != null) {
                            stencilInfo = stencilItem
                            // The stencil path always loads thumbPath and has no fallback to the
                            // download path.
                            if (firstLoad) {
                                firstLoad = false
                                stencilInfo?.let {
                                    loadImage(
                                        this@ShopDetailActivity,
                                        baseUrl + it.thumbPath
                                    )
                                }
                            }
                            // Each stencil emission clears the busy flag. The background observer
                            // below does not clear it.
                            downloading = false
                            // 1: the resource has not been downloaded yet
                            if (stencilItem.cutoutStencilType == 1) {
                                shopDetailApplyProgress.text =
                                    resources.getString(R.string.background_apply)
                                shopDetailApplyProgress.visibility = View.GONE
                                downloadText.visibility = View.VISIBLE
                                useButton.visibility = View.GONE
                            } else {
                                shopDetailApplyProgress.text =
                                    resources.getString(R.string.background_apply)
                                shopDetailApplyProgress.visibility = View.VISIBLE
                                downloadText.visibility = View.GONE
                                useButton.visibility = View.VISIBLE
                            }
                        }
                    }, 0))
            } else {
                // Mirrors the stencil branch, but reads cutoutBackgroundType and can fall back to
                // downloadPath for the preview.
                viewModel.getCutoutBackgroundByFileName(shopDetailFileName).observe(this,
                    CallbackObserver { it: CutoutBackground? ->
                        if (it != null) {
                            backgroundInfo = it
                            if (firstLoad) {
                                firstLoad = false
                                // Backgrounds without a preview path fall back to the full file
                                // path, so the preview is never left blank only because
                                // thumbPath is empty.
                                if (!TextUtils.isEmpty(it.thumbPath)) {
                                    loadImage(
                                        this@ShopDetailActivity, baseUrl + it.thumbPath
                                    )
                                } else {
                                    loadImage(
                                        this@ShopDetailActivity,
                                        baseUrl + it.downloadPath
                                    )
                                }
                            }
                            // 1: the resource has not been downloaded yet
                            if (it.cutoutBackgroundType == 1) {
                                shopDetailApplyProgress.text =
                                    resources.getString(R.string.background_apply)
                                shopDetailApplyProgress.visibility = View.GONE
                                downloadText.visibility = View.VISIBLE
                                useButton.visibility = View.GONE
                            } else {
                                shopDetailApplyProgress.text =
                                    resources.getString(R.string.background_apply)
                                shopDetailApplyProgress.visibility = View.VISIBLE
                                downloadText.visibility = View.GONE
                                useButton.visibility = View.VISIBLE
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * The request code passed here is the one onActivityResult later matches. Without a launcher
     * the picker is never opened, even after a successful download.
     */
    fun openGallery() {
        if (cutoutLauncher != null) {
            SimpleGalleryLauncher.launchSelector(
                this@ShopDetailActivity,
                shopDetailRequestCode,
                1,
                1,
                null,
                true,
                true
            )
        }
    }

    /**
     * Only defers to the superclass. LiveData observers registered with this activity as owner are
     * removed by the lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Colors are applied on every resume rather than once in onCreate, so they are set again each
     * time the page returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // The default style clears any tint on the back icon and gives the status bar and
        // navigation bar the same color as the page background.
        if ("default" == shopStyleType) {
            mainShopDetail.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_shop_detail_bg_color))
            shopBackIcon.clearColorFilter()
            val color = ContextCompat.getColor(this, R.color.bg_shop_detail_bg_color)
            val barWindow = window
            barWindow.statusBarColor = color
            barWindow.navigationBarColor = color
        } else if ("white" == shopStyleType) {
            // The white style sets the system bars through CutoutConfigHolder and tints both the
            // back icon and the title with the icon color.
            val bgColor = ContextCompat.getColor(this, R.color.bg_shop_detail_bg_white_style_color)
            CutoutConfigHolder.setSystemBarColors(this, bgColor, bgColor)
            mainShopDetail.setBackgroundColor(bgColor)
            val title = ContextCompat.getColor(this, R.color.bg_shop_detail_white_style_icon_color)
            shopBackIcon.setColorFilter(title)
            shopDetailTitle.setTextColor(title)
        }
    }

    /**
     * Only a successful result whose request code matches shopDetailRequestCode, with a launcher
     * present, is forwarded. The picker's data intent is passed through unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == shopDetailRequestCode && cutoutLauncher != null) {
                BackgroundCallback.openCutout(
                    this@ShopDetailActivity, stencilInfo,
                    backgroundInfo, data, supportFragmentManager, true
                )
            }
        }
    }

    /**
     * Apply, download and use all share one path: download the item if its type is 1, otherwise
     * open the gallery. The back, back-layout and close views finish the activity.
     */
    override fun onClick(v: View) {
        val vId = v.id
        if (vId == R.id.iv_shop_detail_apply || vId == R.id.bg_detail_download
            || vId == R.id.bg_detail_use) {
            if (downloading) {
                return
            }
            // Each branch returns early when its item is null, which covers taps that arrive
            // before the LiveData has emitted.
            if (backgroundType == 0) {
                if (stencilInfo == null) return
                if (stencilInfo!!.cutoutStencilType == 1) {
                    if (stencilInfo != null) {
                        shopDetailApplyProgress.visibility = View.VISIBLE
                        // The text is reset to "0%" at tap time, so the view shows 0% while the
                        // work is still ENQUEUED and no progress has arrived yet.
                        shopDetailApplyProgress.text = "0%"
                        stencilInfo?.let {
                            it.downloadState = 1
                            // downloadState follows one pattern here: 1 while queued or running, 2
                            // after success, 0 after failure. A null LiveData from enqueueDownload
                            // leaves the bar at "0%" with no observer.
                            val liveData = DownLoadMultipleFileWork.enqueueDownload(this, it)
                            liveData?.observe(this, LambdaDispatch({ workInfo: WorkInfo? ->
                                if (workInfo != null) {
                                    val progress = workInfo.progress
                                    stencilInfo?.let { obj ->
                                        downloadProgress = obj.progress

                                        // The RUNNING percentage is read from the work's progress
                                        // data under the multiple-file key. For example, a value
                                        // of 42 sets the bar to 42, shows "42%" and stores 42 on
                                        // the item.
                                        when (workInfo.state) {
                                            WorkInfo.State.RUNNING -> {
                                                downloading = true
                                                downloadProgress = progress.getInt(
                                                    "key-download-multiple-progress",
                                                    0
                                                )
                                                stencilInfo?.downloadState = 1
                                                shopDetailApplyProgress.visibility =
                                                    View.VISIBLE
                                                downloadText.visibility = View.GONE
                                                shopDetailApplyProgress.setProgress(
                                                    downloadProgress
                                                )
                                                shopDetailApplyProgress.text =
                                                    "$downloadProgress%"
                                            }

                                            // ENQUEUED, BLOCKED and CANCELLED change nothing, so
                                            // downloadProgress keeps the value seeded from
                                            // obj.progress and is written back unchanged.
                                            WorkInfo.State.ENQUEUED -> {}
                                            // The type 0 marks the item as downloaded, so the
                                            // next tap goes straight to openGallery instead of
                                            // downloading again.
                                            WorkInfo.State.SUCCEEDED -> {
                                                downloading = false
                                                downloadProgress = 100
                                                stencilInfo?.cutoutStencilType = 0
                                                stencilInfo?.downloadState = 2
                                                // After success the progress view is hidden and
                                                // reset to 0 with the apply text. The gallery opens
                                                // only if the activity is still alive, because the
                                                // callback can arrive while it is closing.
                                                shopDetailApplyProgress.visibility = View.GONE
                                                shopDetailApplyProgress.setProgress(0)
                                                shopDetailApplyProgress.text =
                                                    resources.getString(R.string.background_apply)
                                                if (!isFinishing && !isDestroyed) {
                                                    openGallery()
                                                }
                                            }

                                            // Failure restores type 1 and clears progress, so the
                                            // download button shows again and the next tap
                                            // enqueues a fresh download.
                                            WorkInfo.State.FAILED -> {
                                                shopDetailApplyProgress.visibility = View.GONE
                                                downloadText.visibility = View.VISIBLE
                                                shopDetailApplyProgress.setProgress(0)
                                                downloading = false
                                                stencilInfo?.cutoutStencilType = 1
                                                stencilInfo?.progress = 0
                                                stencilInfo?.downloadState = 0
                                                downloadProgress = 0
                                                Toast.makeText(
                                                    this@ShopDetailActivity, "Download failed ",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }

                                            WorkInfo.State.BLOCKED, WorkInfo.State.CANCELLED -> {}
                                            else -> {}
                                        }
                                        // Runs after every state branch, so the item's progress
                                        // field always ends equal to downloadProgress: for
                                        // example, 100 after success and 0 after failure.
                                        obj.progress = downloadProgress
                                    }
                                }
                            }, 0))
                        }
                    }
                } else {
                    openGallery()
                }
            } else {
                if (backgroundInfo == null) return
                if (backgroundInfo!!.cutoutBackgroundType == 1) {
                    if (backgroundInfo != null) {
                        shopDetailApplyProgress.visibility = View.VISIBLE
                        shopDetailApplyProgress.text = "0%"
                        backgroundInfo?.let {
                            it.downloadState = 1
                            // Backgrounds are downloaded as a single file, while stencils use the
                            // multiple-file work. The observer logic is the same except as noted
                            // below.
                            val liveData = DownLoadSingleFileWork.enqueueDownload(this, it)
                            liveData?.observe(this, LambdaDispatch({ workInfo: WorkInfo? ->
                                if (workInfo != null) {
                                    val progress: Data = workInfo.progress
                                    backgroundInfo?.let { obj ->
                                        downloadProgress = obj.progress
                                        val status: WorkInfo.State = workInfo.state

                                        // On success the bar is first set to 100 and then hidden,
                                        // and the use button is shown before the gallery opens.
                                        if (status == WorkInfo.State.SUCCEEDED) {
                                            downloading = false
                                            downloadProgress = 100
                                            backgroundInfo?.cutoutBackgroundType = 0
                                            backgroundInfo?.downloadState = 2
                                            shopDetailApplyProgress.setProgress(downloadProgress)
                                            shopDetailApplyProgress.text =
                                                resources.getString(R.string.background_apply)
                                            shopDetailApplyProgress.visibility =
                                                View.GONE
                                            useButton.visibility = View.VISIBLE
                                            if (!isFinishing && !isDestroyed) {
                                                openGallery()
                                            }
                                        } else if (status == WorkInfo.State.RUNNING) {
                                            downloading = true
                                            // The same progress key as the stencil branch is read
                                            // here, with 0 as the default when the key is absent.
                                            downloadProgress =
                                                progress.getInt(
                                                    "key-download-multiple-progress",
                                                    0
                                                )
                                            backgroundInfo?.downloadState = 1
                                            shopDetailApplyProgress.visibility = View.VISIBLE
                                            downloadText.visibility = View.GONE
                                            shopDetailApplyProgress.setProgress(downloadProgress)
                                            shopDetailApplyProgress.text =
                                                downloadProgress.toString() + "%"
                                        } else if (status == WorkInfo.State.FAILED) {
                                            // The failure handling matches the stencil branch: the
                                            // download button comes back, the state is reset to
                                            // not downloaded, and a toast is shown.
                                            shopDetailApplyProgress.visibility = (View.GONE)
                                            downloadText.visibility = View.VISIBLE
                                            shopDetailApplyProgress.setProgress(0)
                                            downloading = false
                                            backgroundInfo?.cutoutBackgroundType = 1
                                            backgroundInfo?.progress = 0
                                            backgroundInfo?.downloadState = 0
                                            downloadProgress = 0
                                            Toast.makeText(
                                                this@ShopDetailActivity, "Download failed ",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        // Like the stencil observer, the stored progress is
                                        // written back after every callback, whatever the state.
                                        obj.progress = downloadProgress
                                    }
                                }
                            }, 0))
                        }
                    }
                } else {
                    openGallery()
                }
            }

        } else if ((vId == R.id.iv_shop_back || vId == R.id.ll_shop_back || vId == R.id.bg_detail_close)
            && !isDestroyed() && !isFinishing()) {
            // The finishing and destroyed checks before this call keep the close views from
            // calling finish a second time while the activity is already finishing.
            finish()
        }
    }

    companion object {
        const val NO_REQUEST_CODE = 0
    }
}
