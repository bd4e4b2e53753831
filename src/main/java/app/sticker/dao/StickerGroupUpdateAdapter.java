/*
 * Writes every column of a StickerGroup back to its row through Room's update adapter, matching
 * the row by id. The base class compiles the statement from createQuery and calls bind for each
 * entity, so the SET order in the SQL and the bind positions must stay in step. Booleans are
 * stored as 1 or 0, and null strings as SQL NULL.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import com.fenvaro.lib.photos.download.bean.StickerGroup;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Updates a StickerGroup row. Parameters 1 to 20 follow the SET column order in createQuery(), and 21 is the
 * WHERE id.
 */
public final class StickerGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public StickerGroupUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // The cast means a non-StickerGroup argument throws ClassCastException before any
        // parameter is bound.
        StickerGroup stickerGroup = (StickerGroup) obj;
        // Each nullable string is bound with bindNull when null, so bindString never receives null.
        String str = stickerGroup.storeImg;
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        // true is written as 1 and false as 0, the encoding the StickerGroup readers decode with a
        // non-zero test.
        statement.bindLong(2, stickerGroup.needPay ? 1L : 0L);
        statement.bindLong(3, stickerGroup.type);
        // position is bound as a long, matching the getLong used when it is read back.
        statement.bindLong(4, stickerGroup.position);
        String str2 = stickerGroup.bgColor;
        if (str2 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, str2);
        }
        String str3 = stickerGroup.enName;
        if (str3 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str3);
        }
        statement.bindLong(7, stickerGroup.downloadTime);
        statement.bindLong(8, stickerGroup.shopPosition);
        String str4 = stickerGroup.displayImg;
        if (str4 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, str4);
        }
        String str5 = stickerGroup.modelImg;
        if (str5 == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, str5);
        }
        statement.bindLong(11, stickerGroup.stickerSize);
        // id appears in the SET list as well, so the key column is rewritten with the value it
        // already has. For id 42 the statement runs SET id = 42 ... WHERE id = 42.
        statement.bindLong(12, stickerGroup.id);
        String str6 = stickerGroup.fileName;
        if (str6 == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, str6);
        }
        String str7 = stickerGroup.downloadPath;
        if (str7 == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, str7);
        }
        // Same 1/0 encoding as needPay at position 2.
        statement.bindLong(15, stickerGroup.downloaded ? 1L : 0L);
        String str8 = stickerGroup.localPath;
        if (str8 == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, str8);
        }
        String str9 = stickerGroup.groupName;
        if (str9 == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, str9);
        }
        String str10 = stickerGroup.downloadType;
        if (str10 == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, str10);
        }
        String str11 = stickerGroup.thumbPath;
        if (str11 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, str11);
        }
        String str12 = stickerGroup.versionCode;
        if (str12 == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, str12);
        }
        // The WHERE key comes from the same field as position 12. If no row has this id, the
        // UPDATE matches nothing and the table is left unchanged.
        statement.bindLong(21, stickerGroup.id);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint violation fail the statement with an exception instead of
        // changing other rows. It has twenty SET placeholders plus one in WHERE, for twenty-one
        // bindings in all.
        return "UPDATE OR ABORT `StickerGroup` SET `storeImg` = ?,`needPay` = ?,`type` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`downloadTime` = ?,`shopPosition` = ?,`displayImg` = ?,`modelImg` = ?,`stickerSize` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
