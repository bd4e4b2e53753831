package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import entity.StickerItem;
import n1.d_2;
import s1.f_2;

/**
 * Writes one StickerItem into the Sticker table using the INSERT text from c().
 */
public final class StickerInsertionAdapter extends d_2 {

    public StickerInsertionAdapter(DownLoadDatabase database) {
        super(database, 1);
    }

    @Override
    public final void e(f_2 statement, Object o) {
        final StickerItem stickerItem = (StickerItem) o;
        // The mTypes field fills the `type` column. StickerListQuery reads `type` back into
        // mTypes, so both sides must be renamed together.
        statement.f0(1, stickerItem.mTypes);
        statement.f0(2, stickerItem.position);
        // Slots 1 to 14 match the column order in c(). Renumber every later slot if a column is
        // added or moved.
        statement.f0(3, stickerItem.lastClickTime);
        statement.f0(4, stickerItem.clickCount);
        final int _tmp;
        // isSvg and downloaded are stored as 1 or 0.
        _tmp = stickerItem.isSvg ? 1 : 0;
        statement.f0(5, _tmp);
        statement.f0(6, stickerItem.id);
        // Null strings take the o0 branch, so V never sees null.
        if (stickerItem.fileName == null) {
            statement.o0(7);
        } else {
            statement.V(7, stickerItem.fileName);
        }
        if (stickerItem.downloadPath == null) {
            statement.o0(8);
        } else {
            statement.V(8, stickerItem.downloadPath);
        }
        final int _tmp_1;
        _tmp_1 = stickerItem.downloaded ? 1 : 0;
        statement.f0(9, _tmp_1);
        if (stickerItem.localPath == null) {
            statement.o0(10);
        } else {
            statement.V(10, stickerItem.localPath);
        }
        if (stickerItem.groupName == null) {
            statement.o0(11);
        } else {
            statement.V(11, stickerItem.groupName);
        }
        if (stickerItem.downloadType == null) {
            statement.o0(12);
        } else {
            statement.V(12, stickerItem.downloadType);
        }
        if (stickerItem.thumbPath == null) {
            statement.o0(13);
        } else {
            statement.V(13, stickerItem.thumbPath);
        }
        if (stickerItem.versionCode == null) {
            statement.o0(14);
        } else {
            statement.V(14, stickerItem.versionCode);
        }
    }

    @Override
    public final String c() {
        // A constraint conflict aborts this single insert with an error, and other statements are
        // left as they were.
        return "INSERT OR ABORT INTO `Sticker` (`type`,`position`,`lastClickTime`,`clickCount`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
