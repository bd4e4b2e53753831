package net.fenvaro.android.xmlparser.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.DefaultLifecycleObserver

/** Plain stand-in for the promotion SDK's gift switch view: an image that follows a lifecycle and switches nothing. */
class GiftSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), DefaultLifecycleObserver
