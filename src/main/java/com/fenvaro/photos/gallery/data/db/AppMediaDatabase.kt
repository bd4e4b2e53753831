package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase
import dao.MediaDao

/**
 * The gallery's Room database "cgallery-db" (version 6). Its generated layer is written by hand in
 * AppMediaDatabase_Impl.
 */
abstract class AppMediaDatabase : RoomDatabase() {
    abstract fun mediaDao(): MediaDao?
}
