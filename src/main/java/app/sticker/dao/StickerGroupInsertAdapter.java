/*
 * Inserts StickerGroup objects into the StickerGroup table through Room's insertion adapter. The
 * base class prepares the statement from createQuery and calls bind for each entity before
 * executing it, so the two methods must agree on the order of all twenty columns. Strings that may
 * be null go through bindNull; numbers and booleans are bound as longs.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import com.fenvaro.lib.photos.download.bean.StickerGroup;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds a StickerGroup to a 20-column INSERT. Each bind position must match the column's place in
 * the list returned by createQuery().
 */
public final class StickerGroupInsertAdapter extends EntityInsertionAdapter {
    public StickerGroupInsertAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // The cast assumes callers pass only StickerGroup objects; any other type throws
        // ClassCastException before anything is bound.
        StickerGroup stickerGroup = (StickerGroup) obj;
        String str = stickerGroup.storeImg;
        // Null strings are bound through bindNull, so bindString only ever receives a non-null value. The same
        // pattern repeats for every string field below.
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the read side turns
        // any non-zero back into true.
        statement.bindLong(2, stickerGroup.needPay ? 1 : 0);
        // type is written as given; rows with type 0 are the ones
        // StickerViewModel.getNonZeroTypeStickerGroups leaves out.
        statement.bindLong(3, stickerGroup.type);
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
        // downloadTime is bound as a full long, so no narrowing happens on the way in.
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
        // The id is bound explicitly at position 12, its place in the column list, rather than
        // being left for SQLite to assign.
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
        statement.bindLong(15, stickerGroup.downloaded ? 1 : 0);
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
    }

    @Override
    public final String createQuery() {
        // With OR ABORT, a row that breaks a table constraint, such as a duplicate unique key,
        // makes the statement fail and throw instead of replacing the existing row. The twenty
        // placeholders correspond one to one to the twenty bind calls above.
        return "INSERT OR ABORT INTO `StickerGroup` (`storeImg`,`needPay`,`type`,`position`,`bgColor`,`enName`,`downloadTime`,`shopPosition`,`displayImg`,`modelImg`,`stickerSize`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
