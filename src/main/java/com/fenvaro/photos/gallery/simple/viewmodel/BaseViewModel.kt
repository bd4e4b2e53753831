package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import progress.ProgressState

/** State a gallery screen shares with its fragments: select mode, permission requests, progress. */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val selectMode = MutableLiveData(false)
    /** true when a fragment asks the screen to request the media permission again. */
    val permissionRequest = MutableLiveData<Boolean>()
    val progressState = MutableLiveData<ProgressState>()

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode.value = selectMode
    }

    fun requestPermission(request: Boolean) {
        permissionRequest.value = request
    }
}
