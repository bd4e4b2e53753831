/*
 * Binds one Sticker to the fourteen placeholders of a fixed INSERT into the Sticker table.
 * EntityInsertionAdapter compiles the text from createQuery() and calls bind() for each entity it
 * inserts, so both must list the columns in the same order. Null strings become SQL NULL, and
 * isSvg and downloaded are stored as 1 or 0.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import com.fenvaro.lib.photos.download.bean.Sticker;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Writes one Sticker into the Sticker table using the INSERT text from createQuery().
 */
public final class StickerInsertionAdapter extends EntityInsertionAdapter {

    /**
     * Inserts through this adapter go to the database given to the base class here.
     */
    public StickerInsertionAdapter(DownLoadDatabase database) {
        super(database);
    }

    /**
     * The argument is cast to Sticker with no check, so any other type throws ClassCastException
     * before any slot is bound.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        final Sticker stickerItem = (Sticker) o;
        statement.bindLong(1, stickerItem.type);
        statement.bindLong(2, stickerItem.position);
        // Slots 1 to 14 match the column order in createQuery(). Renumber every later slot if a column is
        // added or moved.
        statement.bindLong(3, stickerItem.lastClickTime);
        // lastClickTime and clickCount are stored exactly as the Sticker holds them; nothing here
        // changes them.
        statement.bindLong(4, stickerItem.clickCount);
        // isSvg true binds 1 and false binds 0. downloaded at slot 9 uses the same rule.
        final int _tmp;
        _tmp = stickerItem.isSvg ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, stickerItem.id);
        // Null strings take the bindNull branch, so bindString never sees null.
        if (stickerItem.fileName == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, stickerItem.fileName);
        }
        if (stickerItem.downloadPath == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, stickerItem.downloadPath);
        }
        final int _tmp_1;
        _tmp_1 = stickerItem.downloaded ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (stickerItem.localPath == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, stickerItem.localPath);
        }
        if (stickerItem.groupName == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, stickerItem.groupName);
        }
        if (stickerItem.downloadType == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, stickerItem.downloadType);
        }
        if (stickerItem.thumbPath == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, stickerItem.thumbPath);
        }
        if (stickerItem.versionCode == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, stickerItem.versionCode);
        }
    }

    /**
     * OR ABORT makes a row that breaks a table constraint fail with an error instead of replacing
     * or skipping it. The fourteen ? marks must equal the slots bound above.
     */
    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `Sticker` (`type`,`position`,`lastClickTime`,`clickCount`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
