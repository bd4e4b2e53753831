package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.viewmodel.withRepository

/** A file opened from outside (a VIEW intent): its folder's media and its position there. */
class ActionViewModel(application: Application) : AndroidViewModel(application) {
    val mediaData = MutableLiveData<Pair<Int, List<MediaItem>>>()

    fun loadMedia(uri: Uri, mimeType: String?) = withRepository { mediaData.value = it.provideActionViewList(uri, mimeType ?: "") }
}
