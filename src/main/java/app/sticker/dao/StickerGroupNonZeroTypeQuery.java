package app.sticker.dao;

import android.database.Cursor;

import com.google.android.gms.internal.ads.o3_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import aa.b_2;
import app.sticker.entity.StickerGroup;
import n1.p;

/**
 * Turns every row the given query returns into a StickerGroup list. The type != 0 filter lives in
 * the SQL built by getNonZeroTypeStickerGroups, not here. Keep this mapping identical to
 * StickerGroupRowsQuery.
 */
public final class StickerGroupNonZeroTypeQuery implements Callable {
    public final StickerDaoImpl database;
    public final p query;

    public StickerGroupNonZeroTypeQuery(StickerDaoImpl s_dao_impl, p query) {
        this.database = s_dao_impl;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = b_2.z(database.database, this.query, false);
        // The finally block closes the cursor even when a column read throws.
        try {
            // Column indexes are looked up by name once, before the loop, so the order of columns
            // in the table does not matter.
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
            // Sized to the row count. An empty result gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor takes downloadType before fileName, the reverse of the read
                // order above. Swapping them still compiles because both are strings.
                StickerGroup stickerGroup = new StickerGroup(id, downloadType, fileName);
                stickerGroup.storeImg = cursor.getString(storeImgIndex);
                // Stored as an integer; any nonzero value reads as true, and so does downloaded
                // below.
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
