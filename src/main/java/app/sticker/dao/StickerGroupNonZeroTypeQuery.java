/*
 * Maps each row of a prepared StickerGroup query into a StickerGroup object and returns them as an
 * ArrayList in cursor order. StickerViewModel.getNonZeroTypeStickerGroups pairs it with SQL that
 * selects groups whose type is not 0 and hands it to the invalidation tracker's createLiveData,
 * which runs call() when the LiveData is observed and again after each change to StickerGroup. The
 * mapping itself does not check type; any filtering comes only from the SQL it is given. The query
 * stays bound across runs and is released in finalize.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import androidx.room.RoomSQLiteQuery;

public final class StickerGroupNonZeroTypeQuery implements Callable {
    /**
     * Provides the RoomDatabase through its database field; call() uses nothing else from it.
     */
    public final StickerDaoImpl database;
    /**
     * Bound SELECT owned by this callable until finalize.
     */
    public final RoomSQLiteQuery query;

    public StickerGroupNonZeroTypeQuery(StickerDaoImpl s_dao_impl, RoomSQLiteQuery query) {
        this.database = s_dao_impl;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, this.query, false, null);
        try {
            // All twenty column indexes are resolved before the loop, so the SQL must return each
            // of them, as "SELECT *" does. A missing column makes getColumnIndexOrThrow throw, and
            // the finally block still closes the cursor.
            int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
            int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgColor");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
            int downloadTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadTime");
            int shopPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shopPosition");
            int displayImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayImg");
            int modelImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modelImg");
            int stickerSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stickerSize");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // Capacity starts at the row count; when no group has a non-zero type, the result is
            // an empty list, not null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor gets id, downloadType and fileName; the seventeen remaining
                // columns are assigned below.
                StickerGroup stickerGroup = new StickerGroup(id, downloadType, fileName);
                stickerGroup.storeImg = cursor.getString(storeImgIndex);
                // Flags are stored as integers, so any non-zero value reads as true and only 0
                // reads as false.
                stickerGroup.needPay = cursor.getInt(needPayIndex) != 0;
                stickerGroup.type = cursor.getInt(typeIndex);
                // position is read with getLong, so values beyond the int range survive, matching
                // the long bound by the insert and update adapters.
                stickerGroup.position = cursor.getLong(positionIndex);
                stickerGroup.bgColor = cursor.getString(bgColorIndex);
                stickerGroup.enName = cursor.getString(enNameIndex);
                // downloadTime is also read as a long; shopPosition and stickerSize below are read
                // as ints.
                stickerGroup.downloadTime = cursor.getLong(downloadTimeIndex);
                stickerGroup.shopPosition = cursor.getInt(shopPositionIndex);
                stickerGroup.displayImg = cursor.getString(displayImgIndex);
                stickerGroup.modelImg = cursor.getString(modelImgIndex);
                stickerGroup.stickerSize = cursor.getInt(stickerSizeIndex);
                stickerGroup.downloadPath = cursor.getString(downloadPathIndex);
                // Same non-zero rule as needPay.
                stickerGroup.downloaded = cursor.getInt(downloadedIndex) != 0;
                stickerGroup.localPath = cursor.getString(localPathIndex);
                stickerGroup.groupName = cursor.getString(groupNameIndex);
                stickerGroup.thumbPath = cursor.getString(thumbPathIndex);
                stickerGroup.versionCode = cursor.getString(versionCodeIndex);
                arrayList.add(stickerGroup);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        // Hands the statement back to Room's pool only when the callable is collected, since the
        // LiveData may re-run call() after later table changes.
        this.query.release();
    }
}
