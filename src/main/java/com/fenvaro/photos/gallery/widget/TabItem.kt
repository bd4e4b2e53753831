package com.fenvaro.photos.gallery.widget

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** A home screen's tab: its title, coloured by the tab listeners. */
class TabItem(context: Context) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
    }
}
