package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import entity.FontGroup;
import n1.d_2;
import s1.f_2;

/**
 * Writes one FontGroup row using the INSERT text from c(). The slot layout is the same as
 * SplicingGroup's, except that fontType sits at slot 3.
 */
public final class FontGroupInsertionAdapter extends d_2 {

    public FontGroupInsertionAdapter(DownLoadDatabase database) {
        super(database, 1);
    }

    @Override
    public final void e(f_2 statement, Object o) {
        // Any object that is not a FontGroup throws ClassCastException here, before any slot is
        // filled.
        final FontGroup fontGroup = (FontGroup) o;
        // Slot numbers 1 to 15 must keep matching the column list in c(). storeImg leads, and id
        // sits at slot 7.
        if (fontGroup.storeImg == null) {
            statement.o0(1);
        } else {
            statement.V(1, fontGroup.storeImg);
        }
        final int _tmp;
        // needPay and downloaded are stored as 1 or 0.
        _tmp = fontGroup.needPay ? 1 : 0;
        statement.f0(2, _tmp);
        statement.f0(3, fontGroup.fontType);
        statement.f0(4, fontGroup.position);
        // Null strings are routed away from V.
        if (fontGroup.bgColor == null) {
            statement.o0(5);
        } else {
            statement.V(5, fontGroup.bgColor);
        }
        if (fontGroup.enName == null) {
            statement.o0(6);
        } else {
            statement.V(6, fontGroup.enName);
        }
        statement.f0(7, fontGroup.id);
        if (fontGroup.fileName == null) {
            statement.o0(8);
        } else {
            statement.V(8, fontGroup.fileName);
        }
        if (fontGroup.downloadPath == null) {
            statement.o0(9);
        } else {
            statement.V(9, fontGroup.downloadPath);
        }
        final int _tmp_1;
        _tmp_1 = fontGroup.downloaded ? 1 : 0;
        statement.f0(10, _tmp_1);
        if (fontGroup.localPath == null) {
            statement.o0(11);
        } else {
            statement.V(11, fontGroup.localPath);
        }
        if (fontGroup.groupName == null) {
            statement.o0(12);
        } else {
            statement.V(12, fontGroup.groupName);
        }
        if (fontGroup.downloadType == null) {
            statement.o0(13);
        } else {
            statement.V(13, fontGroup.downloadType);
        }
        if (fontGroup.thumbPath == null) {
            statement.o0(14);
        } else {
            statement.V(14, fontGroup.thumbPath);
        }
        if (fontGroup.versionCode == null) {
            statement.o0(15);
        } else {
            statement.V(15, fontGroup.versionCode);
        }
    }

    @Override
    public final String c() {
        // A constraint conflict aborts only this statement, with an error.
        return "INSERT OR ABORT INTO `FontGroup` (`storeImg`,`needPay`,`fontType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
