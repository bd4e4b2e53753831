package app.sticker.dao;

import android.database.Cursor;

import com.google.android.gms.internal.ads.o3_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import aa.b_2;
import app.sticker.entity.FreeSticker;
import n1.p;

/**
 * Reads the FreeSticker rows of the given query into a list. Every column is looked up by name.
 */
public final class FreeStickerListQuery implements Callable {
    public final StickerDaoImpl database;
    public final p query;

    public FreeStickerListQuery(StickerDaoImpl s_dao_impl, p query) {
        this.database = s_dao_impl;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = b_2.z(database.database, this.query, false);
        // finally closes the cursor whether the loop completes or throws.
        try {
            int freeTypeIndex = o3_2.q(cursor, "freeType");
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
            // Presized to the cursor count. Zero rows returns an empty list.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor order is id, downloadType, fileName, which differs from the read
                // order. Both strings are the same type, so a swap compiles silently.
                FreeSticker freeSticker = new FreeSticker(id, downloadType, fileName);
                freeSticker.freeType = cursor.getInt(freeTypeIndex);
                // position is read as an int here, while StickerGroup reads its position as a
                // long.
                freeSticker.position = cursor.getInt(positionIndex);
                // This starts as true and is cleared when the stored value is 0, which is the same
                // as != 0. It feeds only the downloaded field.
                boolean downloaded = true;
                freeSticker.needPay = cursor.getInt(needPayIndex) != 0;
                freeSticker.progress = cursor.getInt(progressIndex);
                freeSticker.downloadState = cursor.getInt(downloadStateIndex);
                freeSticker.isHot = cursor.getInt(isHotIndex) != 0;
                freeSticker.downloadPath = cursor.getString(downloadPathIndex);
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
        this.query.f();
    }
}
