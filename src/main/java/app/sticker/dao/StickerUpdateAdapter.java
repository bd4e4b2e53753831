package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import app.sticker.entity.StickerItem;
import n1.d_2;
import s1.f_2;

/**
 * Updates a Sticker row. Positions 1 to 14 follow the SET list in c(), and 15 is the WHERE key.
 */
public final class StickerUpdateAdapter extends d_2 {
    public StickerUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase, 0);
    }

    @Override // n1.d_2
    public final void e(f_2 statement, Object obj) {
        StickerItem stickerItem = (StickerItem) obj;
        statement.f0(1, stickerItem.type);
        statement.f0(2, stickerItem.position);
        statement.f0(3, stickerItem.lastClickTime);
        statement.f0(4, stickerItem.clickCount);
        // Booleans are written as 1L or 0L.
        statement.f0(5, stickerItem.isSvg ? 1L : 0L);
        // id is rewritten with its own value at 6 and bound again at 15 for WHERE. Both come from
        // the same field, so the row's id never changes.
        statement.f0(6, stickerItem.id);
        String str = stickerItem.fileName;
        // A null string is bound with o0, and only non-null values reach V.
        if (str == null) {
            statement.o0(7);
        } else {
            statement.V(7, str);
        }
        String str2 = stickerItem.downloadPath;
        if (str2 == null) {
            statement.o0(8);
        } else {
            statement.V(8, str2);
        }
        statement.f0(9, stickerItem.downloaded ? 1L : 0L);
        String str3 = stickerItem.localPath;
        if (str3 == null) {
            statement.o0(10);
        } else {
            statement.V(10, str3);
        }
        String str4 = stickerItem.groupName;
        if (str4 == null) {
            statement.o0(11);
        } else {
            statement.V(11, str4);
        }
        String str5 = stickerItem.downloadType;
        if (str5 == null) {
            statement.o0(12);
        } else {
            statement.V(12, str5);
        }
        String str6 = stickerItem.thumbPath;
        if (str6 == null) {
            statement.o0(13);
        } else {
            statement.V(13, str6);
        }
        String str7 = stickerItem.versionCode;
        if (str7 == null) {
            statement.o0(14);
        } else {
            statement.V(14, str7);
        }
        statement.f0(15, stickerItem.id);
    }

    @Override
    public final String c() {
        // OR ABORT fails the statement on a constraint violation. An id with no matching row
        // updates nothing.
        return "UPDATE OR ABORT `Sticker` SET `type` = ?,`position` = ?,`lastClickTime` = ?,`clickCount` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
