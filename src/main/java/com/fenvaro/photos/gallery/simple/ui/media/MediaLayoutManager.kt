package com.fenvaro.photos.gallery.simple.ui.media

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** The media grid's layout: [spanCount] columns, vertical. */
class MediaLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
