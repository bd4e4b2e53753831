package net.fenvaro.android.xmlparser.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.DefaultLifecycleObserver

/** Stand-in for the gift SDK's animated gift button; with no gifts it shows nothing. */
class GiftSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), DefaultLifecycleObserver

/** Stand-in for the gift SDK's toolbar badge; with no gifts it shows nothing. */
class GiftBadgeActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun updateBadge() {}
    fun refreshBadge() {}
    fun setGiftColor(color: Int) {}
}
