/*
 * Abstract Room database that hands out a DownloadDao.
 */
package com.fenvaro.lib.photos.download.data;

import androidx.room.RoomDatabase;

import app.sticker.dao.DownloadDao;

public abstract class DownLoadDatabase extends RoomDatabase {
    public abstract DownloadDao getDownloadDao();
}
