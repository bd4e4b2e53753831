package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import entity.SplicingGroup;
import n1.d_2;
import s1.f_2;

/**
 * Writes one SplicingGroup row using the INSERT text from c(). Its layout matches FontGroup's,
 * except that splicingType replaces fontType at slot 3.
 */
public final class SplicingGroupInsertionAdapter extends d_2 {

    public SplicingGroupInsertionAdapter(DownLoadDatabase database) {
        super(database, 1);
    }

    @Override
    public final void e(f_2 statement, Object o) {
        // Any object that is not a SplicingGroup throws ClassCastException here, before any slot
        // is filled.
        final SplicingGroup splicingGroup = (SplicingGroup) o;
        // Slots 1 to 15 track the column list in c() one for one. storeImg comes first, ahead of
        // the id at slot 7, and a column change means renumbering every following slot.
        if (splicingGroup.storeImg == null) {
            statement.o0(1);
        } else {
            statement.V(1, splicingGroup.storeImg);
        }
        final int _tmp;
        // needPay and downloaded are stored as 1 or 0.
        _tmp = splicingGroup.needPay ? 1 : 0;
        statement.f0(2, _tmp);
        statement.f0(3, splicingGroup.splicingType);
        statement.f0(4, splicingGroup.position);
        // Every nullable string gets its own null branch, so a null never reaches V.
        if (splicingGroup.bgColor == null) {
            statement.o0(5);
        } else {
            statement.V(5, splicingGroup.bgColor);
        }
        if (splicingGroup.enName == null) {
            statement.o0(6);
        } else {
            statement.V(6, splicingGroup.enName);
        }
        statement.f0(7, splicingGroup.id);
        if (splicingGroup.fileName == null) {
            statement.o0(8);
        } else {
            statement.V(8, splicingGroup.fileName);
        }
        if (splicingGroup.downloadPath == null) {
            statement.o0(9);
        } else {
            statement.V(9, splicingGroup.downloadPath);
        }
        final int _tmp_1;
        _tmp_1 = splicingGroup.downloaded ? 1 : 0;
        statement.f0(10, _tmp_1);
        if (splicingGroup.localPath == null) {
            statement.o0(11);
        } else {
            statement.V(11, splicingGroup.localPath);
        }
        if (splicingGroup.groupName == null) {
            statement.o0(12);
        } else {
            statement.V(12, splicingGroup.groupName);
        }
        if (splicingGroup.downloadType == null) {
            statement.o0(13);
        } else {
            statement.V(13, splicingGroup.downloadType);
        }
        if (splicingGroup.thumbPath == null) {
            statement.o0(14);
        } else {
            statement.V(14, splicingGroup.thumbPath);
        }
        if (splicingGroup.versionCode == null) {
            statement.o0(15);
        } else {
            statement.V(15, splicingGroup.versionCode);
        }
    }

    @Override
    public final String c() {
        // OR ABORT fails this insert with an error when a constraint is broken, undoing only this
        // statement.
        return "INSERT OR ABORT INTO `SplicingGroup` (`storeImg`,`needPay`,`splicingType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
