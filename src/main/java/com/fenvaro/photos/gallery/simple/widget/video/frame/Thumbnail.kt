package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.net.Uri

/** The frame of the video at [uri] at [time] ms; Uri.EMPTY marks a blank spacer. */
data class Thumbnail(val uri: Uri, val time: Long)
