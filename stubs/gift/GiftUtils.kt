package gift

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.view.View
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/**
 * Stand-in for the cross-promotion ("gift") SDK, which can't be had: it knows no gifts, so every
 * gift entry stays hidden, and the user has bought nothing.
 */
object GiftUtils {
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
    @JvmStatic fun setGiftList(gifts: ArrayList<*>?) {}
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

/** Stand-in for the gift SDK's listener of its gift list. */
interface GiftListener {
    fun onGalleryEventsChanged(events: ArrayList<GiftConfig>) {}
    fun onGiftListChanged(arrayList: ArrayList<*>?) {}
}
