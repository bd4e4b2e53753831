/*
 * Hosts the library album screen: it picks a light or dark theme, builds the toolbar, gift view
 * and selection bar, and attaches a LibCameraAlbumFragment that shows the album. EventBus events
 * switch between toolbar and selection bar and update the selection counts, while the selection
 * bar's callbacks drive actions back on the fragment. The activity is registered for events only
 * from onStart to onStop.
 */
package com.fenvaro.photos.gallery.album

import bus.EventBusUtil

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import gift.GiftConfig
import event.SelectModeEvent
import event.SelectSizeEvent
import event.ShareResultEvent
import gift.GiftUtils
import theme.ThemeManager
import host.AlbumHost
import menu.ToolbarMenuListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PrefsManager
import callback.SelectCallback
import java.lang.ref.WeakReference

class LibCameraAlbumActivity : BaseActivity(), AlbumHost {

    companion object {
        val defaultValue = 0
    }

    private lateinit var toolbar: Toolbar
    private lateinit var selectTopView: SelectTopView
    /**
     * Assigned in onCreate; the select callback and back handling call into it, so they must not
     * run before onCreate.
     */
    private lateinit var albumFragment: LibCameraAlbumFragment
    /**
     * Mirrors the last SelectModeEvent and decides whether back cancels the selection or leaves
     * the screen.
     */
    private var inSelectMode = false

    /**
     * Routes the selection bar's buttons to the fragment: select all, clear the selection, and the
     * share action on the current selection.
     */
    private val selectCallback: SelectCallback = object : SelectCallback {
        override fun onSelectAll() {
            albumFragment.selectAll()
        }

        override fun onClearSelection() {
            albumFragment.cancelSelection()

        }

        override fun onShareClick() {
            albumFragment.handleSelectionAction()
        }

    }

    /**
     * When returning from another activity's transition, a MediaItem under key-result-shared is
     * reposted as a ShareResultEvent, together with the fragment tag under args-from-fragment,
     * which may be null.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // The class loader is set first so the parcelled MediaItem can be unmarshalled from
            // the extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item = data.getParcelableExtra<MediaItem>("key-result-shared")
            val from: String? = data.getStringExtra("args-from-fragment")
            if (item != null) {
                EventBus.getDefault().post(ShareResultEvent(item, from))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back pops the fragment back stack first; only with an empty stack does select mode
        // swallow back to cancel the selection instead of finishing.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (inSelectMode) {
                albumFragment.cancelSelection()
            } else {
                super.onBackPressed()
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The shared ThemeManager is created on first use from the key_theme preference,
        // defaulting to -1; otherwise only its context reference is pointed at this activity.
        val current = ThemeManager.instance
        if (current == null) {
            val manager = ThemeManager()
            manager.themeMode = PrefsManager.getInstance(this).prefs.getInt("key_theme", -1)
            manager.contextRef = WeakReference(this)
            ThemeManager.instance = manager
        } else {
            current.contextRef = WeakReference(this)
        }
        val isDarkTheme = ThemeManager.instance!!.isDarkTheme()
        // setTheme runs before super.onCreate and setContentView so the chosen theme applies to
        // the window and to every inflated view.
        setTheme(if (isDarkTheme) R.style.CGallery_Lib_Album_Dark else R.style.CGallery_Lib_Album_Light)
        super.onCreate(savedInstanceState)
        applySystemBarStyle(isDarkTheme)
        setContentView(R.layout.activity_lib_album)
        setupViews()
        // A missing key-full-screen gives false, so fitsSystemWindows becomes true; null extras
        // leave the layout unchanged.
        intent.extras?.getBoolean("key-full-screen", false)?.apply {
            findViewById<ConstraintLayout>(R.id.album_layout)
                .fitsSystemWindows = !this
        }

        toolbar = findViewById(R.id.album_toolbar)
        toolbar.setOnMenuItemClickListener(ToolbarMenuListener(this))
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The gift menu item is optional; when gifts are hidden its view stops animating and the
        // item is hidden, otherwise visibility follows GiftConfig.
        val giftItem = toolbar.menu.findItem(R.id.action_gift_view)
        if (giftItem != null) {
            val giftView = giftItem.actionView as GiftSwitchView
            if (!GiftUtils.isGiftHidden(this)) {
                GiftUtils.bindGiftView(this, giftView)
                GiftViewHelper.startAnimation(giftView)
                giftItem.isVisible = GiftConfig.isEnabled()
            } else {
                giftView.clearAnimation()
                giftView.visibility = View.GONE
                giftItem.isVisible = false
            }
        }

        selectTopView = findViewById(R.id.select_top_bar)
        selectTopView.setup()
        selectTopView.setSelectCallback(selectCallback)


        val fragment = LibCameraAlbumFragment()
        // The fragment receives the launch extras as its arguments, and ads are switched on before
        // it is added.
        fragment.arguments = intent?.extras
        fragment.showAds = true
        albumFragment = fragment
        addFragmentInActivity(
            this,
            fragment,
            R.id.album_container,
            LibCameraAlbumFragment::class.simpleName
        )
    }

    /**
     * In select mode the toolbar becomes INVISIBLE, keeping its layout space, while the selection
     * bar is shown in its place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        inSelectMode = event.selectMode
        selectTopView.visibility = if (inSelectMode) View.VISIBLE else View.GONE
        toolbar.visibility = if (event.selectMode) View.INVISIBLE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeEvent) {
        // Count updates that arrive outside select mode are dropped.
        if (inSelectMode) {
            selectTopView.setSelectCount(event.selectCount)
            selectTopView.setTotal(event.totalCount)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop.
        EventBusUtil.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtil.unregister(this)
    }

    /**
     * Detail screens opened from this host use LibMediaDetailActivity.
     */
    override fun getDetailActivityClass(): Class<LibMediaDetailActivity> =
        LibMediaDetailActivity::class.java

    override fun canShowBanner() = false

}
