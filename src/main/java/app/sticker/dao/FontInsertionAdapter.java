/*
 * Binds one Font to the seventeen placeholders of a fixed INSERT into the Font table.
 * EntityInsertionAdapter compiles createQuery() into a statement and calls bind() for each entity
 * it inserts, so both must keep the same column order. Null strings become SQL NULL, and the three
 * booleans are written as 1 or 0.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import com.fenvaro.lib.photos.download.bean.Font;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Writes one Font into the Font table using the INSERT text from createQuery().
 */
public final class FontInsertionAdapter extends EntityInsertionAdapter {

    /**
     * Inserts through this adapter go to the database handed to the base class here.
     */
    public FontInsertionAdapter(DownLoadDatabase database) {
        super(database);
    }

    /**
     * The argument is cast to Font with no type check, so any other object throws
     * ClassCastException before binding starts.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        final Font font = (Font) o;
        // Slots 1 to 17 follow the column list in createQuery() one for one. fontName is at 7, shopPosition
        // at 8 and id at 9.
        statement.bindLong(1, font.fontType);
        statement.bindLong(2, font.position);
        // needPay, isHot and downloaded are each stored as integers, 1 for true and 0 for false. A
        // Font with needPay true and isHot false binds 1 at slot 3 and 0 at slot 6.
        final int _tmp;
        _tmp = font.needPay ? 1 : 0;
        statement.bindLong(3, _tmp);
        // progress and downloadState are written unchanged, with no range check on their values.
        statement.bindLong(4, font.progress);
        statement.bindLong(5, font.downloadState);
        final int _tmp_1;
        _tmp_1 = font.isHot ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        // Null strings go through the bindNull branch, never through bindString.
        if (font.fontName == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, font.fontName);
        }
        statement.bindLong(8, font.shopPosition);
        statement.bindLong(9, font.id);
        if (font.fileName == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, font.fileName);
        }
        if (font.downloadPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, font.downloadPath);
        }
        final int _tmp_2;
        _tmp_2 = font.downloaded ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        if (font.localPath == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, font.localPath);
        }
        if (font.groupName == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, font.groupName);
        }
        if (font.downloadType == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, font.downloadType);
        }
        if (font.thumbPath == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, font.thumbPath);
        }
        if (font.versionCode == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, font.versionCode);
        }
    }

    /**
     * OR ABORT makes a row that violates a table constraint fail with an error rather than
     * overwrite or skip. The seventeen ? marks must match the seventeen slots bound above.
     */
    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `Font` (`fontType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`fontName`,`shopPosition`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
