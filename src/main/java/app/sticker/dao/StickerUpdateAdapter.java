/*
 * Updates a Sticker row from a Sticker object by binding its fields into an UPDATE that matches on
 * id. Room's update adapter compiles createQuery once and calls bind for each entity, so bind
 * positions and the SET list must change together. Booleans go in as 1 or 0, and strings that may
 * be null go in as SQL NULL.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import com.fenvaro.lib.photos.download.bean.Sticker;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Updates a Sticker row. Positions 1 to 14 follow the SET list in createQuery(), and 15 is the WHERE key.
 */
public final class StickerUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public StickerUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // Any object other than a Sticker fails this cast with ClassCastException.
        Sticker stickerItem = (Sticker) obj;
        statement.bindLong(1, stickerItem.type);
        statement.bindLong(2, stickerItem.position);
        // lastClickTime and clickCount are bound as longs in that order, matching positions 3 and
        // 4 of the SET list.
        statement.bindLong(3, stickerItem.lastClickTime);
        statement.bindLong(4, stickerItem.clickCount);
        // isSvg is encoded as 1 for true and 0 for false, since SQLite stores no boolean type.
        statement.bindLong(5, stickerItem.isSvg ? 1L : 0L);
        // The id is also assigned in SET, with the same value used in the WHERE clause at position
        // 15, so the key column keeps its value.
        statement.bindLong(6, stickerItem.id);
        String str = stickerItem.fileName;
        // A null string is bound with bindNull, and only non-null values reach bindString.
        if (str == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, str);
        }
        String str2 = stickerItem.downloadPath;
        if (str2 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, str2);
        }
        // Same 1/0 encoding as isSvg.
        statement.bindLong(9, stickerItem.downloaded ? 1L : 0L);
        String str3 = stickerItem.localPath;
        if (str3 == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, str3);
        }
        String str4 = stickerItem.groupName;
        if (str4 == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, str4);
        }
        String str5 = stickerItem.downloadType;
        if (str5 == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, str5);
        }
        String str6 = stickerItem.thumbPath;
        if (str6 == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, str6);
        }
        String str7 = stickerItem.versionCode;
        if (str7 == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, str7);
        }
        // If no Sticker row has this id, the statement updates nothing.
        statement.bindLong(15, stickerItem.id);
    }

    @Override
    public final String createQuery() {
        // OR ABORT turns a constraint violation into a failed statement and an exception; fourteen
        // SET placeholders plus the WHERE one make fifteen.
        return "UPDATE OR ABORT `Sticker` SET `type` = ?,`position` = ?,`lastClickTime` = ?,`clickCount` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
