package com.fenvaro.pinview.pin

import androidx.recyclerview.widget.GridLayoutManager

/** Stand-in for the PIN library's keypad layout: three columns, laid out left to right in every language. */
open class LTRGridLayoutManager : GridLayoutManager(null, 3) {
    override fun isLayoutRTL() = false
}
