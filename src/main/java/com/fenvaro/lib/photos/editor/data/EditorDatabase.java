/*
 * Room database whose only data access is a BackgroundDao.
 */
package com.fenvaro.lib.photos.editor.data;

import androidx.room.RoomDatabase;

import app.dao.BackgroundDao;

public abstract class EditorDatabase extends RoomDatabase {
    public abstract BackgroundDao backgroundDao();
}
