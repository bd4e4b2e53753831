package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import com.fenvaro.lib.photos.download.bean.SplicingGroup;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Writes one SplicingGroup row using the INSERT text from createQuery(). Its layout matches FontGroup's,
 * except that splicingType replaces fontType at slot 3.
 */
public final class SplicingGroupInsertionAdapter extends EntityInsertionAdapter {

    public SplicingGroupInsertionAdapter(DownLoadDatabase database) {
        super(database);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        // Any object that is not a SplicingGroup throws ClassCastException here, before any slot
        // is filled.
        final SplicingGroup splicingGroup = (SplicingGroup) o;
        // Slots 1 to 15 track the column list in createQuery() one for one. storeImg comes first, ahead of
        // the id at slot 7, and a column change means renumbering every following slot.
        if (splicingGroup.storeImg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, splicingGroup.storeImg);
        }
        final int _tmp;
        // needPay and downloaded are stored as 1 or 0.
        _tmp = splicingGroup.needPay ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, splicingGroup.splicingType);
        statement.bindLong(4, splicingGroup.position);
        // Every nullable string gets its own null branch, so a null never reaches bindString.
        if (splicingGroup.bgColor == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, splicingGroup.bgColor);
        }
        if (splicingGroup.enName == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, splicingGroup.enName);
        }
        statement.bindLong(7, splicingGroup.id);
        if (splicingGroup.fileName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, splicingGroup.fileName);
        }
        if (splicingGroup.downloadPath == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, splicingGroup.downloadPath);
        }
        final int _tmp_1;
        _tmp_1 = splicingGroup.downloaded ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        if (splicingGroup.localPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, splicingGroup.localPath);
        }
        if (splicingGroup.groupName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, splicingGroup.groupName);
        }
        if (splicingGroup.downloadType == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, splicingGroup.downloadType);
        }
        if (splicingGroup.thumbPath == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, splicingGroup.thumbPath);
        }
        if (splicingGroup.versionCode == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, splicingGroup.versionCode);
        }
    }

    @Override
    public final String createQuery() {
        // OR ABORT fails this insert with an error when a constraint is broken, undoing only this
        // statement.
        return "INSERT OR ABORT INTO `SplicingGroup` (`storeImg`,`needPay`,`splicingType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
