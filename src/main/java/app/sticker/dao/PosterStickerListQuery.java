/*
 * Reads every row of a prepared Room query into PosterSticker objects and returns them as an
 * ArrayList in the order the cursor yields them. StickerViewModel.getPosterStickersByGroup builds
 * it with a groupName filter ordered by position and wraps it in LiveData from the invalidation
 * tracker, which runs call() again whenever the PosterSticker table changes. The query object
 * outlives each run and is released only from finalize.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;
import com.fenvaro.lib.photos.download.bean.PosterSticker;
import androidx.room.RoomSQLiteQuery;

public final class PosterStickerListQuery implements Callable {
    /**
     * Gives call() access to the RoomDatabase through its database field.
     */
    public final StickerDaoImpl database;
    /**
     * Bound SELECT reused by every run of call(); released in finalize.
     */
    public final RoomSQLiteQuery query;

    public PosterStickerListQuery(StickerDaoImpl s_dao_impl, RoomSQLiteQuery query) {
        this.database = s_dao_impl;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, this.query, false, null);
        try {
            // All fifteen columns are resolved by name up front, so the SQL must select each of
            // them, as "SELECT *" does. If one is absent, getColumnIndexOrThrow throws before any
            // row is read, and the cursor is still closed in finally.
            int posterTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "posterType");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // Sized to the row count; when no row matches, the result is an empty list rather than
            // null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor takes id, downloadType and fileName, in that order; the other
                // fields are filled in from the same row below.
                PosterSticker posterSticker = new PosterSticker(id, downloadType, fileName);
                // posterType is the only column this mapping has that the FreeSticker mapping
                // lacks; the other fourteen are read the same way.
                posterSticker.posterType = cursor.getInt(posterTypeIndex);
                posterSticker.position = cursor.getInt(positionIndex);
                boolean downloaded = true;
                // Booleans are stored as integers: any non-zero value, for example 1 or 5, maps to
                // true, and 0 maps to false.
                posterSticker.needPay = cursor.getInt(needPayIndex) != 0;
                posterSticker.progress = cursor.getInt(progressIndex);
                posterSticker.downloadState = cursor.getInt(downloadStateIndex);
                posterSticker.isHot = cursor.getInt(isHotIndex) != 0;
                posterSticker.downloadPath = cursor.getString(downloadPathIndex);
                // Equivalent to testing the column for non-zero: downloaded starts true and is
                // cleared only when the value is 0.
                if (cursor.getInt(downloadedIndex) == 0) {
                    downloaded = false;
                }
                posterSticker.downloaded = downloaded;
                posterSticker.localPath = cursor.getString(localPathIndex);
                posterSticker.groupName = cursor.getString(groupNameIndex);
                posterSticker.thumbPath = cursor.getString(thumbPathIndex);
                posterSticker.versionCode = cursor.getString(versionCodeIndex);
                arrayList.add(posterSticker);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        // Returns the statement to Room's pool when this callable is collected; it is not released
        // after call() because the LiveData can re-run the query on later changes.
        this.query.release();
    }
}
