package gift

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.MenuItem
import android.view.View
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/**
 * Stand-in for the cross-promotion ("gift") SDK, which can't be had: it knows no gifts, so every
 * gift entry stays hidden, and the user has bought nothing.
 */
object GiftUtils {
    // The state the home screen sets up: preferences, where the list would come from, counters.
    @JvmField var preferences: SharedPreferences? = null
    @JvmField var initialized = false
    @JvmField var appIndex = 0
    @JvmField var startDialogTimes = 0
    @JvmField var regionPath = ""
    @JvmField var appListPath = ""
    @JvmField var iconDir = ""
    @JvmField var flashImageDir = ""
    /** The promoted apps; none load. */
    @JvmField var promotionApps: List<PromotionApp>? = null
    @JvmField var loadedApps: ArrayList<*>? = null

    /** Would fetch the promoted apps and tell [listener]; the list can't be had, so it never comes. */
    @JvmStatic fun requestAppList(activity: Activity, listener: GiftListener) {}
    @JvmStatic fun setLoadedApps(apps: ArrayList<*>?) { loadedApps = apps }
    @JvmStatic fun updateGiftIcon(activity: Activity) {}
    @JvmStatic fun updateGiftCover(activity: Activity, view: View?) {}
    /** The SDK's rules for leaving without the exit dialog: none here, the home screen decides. */
    @JvmStatic fun canExitDirectly(context: Context) = false
    @JvmStatic fun shouldSkipExitDialog(context: Context) = false
    @JvmStatic fun isVip() = false
    /** Ads stay on unless the user is VIP. */
    @JvmStatic fun isAdFree(context: Context?) = isVip()
    @JvmStatic fun setupGiftSwitchView(context: Context, view: GiftSwitchView) {}
    @JvmStatic @JvmOverloads fun isPurchased(context: Context? = null) = false
    @JvmStatic @JvmOverloads fun isGiftDisabled(context: Context? = null) = true
    @JvmStatic @JvmOverloads fun isGiftHidden(context: Context? = null) = true
    @JvmStatic fun isHidden() = true
    @JvmStatic fun isAvailable(context: Context) = false
    @JvmStatic fun isGiftAllowed(context: Context) = false
    @JvmStatic fun setGifts(gifts: ArrayList<GiftConfig>) {}
    @JvmStatic fun setGiftList(gifts: ArrayList<*>?) = setLoadedApps(gifts)
    @JvmStatic fun refreshGifts(context: Context) {}
    @JvmStatic fun update(activity: Activity) {}
    @JvmStatic fun loadGifts(activity: Activity) {}
    @JvmStatic fun register(activity: Activity, listener: GiftListener) {}
    @JvmStatic fun registerListener(activity: Activity, listener: GiftListener) {}
    @JvmStatic fun show(activity: Activity, view: View?) {}
    @JvmStatic fun showGiftPage(activity: Activity) {}
    @JvmStatic fun bindGiftView(activity: Activity?, view: View?) {}
    @JvmStatic fun bindGiftMenu(activity: Activity?, item: MenuItem?, view: View?) {}
    @JvmStatic fun bindGiftMenuItem(activity: Activity?, item: MenuItem?, view: View?) {}
    @JvmStatic fun setupGiftMenu(activity: Activity?, item: MenuItem?, view: View?) {}
}

/** Stand-in for the gift SDK's gift entry and its switch: off. */
class GiftConfig {
    companion object {
        @JvmStatic fun isEnabled() = false
        @JvmStatic fun isGiftEnabled() = false
        @JvmStatic fun isGiftVisible() = false
    }
}

/** A promoted app of the SDK's list. */
class PromotionApp(@JvmField val packageName: String)
