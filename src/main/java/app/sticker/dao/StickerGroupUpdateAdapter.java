package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import app.sticker.entity.StickerGroup;
import n1.d_2;
import s1.f_2;

/**
 * Updates a StickerGroup row. Parameters 1 to 20 follow the SET column order in c(), and 21 is the
 * WHERE id.
 */
public final class StickerGroupUpdateAdapter extends d_2 {
    public StickerGroupUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase, 0);
    }

    @Override // n1.d_2
    public final void e(f_2 statement, Object obj) {
        StickerGroup stickerGroup = (StickerGroup) obj;
        // Each nullable string is bound with o0 when null, so V never receives null.
        String str = stickerGroup.storeImg;
        if (str == null) {
            statement.o0(1);
        } else {
            statement.V(1, str);
        }
        // Booleans are stored as 1L or 0L. The insert adapter writes the same values as ints.
        statement.f0(2, stickerGroup.needPay ? 1L : 0L);
        statement.f0(3, stickerGroup.type);
        statement.f0(4, stickerGroup.position);
        String str2 = stickerGroup.bgColor;
        if (str2 == null) {
            statement.o0(5);
        } else {
            statement.V(5, str2);
        }
        String str3 = stickerGroup.enName;
        if (str3 == null) {
            statement.o0(6);
        } else {
            statement.V(6, str3);
        }
        statement.f0(7, stickerGroup.downloadTime);
        statement.f0(8, stickerGroup.shopPosition);
        String str4 = stickerGroup.displayImg;
        if (str4 == null) {
            statement.o0(9);
        } else {
            statement.V(9, str4);
        }
        String str5 = stickerGroup.modelImg;
        if (str5 == null) {
            statement.o0(10);
        } else {
            statement.V(10, str5);
        }
        statement.f0(11, stickerGroup.stickerSize);
        // The id is set to itself at 12 and used again at 21 for WHERE, so a row's id is never
        // changed here.
        statement.f0(12, stickerGroup.id);
        String str6 = stickerGroup.fileName;
        if (str6 == null) {
            statement.o0(13);
        } else {
            statement.V(13, str6);
        }
        String str7 = stickerGroup.downloadPath;
        if (str7 == null) {
            statement.o0(14);
        } else {
            statement.V(14, str7);
        }
        statement.f0(15, stickerGroup.downloaded ? 1L : 0L);
        String str8 = stickerGroup.localPath;
        if (str8 == null) {
            statement.o0(16);
        } else {
            statement.V(16, str8);
        }
        String str9 = stickerGroup.groupName;
        if (str9 == null) {
            statement.o0(17);
        } else {
            statement.V(17, str9);
        }
        String str10 = stickerGroup.downloadType;
        if (str10 == null) {
            statement.o0(18);
        } else {
            statement.V(18, str10);
        }
        String str11 = stickerGroup.thumbPath;
        if (str11 == null) {
            statement.o0(19);
        } else {
            statement.V(19, str11);
        }
        String str12 = stickerGroup.versionCode;
        if (str12 == null) {
            statement.o0(20);
        } else {
            statement.V(20, str12);
        }
        statement.f0(21, stickerGroup.id);
    }

    @Override
    public final String c() {
        // OR ABORT fails on a constraint conflict. A missing id matches no row and changes
        // nothing.
        return "UPDATE OR ABORT `StickerGroup` SET `storeImg` = ?,`needPay` = ?,`type` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`downloadTime` = ?,`shopPosition` = ?,`displayImg` = ?,`modelImg` = ?,`stickerSize` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
