/*
 * Hosts the AI cutout screen: onCreate copies the launch intent's extras into fields, packs some
 * of them into a CutoutConfig, and gets a CutoutHandler from a factory made by reflection. It then
 * passes the image source and display flags to an AiCutoutDialogFragment through its arguments.
 * With key_style set, the fragment is added into the fl_ai_cutout container under coloured light
 * system bars; otherwise it is shown as a dialog. When the activity is recreated, the fragment the
 * FragmentManager restored is reused and only gets its callback set again, so a second copy is
 * never added.
 */
package com.fenvaro.aicutoutlib

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.commit
import callback.CutoutCallback
import collage.collagemaker.photoeditor.R
import config.CutoutConfig
import factory.CutoutCallbackFactory
import factory.CutoutHandler
import factory.DefaultCutoutCallbackFactory

class AiCutoutLibraryActivity: AppCompatActivity() {
    private var imageUri: Uri? = null
    private var imagePath: String = ""
    private var isUri = false
    private var isFromBackground = false
    private var hideEdge = false
    private var isImmediatelyBackground = false
    private var shopFileName: String? = null
    private var backgroundTitle: String? = null
    private var stencilBackgroundPosition = 0
    private var backgroundRadio = 0.5625f
    private var showBackgroundFragment = true
    private var defaultBackgroundWhite  =  false
    private var dismissCutout  =  true
    private var defaultSetBackground = false
    /**
     * Public so code holding this activity can read the options; built once in onCreate and not
     * changed afterwards.
     */
    var cutoutConfig: CutoutConfig? = null
    var cutoutHandler: CutoutHandler? = null
    private var cutoutContainer: FrameLayout? = null
    private var isStyle  =  false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_cutout_library)
        isUri = intent.getBooleanExtra("isUri",false)
        intent.getIntExtra("SaveType",0)
        val uri = intent.getStringExtra("imageUri")
        // TextUtils.isEmpty is true for both null and "", so a missing or blank extra leaves
        // imageUri null.
        if (!TextUtils.isEmpty(uri)){
            imageUri = Uri.parse(uri)
        }
        imagePath = intent.getStringExtra("imagePath").orEmpty()
        isFromBackground = intent.getBooleanExtra("isFromBackground",false)
        isImmediatelyBackground = intent.getBooleanExtra("isImmediatelyBackground",false)

        // From here on, each field's initial value is passed as the default, so an absent extra
        // keeps the value the field was declared with.
        hideEdge = intent.getBooleanExtra("key_background_hide_edge", hideEdge)
        shopFileName = intent.getStringExtra("key_shop_fileName")
        backgroundTitle = intent.getStringExtra("key_background_title")
        stencilBackgroundPosition = intent.getIntExtra("key_stencil_background_position", 0)
        backgroundRadio = intent.getFloatExtra("key_background_radio", backgroundRadio)
        showBackgroundFragment = intent.getBooleanExtra("key_is_show_background_fragment", showBackgroundFragment)
        defaultSetBackground = intent.getBooleanExtra("key_background_default_set_background", defaultSetBackground)

        isStyle  =  intent.getBooleanExtra("key_style",false)
        dismissCutout  =  intent.getBooleanExtra("key_dismiss_cutout",dismissCutout)
        defaultBackgroundWhite  =  intent.getBooleanExtra("key_default_background_white",defaultBackgroundWhite)

        // Style mode draws its own coloured system bars: fullscreen and translucent navigation are
        // cleared and bar backgrounds enabled, so the navigationBarColor and statusBarColor set
        // below take effect.
        if (isStyle) {
            val color = ContextCompat.getColor(this,R.color.cutout2_activity_bar_navigation_color)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val decorView: View = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
            //状态栏颜色
            window.navigationBarColor=color
            window.statusBarColor = color
        }

        cutoutConfig = CutoutConfig(
            shopFileName,
            backgroundTitle,
            stencilBackgroundPosition,
            backgroundRadio,
            showBackgroundFragment,defaultSetBackground,hideEdge,isImmediatelyBackground, isFromBackground
        )

        cutoutContainer = findViewById(R.id.fl_ai_cutout)
        // If creating the factory throws one of these three exceptions, the error is logged and
        // cutoutHandler stays null.
        val callbackFactory: CutoutCallbackFactory? = try {
            DefaultCutoutCallbackFactory::class.java.newInstance()
        } catch (e: ClassNotFoundException) {
            Log.e("CutoutCallbackUtils", "ClassNotFoundException  " + e.message)
            null
        } catch (e: InstantiationException) {
            Log.e("CutoutCallbackUtils", "InstantiationException  " + e.message)
            null
        } catch (e: IllegalAccessException) {
            Log.e("CutoutCallbackUtils", "IllegalAccessException  " + e.message)
            null
        }
        if (callbackFactory != null) {
            cutoutHandler = callbackFactory.create()
        }


        val aiCutoutDialogFragment  =  AiCutoutDialogFragment()
        val args = Bundle()
        // SaveType is always 3 here, whatever SaveType the intent carried.
        args.putInt("SaveType", 3)
        args.putBoolean("isUri", isUri)
        args.putBoolean("key_style", isStyle)
        // Only one image source goes into the arguments, chosen by isUri.
        if (isUri) {
            args.putString("imageUri", imageUri.toString())
        } else {
            args.putString("imagePath", imagePath)
        }
        args.putBoolean("isImmediatelyBackground", isImmediatelyBackground)
        args.putBoolean("key_default_background_white", defaultBackgroundWhite)
        args.putBoolean("key_dismiss_cutout", dismissCutout)
        aiCutoutDialogFragment.arguments = args
        // This lookup runs only after recreation. Dialog mode finds the fragment by the tag passed
        // to show(); style mode finds it by the container id used in add().
        val restored = if (savedInstanceState == null) null
            else if (!isStyle) supportFragmentManager.findFragmentByTag("AiCutout2DialogFragment")
            else supportFragmentManager.findFragmentById(R.id.fl_ai_cutout)
        if (restored is AiCutoutDialogFragment) {
            // The callback is a plain property, not an argument, so a restored fragment has none
            // until it is set here.
            restored.callback = CutoutCallback(this,imagePath)
        } else if (!isStyle) {
            aiCutoutDialogFragment.show(supportFragmentManager, "AiCutout2DialogFragment")
        } else {
            // commit(true) allows the commit even if state was already saved, accepting that it
            // may be lost.
            supportFragmentManager.commit(true) {
                add(R.id.fl_ai_cutout, aiCutoutDialogFragment)
            }
        }


        // In the restored case this instance is never attached, so setting its callback has no
        // visible effect.
        aiCutoutDialogFragment.callback = CutoutCallback(this,imagePath)
    }

}
