/*
 * Hosts the screen flow after an AI effect is chosen: onCreate turns the launching intent into an
 * argument bundle and shows a ProgressFragment, onFinishAIEffectProcess swaps it for a
 * CompareFragment, and onResultImageSaved moves on to AIResultSharedActivity and closes this one.
 * imageUri is shared state: it is set while building the bundle, passed to both fragments and kept
 * across recreation through the saved instance state. The ad, gallery and gift hooks called by the
 * fragments do nothing unless moduleCallback was built. A successful onActivityResult with a
 * returned URI restarts processing on that image with the same action.
 */
package com.fenvaro.media.cv.ai.set.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.effect.AdLoadingDialogCallback
import app.effect.GalleryLaunchCallback
import n8.ModuleCallback
import callback.AISetCallbackBuilder
import callback.MixedSetCallbackBuilder
import collage.collagemaker.photoeditor.R
import com.fenvaro.collage2.aieffect.view.AIResultSharedActivity
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher
import com.fenvaro.promotion.ads.helper.AdsHelper
import dialog.AdLoadingDialog
import listener.OnFinishProcessListener
import listener.OnGiftSwitchViewListener
import listener.OnResultImageSavedListener
import listener.OnToolbarBannerAdListener
import listener.OnToolbarNativeAdListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import pro.ProHelper
import gift.GiftUtils
import utils.AiViewUtils

/**
 * AI特效后的所有事件统一由AISetActivity处理
 */
class AISetActivity : AppCompatActivity(), OnFinishProcessListener, OnResultImageSavedListener,
    OnToolbarBannerAdListener,
    OnToolbarNativeAdListener, OnGiftSwitchViewListener {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    private var imageUri: Uri? = null

    var cachedCallback: ModuleCallback? = null

    // 通过反射创建回调构建器，失败时回调为空
    private val moduleCallback: ModuleCallback? = cachedCallback ?: let {
        val builder = try {
            MixedSetCallbackBuilder::class.java.newInstance() as AISetCallbackBuilder
        } catch (e: ClassNotFoundException) {
            Log.e("MixedSetCallbackBuilder", "ClassNotFoundException  " + e.message)
            null
        } catch (e: InstantiationException) {
            Log.e("MixedSetCallbackBuilder", "InstantiationException  " + e.message)
            null
        } catch (e: IllegalAccessException) {
            Log.e("MixedSetCallbackBuilder", "IllegalAccessException  " + e.message)
            null
        }
        builder?.build()
            .also {
                cachedCallback = it
            }

    }

    /**
     * 将 android调用者Intent 传递的方式转移至intent for activity
     */
    private fun buildBundleFromIntent( intent: Intent, uri: Uri? = null ): Bundle {
        // Throws unless the intent has an action and an image comes from either the uri argument
        // or intent.data; an explicit uri wins over intent.data.
        if (intent.action == null || (uri == null && intent.data == null)) {
            throw UnsupportedOperationException("You must specify the intent action as a parameter by AISetIntentTo")
        }
        uri?.let {
            imageUri = it
        } ?: kotlin.run {
            imageUri = intent.data
        }

        val bundle = Bundle().apply {
            putString(
                "key_intent_action",
                intent?.action
            )
            putParcelable("key_image_uri", imageUri)
        }

        // Adds action-specific extras with defaults: for example, the age change action with no
        // key_age extra puts key_age = 10, and super resolution falls back to a scale factor of 4.
        // Colorize adds nothing, the sketch type is copied only when present, and any other action
        // throws.
        when (intent.action) {
            "com.fenvaro.media.supper.resolution.ali" ->
                bundle.putInt(
                    "key_sr_scale_factor",
                    intent.getIntExtra("key_sr_scale_factor", 4)
                )
            "com.fenvaro.media.colorize.ali" ->
                return bundle
            "com.fenvaro.media.portrait.cartoon.ali" -> {
                intent.getStringExtra("key_ali_portrait_anime_type")?.let { type ->
                    bundle.putString("key_ali_portrait_anime_type", type)
                }// 有则传递 没有则不传递
            }
            "com.fenvaro.media.portrait.sketch.ali" -> {
                intent.getStringExtra("key_ali_sketch_type")?.let { type ->
                    bundle.putString("key_ali_sketch_type", type)
                }
            }
            "com.fenvaro.media.age.change.tencent" -> {
                bundle.putInt("key_age", intent.getIntExtra("key_age", 10))
            }
            else -> {
                throw UnsupportedOperationException("We need intent action define in AISetIntentTo")
            }
        }
        return bundle
    }

    /**
     * Replaces whatever is in the container with the comparison screen, taking the action from the
     * activity's own intent and the image from imageUri, so imageUri must already be set or
     * restored.
     */
    private fun showCompareFragment(resultFilePath: String) {
        val bundle = Bundle().apply {
            putString("key_intent_action", intent.action)
            putParcelable("key_image_uri", imageUri)
            putString("key_result_file_path", resultFilePath)
        }
        val fragment = CompareFragment().apply {
            arguments = bundle
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment).commit()
    }


    private fun showFragment(fragment: ProgressFragment, bundle: Bundle? = null) {
        fragment.arguments =
            bundle
        // One pop is queued per back-stack entry, so a count of 2 queues two pops; the pops and
        // the later commit run in that queued order, and the new fragment is added rather than
        // replacing the container's content.
        if (supportFragmentManager.backStackEntryCount > 0) {
            for (i in 0 until supportFragmentManager.backStackEntryCount) {
                supportFragmentManager.popBackStack()
            }
        }
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment)
            .commit()
    }

    override fun showBannerAd(container: FrameLayout) {
        moduleCallback?.apply {
            AiViewUtils.findApplication(this@AISetActivity)?.also { genApp ->
                AdsHelper.getInstance(genApp).showBannerAd(container)
            }
        }
    }


    /**
     * When moduleCallback is null, no dialog is shown and onResult is never invoked.
     */
    override fun loadAdWithLoading( onResult: (Boolean) -> Unit) {
        moduleCallback?.also {
            val app: Application? = application
            if (app != null) {
                AdLoadingDialog(this@AISetActivity).show(R.layout.ad_loading_dialog, AdLoadingDialogCallback(this@AISetActivity, app, onResult))
            }
        }

    }

    override fun requestGalleryAd() {
        moduleCallback?.apply {
            // Only the cartoon and age change actions mark the picked image as needing a face.
            val isFaceRequired = intent.action == "com.fenvaro.media.portrait.cartoon.ali" ||
                    intent.action == "com.fenvaro.media.age.change.tencent"
            AdsHelper.getInstance(application).showInterstitialAd(
                this@AISetActivity,
                "",
                true,
                GalleryLaunchCallback(this@AISetActivity, isFaceRequired)
            ).also {
                // If the interstitial was not shown, the gallery selector opens here at once, with
                // the face and network requirements attached; when it was shown,
                // GalleryLaunchCallback is given the same face flag.
                if(!it) {
                    val attachMsg = Bundle().apply {
                        putBoolean("key_face_required", isFaceRequired)
                        putBoolean("key_network_required", true)
                    }
                    SimpleGalleryLauncher.launchSelector(
                        this@AISetActivity,
                        16776961,
                        1,
                        1,
                        attachMsg,
                        false,
                        false
                    )
                }
            }
        }
    }



    override fun showGiftSwitch(context: FragmentActivity, lifecycle: Lifecycle, gift: FrameLayout) {
        moduleCallback?.apply {
            // The gift entry is added only when ProHelper.check() passes and the user is not VIP;
            // registering the view as an observer ties it to the given lifecycle.
            if (ProHelper.check()) {
                if (!GiftUtils.isVip()) {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_toolbar_gift_item, null)
                    val giftSwitchView = view.findViewById<GiftSwitchView>(R.id.iv_gift_cover)
                    lifecycle.addObserver(giftSwitchView)
                    gift.addView(view)
                    GiftUtils.setupGiftSwitchView(context, giftSwitchView)
                }
            }
        }
    }

    /**
     * The share screen opens only when moduleCallback exists, but this activity finishes in every
     * case.
     */
    override fun onResultImageSaved(imageSaveFilePath: Uri?) {
        moduleCallback?.apply {
            Intent(this@AISetActivity, AIResultSharedActivity::class.java).also {
                it.putExtra("key_image_uri", imageSaveFilePath)
                startActivity(it)
                finish()
            }
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK with a returned data URI closes the activity; the
        // request code is not checked.
        if (resultCode == Activity.RESULT_OK) data?.data?.also { imageUri ->
            val bundle = if (intent != null) buildBundleFromIntent(intent, imageUri) else null
            // The returned URI overrides intent.data, so the same action runs again on the new
            // image through a fresh ProgressFragment.
            bundle?.also {
                showFragment(ProgressFragment(), it)
            }
            return
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = -0xebeae8
        window.navigationBarColor = -0xebeae8
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // On API 28 and above, content may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        setContentView(R.layout.layout_ai_set_activity)
        // Only a first launch builds arguments and adds the progress screen; on recreation the
        // FragmentManager restores the fragments and only imageUri is read back.
        if (savedInstanceState == null) {
            val bundle = if (intent != null) buildBundleFromIntent(intent) else null
            bundle?.also {
                showFragment(ProgressFragment(), it)
            }
        } else {
            imageUri = savedInstanceState.getParcelable("key_image_uri")
        }
        // A back press asks moduleCallback to show an interstitial that finishes when done; if
        // that call returns false, or there is no callback, the activity finishes at once.
        onBackPressedDispatcher.addCallback(this) {
            moduleCallback?.also { calBack ->
                if (!calBack.showInterAd( this@AISetActivity ) {
                    finish()
                }) {
                    finish()
                }
            } ?: kotlin.run {
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so the compare screen still has the source image after recreation.
        outState.putParcelable("key_image_uri", imageUri)
    }

    override fun showNativeAd(container: FrameLayout) {
        moduleCallback?.apply {
            AiViewUtils.findApplication(this@AISetActivity)?.also { genApp ->
                val adsHelper = AdsHelper.getInstance(genApp)
                // Loads only when the helper has at least one ad source, walking them with a fresh
                // list iterator.
                if (adsHelper.adSources.isNotEmpty()) {
                    adsHelper.loadAd(
                        this@AISetActivity,
                        adsHelper.adSources.listIterator(),
                        container,
                        302,
                        "",
                        0,
                        0,
                        null
                    )
                }
            }
        }
    }

    override fun loadNativeAd( container: FrameLayout) {
        moduleCallback?.apply {
            AiViewUtils.findApplication(this@AISetActivity)?.also { genApp ->
                AdsHelper.getInstance(genApp).loadNativeAd(this@AISetActivity, container)
            }
        }

    }




    override fun onFinishAIEffectProcess(resultFilePath: String) {
        moduleCallback?.apply {
            // The compare screen is shown from the interstitial's completion lambda, or directly
            // when showInterAd returns false; the module callback is told the process finished in
            // both cases, right after that call returns.
            this.showInterAd(this@AISetActivity) {
                showCompareFragment(resultFilePath)
            }.also {
                if(!it) {
                    showCompareFragment(resultFilePath)
                }
                this.onFinishAIEffectProcess(this@AISetActivity)
            }
        } ?: kotlin.run {
            // Without a callback no ad is attempted and the comparison shows at once.
            showCompareFragment(resultFilePath)
        }
    }

    /**
     * Unlike showBannerAd, this goes through AdsHelper.showAd with the same placement value that
     * showNativeAd passes to loadAd.
     */
    override fun showAdBanner(container: FrameLayout) {
        moduleCallback?.apply {
            AiViewUtils.findApplication(this@AISetActivity)?.also { genApp ->
                AdsHelper.getInstance(genApp).showAd(
                    302,
                    container
                )
            }
        }
    }

}
