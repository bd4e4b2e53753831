package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import entity.Mosaic;
import n1.d_2;
import s1.f_2;

/**
 * Writes one Mosaic into the Mosaic table using the INSERT text returned by c().
 */
public final class MosaicInsertionAdapter extends d_2 {

    public MosaicInsertionAdapter(DownLoadDatabase database) {
        super(database, 1);
    }

    @Override
    public final void e(f_2 statement, Object o) {
        // The cast assumes only Mosaic objects reach this adapter. Anything else throws
        // ClassCastException before any slot is filled.
        final Mosaic mosaic = (Mosaic) o;
        // Slots 1 to 17 follow the column list in c() one for one. Adding or moving a column means
        // renumbering every slot after it.
        statement.f0(1, mosaic.mosaicType);
        statement.f0(2, mosaic.position);
        final int _tmp;
        // needPay, isHot and downloaded are stored as 1 or 0. The list readers turn them back with
        // != 0.
        _tmp = mosaic.needPay ? 1 : 0;
        statement.f0(3, _tmp);
        statement.f0(4, mosaic.progress);
        statement.f0(5, mosaic.downloadState);
        final int _tmp_1;
        _tmp_1 = mosaic.isHot ? 1 : 0;
        statement.f0(6, _tmp_1);
        // Each nullable string goes through its own null branch, so V only ever receives non-null
        // values here.
        if (mosaic.mosaicHeightThumb == null) {
            statement.o0(7);
        } else {
            statement.V(7, mosaic.mosaicHeightThumb);
        }
        statement.f0(8, mosaic.mosaicId);
        statement.f0(9, mosaic.id);
        if (mosaic.fileName == null) {
            statement.o0(10);
        } else {
            statement.V(10, mosaic.fileName);
        }
        if (mosaic.downloadPath == null) {
            statement.o0(11);
        } else {
            statement.V(11, mosaic.downloadPath);
        }
        final int _tmp_2;
        _tmp_2 = mosaic.downloaded ? 1 : 0;
        statement.f0(12, _tmp_2);
        if (mosaic.localPath == null) {
            statement.o0(13);
        } else {
            statement.V(13, mosaic.localPath);
        }
        if (mosaic.groupName == null) {
            statement.o0(14);
        } else {
            statement.V(14, mosaic.groupName);
        }
        if (mosaic.downloadType == null) {
            statement.o0(15);
        } else {
            statement.V(15, mosaic.downloadType);
        }
        if (mosaic.thumbPath == null) {
            statement.o0(16);
        } else {
            statement.V(16, mosaic.thumbPath);
        }
        if (mosaic.versionCode == null) {
            statement.o0(17);
        } else {
            statement.V(17, mosaic.versionCode);
        }
    }

    @Override
    public final String c() {
        // OR ABORT makes a row that breaks a table constraint fail this statement with an error,
        // undoing only this statement's change.
        return "INSERT OR ABORT INTO `Mosaic` (`mosaicType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`mosaicHeightThumb`,`mosaicId`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
