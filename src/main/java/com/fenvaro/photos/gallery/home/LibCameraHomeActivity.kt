/*
 * Hosts the gallery home screen: it picks a light or dark theme before inflation, adds a
 * CameraHomeFragment and binds that fragment's pager to the toolbar TabLayout once the fragment
 * reports it is ready, and shows a gift badge, a banner ad and a storage-permission tip. Select
 * mode is driven over EventBus: SelectModeEvent swaps the toolbar for the SelectTopView, and
 * SelectSizeEvent updates its counts. The top bar's buttons and the back key go to whichever of
 * the photos or album fragment is in select mode, checking photos first. Events are received only
 * between onStart and onStop, while activity results and shared-element reentry are reposted as
 * events for subscribers.
 */
package com.fenvaro.photos.gallery.home

import bus.EventBusUtil

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.gallery.viewmodel.LibViewModel
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import collage.collagemaker.photoeditor.R
import app.home.CameraHomeFragment
import app.home.HomeTabColorListener
import app.home.TabConfigurator
import app.prefs.PrefsManager
import theme.ThemeManager
import permission.PermissionHelper
import event.ActivityResultEvent
import event.SelectModeEvent
import event.SelectSizeEvent
import event.ShareResultEvent
import callback.SelectCallback
import mediator.TabMediatorCallback
import gift.GiftListener
import gift.GiftUtils
import common.AndroidVersionChecker
import gift.GiftConfig
import app.subscriber.EventSubscriber
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class LibCameraHomeActivity : BaseActivity(), GiftListener, EventSubscriber {

    private val viewModel by viewModels<LibViewModel>()

    private var giftBadgeView: GiftBadgeActionView? = null

    /**
     * These lateinit views are assigned in onCreate, so reading them from an event or callback
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mToolbar: Toolbar
    private lateinit var mTabLayout: TabLayout
    private lateinit var mSelectTopView: SelectTopView
    private var bannerAdLayout: FrameLayout? = null
    private lateinit var mTipsNeedMorePermission: View

    /**
     * Mirrors the last SelectModeEvent; onSelectSizeChangeEvent ignores counts while it is false.
     */
    private var selectMode = false

    val tabTitles = listOf(
        R.string.fenvaro_tab_photos,
        R.string.fenvaro_albums
    )

    /**
     * Set in onCreate before it is committed; the back handler, select callbacks and tab mediator
     * all reach the photos and album fragments through it.
     */
    private lateinit var mLibCameraHomeFragment: CameraHomeFragment

    override fun getDetailActivityClass(): Class<LibMediaDetailActivity> {
        return LibMediaDetailActivity::class.java
    }

    override fun shouldShowGift(): Boolean {
        return false
    }

    /**
     * The new configs are stored, then loaded. An IllegalStateException from loading is printed
     * and swallowed, so the badge refresh still runs. giftBadgeView stays null when gifts are
     * disabled or the menu item is absent, and the safe call then skips the refresh.
     */
    override fun onGalleryEventsChanged(events: ArrayList<GiftConfig>) {
        GiftUtils.setGifts(events)
        try {
            GiftUtils.loadGifts(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (GiftConfig.isGiftEnabled())
            giftBadgeView?.updateBadge()
    }

    /**
     * The class loader is set so the MediaItem Parcelable can be unmarshalled from the extras.
     * ShareResultEvent is posted only when a shared item came back, and the fragment tag may be
     * null. super runs in every case.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val returnSharedItem = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromFragment = data.getStringExtra("args-from-fragment")
            if (returnSharedItem != null)
                EventBus.getDefault().post(ShareResultEvent(returnSharedItem, fromFragment))
        }
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Every result is reposted unfiltered, so each subscriber must check requestCode itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, data))
    }


    /**
     * Pending fragment back-stack entries are popped first. Otherwise back leaves select mode in
     * photos, or else in albums, and the activity finishes only when neither was selecting; for
     * example, back with photos selecting just calls exitSelectMode.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            val handled = if (mLibCameraHomeFragment.photosFragment.isSelectMode) {
                mLibCameraHomeFragment.photosFragment.exitSelectMode()
                true
            } else if (mLibCameraHomeFragment.albumFragment.isSelectMode) {
                mLibCameraHomeFragment.albumFragment.exitSelectMode()
                true
            } else {
                false
            }
            if (!handled) finish()
        }
    }

    /**
     * One ThemeManager is shared through its static instance. The first activity creates it with
     * the "key_theme" pref, defaulting to -1, and later ones only refresh the weak context.
     * setTheme must precede super.onCreate and setContentView so the inflated views take the
     * chosen style.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        var mgr = ThemeManager.instance
        if (mgr == null) {
            mgr = ThemeManager().apply {
                themeMode = PrefsManager.getInstance(this@LibCameraHomeActivity).defaultPrefs
                    .getInt("key_theme", -1)
                contextRef = WeakReference(this@LibCameraHomeActivity)
            }
            ThemeManager.instance = mgr
        } else {
            mgr.contextRef = WeakReference(this)
        }
        val isDark = ThemeManager.instance!!.isDarkTheme()
        setTheme(if (isDark) R.style.CGallery_Lib_Camera_Home_Dark else R.style.CGallery_Lib_Camera_Home_Light)
        super.onCreate(savedInstanceState)

        applySystemBarStyle(isDark, navigationColor = navigationBarColor)

        setContentView(R.layout.activity_home_native)

        // fitsSystemWindows is changed only when the intent carries extras; without extras the
        // layout keeps the value it has from XML.
        intent.extras?.let {
            if (it.getBoolean("key-full-screen", false)) {
                findViewById<ConstraintLayout>(R.id.home_layout).fitsSystemWindows = false
            } else {
                findViewById<ConstraintLayout>(R.id.home_layout).fitsSystemWindows = true
            }
        }
        // The all-files request is made at start only when isAndroidR() is false; in the other
        // case the tip view below offers it and onResume controls the tip.
        if (!AndroidVersionChecker.isAndroidR()) {
            requestAllFilesAccess()
        }
        GiftUtils.registerListener(this, this)

        // The fragment gets the activity's extras as its arguments. commit() is asynchronous, so
        // readyCallback is in place before the fragment's lifecycle runs and can call attachTabs.
        mLibCameraHomeFragment = CameraHomeFragment().apply {
            arguments = intent?.extras
        }

        supportFragmentManager.commit {
            add(R.id.container, mLibCameraHomeFragment, null)
        }
        mLibCameraHomeFragment.readyCallback = tabMediatorCallback

        mToolbar = findViewById(R.id.home_toolbar)
        mToolbar.setNavigationOnClickListener { finish() }
        // The badge is cast from the item's action view and tinted with the theme's
        // giftBadgeColor, falling back to magenta, and the TypedArray is recycled once read. The
        // item shows only when gifts are neither disabled for this context nor turned off in
        // GiftConfig.
        val giftMenuItem = mToolbar.menu.findItem(R.id.action_gift_view)
        if (null != giftMenuItem) {
            if (!GiftUtils.isGiftDisabled(this)) {
                val giftActionView = giftMenuItem.actionView
                giftBadgeView = giftActionView as GiftBadgeActionView
                val typedArray = obtainStyledAttributes(intArrayOf(R.attr.giftBadgeColor))
                val color = typedArray.getColor(0, Color.MAGENTA)
                typedArray.recycle()
                giftBadgeView?.setGiftColor(color)
                giftMenuItem.isVisible = GiftConfig.isGiftEnabled()
            } else {
                giftMenuItem.isVisible = false
            }
        }
        // Only the gift item is consumed; any other id returns false and falls through to default
        // handling.
        mToolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_gift_view -> {
                    GiftUtils.showGiftPage(this)
                    true
                }

                else -> false
            }
        }


        mTabLayout = findViewById(R.id.home_tab)
        mTabLayout.addOnTabSelectedListener(HomeTabColorListener(this))
        mSelectTopView = findViewById(R.id.select_top_bar)
        mSelectTopView.setup()
        mSelectTopView.setSelectCallback(selectCallback)

        // The container is kept so onDestroy can release the banner ad loaded into it.
        val bannerLayout = findViewById<FrameLayout>(R.id.main_bannerAd)
        AdsHelper.getInstance(application).showBannerAd(application, bannerLayout)
        bannerAdLayout = bannerLayout

        // Tapping the tip repeats the all-files request.
        mTipsNeedMorePermission = findViewById<View>(R.id.tips_need_more_permission).also {
            it.setOnClickListener {
                requestAllFilesAccess()
            }
        }
        showTips()

    }

    override fun onDestroy() {
        super.onDestroy()
        bannerAdLayout?.let {
            AdsHelper.getInstance(application).destroyBannerAd(it)
        }
    }

    private var tipsShown = false

    private fun showTips() {
        if (!tipsShown) {
            tipsShown = true
            mTabLayout.postDelayed({

            }, 3000)
        }
    }

    /**
     * Visibility is recomputed on each resume, so the tip hides once access is granted outside the
     * app.
     */
    override fun onResume() {
        super.onResume()
        if (AndroidVersionChecker.isAndroidR()) {
            mTipsNeedMorePermission.visibility =
                if (PermissionHelper.hasPermission(this, false)) View.GONE else View.VISIBLE
        }
    }

    /**
     * The fragment calls attachTabs once its viewPager exists; TabLayoutMediator then creates one
     * tab per pager page, centred and sized to wrap its content, through TabConfigurator.
     */
    private val tabMediatorCallback = object : TabMediatorCallback {

        override fun attachTabs() {
            TabLayoutMediator(
                mTabLayout,
                mLibCameraHomeFragment.viewPager,
                TabConfigurator(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    },
                    this@LibCameraHomeActivity
                )
            ).attach()
        }
    }

    /**
     * Each bar action goes to the photos fragment if it is selecting, else to the album fragment
     * if it is selecting, and is dropped when neither is.
     */
    private val selectCallback = object : SelectCallback {
        override fun onSelectAll() {
            if (mLibCameraHomeFragment.photosFragment.isSelectMode) {
                mLibCameraHomeFragment.photosFragment.selectAll()
            } else if (mLibCameraHomeFragment.albumFragment.isSelectMode) {
                mLibCameraHomeFragment.albumFragment.selectAll()
            }
        }

        override fun onShareClick() {
            if (mLibCameraHomeFragment.photosFragment.isSelectMode) {
                mLibCameraHomeFragment.photosFragment.share()
            } else if (mLibCameraHomeFragment.albumFragment.isSelectMode) {
                mLibCameraHomeFragment.albumFragment.shareSelected()
            }
        }

        override fun onDeleteClick() {
            if (mLibCameraHomeFragment.photosFragment.isSelectMode) {
                mLibCameraHomeFragment.photosFragment.delete()
            } else if (mLibCameraHomeFragment.albumFragment.isSelectMode) {
                mLibCameraHomeFragment.albumFragment.delete()
            }
        }

        // The bar's cancel (and deselect all) leaves select mode, as back does.
        override fun onClearSelection() {
            if (mLibCameraHomeFragment.photosFragment.isSelectMode) {
                mLibCameraHomeFragment.photosFragment.exitSelectMode()
            } else if (mLibCameraHomeFragment.albumFragment.isSelectMode) {
                mLibCameraHomeFragment.albumFragment.exitSelectMode()
            }
        }
    }

    /**
     * The toolbar is made INVISIBLE rather than GONE, so it keeps its space while the select bar
     * shows. The event is passed on to the home fragment, and on the isAndroidR branch the
     * permission tip is hidden during select mode and otherwise follows the permission check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.isSelectMode
        mSelectTopView.visibility = if (selectMode) View.VISIBLE else View.GONE
        mToolbar.visibility = if (event.isSelectMode) View.INVISIBLE else View.VISIBLE
        mLibCameraHomeFragment.onSelectModeChangeEvent(event)
        if (AndroidVersionChecker.isAndroidR()) {
            mTipsNeedMorePermission.visibility =
                if (selectMode || PermissionHelper.hasPermission(this, false)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Counts that arrive outside select mode are dropped; the bar is GONE then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeEvent) {
        if (selectMode) {
            mSelectTopView.setSelectCount(event.count)
            mSelectTopView.setTotalCount(event.total)
        }
    }

    /**
     * Paired with the unregister in onStop, so select events and results posted while the activity
     * is stopped are not delivered here.
     */
    override fun onStart() {
        super.onStart()
        EventBusUtil.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtil.unregister(this)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }


}
