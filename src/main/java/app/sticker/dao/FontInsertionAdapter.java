package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import entity.Font;
import n1.d_2;
import s1.f_2;

/**
 * Writes one Font into the Font table using the INSERT text from c().
 */
public final class FontInsertionAdapter extends d_2 {

    public FontInsertionAdapter(DownLoadDatabase database) {
        super(database, 1);
    }

    @Override
    public final void e(f_2 statement, Object o) {
        // Any object that is not a Font throws ClassCastException here, before any slot is filled.
        final Font font = (Font) o;
        // Slots 1 to 17 follow the column list in c() one for one. fontName is at 7, shopPosition
        // at 8 and id at 9.
        statement.f0(1, font.fontType);
        statement.f0(2, font.position);
        final int _tmp;
        // needPay, isHot and downloaded are stored as 1 or 0, and MosaicListQuery reads them back
        // with != 0.
        _tmp = font.needPay ? 1 : 0;
        statement.f0(3, _tmp);
        statement.f0(4, font.progress);
        statement.f0(5, font.downloadState);
        final int _tmp_1;
        _tmp_1 = font.isHot ? 1 : 0;
        statement.f0(6, _tmp_1);
        // Null strings go through the o0 branch, never through V.
        if (font.fontName == null) {
            statement.o0(7);
        } else {
            statement.V(7, font.fontName);
        }
        statement.f0(8, font.shopPosition);
        statement.f0(9, font.id);
        if (font.fileName == null) {
            statement.o0(10);
        } else {
            statement.V(10, font.fileName);
        }
        if (font.downloadPath == null) {
            statement.o0(11);
        } else {
            statement.V(11, font.downloadPath);
        }
        final int _tmp_2;
        _tmp_2 = font.downloaded ? 1 : 0;
        statement.f0(12, _tmp_2);
        if (font.localPath == null) {
            statement.o0(13);
        } else {
            statement.V(13, font.localPath);
        }
        if (font.groupName == null) {
            statement.o0(14);
        } else {
            statement.V(14, font.groupName);
        }
        if (font.downloadType == null) {
            statement.o0(15);
        } else {
            statement.V(15, font.downloadType);
        }
        if (font.thumbPath == null) {
            statement.o0(16);
        } else {
            statement.V(16, font.thumbPath);
        }
        if (font.versionCode == null) {
            statement.o0(17);
        } else {
            statement.V(17, font.versionCode);
        }
    }

    @Override
    public final String c() {
        // A constraint conflict aborts only this insert, with an error.
        return "INSERT OR ABORT INTO `Font` (`fontType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`fontName`,`shopPosition`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
