/*
 * Shows the album children screen by hosting CutoutChildrenFragment with the intent's extras,
 * after picking a night or light theme from the shared ThemeManager. Shared-element reentry
 * results are re-posted on the EventBus, and activity results are passed straight to the fragment.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import org.greenrobot.eventbus.EventBus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import event.ShareResultEvent
import app.prefs.PrefsManager
import theme.ThemeManager
import java.lang.ref.WeakReference

class CutoutAlbumChildrenActivity : BaseActivity() {

    lateinit var mChildrenFragment: CutoutChildrenFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animations turns off the window transition for this launch.
        overridePendingTransition(0, 0)
        // Create the shared theme manager from the saved theme on first use, else rebind it to this activity
        val themeManager = ThemeManager.instance
        if (themeManager == null) {
            val manager = ThemeManager()
            // The theme is -1 when none has been saved.
            manager.theme = PrefsManager.getInstance(this).defaultPrefs.getInt("key_theme", -1)
            manager.contextRef = WeakReference(this)
            ThemeManager.instance = manager
        } else {
            themeManager.contextRef = WeakReference(this)
        }
        // instance is non-null here because both branches above leave it set.
        val isNight = ThemeManager.instance!!.isNight()
        val themeId = if (isNight) {
            R.style.CGallery_Cutout_Children_Night
        } else {
            R.style.CGallery_Cutout_Children_Light
        }
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(themeId)
        setContentView(R.layout.activity_album_children)
        applySystemBarStyle(isNight)
        // The fragment is created only when the intent carries extras, which become its arguments.
        intent.extras?.let { bundle ->
            mChildrenFragment = CutoutChildrenFragment().apply {
                arguments = bundle
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, mChildrenFragment).commit()
        }
    }

    /**
     * Posts the media item returned by a reentering transition together with the fragment it came from.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Setting the class loader lets the Parcelable MediaItem be read back from the extras.
            data?.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val resultMedia = data?.getParcelableExtra<MediaItem>("key-result-shared")
            val fromFragment = data?.getStringExtra("args-from-fragment")
            resultMedia?.let {
                // An event is posted only when an item came back; fromFragment may be null.
                EventBus.getDefault().post(ShareResultEvent(it, fromFragment))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, whatever the request code.
        mChildrenFragment.onActivityResult(requestCode, resultCode, data)
    }
}
