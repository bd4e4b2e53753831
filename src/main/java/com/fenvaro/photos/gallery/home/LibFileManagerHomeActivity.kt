/*
 * Hosts a file-manager home screen. It picks a light or dark theme from the shared ThemeManager
 * before inflating, then adds or reuses a FileManagerHomeFragment in the container and builds the
 * toolbar, tab layout and select top bar around it. The tabs are linked to the fragment's view
 * pager only when the fragment calls back through readyCallback. While the activity is started,
 * EventBus events drive select mode: SelectModeEvent swaps the toolbar for the select bar, and
 * SelectSizeEvent updates the bar's counts. Bar actions go to whichever of the photos or album
 * fragment is in select mode, and activity results are rebroadcast as events.
 */
package com.fenvaro.photos.gallery.home

import bus.EventBusUtil

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.home.FileManagerHomeFragment
import app.home.FileManagerTabListener
import app.prefs.PrefsManager
import app.home.TabConfigurator as TabSetupListener
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.gallery.viewmodel.LibViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import theme.ThemeManager
import mediator.TabMediatorCallback
import java.lang.ref.WeakReference
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import event.ActivityResultEvent
import event.SelectModeEvent
import event.SelectSizeEvent
import event.ShareResultEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import gift.GiftListener
import gift.GiftUtils
import callback.SelectCallback
import gift.GiftConfig
import host.FileManagerHost
import java.util.ArrayList

class LibFileManagerHomeActivity : BaseActivity(), GiftListener, FileManagerHost {
    private val viewModel: LibViewModel by viewModels()
    private lateinit var toolbar: Toolbar
    private var giftBadgeView: GiftBadgeActionView? = null

    /**
     * Mirrors the last SelectModeEvent and gates count updates in onSelectSizeChangeEvent.
     */
    private var selectMode = false
    private lateinit var tabLayout: TabLayout
    private lateinit var fileManagerHomeFragment: FileManagerHomeFragment
    val tabTitles = listOf(
        R.string.fenvaro_tab_photos,
        R.string.fenvaro_albums
    )

    private lateinit var selectTopView: SelectTopView

    override val isSelectEnabled: Boolean
        get() = false

    override fun getDetailActivityClass(): Class<LibMediaDetailActivity> = LibMediaDetailActivity::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the shared theme manager on first use, otherwise only rebind it to this activity
        val currentThemeManager = ThemeManager.instance
        if (currentThemeManager == null) {
            val themeManager = ThemeManager()
            // The theme mode comes from the "key_theme" preference, with -1 when it was never
            // stored.
            themeManager.themeMode = PrefsManager.getInstance(this).preferences.getInt("key_theme", -1)
            // A weak reference lets the shared singleton outlive this activity without keeping it
            // in memory.
            themeManager.contextRef = WeakReference(this)
            ThemeManager.instance = themeManager
        } else {
            currentThemeManager.contextRef = WeakReference(this)
        }
        val isDark = ThemeManager.instance!!.isDarkMode()
        val themeResId =
            if (isDark) R.style.CGallery_Lib_FileManager_Home_Dark else R.style.CGallery_Lib_FileManager_Home_Light
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // resolve the themed attributes.
        setTheme(themeResId)
        super.onCreate(savedInstanceState)
        applySystemBarStyle(isDark, statusColor = statusBarColor)
        setContentView(R.layout.activity_home_native)

        // With "key-full-screen" true, home_layout stops fitting system windows; with no extras,
        // the layout's own setting stays.
        intent.extras?.let { extras ->
            val isFullScreen: Boolean = extras.getBoolean(
                "key-full-screen",
                false
            )
            findViewById<ConstraintLayout>(R.id.home_layout)
                .setFitsSystemWindows(!isFullScreen)

        }

        initView()
        GiftUtils.register(this, this)


        val supportFragmentManager = supportFragmentManager
        val bundle = intent?.extras
        // After recreation the fragment manager has already restored the fragment in the
        // container, so it is reused rather than adding a second one on top.
        val restoredFragment =
            supportFragmentManager.findFragmentById(R.id.container) as? FileManagerHomeFragment
        if (restoredFragment != null) {
            fileManagerHomeFragment = restoredFragment
        } else {
            fileManagerHomeFragment = FileManagerHomeFragment()
            // A new fragment receives the launching intent's extras unchanged as its arguments.
            fileManagerHomeFragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fileManagerHomeFragment, null)
                .commit()
        }
        // This is set on both paths so a restored fragment also reaches this instance's tab
        // layout; fragmentCallback is a property, so it already exists here.
        fileManagerHomeFragment.readyCallback = fragmentCallback

        toolbar = findViewById(R.id.home_toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        // The menu item may be absent, in which case no badge view is kept and giftBadgeView stays
        // null.
        val menuItem = toolbar.menu.findItem(R.id.action_gift_view)
        menuItem?.let {
            giftBadgeView = menuItem.actionView as GiftBadgeActionView
            val typedArray =
                obtainStyledAttributes(intArrayOf(R.attr.giftBadgeColor))
            // Falls back to magenta when the current theme does not define giftBadgeColor.
            val color = typedArray.getColor(0, Color.MAGENTA)
            typedArray.recycle()
            giftBadgeView!!.setGiftColor(color)
            val visible = GiftConfig.isGiftEnabled()
            it.isVisible = visible
        }


        // Toolbar item clicks go through the activity's normal options-menu handling.
        toolbar.setOnMenuItemClickListener { item ->
            onOptionsItemSelected(item)
        }

        tabLayout = findViewById(R.id.home_tab)
        tabLayout.addOnTabSelectedListener(FileManagerTabListener(this))
        selectTopView = findViewById(R.id.select_top_bar)
        selectTopView.setup()
        selectTopView.setSelectCallback(selectCallback)

        if (!tipShown) {
            tipShown = true
            tabLayout.postDelayed({}, 3000)
        }
    }

    /**
     * Back is handled in a fixed order: the fragment back stack first, then photos select mode,
     * then album select mode; only when none applies does the activity finish.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
            return
        }

        // Back first leaves the select mode of the photos or album page
        val photosFragment = fileManagerHomeFragment.photosFragment
        var consumed = true
        if (photosFragment.isSelectMode) {
            photosFragment.exitSelectMode()
        } else {
            val albumFragment = fileManagerHomeFragment.albumFragment
            if (albumFragment.isSelectMode) {
                albumFragment.exitSelectMode()
            } else {
                consumed = false
            }
        }
        if (!consumed) {
            finish()
        }
    }

    /**
     * The fragment invokes this once its view pager is ready. TabLayoutMediator.attach needs the
     * pager to already have an adapter, which is why this is not done in onCreate. Each tab gets
     * centered wrap-content layout params through TabSetupListener.
     */
    private val fragmentCallback = object : TabMediatorCallback {
        override fun setupTabLayout() {
            val params: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }

            TabLayoutMediator(
                tabLayout,
                fileManagerHomeFragment.viewPager,
                TabSetupListener(
                    params,
                    this@LibFileManagerHomeActivity
                )
            ).attach()
        }
    }
    var tipShown = false
    /**
     * Stores the new gift list and refreshes shared gift state. An IllegalStateException from
     * update is only printed, so the badge refresh below still runs. The badge refreshes only
     * while gifts are enabled.
     */
    override fun onGiftListChanged(arrayList: ArrayList<*>?) {
        GiftUtils.setGiftList(arrayList)
        try {
            GiftUtils.update(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (GiftConfig.isGiftEnabled()) {
            giftBadgeView?.refreshBadge()
        }
    }


    /**
     * Runs when a launched activity finishes with a shared-element return. Nothing is posted
     * unless the result is OK and a MediaItem is present; the originating page key may be null.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Without the app's class loader, the MediaItem parcelable could not be unmarshalled
            // from the extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val mediaItem =
                data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromPageKey = data.getStringExtra("args-from-fragment")
            if (mediaItem != null) {
                EventBus.getDefault().post(ShareResultEvent(mediaItem, fromPageKey))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Routes select bar actions. Photos takes precedence when both pages are in select mode, and
     * nothing happens when neither is.
     */
    private val selectCallback = object : SelectCallback {
        override fun onSelectAll() {
            with(fileManagerHomeFragment) {
                if (photosFragment.isSelectMode) {
                    photosFragment.selectAll()
                } else if (albumFragment.isSelectMode) {
                    albumFragment.selectAll()
                }
            }
        }

        // Clearing the selection leaves select mode entirely rather than just deselecting items.
        override fun onClearSelection() {
            with(fileManagerHomeFragment) {
                if (photosFragment.isSelectMode) {
                    photosFragment.exitSelectMode()
                } else if (albumFragment.isSelectMode) {
                    albumFragment.exitSelectMode()
                }
            }
        }

        override fun onShareClick() {
            with(fileManagerHomeFragment) {
                if (photosFragment.isSelectMode) {
                    photosFragment.shareSelected()
                } else if (albumFragment.isSelectMode) {
                    albumFragment.shareSelected()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebroadcasting lets subscribed fragments see results that were delivered to the
        // activity.
        EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, data))
    }

    /**
     * INVISIBLE keeps the toolbar's space in the layout while the select bar is shown, whereas the
     * select bar is removed with GONE when select mode ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.isSelectMode
        selectTopView.visibility =
            if (event.isSelectMode) View.VISIBLE else View.GONE
        toolbar.visibility =
            if (event.isSelectMode) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Size events arriving outside select mode are dropped, so the hidden bar keeps its last
     * counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeEvent) {
        if (selectMode) {
            selectTopView.setSelectCount(event.selectSize)
            selectTopView.setTotalCount(event.totalSize)
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscriptions exist only between onStart and onStop, so events posted while the activity
        // is stopped do not reach these handlers.
        EventBusUtil.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtil.unregister(this)
    }

    companion object {
        const val DEFAULT_TAB_INDEX = 0
    }
}
