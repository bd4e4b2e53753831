package app.sticker.dao;

import android.database.Cursor;

import com.google.android.gms.internal.ads.o3_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import aa.b_2;
import app.sticker.entity.StickerGroup;
import n1.p;

/**
 * Builds a StickerGroup for every row of whatever StickerGroup query it is given. The
 * row-to-object mapping must match StickerGroupNonZeroTypeQuery field for field.
 */
public final class StickerGroupRowsQuery implements Callable {
    public final StickerDaoImpl database;
    public final p query;

    public StickerGroupRowsQuery(StickerDaoImpl s_dao_impl, p query) {
        this.database = s_dao_impl;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = b_2.z(database.database, this.query, false);
        // The cursor is closed in finally on every path, including an exception from a getter.
        try {
            // Indexes are looked up by column name before any row is read, so SELECT * column
            // order is not relied on.
            int storeImgIndex = o3_2.q(cursor, "storeImg");
            int needPayIndex = o3_2.q(cursor, "needPay");
            int typeIndex = o3_2.q(cursor, "type");
            int positionIndex = o3_2.q(cursor, "position");
            int bgColorIndex = o3_2.q(cursor, "bgColor");
            int enNameIndex = o3_2.q(cursor, "enName");
            int downloadTimeIndex = o3_2.q(cursor, "downloadTime");
            int shopPositionIndex = o3_2.q(cursor, "shopPosition");
            int displayImgIndex = o3_2.q(cursor, "displayImg");
            int modelImgIndex = o3_2.q(cursor, "modelImg");
            int stickerSizeIndex = o3_2.q(cursor, "stickerSize");
            int idIndex = o3_2.q(cursor, "id");
            int fileNameIndex = o3_2.q(cursor, "fileName");
            int downloadPathIndex = o3_2.q(cursor, "downloadPath");
            int downloadedIndex = o3_2.q(cursor, "downloaded");
            int localPathIndex = o3_2.q(cursor, "localPath");
            int groupNameIndex = o3_2.q(cursor, "groupName");
            int downloadTypeIndex = o3_2.q(cursor, "downloadType");
            int thumbPathIndex = o3_2.q(cursor, "thumbPath");
            int versionCodeIndex = o3_2.q(cursor, "versionCode");
            // The capacity comes from the row count. No rows gives an empty list, not null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The argument order is id, downloadType, fileName, unlike the read order. Both
                // strings share a type, so a swap would not be caught at compile time.
                StickerGroup stickerGroup = new StickerGroup(id, downloadType, fileName);
                stickerGroup.storeImg = cursor.getString(storeImgIndex);
                // 0 maps to false and any other integer maps to true. The same rule applies to
                // downloaded.
                stickerGroup.needPay = cursor.getInt(needPayIndex) != 0;
                stickerGroup.type = cursor.getInt(typeIndex);
                stickerGroup.position = cursor.getLong(positionIndex);
                stickerGroup.bgColor = cursor.getString(bgColorIndex);
                stickerGroup.enName = cursor.getString(enNameIndex);
                stickerGroup.downloadTime = cursor.getLong(downloadTimeIndex);
                stickerGroup.shopPosition = cursor.getInt(shopPositionIndex);
                stickerGroup.displayImg = cursor.getString(displayImgIndex);
                stickerGroup.modelImg = cursor.getString(modelImgIndex);
                stickerGroup.stickerSize = cursor.getInt(stickerSizeIndex);
                stickerGroup.downloadPath = cursor.getString(downloadPathIndex);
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
        this.query.f();
    }
}
