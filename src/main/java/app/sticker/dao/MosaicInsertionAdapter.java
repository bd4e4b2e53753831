/*
 * Binds one Mosaic to the seventeen placeholders of a fixed INSERT into the Mosaic table.
 * EntityInsertionAdapter compiles the text from createQuery() and calls bind() for each entity it
 * inserts, so the two must agree slot by slot. Null strings become SQL NULL, and needPay, isHot
 * and downloaded are stored as 1 or 0.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import com.fenvaro.lib.photos.download.bean.Mosaic;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Writes one Mosaic into the Mosaic table using the INSERT text returned by createQuery().
 */
public final class MosaicInsertionAdapter extends EntityInsertionAdapter {

    /**
     * Every insert through this adapter runs against the database passed to the base class here.
     */
    public MosaicInsertionAdapter(DownLoadDatabase database) {
        super(database);
    }

    /**
     * The argument is cast straight to Mosaic, so any other type throws ClassCastException before
     * a slot is bound.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        final Mosaic mosaic = (Mosaic) o;
        // Slots 1 to 17 follow the column list in createQuery() one for one. Adding or moving a column means
        // renumbering every slot after it.
        statement.bindLong(1, mosaic.mosaicType);
        statement.bindLong(2, mosaic.position);
        // needPay true binds 1 and false binds 0. isHot at slot 6 and downloaded at slot 12 follow
        // the same rule.
        final int _tmp;
        _tmp = mosaic.needPay ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, mosaic.progress);
        statement.bindLong(5, mosaic.downloadState);
        final int _tmp_1;
        _tmp_1 = mosaic.isHot ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        // Each nullable string goes through its own null branch, so bindString only ever receives non-null
        // values here.
        if (mosaic.mosaicHeightThumb == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, mosaic.mosaicHeightThumb);
        }
        // mosaicId and id are separate numeric columns at slots 8 and 9. Both are bound with
        // bindLong and have no null branch.
        statement.bindLong(8, mosaic.mosaicId);
        statement.bindLong(9, mosaic.id);
        if (mosaic.fileName == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, mosaic.fileName);
        }
        if (mosaic.downloadPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, mosaic.downloadPath);
        }
        final int _tmp_2;
        _tmp_2 = mosaic.downloaded ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        if (mosaic.localPath == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, mosaic.localPath);
        }
        if (mosaic.groupName == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, mosaic.groupName);
        }
        if (mosaic.downloadType == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, mosaic.downloadType);
        }
        if (mosaic.thumbPath == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, mosaic.thumbPath);
        }
        if (mosaic.versionCode == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, mosaic.versionCode);
        }
    }

    /**
     * OR ABORT makes a row that breaks a table constraint fail with an error instead of replacing
     * or skipping it. The number of ? marks must equal the seventeen slots bound above.
     */
    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `Mosaic` (`mosaicType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`mosaicHeightThumb`,`mosaicId`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
