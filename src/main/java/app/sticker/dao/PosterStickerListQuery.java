package app.sticker.dao;

import android.database.Cursor;

import com.google.android.gms.internal.ads.o3_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import aa.b_2;
import app.sticker.entity.PosterSticker;
import n1.p;

/**
 * Maps the PosterSticker rows of the given query into a list. The same query is reused on every
 * call().
 */
public final class PosterStickerListQuery implements Callable {
    public final StickerDaoImpl database;
    public final p query;

    public PosterStickerListQuery(StickerDaoImpl s_dao_impl, p query) {
        this.database = s_dao_impl;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = b_2.z(database.database, this.query, false);
        // The cursor is closed in finally even if reading a column fails.
        try {
            // Indexes are resolved by name once, before the loop, so SELECT * column order does
            // not matter.
            int posterTypeIndex = o3_2.q(cursor, "posterType");
            int positionIndex = o3_2.q(cursor, "position");
            int needPayIndex = o3_2.q(cursor, "needPay");
            int progressIndex = o3_2.q(cursor, "progress");
            int downloadStateIndex = o3_2.q(cursor, "downloadState");
            int isHotIndex = o3_2.q(cursor, "isHot");
            int idIndex = o3_2.q(cursor, "id");
            int fileNameIndex = o3_2.q(cursor, "fileName");
            int downloadPathIndex = o3_2.q(cursor, "downloadPath");
            int downloadedIndex = o3_2.q(cursor, "downloaded");
            int localPathIndex = o3_2.q(cursor, "localPath");
            int groupNameIndex = o3_2.q(cursor, "groupName");
            int downloadTypeIndex = o3_2.q(cursor, "downloadType");
            int thumbPathIndex = o3_2.q(cursor, "thumbPath");
            int versionCodeIndex = o3_2.q(cursor, "versionCode");
            // Sized to the row count. An empty result returns an empty list.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor takes downloadType before fileName, though they are read the
                // other way round. Both are strings, so a swap would still compile.
                PosterSticker posterSticker = new PosterSticker(id, downloadType, fileName);
                posterSticker.posterType = cursor.getInt(posterTypeIndex);
                posterSticker.position = cursor.getInt(positionIndex);
                // True unless the stored downloaded value is 0. This matches the != 0 rule used
                // for needPay and isHot.
                boolean downloaded = true;
                posterSticker.needPay = cursor.getInt(needPayIndex) != 0;
                posterSticker.progress = cursor.getInt(progressIndex);
                posterSticker.downloadState = cursor.getInt(downloadStateIndex);
                posterSticker.isHot = cursor.getInt(isHotIndex) != 0;
                posterSticker.downloadPath = cursor.getString(downloadPathIndex);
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
        this.query.f();
    }
}
