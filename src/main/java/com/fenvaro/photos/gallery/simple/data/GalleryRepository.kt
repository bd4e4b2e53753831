package com.fenvaro.photos.gallery.simple.data

import bus.MessageBus
import common.DataChangeListener
import events.MemoryUpdateEvent

class GalleryRepository {
    /**
     * Every data change from the sync source becomes a MemoryUpdateEvent on the default bus.
     */
    class SyncCallback : DataChangeListener {
        override fun onDataChanged() {
            MessageBus.getDefault().post(MemoryUpdateEvent())
        }

    }
}
