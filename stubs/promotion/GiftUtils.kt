package promotion

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.MenuItem
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/**
 * Plain stand-in for the promotion SDK's gift helper: not VIP, and it loads no list of promoted
 * apps (the maker's list server can't be had), so no gift icon, menu or promoted app shows. It keeps
 * the state the home screen sets up (preferences, list paths, counters).
 */
object GiftUtils {
    @JvmField var preferences: SharedPreferences? = null
    @JvmField var initialized = false
    @JvmField var appIndex = 0
    @JvmField var startDialogTimes = 0
    @JvmField var regionPath = ""
    /** Where the SDK would fetch the promoted apps from (under its list server). */
    @JvmField var appListPath = ""
    @JvmField var iconDir = ""
    @JvmField var flashImageDir = ""
    /** The promoted apps; none load. */
    @JvmField var promotionApps: List<PromotionApp>? = null
    @JvmField var loadedApps: ArrayList<*>? = null

    @JvmStatic
    fun isVip() = false

    /** Ads stay on unless the user is VIP. */
    @JvmStatic
    fun isAdFree(context: Context?) = isVip()

    @JvmStatic
    fun setupGiftSwitchView(context: Context, view: GiftSwitchView) {}

    /** Would fetch the promoted apps and tell [listener]; the list can't be had, so it never comes. */
    @JvmStatic
    fun requestAppList(activity: Activity, listener: GiftListener) {}

    @JvmStatic
    fun setLoadedApps(apps: ArrayList<*>?) { loadedApps = apps }

    @JvmStatic
    fun setGiftList(apps: ArrayList<*>?) = setLoadedApps(apps)

    /** With no gift list the gift entries stay hidden. */
    @JvmStatic
    fun isGiftHidden() = loadedApps.isNullOrEmpty()

    @JvmStatic
    fun updateGiftIcon(activity: Activity) {}

    @JvmStatic
    fun updateGiftCover(activity: Activity, view: GiftSwitchView?) {}

    @JvmStatic
    fun setupGiftMenu(activity: Activity, item: MenuItem, view: GiftSwitchView?) {}

    /** The SDK's rule for leaving without the exit dialog: none here, the home screen decides. */
    @JvmStatic
    fun canExitDirectly(context: Context) = false

    @JvmStatic
    fun shouldSkipExitDialog(context: Context) = false
}

/** A promoted app of the SDK's list. */
class PromotionApp(@JvmField val packageName: String)
