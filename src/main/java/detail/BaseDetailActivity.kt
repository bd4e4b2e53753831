/*
 * Hosts a detail fragment in a full-screen activity. onCreate resolves the theme, sets up the
 * window, builds the fragment from the intent extras and, after recreation, switches to the
 * fragment the fragment manager restored. A back press first tries an interstitial ad, and closing
 * it, or coming back after it was shown, finishes with a result carrying the displayed media item.
 * Pause, restart and destroy are posted on the default EventBus, and the destroy event carries the
 * caller's args and whether state was saved.
 */
package detail

import org.greenrobot.eventbus.EventBus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import ads.InterstitialAdCallback
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.promotion.ads.helper.AdsHelper
import event.DetailDestroyEvent
import event.DetailPauseEvent
import event.DetailRestartEvent
import app.prefs.PrefsManager
import theme.ThemeManager
import java.lang.ref.WeakReference

abstract class BaseDetailActivity : BaseActivity() {

    /**
     * Set when a back-press ad was shown and kept through saved state, so onResume finishes the
     * activity when the user returns.
     */
    var interstitialShown = false
    /**
     * When null, the activity always finishes with RESULT_CANCELED and without a shared-element
     * transition.
     */
    var argsFromFragment: String? = null

    /**
     * JvmName renames the generated getter so it does not clash with the explicit
     * getDetailFragment(), which has the same JVM signature.
     */
    @get:JvmName("detailFragmentOf")
    lateinit var detailFragment: BaseDetailFragment

    fun getDetailFragment(): BaseDetailFragment = detailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and window are set before super.onCreate and setContentView, and the same
        // light flag drives the system bar style below.
        val shouldLight = applyTheme()
        setupWindow(shouldLight)
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(PlayerController.getInstance(applicationContext))

        setContentView(R.layout.activity_detail)

        val argsFromDetailsShower = intent.extras
        argsFromDetailsShower?.apply {
            argsFromFragment = getString("args-from-fragment")
        }

        // A new fragment is always built with the full intent extras as arguments, even when a
        // restored one replaces it next.
        detailFragment = createDetailFragment(argsFromDetailsShower).apply {
            arguments = intent.extras
        }

        // After recreation the fragment manager already holds a restored fragment, so
        // detailFragment points at that attached instance; if several match, the last one wins.
        if (savedInstanceState != null) {
            /**
             * Из списка созданных фрагментов находим наш detailFragment
             */
            supportFragmentManager.fragments.forEach {
                if (it is BaseDetailFragment) {
                    detailFragment = it
                }
            }
        }

        applySystemBarStyle(shouldLight, Int.MAX_VALUE, navigationColor = navigationBarColor)

        // A restored activity later finishes plainly, with no transition.
        restored = savedInstanceState != null
    }

    abstract fun createDetailFragment(args: Bundle?): BaseDetailFragment

    /**
     * Creates the shared ThemeManager on first use from "key_theme" (default -1), otherwise only
     * rebinds it to this activity through a weak reference; resolve() gives the light-style flag.
     */
    open fun applyTheme(): Boolean {
        if (ThemeManager.instance == null) {
            ThemeManager.instance = ThemeManager().apply {
                theme = PrefsManager.getInstance(this@BaseDetailActivity).defaultPrefs.getInt("key_theme", -1)
                activity = WeakReference(this@BaseDetailActivity)
            }
        } else {
            ThemeManager.instance?.apply {
                activity = WeakReference(this@BaseDetailActivity)
            }
        }

        return ThemeManager.instance!!.resolve()
    }

    fun showDetailFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.select_detail_container, detailFragment)
            .commit()
    }

    final override fun finishAfterTransition() {
        val showingMedia = detailFragment.currentMediaItem()
        val data = Intent()
        // RESULT_OK needs both a showing item and the caller's args, which are echoed back under
        // the same key.
        if (showingMedia != null && argsFromFragment != null) {
            data.putExtra("key-result-shared", showingMedia)
            argsFromFragment?.apply {
                data.putExtra("args-from-fragment", this)
            }
            setResult(Activity.RESULT_OK, data)
        } else {
            setResult(Activity.RESULT_CANCELED, data)
        }
        // The return transition runs only when the caller passed args and the activity was not
        // recreated; otherwise it finishes without animation.
        if (argsFromFragment == null || restored) {
            overridePendingTransition(0, 0)
            finish()
        } else {
            super.finishAfterTransition()
        }
    }

    var restored = false
    final override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        interstitialShown = savedInstanceState.getBoolean("key-show-interstitial-ad")
    }

    final override fun onBackPressed() {
        // showInterstitialAd reports whether an ad was shown; if so, finishing waits for
        // onAdClosed instead of the normal back handling.
        val isBackPressedAdsShow = AdsHelper.getInstance(application).showInterstitialAd(this, "", true, object :
            InterstitialAdCallback {
            override fun onAdClosed() {
               finishAfterTransition()
            }

            override fun onAdShown() {
            }
        })
        interstitialShown = isBackPressedAdsShow
        if (! isBackPressedAdsShow){
            super.onBackPressed()
        }

    }

    abstract fun setupWindow(lightStyle: Boolean)
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key-show-interstitial-ad", interstitialShown)
        // Marks that any following destroy comes after a state save; onResume clears it.
        stateSaved = true
    }

    final override fun onResume() {
        super.onResume()
        stateSaved = false
        // Returning after a back-press ad finishes the activity instead of showing it again.
        if (interstitialShown) {
            finishAfterTransition()
        }
    }

    var stateSaved = false

    final override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(DetailPauseEvent())
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(DetailDestroyEvent(argsFromFragment, stateSaved))
    }

    final override fun onRestart() {
        super.onRestart()
        EventBus.getDefault().post(DetailRestartEvent())
    }
}
