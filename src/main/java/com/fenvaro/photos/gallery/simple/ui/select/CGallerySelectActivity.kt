/*
 * Hosts a SelectFragment as a themed media picker, building its arguments from the launching
 * intent and turning an ACTION_PICK request's MIME type and multi-select flag into the fragment's
 * own keys. A nested bundle from the extras is kept in selectBundle and handed to an external
 * callback once content is ready. Media returned through a shared transition is posted again on
 * EventBus.
 */
package com.fenvaro.photos.gallery.simple.ui.select

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectFragment
import event.ShareResultEvent
import app.prefs.PrefsManager
import proxy.CallbackProxyHolder
import theme.ThemeManager
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class CGallerySelectActivity : BaseActivity() {
    // 供 onContentReady 回调使用的原始 Bundle
    var selectBundle: Bundle? = null

    override fun onContentReady() {
        super.onContentReady()
        // 通知外部回调，并传入选择参数
        val bundle = selectBundle
        // Skipped when no proxy or callback is registered; the WeakReference lets the activity be
        // collected while the callback holds it.
        CallbackProxyHolder.callbackProxy?.cGalleryCallback?.onSelectActivityResume(WeakReference(this), bundle)
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                // The class loader must know MediaItem for getParcelableExtra to unparcel it, and
                // nothing is posted without a MediaItem.
                it.setExtrasClassLoader(MediaItem::class.java.classLoader)
                val mediaItem = it.getParcelableExtra<MediaItem>("key-result-shared")
                val fragment = it.getStringExtra("args-from-fragment")
                mediaItem?.let { EventBus.getDefault().post(ShareResultEvent(it, fragment)) }
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, since a result set afterwards
        // would not reach the caller.
        setResult(Activity.RESULT_CANCELED, Intent())
        super.onBackPressed()
        val callbackProxy = CallbackProxyHolder.callbackProxy
        if (callbackProxy != null) {
            callbackProxy.cGalleryCallback
            WeakReference(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to ThemeManager only when there are no extras at all, because extras without
        // the key read as false.
        val isDarkTheme = intent.extras?.getBoolean("args-dark-theme")
            ?: ThemeManager.getInstance(this).isDarkTheme()
        val themeManager = ThemeManager.getInstance(this)
        if (isDarkTheme) {
            themeManager.themeMode = 1
        }
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(if (isDarkTheme) R.style.CGallery_Select_Dark else R.style.CGallery_Select_Light)
        applySystemBarStyle(isDarkTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)

        applyScreenFlip(
            PrefsManager.getInstance(this).defaultPrefs.getInt(
                "key_screen_flip",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            )
        )

        val action = intent.action
        selectBundle = intent.extras?.getBundle("args-select-bundle")
        // Copies the extras so the changes below go into the fragment's arguments without altering
        // the intent.
        val bundle = if (null != intent.extras) Bundle(intent.extras) else Bundle()
        if (null != action && TextUtils.equals(Intent.ACTION_PICK, intent.action)) {
            val intentType: String? = intent.type
            // 自定义选择，需要做类型转换
            val type = when (intentType) {
                "image/*" -> 2

                "video/*" -> 4

                else -> 1
            }
            bundle.putInt("args-media-type", type)
            bundle.putBoolean(
                "args-filter-out-gif",
                bundle.getBoolean("args-filter-out-gif")
            )
            bundle.putBoolean("args-finish-activity", true)
            val allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            if (allowMultiple) {
                bundle.putInt(
                    "args-max-select-count",
                    10
                )
            } else {
                bundle.putInt("args-max-select-count", 1)
            }
        }

        // On recreation the FragmentManager restores the fragment itself, so adding it again here
        // would duplicate it.
        if (savedInstanceState == null) {
            val fragment: Fragment = SelectFragment().apply {
                arguments = bundle
            }
            addFragmentInActivity(
                fragment,
                R.id.select_container,
                SelectFragment::class.java.simpleName,
                false,
                false
            )
        }
        afterCreate()
    }

}
