/*
 * Runs the home screen: it lays out a toolbar, a horizontal row of edit groups, a shop fragment
 * and a bottom banner edge to edge, and moves the banner above a visible navigation bar. Storage
 * permissions gate the AI tools. Request code 100 and the return code 123 both end by initializing
 * the gallery and asking for media location access. onActivityResult sends each picker result to a
 * photo editor, the cutout screen or an AI screen, by request code. On window focus it fills
 * shared GiftUtils state once, asks for the promotion app list and ad consent, and starts ads.
 * Back presses go through rate and exit dialogs.
 */
package com.fenvaro.collage2.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import collage.collagemaker.photoeditor.R

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity
import com.fenvaro.collage2.aieffect.adapter.AiEffectLargeAdapter
import com.fenvaro.collage2.data.EditTopGroup
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import com.fenvaro.lib.photos.mivarex.activity.StickerShowActivity
import com.fenvaro.media.cv.ai.recommend.AIEffectRecommendActivity
import com.fenvaro.media.cv.ai.set.Constants
import com.fenvaro.media.cv.ai.set.ui.AISetActivity
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher
import com.fenvaro.promotion.ads.helper.AdsHelper

import app.adsconfig.AdsConfigProvider
import app.adsconsent.ConsentFailureListener
import app.adsinit.AdsInitCallback
import app.adsinit.ConsentSuccessListener
import app.aieffect.AiCartoonLauncher
import app.collage.decoration.EditTopItemDecoration
import app.collage.edit.TopGroupAdapter
import o5.NetworkUtils
import app.consent.ConsentParamsFactory
import app.gift.EditorListener
import gift.GiftListener
import gift.GiftUtils
import install.AppInstallChecker
import gift.PromotionState
import app.nativead.NativeAdManager
import app.screen.PermissionHelper
import app.screen.RegionUtils
import app.screen.StatusBarUtils
import app.sticker.MivaRexListener
import com.fenvaro.lib.photos.download.bean.StickerGroup
import app.mivarex.MivaRexFragment

import java.io.File
import java.util.Arrays
import java.util.Locale
import java.util.Random

import kotlin.jvm.internal.Ref

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity
import net.fenvaro.android.xmlparser.widget.dialog.ExitDialog
import net.fenvaro.android.xmlparser.widget.dialog.RateDialog

class MainActivity : AppCompatActivity(), TopGroupAdapter.TopItemListener, MivaRexListener, View.OnClickListener,
    GiftListener, AiEffectLargeAdapter.ItemClickListener {
    companion object {
        /**
         * Indexed by the position passed to openAiEffect, so valid positions are 0 to 6. Each
         * value is both the request code for the gallery picker and the case onActivityResult
         * switches on when the pick returns.
         */
        @JvmField
        val aiToolRequestCodes = intArrayOf(
            65281,  // 3D人像卡通化
            65282,  // 线稿漫画化
            65285,  // 阿里AI-全能素描风格
            65284,  // 艺术风格
            65286,  // 阿里AI-AI黑白图像上色
            65283,  // 素描特效
            65287   // 腾讯AI-人脸变老
        )
    }

    // 界面构建
    lateinit var toolbar: Toolbar
    lateinit var settingButton: ImageView
    lateinit var giftButton: ImageView
    /**
     * Container for the bottom banner. The insets listener sets its bottom margin, the ads success
     * callback shows the banner in it, and onDestroy removes the banner and its children.
     */
    lateinit var bottomBannerLayout: FrameLayout

    // 编辑界面group
    lateinit var editTopRecyclerView: RecyclerView

    /**
     * Default shared preferences. They hold the AI effect free-use count and the last chosen AI
     * tool position that onResume reads back. They are assigned in onCreate before onResume can
     * use them.
     */
    lateinit var preferences: SharedPreferences

    lateinit var mainLayout: ConstraintLayout
    /**
     * Host view that onCreate fills by replacing its content with the MivaRexFragment.
     */
    lateinit var shopFrameLayout: FrameLayout

    /**
     * Gets the shared PermissionHelper instance under its class lock, creating it on first use.
     * Every caller therefore works with the same permissionDialog reference.
     */
    val permissionHelper: PermissionHelper = synchronized(PermissionHelper::class.java) {
        if (PermissionHelper.instance == null) {
            synchronized(PermissionHelper::class.java) {
                if (PermissionHelper.instance == null) {
                    PermissionHelper.instance = PermissionHelper()
                }
            }
        }
        PermissionHelper.instance!!
    }
    /**
     * Filled by onRequestPermissionsResult for code 100 and checked again in onActivityResult for
     * code 123. It is cleared only at the start of each code 100 result.
     */
    val deniedPermissions = ArrayList<String>()

    /**
     * Builds the views and wires their listeners. It must run before any callback that touches the
     * lateinit fields.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // 布局延伸到状态栏和导航栏下方
        val window = window
        // Lets content draw under the status and navigation bars. The toolbar top margin and the
        // banner bottom margin below make up the space.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // Display cutout mode exists only from API 28. It lets the window extend into a short-edge
        // notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        toolbar = findViewById(R.id.main_toolbar)
        val toolbarLayoutParams = toolbar.layoutParams as ConstraintLayout.LayoutParams
        val statusbarHeight: Int = StatusBarUtils.getStatusBarHeight(this)
        // Uses the real status bar height when it is known, and falls back to the main_top_margin
        // dimension when the height reads as 0. For example, a 63 px status bar gives a topMargin
        // of 63.
        toolbarLayoutParams.topMargin = if (statusbarHeight == 0) resources.getDimension(R.dimen.main_top_margin)
            .toInt() else statusbarHeight
        toolbar.layoutParams = toolbarLayoutParams
        settingButton = findViewById(R.id.home_setting)
        giftButton = findViewById(R.id.home_gift_ad)
        // edit
        editTopRecyclerView = findViewById(R.id.edit_top_recycle_view)
        val editTopLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The decoration gets only the group count. createGroups is called again for the adapter,
        // so both calls must return lists of the same length.
        val editTopDecoration = EditTopItemDecoration(applicationContext, EditTopGroup.createGroups().size)
        editTopRecyclerView.addItemDecoration(editTopDecoration)
        editTopRecyclerView.setLayoutManager(editTopLayoutManager)
        // 顶部group适配器
        val editTopAdapter = TopGroupAdapter(
            applicationContext,
            EditTopGroup.createGroups(), this
        )
        editTopRecyclerView.setAdapter(editTopAdapter)
        // 广告
        bottomBannerLayout = findViewById(R.id.home_bottom_banner_layout)
        mainLayout = findViewById(R.id.home_main_layout)
        shopFrameLayout = findViewById(R.id.shop_frame_layout)
        // Runs on every insets dispatch, so the banner margin follows rotation and the navigation
        // bar being shown or hidden. It returns the insets unchanged so that child views still
        // receive them.
        mainLayout.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                val layoutParams = bottomBannerLayout.layoutParams as ConstraintLayout.LayoutParams
                val activity = this@MainActivity
                val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                // 实际屏幕尺寸与可用尺寸不同时存在虚拟导航栏
                var hasNavigationBar = false
                if (windowManager != null) {
                    val display = windowManager.defaultDisplay
                    val size = Point()
                    val realSize = Point()
                    display.getSize(size)
                    display.getRealSize(realSize)
                    // A navigation bar is assumed when the usable size differs from the real size.
                    // For example, real 1080x2400 against usable 1080x2274 counts as a bar.
                    hasNavigationBar = realSize.x != size.x || realSize.y != size.y
                }
                var bottomMargin = 0
                if (hasNavigationBar) {
                    val display = activity.window.windowManager.defaultDisplay
                    val realSize = Point()
                    display.getRealSize(realSize)
                    val decorView = activity.window.decorView
                    var navigationBarShown = true
                    // In landscape the bar is hidden when the content view is as wide as the real
                    // screen. In portrait it is hidden when the visible frame reaches the real
                    // screen height.
                    if (Configuration.ORIENTATION_LANDSCAPE == activity.resources.configuration.orientation) {
                        val content = decorView.findViewById<View>(android.R.id.content)
                        if (realSize.x == content.width) {
                            navigationBarShown = false
                        }
                    } else {
                        val rect = Rect()
                        decorView.getWindowVisibleDisplayFrame(rect)
                        if (rect.bottom == realSize.y) {
                            navigationBarShown = false
                        }
                    }
                    if (navigationBarShown) {
                        val res = activity.resources
                        // Looks up the system navigation_bar_height dimension by name. The
                        // banner's bottom margin becomes that pixel size; in every other case it
                        // stays 0.
                        bottomMargin = res.getDimensionPixelSize(
                            res.getIdentifier("navigation_bar_height", "dimen", "android")
                        )
                    }
                }
                layoutParams.bottomMargin = bottomMargin
                bottomBannerLayout.layoutParams = layoutParams
                return insets
            }
        })
        // A value from 0 to 49, passed to the fragment as key_intercept_Size.
        val pos = Random().nextInt(50)
        val fragment: Fragment = MivaRexFragment()
        val arguments = Bundle()
        arguments.putBoolean("isImmersiveStatusBar", false)
        arguments.putInt("key_init_select_position", 0)
        arguments.putInt("key_intercept_Size", pos)
        fragment.arguments = arguments
        NetworkUtils.themeStyle = "white"
        // bundle2 is the same Bundle object as arguments. The put below therefore replaces the
        // earlier false, and the fragment receives isImmersiveStatusBar as true.
        val bundle2 = arguments
        bundle2.putBoolean("isImmersiveStatusBar", true)
        fragment.arguments = bundle2
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.replace(R.id.shop_frame_layout, fragment, null)
        transaction.commit()
        settingButton.setOnClickListener(this)
        giftButton.setOnClickListener(this)
        // Media location access is requested at startup only when storage permission is already
        // held. Otherwise the storage request waits until an AI tool is opened.
        if (PermissionHelper.hasStoragePermission(this)) {
            requestMediaLocationPermission()
        }
    }

    /**
     * Releases shared ad state. The permission dialog reference is dropped so the shared helper
     * does not keep it.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (permissionHelper.permissionDialog != null) {
            permissionHelper.permissionDialog = null
        }
        // Gets or creates the NativeAdManager under its lock. Each native ad is destroyed before
        // the list is cleared, and observers of adsData receive an empty list.
        val nativeAdManager = synchronized(NativeAdManager.LOCK) {
            if (NativeAdManager.instance == null) {
                NativeAdManager.instance = NativeAdManager()
            }
            NativeAdManager.instance!!
        }
        for (nativeAd in nativeAdManager.nativeAds) {
            nativeAd.destroy()
        }
        nativeAdManager.adsData.value = ArrayList()
        nativeAdManager.nativeAds.clear()
        // Removes the banner through AdsHelper, then clears any remaining children of the
        // container.
        AdsHelper.getInstance(application).removeBanner(bottomBannerLayout)
        val adView: ViewGroup? = bottomBannerLayout
        if (adView != null) {
            adView.removeAllViews()
        }
    }

    /**
     * Every back press is consumed, including when the activity is already finishing and nothing
     * happens. Other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Landscape, or promotions being disabled, exits at once with no dialogs.
            if (resources.configuration.orientation
                == Configuration.ORIENTATION_LANDSCAPE
            ) {
                finish()
            } else if (!PromotionState.isPromotionEnabled(application)) {
                finish()
            } else if (!isFinishing) {
                // Fills GiftUtils.preferences here because onWindowFocusChanged may not have run
                // yet.
                if (GiftUtils.preferences == null) {
                    GiftUtils.preferences = PreferenceManager.getDefaultSharedPreferences(this)
                }
                // Until APP_RATE is stored as true, back shows the rate dialog instead of exiting.
                if (GiftUtils.preferences!!.getBoolean("APP_RATE", false)) {
                    if (GiftUtils.canExitDirectly(this)) {
                        finish()
                    } else {
                        // An ad counts as loaded only when the native ad layout exists and has at
                        // least one child.
                        val adLayout = AdsHelper.getInstance(application).nativeAdLayout
                        var hasAd = false
                        if (adLayout != null) {
                            if (adLayout.childCount > 0) {
                                hasAd = true
                            }
                        }
                        val apps = GiftUtils.promotionApps
                        if (apps != null && !apps.isEmpty()) {
                            val size = apps.size
                            val index = GiftUtils.appIndex
                            // An out-of-range appIndex falls back to the first app. For example,
                            // with 3 apps, index 3 picks apps[0] and index 1 picks apps[1].
                            val app = if (size <= index) apps[0] else apps[index]
                            // Exits directly when the chosen app is already installed and either
                            // there is no ad or the exit dialog is to be skipped. Otherwise it
                            // shows the exit dialog.
                            if (AppInstallChecker.isInstalled(this, app.packageName)
                                && (!hasAd || GiftUtils.shouldSkipExitDialog(this))
                            ) {
                                finish()
                            } else {
                                ExitDialog().show(supportFragmentManager, ExitDialog.TAG)
                            }
                        } else if (hasAd && !GiftUtils.shouldSkipExitDialog(this)) {
                            ExitDialog().show(supportFragmentManager, ExitDialog.TAG)
                        } else {
                            finish()
                        }
                    }
                } else {
                    val fm = supportFragmentManager
                    val rateDialog = RateDialog()
                    rateDialog.show(fm, RateDialog.TAG)
                }
            }
            return true
        }
        return false
    }

    /**
     * Only request code 100 is handled. The result for the media location request, sent with code
     * 0, is ignored.
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            deniedPermissions.clear()
            var isSuccess = true
            // Records each denied permission. When no rationale is to be shown, the permission
            // dialog is requested once for each such permission; otherwise a failure toast is
            // shown.
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isSuccess = false
                    deniedPermissions.add(permissions[i])
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        permissionHelper.showPermissionDialog(this)
                    } else {
                        Toast.makeText(this, R.string.permission_authorization_failed, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
            // When every entry is granted, the gallery is initialized and media location is
            // requested. An empty result, such as an interrupted request, skips the loop and also
            // reaches this branch.
            if (isSuccess) {
                Toast.makeText(this, R.string.permission_authorized, Toast.LENGTH_SHORT)
                    .show()
                SimpleGalleryLauncher.getInstance().initialize(application)
                requestMediaLocationPermission()
            }
        }
    }

    /**
     * Sends one request for the whole array as soon as any permission in it is missing. When
     * nothing was missing, the gallery is initialized right away instead of waiting for the result
     * callback.
     */
    fun checkAndRequestPermissions(array: Array<String>) {
        for (permission in array) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, array, 100)
                break
            }
        }
        // Checks PermissionHelper.getStoragePermissions, not the array passed in. Both match only
        // when the caller passes that same list, as openAiEffect does.
        if (hasAllPermissions()) {
            SimpleGalleryLauncher.getInstance().initialize(application)
            requestMediaLocationPermission()
        }
    }

    fun requestMediaLocationPermission() {
        // ACCESS_MEDIA_LOCATION is requested only on API 30 and higher, with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION),
                0
            )
        }
    }

    /**
     * Needs storage permission first; without it, it starts the request and returns. The tool is
     * not reopened automatically after the permission is granted.
     */
    fun openAiEffect(id: Int) {
        if (hasAllPermissions()) {
            val useTimes = preferences.getInt("key_ai_effect_free_use_count", 0)
            // Once the stored free-use count reaches RegionUtils.notIndia, the recommend screen
            // opens instead of the picker. The count is only read here, never changed.
            if (useTimes >= RegionUtils.notIndia) {
                val intent = Intent(this, AIEffectRecommendActivity::class.java)
                startActivity(intent)
            } else {
                val bundle = Bundle()
                // Every tool needs a face except code 65286. For example, id 4 maps to 65286 and
                // gets false, while id 0 maps to 65281 and gets true.
                bundle.putBoolean("key_face_required", aiToolRequestCodes[id] != 65286)
                bundle.putBoolean("key_network_required", true)
                // Saves the position so that onResume can reopen the same tool when the activity's
                // intent asks for a next image.
                preferences.edit().putInt("key_ai_effect_next_img_position", id).apply()
                SimpleGalleryLauncher.openSelectorWithBundle(
                    this,
                    aiToolRequestCodes[id],
                    bundle,
                    false,
                    false
                )
            }
        } else {
            checkAndRequestPermissions(PermissionHelper.getStoragePermissions())
        }
    }

    /** A tap on an effect of the shop panel's AI tab. */
    override fun onItemClick(position: Int) = openAiEffect(position)

    /**
     * Any exception while checking counts as not granted, so this errs toward asking again.
     */
    fun hasAllPermissions(): Boolean {
        for (permission in PermissionHelper.getStoragePermissions()) {
            try {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            } catch (ignored: Exception) {
                return false
            }
        }
        return true
    }


    /**
     * Clicks on other views are ignored.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.home_gift_ad) {
            val intent = Intent(this, GiftWithGameActivity::class.java)
            startActivity(intent)
        } else if (id == R.id.home_setting) {
            val intent = Intent(this, CollageSettingActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Stores the loaded items in GiftUtils, redraws the gift icon, and rebuilds the options menu.
     */
    override fun onEditTopItemsChanged(items: ArrayList<*>) {
        GiftUtils.setLoadedApps(items)
        GiftUtils.updateGiftIcon(this)
        invalidateOptionsMenu()
    }

    /**
     * Opens the sticker screen for the tapped group, using its file name as the key, in full
     * screen.
     */
    override fun onGroupSelected(bean: StickerGroup) {
        val intent = Intent(this, StickerShowActivity::class.java)
        intent.putExtra("key-group-name", bean.fileName)
        intent.putExtra("key-full-screen", true)
        startActivity(intent)
    }

    /**
     * Has two independent parts. The code 123 permission recheck runs whatever the result code is,
     * and the picker dispatch runs only for RESULT_OK.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 123 shows the permission dialog again on the first stored permission still missing.
        // An empty denied list counts as success.
        if (requestCode == 123) {
            var isSuccess = true
            for (deniedPermission in deniedPermissions) {
                if (ContextCompat.checkSelfPermission(this, deniedPermission) != PackageManager.PERMISSION_GRANTED) {
                    isSuccess = false
                    permissionHelper.showPermissionDialog(this)
                    break
                }
            }
            if (isSuccess) {
                val dialog = permissionHelper.permissionDialog
                if (dialog != null) {
                    dialog.dismiss()
                }
                requestMediaLocationPermission()
                SimpleGalleryLauncher.getInstance().initialize(application)
                Toast.makeText(this, "Authorized", Toast.LENGTH_SHORT).show()
            }
        }
        // Each case below dereferences data with !!, so an OK result without an Intent throws.
        if (resultCode == RESULT_OK) {
            Log.e("collageTest", "resultCode=$resultCode")
            when (requestCode) {
                // Code 5 sends every picked URI to the poster editor, which saves to DCIM/Camera.
                5 -> {
                    val selectedUris = SimpleGalleryLauncher.getSelectedUris(data!!)
                    val builder = PhotoEditorLauncher.Builder(this)
                    builder.savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .toString() + "/Camera"
                    builder.editorType = "poster"
                    builder.editorStyle = PhotoEditorLauncher.defaultStyle
                    builder.isImmersiveStatusBar = true
                    builder.imageUris = selectedUris
                    builder.newMultiple = true
                    builder.build().launch()
                }

                // Code 6 takes only the first picked URI and opens the single-photo editor with
                // the cutout library. An empty selection throws here.
                6 -> {
                    val selectedUri = SimpleGalleryLauncher.getSelectedUris(data!!)[0]
                    val photoBuilder = PhotoEditorLauncher.Builder(this)
                    photoBuilder.savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .toString() + "/Camera"
                    photoBuilder.editorType = "single"
                    photoBuilder.editorStyle = PhotoEditorLauncher.defaultStyle
                    photoBuilder.isImmersiveStatusBar = true
                    photoBuilder.useCutoutLib = true
                    photoBuilder.singleUri = selectedUri
                    photoBuilder.newMultiple = true
                    photoBuilder.build().launch()
                }

                // Code 7 uses only the first path from key-select-paths. With no paths, nothing is
                // launched.
                7 -> {
                    val resultIntent = data!!
                    val selectPaths = ArrayList<String>()
                    if (resultIntent.hasExtra("key-select-paths")) {
                        val paths = resultIntent.getStringArrayListExtra("key-select-paths")
                        if (paths != null) {
                            selectPaths.addAll(paths)
                        }
                    }
                    if (!selectPaths.isEmpty()) {
                        val imagePath = selectPaths[0]
                        val cutoutIntent = Intent(this, AiCutoutLibraryActivity::class.java)
                        cutoutIntent.putExtra("SaveType", 3)
                        cutoutIntent.putExtra("isUri", false)
                        cutoutIntent.putExtra("imagePath", imagePath)
                        cutoutIntent.putExtra("key_background_hide_edge", false)
                        cutoutIntent.putExtra("key_background_default_set_background", true)
                        startActivity(cutoutIntent)
                    }
                }

                // The first four AI codes differ only in the cartoon type passed to
                // AiCartoonLauncher.
                65281 -> AiCartoonLauncher.startCartoon(this, data!!.data, Constants.PortraitCartoonType.ThreeD)
                65282 -> AiCartoonLauncher.startCartoon(this, data!!.data, Constants.PortraitCartoonType.HandDraw)
                65283 -> AiCartoonLauncher.startCartoon(this, data!!.data, Constants.PortraitCartoonType.Sketch)
                65284 -> AiCartoonLauncher.startCartoon(this, data!!.data, Constants.PortraitCartoonType.Art)

                // Opens the AI screen by action with the Full sketch type. The type is passed as
                // its value, not as the enum.
                65285 -> {
                    val imageUri = data!!.data
                    val type = Constants.PortraitSketchType.Full
                    val sketchIntent = Intent(this, AISetActivity::class.java)
                    sketchIntent.action = "com.fenvaro.media.portrait.sketch.ali"
                    sketchIntent.data = imageUri
                    sketchIntent.putExtra("key_ali_sketch_type", type.value)
                    startActivity(sketchIntent)
                }

                // Colorize needs only the image URI and the action.
                65286 -> {
                    val imageUri = data!!.data
                    val colorizeIntent = Intent(this, AISetActivity::class.java)
                    colorizeIntent.action = "com.fenvaro.media.colorize.ali"
                    colorizeIntent.data = imageUri
                    startActivity(colorizeIntent)
                }

                // The age-change screen receives a fixed key_age of 60.
                65287 -> {
                    val imageUri = data!!.data
                    val ageIntent = Intent(this, AISetActivity::class.java)
                    ageIntent.action = "com.fenvaro.media.age.change.tencent"
                    ageIntent.data = imageUri
                    ageIntent.putExtra("key_age", 60)
                    startActivity(ageIntent)
                }
            }
        }
    }

    /**
     * The gift icon is refreshed only after the app list has been loaded.
     */
    public override fun onResume() {
        super.onResume()
        if (GiftUtils.loadedApps != null) {
            GiftUtils.updateGiftIcon(this)
        }
        val intent = intent
        // When the intent asks for the next image, this reopens the AI tool that openAiEffect last
        // saved. A stored -1 means no tool has been chosen yet.
        val isNeedNext = intent.getBooleanExtra("key_ai_effect_whether_next_img", false)
        if (isNeedNext) {
            val position = preferences.getInt("key_ai_effect_next_img_position", -1)
            if (-1 != position) {
                openAiEffect(position)
            }
            // Resets the flag on the current intent so that a later resume does not reopen the
            // tool again.
            intent.putExtra("key_ai_effect_whether_next_img", false)
        }
    }

    public override fun onStart() {
        super.onStart()
    }

    // 初始化推荐应用数据，并请求广告授权
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Runs on every focus change, both gained and lost. Only the block guarded by
        // GiftUtils.initialized runs once, and the flag is set even when isInitAllowed is false.
        super.onWindowFocusChanged(hasFocus)
        if (!GiftUtils.initialized) {
            val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            GiftUtils.preferences = defaultPreferences
            GiftUtils.appIndex = 0
            defaultPreferences.getInt("app_open_times", 0)
            if (AppInstallChecker.isInitAllowed(this)) {
                val euCountry = ArrayList(Arrays.asList(*resources.getStringArray(R.array.eu_country)))
                val country: String = Locale.getDefault().country
                // The region is the lower-cased country when target_country lists it. Otherwise it
                // is "eu" when eu_country lists the upper-cased code, and empty in every other
                // case.
                val region: String = if (ArrayList(Arrays.asList(*resources.getStringArray(R.array.target_country)))
                        .contains(country.lowercase(Locale.getDefault()))
                ) {
                    country.lowercase(Locale.getDefault())
                } else if (euCountry.contains(country.uppercase(Locale.getDefault()))) {
                    "eu"
                } else {
                    ""
                }
                GiftUtils.regionPath = region
                // A region found only in eu_country gives V3/eu/PhotoAppList.xml. A region in
                // neither list gives V3/PhotoAppList.xml.
                if (!TextUtils.isEmpty(region)) {
                    GiftUtils.regionPath = "/" + GiftUtils.regionPath
                    GiftUtils.appListPath = listOf(
                        "V3",
                        GiftUtils.regionPath,
                        "/PhotoAppList.xml"
                    ).joinToString("")
                } else {
                    GiftUtils.regionPath = ""
                    GiftUtils.appListPath = "V3/PhotoAppList.xml"
                }
                // Icon and flash image folders live under filesDir and are created when missing.
                GiftUtils.iconDir = filesDir.toString() + "/icon/"
                GiftUtils.flashImageDir = filesDir.toString() + "/flashimg/"
                val iconDir = File(GiftUtils.iconDir)
                if (!iconDir.exists()) {
                    iconDir.mkdirs()
                }
                val flashImageDir = File(GiftUtils.flashImageDir)
                if (!flashImageDir.exists()) {
                    flashImageDir.mkdirs()
                }
                GiftUtils.startDialogTimes = GiftUtils.preferences!!.getInt("start_dialog_times", 0)
                GiftUtils.preferences!!.getInt("PLAY_ICON_INDEX", 0)
                GiftUtils.preferences!!.getInt("exit_dialog_showed_count", 0)
            }
            GiftUtils.initialized = true
        }
        // The app list is requested on every focus change, with this activity as the listener.
        GiftUtils.requestAppList(this, this)
        // On success the banner is shown in bottomBannerLayout; on failure only a log line is
        // written.
        val callback = object : AdsInitCallback {
            override fun onSuccess() {
                // 检测通过,出现广告的初始化
                AdsHelper.getInstance(this@MainActivity.application)
                    .showBanner(this@MainActivity.applicationContext, this@MainActivity.bottomBannerLayout)
            }

            override fun onFailure(msg: String) {
                Log.e("MainActivity", "MainActivity.java--msg: $msg")
            }
        }
        val helper: AdsHelper = AdsHelper.getInstance(application)
        val listener = EditorListener(this, callback)
        // Passed into ConsentSuccessListener by reference and stays false here. checkPolicy runs
        // only when the application implements AdsConfigProvider.
        val hasPolicy: Ref.BooleanRef = Ref.BooleanRef()
        val helperApplication = helper.application
        if (helperApplication is AdsConfigProvider) {
            helperApplication.checkPolicy()
            hasPolicy.element = false
        }
        // The consentRequested flag on the shared helper lets the consent update request be sent
        // only once.
        if (!helper.consentRequested) {
            helper.consentRequested = true
            val consentInformation = helper.consentInformation
            val consentRequestParameters = ConsentParamsFactory.create(helper.application)
            val successListener = ConsentSuccessListener(hasPolicy, helper, this, listener)
            val failureListener = ConsentFailureListener(listener)
            consentInformation.requestConsentInfoUpdate(this, consentRequestParameters, successListener, failureListener)
        }
        // getAndSet(true) lets initializeAds run at most once across repeated focus changes, and
        // only if ads may already be requested at that moment. The listener is completed right
        // after.
        if (helper.canRequestAds() && !helper.adsInitialized.getAndSet(true)) {
            helper.initializeAds()
            listener.onComplete()
        }
    }
}
