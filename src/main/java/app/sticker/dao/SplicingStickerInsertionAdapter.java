package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import entity.SplicingSticker;
import n1.d_2;
import s1.f_2;

/**
 * Writes one SplicingSticker into the SplicingSticker table using the INSERT text from c().
 */
public final class SplicingStickerInsertionAdapter extends d_2 {

    public SplicingStickerInsertionAdapter(DownLoadDatabase database) {
        super(database, 1);
    }

    @Override
    public final void e(f_2 statement, Object o) {
        // Any object that is not a SplicingSticker throws ClassCastException here, before any slot
        // is filled.
        final SplicingSticker splicingSticker = (SplicingSticker) o;
        // Slots 1 to 16 follow the column list in c(). isSvg at slot 7 pushes id to slot 8, unlike
        // the Font and Mosaic layouts, and a column change means renumbering every slot after it.
        statement.f0(1, splicingSticker.splicingType);
        statement.f0(2, splicingSticker.position);
        final int _tmp;
        // needPay, isHot, isSvg and downloaded are each stored as 1 or 0.
        _tmp = splicingSticker.needPay ? 1 : 0;
        statement.f0(3, _tmp);
        statement.f0(4, splicingSticker.progress);
        statement.f0(5, splicingSticker.downloadState);
        final int _tmp_1;
        _tmp_1 = splicingSticker.isHot ? 1 : 0;
        statement.f0(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = splicingSticker.isSvg ? 1 : 0;
        statement.f0(7, _tmp_2);
        statement.f0(8, splicingSticker.id);
        // Each nullable string takes a separate null branch, so V only gets non-null values.
        if (splicingSticker.fileName == null) {
            statement.o0(9);
        } else {
            statement.V(9, splicingSticker.fileName);
        }
        if (splicingSticker.downloadPath == null) {
            statement.o0(10);
        } else {
            statement.V(10, splicingSticker.downloadPath);
        }
        final int _tmp_3;
        _tmp_3 = splicingSticker.downloaded ? 1 : 0;
        statement.f0(11, _tmp_3);
        if (splicingSticker.localPath == null) {
            statement.o0(12);
        } else {
            statement.V(12, splicingSticker.localPath);
        }
        if (splicingSticker.groupName == null) {
            statement.o0(13);
        } else {
            statement.V(13, splicingSticker.groupName);
        }
        if (splicingSticker.downloadType == null) {
            statement.o0(14);
        } else {
            statement.V(14, splicingSticker.downloadType);
        }
        if (splicingSticker.thumbPath == null) {
            statement.o0(15);
        } else {
            statement.V(15, splicingSticker.thumbPath);
        }
        if (splicingSticker.versionCode == null) {
            statement.o0(16);
        } else {
            statement.V(16, splicingSticker.versionCode);
        }
    }

    @Override
    public final String c() {
        // OR ABORT rejects a row that breaks a constraint with an error, undoing just this
        // statement.
        return "INSERT OR ABORT INTO `SplicingSticker` (`splicingType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
