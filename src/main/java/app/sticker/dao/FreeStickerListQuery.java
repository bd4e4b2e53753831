/*
 * Runs a prepared Room query and turns each row of the resulting cursor into a FreeSticker,
 * returning them in cursor order as an ArrayList. StickerViewModel passes an instance, with its
 * SELECT, to the invalidation tracker's createLiveData, which calls call() to load the list and
 * can call it again when the FreeSticker table changes. For that reason the RoomSQLiteQuery is
 * kept for the object's whole life and handed back only in finalize.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;
import com.fenvaro.lib.photos.download.bean.FreeSticker;
import androidx.room.RoomSQLiteQuery;

public final class FreeStickerListQuery implements Callable {
    /**
     * Holder of the RoomDatabase the query runs on; call() reads only its database field.
     */
    public final StickerDaoImpl database;
    /**
     * Already-bound SELECT; this object owns it until finalize releases it.
     */
    public final RoomSQLiteQuery query;

    public FreeStickerListQuery(StickerDaoImpl s_dao_impl, RoomSQLiteQuery query) {
        this.database = s_dao_impl;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, this.query, false, null);
        try {
            // Column positions are looked up once by name before the loop, so the SQL must return
            // every column listed here. A missing one makes getColumnIndexOrThrow throw, and the
            // finally block still closes the cursor.
            int freeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "freeType");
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
            // The row count is only the starting capacity. A query that matches nothing yields an
            // empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // id, downloadType and fileName are passed through the constructor; every other
                // field is set afterwards.
                FreeSticker freeSticker = new FreeSticker(id, downloadType, fileName);
                freeSticker.freeType = cursor.getInt(freeTypeIndex);
                freeSticker.position = cursor.getInt(positionIndex);
                boolean downloaded = true;
                // Integer flags become booleans by a non-zero test, so a stored 2 reads as true
                // just as 1 does, and only 0 gives false.
                freeSticker.needPay = cursor.getInt(needPayIndex) != 0;
                freeSticker.progress = cursor.getInt(progressIndex);
                freeSticker.downloadState = cursor.getInt(downloadStateIndex);
                freeSticker.isHot = cursor.getInt(isHotIndex) != 0;
                freeSticker.downloadPath = cursor.getString(downloadPathIndex);
                // Same non-zero test as needPay, written as a default of true that is cleared when
                // the column holds 0.
                if (cursor.getInt(downloadedIndex) == 0) {
                    downloaded = false;
                }
                freeSticker.downloaded = downloaded;
                freeSticker.localPath = cursor.getString(localPathIndex);
                freeSticker.groupName = cursor.getString(groupNameIndex);
                freeSticker.thumbPath = cursor.getString(thumbPathIndex);
                freeSticker.versionCode = cursor.getString(versionCodeIndex);
                arrayList.add(freeSticker);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        // Returns the query to Room's pool once the callable is unreachable. Releasing it at the
        // end of call() would give the statement back while the LiveData may still re-run call()
        // on a later table change.
        this.query.release();
    }
}
