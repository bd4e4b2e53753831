/*
 * Binds one SplicingSticker to the sixteen placeholders of a fixed INSERT into the SplicingSticker
 * table. EntityInsertionAdapter compiles the text from createQuery() and calls bind() for each
 * entity it inserts, so the two must keep the same column order. Null strings become SQL NULL, and
 * the four booleans are written as 1 or 0.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Writes one SplicingSticker into the SplicingSticker table using the INSERT text from createQuery().
 */
public final class SplicingStickerInsertionAdapter extends EntityInsertionAdapter {

    /**
     * Every insert through this adapter uses the database handed to the base class here.
     */
    public SplicingStickerInsertionAdapter(DownLoadDatabase database) {
        super(database);
    }

    /**
     * The argument is cast straight to SplicingSticker, so any other type throws
     * ClassCastException before binding begins.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        final SplicingSticker splicingSticker = (SplicingSticker) o;
        // Slots 1 to 16 follow the column list in createQuery(). isSvg at slot 7 pushes id to slot 8, unlike
        // the Font and Mosaic layouts, and a column change means renumbering every slot after it.
        statement.bindLong(1, splicingSticker.splicingType);
        statement.bindLong(2, splicingSticker.position);
        // needPay, isHot, isSvg and downloaded are each stored as 1 for true and 0 for false. A
        // sticker with isSvg true and downloaded false binds 1 at slot 7 and 0 at slot 11.
        final int _tmp;
        _tmp = splicingSticker.needPay ? 1 : 0;
        statement.bindLong(3, _tmp);
        // progress and downloadState are written unchanged, with no range check.
        statement.bindLong(4, splicingSticker.progress);
        statement.bindLong(5, splicingSticker.downloadState);
        final int _tmp_1;
        _tmp_1 = splicingSticker.isHot ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = splicingSticker.isSvg ? 1 : 0;
        statement.bindLong(7, _tmp_2);
        statement.bindLong(8, splicingSticker.id);
        // Each nullable string takes a separate null branch, so bindString only gets non-null values.
        if (splicingSticker.fileName == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, splicingSticker.fileName);
        }
        if (splicingSticker.downloadPath == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, splicingSticker.downloadPath);
        }
        final int _tmp_3;
        _tmp_3 = splicingSticker.downloaded ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        if (splicingSticker.localPath == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, splicingSticker.localPath);
        }
        if (splicingSticker.groupName == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, splicingSticker.groupName);
        }
        if (splicingSticker.downloadType == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, splicingSticker.downloadType);
        }
        if (splicingSticker.thumbPath == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, splicingSticker.thumbPath);
        }
        if (splicingSticker.versionCode == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, splicingSticker.versionCode);
        }
    }

    /**
     * OR ABORT makes a row that breaks a table constraint fail with an error rather than replace
     * or skip. The sixteen ? marks must match the sixteen slots bound above.
     */
    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `SplicingSticker` (`splicingType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
