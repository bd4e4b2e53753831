/*
 * Extension helpers for an AppCompatActivity. Two of them run fragment transactions through
 * AppConfig.transact, and one sets the window's system-bar flags, colours and cutout mode.
 */
package com.fenvaro.photos.gallery.simple.ext

import android.os.Build
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.imageload.AppConfig
import collage.collagemaker.photoeditor.R

inline fun AppCompatActivity.addFragmentInActivity(
    fragment: Fragment,
    layoutId: Int,
    fragmentTag: String?,
    addToBackStack: Boolean = true,
    allowStateLoss: Boolean = true
) {
    val fragmentManager: FragmentManager = supportFragmentManager
    // Adds rather than replaces, so earlier fragments in layoutId stay. The back-stack entry is
    // unnamed, and allowStateLoss is passed on to AppConfig.transact.
    AppConfig.transact(fragmentManager, allowStateLoss) {
        add(layoutId, fragment, fragmentTag)
        if (addToBackStack) {
            addToBackStack(null)
        }
    }
}

/** The same with the activity first, as some screens call it. */
fun addFragmentInActivity(activity: AppCompatActivity, fragment: Fragment, layoutId: Int, fragmentTag: String?) =
    activity.addFragmentInActivity(fragment, layoutId, fragmentTag)

inline fun AppCompatActivity.replaceFragmentInActivity(
    fragment: Fragment,
    fragmentTag: String
) {
    val fragmentManager: FragmentManager = supportFragmentManager
    // Always targets child_fragment_container, always pushes an unnamed back-stack entry and
    // passes true for allowStateLoss.
    AppConfig.transact(fragmentManager, true) {
        replace(R.id.child_fragment_container, fragment, fragmentTag)
        addToBackStack(null)
    }
}
inline fun AppCompatActivity.applySystemBarStyle(
    isDark: Boolean,
    @ColorInt statusColor: Int = Int.MAX_VALUE,
    ignoreStatus: Boolean = false,
    isNavigationDark: Boolean = isDark,
    @ColorInt navigationColor: Int = Int.MAX_VALUE
) {
    window.setSoftInputMode(32)
    window.clearFlags(1024)
    window.clearFlags(134217728)
    val decorView = window.decorView
    // Existing decor flags are kept by OR-ing the new bits into them; bit 512 is added unless
    // ignoreStatus is set.
    var flags = 1280 or decorView.systemUiVisibility
    if (!ignoreStatus) {
        flags =  flags or 512
    }
    flags = flags or 256
    // isDark clears bit 8192 and a light style sets it. From API 26, isNavigationDark does the
    // same with bit 16.
    if (isDark) {
        flags =  flags and 8192.inv()
    } else {
        flags =  flags or 8192
    }
    if (Build.VERSION.SDK_INT >= 26) {
        if (isNavigationDark) {
            flags = flags and 16.inv()
        } else {
            flags = flags or 16
        }
    }
    decorView.systemUiVisibility = flags
    window.addFlags(Int.MIN_VALUE)
    // Int.MAX_VALUE in either colour argument means use the theme's systemBarBg, falling back to
    // 0xFFFF00FF when the theme lacks that attribute. That exact value therefore cannot be
    // requested as a real colour.
    val typedArray= obtainStyledAttributes(intArrayOf(R.attr.systemBarBg))
    val color= typedArray.getColor(0, 0xFFFF00FF.toInt())
    // The TypedArray is recycled right after its single read.
    typedArray.recycle()
    var mStatusColor=statusColor
    var mNavigationColor=navigationColor
    if (mStatusColor==Int.MAX_VALUE){
        mStatusColor=color
    }
    if (mNavigationColor==Int.MAX_VALUE){
        mNavigationColor=color
    }
    //设置状态栏的背景颜色
    window.navigationBarColor = mNavigationColor
    window.statusBarColor = mStatusColor
    // From API 28 the window may draw into the short-edge display cutout.
    if (Build.VERSION.SDK_INT >= 28) {
        val attributes = window.attributes
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = attributes
    }
}
