/*
 * Binds one FontGroup to the fifteen placeholders of a fixed INSERT into the FontGroup table.
 * Room's EntityInsertionAdapter base class compiles the text from createQuery() and calls bind()
 * once for each entity it inserts, so the two methods must list the columns in the same order.
 * Null strings become SQL NULL, the two booleans become 1 or 0, and the numeric fields are bound
 * as longs.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import com.fenvaro.lib.photos.download.bean.FontGroup;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Writes one FontGroup row using the INSERT text from createQuery(). The slot layout is the same as
 * SplicingGroup's, except that fontType sits at slot 3.
 */
public final class FontGroupInsertionAdapter extends EntityInsertionAdapter {

    /**
     * Every insert made through this adapter runs against the database passed to the base class
     * here.
     */
    public FontGroupInsertionAdapter(DownLoadDatabase database) {
        super(database);
    }

    /**
     * The Object argument is cast straight to FontGroup, so any other type throws
     * ClassCastException before any slot is bound.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        final FontGroup fontGroup = (FontGroup) o;
        // Slot numbers 1 to 15 must keep matching the column list in createQuery(). storeImg leads, and id
        // sits at slot 7.
        if (fontGroup.storeImg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, fontGroup.storeImg);
        }
        // SQLite has no boolean type here, so needPay is stored as an integer: true binds 1 and
        // false binds 0.
        final int _tmp;
        _tmp = fontGroup.needPay ? 1 : 0;
        statement.bindLong(2, _tmp);
        // fontType is the only column that differs from the SplicingGroup layout, and it is bound
        // as a plain number with no range check.
        statement.bindLong(3, fontGroup.fontType);
        statement.bindLong(4, fontGroup.position);
        // Null strings are routed away from bindString.
        if (fontGroup.bgColor == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, fontGroup.bgColor);
        }
        if (fontGroup.enName == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, fontGroup.enName);
        }
        statement.bindLong(7, fontGroup.id);
        if (fontGroup.fileName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, fontGroup.fileName);
        }
        if (fontGroup.downloadPath == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, fontGroup.downloadPath);
        }
        // downloaded uses the same encoding as needPay, so a downloaded group binds 1 at slot 10
        // and one not yet downloaded binds 0.
        final int _tmp_1;
        _tmp_1 = fontGroup.downloaded ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        if (fontGroup.localPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, fontGroup.localPath);
        }
        if (fontGroup.groupName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, fontGroup.groupName);
        }
        if (fontGroup.downloadType == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, fontGroup.downloadType);
        }
        if (fontGroup.thumbPath == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, fontGroup.thumbPath);
        }
        if (fontGroup.versionCode == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, fontGroup.versionCode);
        }
    }

    /**
     * OR ABORT makes a row that breaks a table constraint fail the statement with an error instead
     * of replacing or skipping it. The fifteen ? marks must stay equal in number to the slots
     * bound above.
     */
    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `FontGroup` (`storeImg`,`needPay`,`fontType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
