package com.fenvaro.media.grapher.seg

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Preferences of the portrait segmenter: whether its model may be used (portrait_seg_init).
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "portrait_seg")
