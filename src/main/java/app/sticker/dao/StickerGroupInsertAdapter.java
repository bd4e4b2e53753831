package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import app.sticker.entity.StickerGroup;
import n1.d_2;
import s1.f_2;

/**
 * Binds a StickerGroup to a 20-column INSERT. Each bind position must match the column's place in
 * the list returned by c().
 */
public final class StickerGroupInsertAdapter extends d_2 {
    public StickerGroupInsertAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase, 1);
    }

    @Override // n1.d_2
    public final void e(f_2 statement, Object obj) {
        StickerGroup stickerGroup = (StickerGroup) obj;
        String str = stickerGroup.storeImg;
        // Null strings are bound through o0, so V only ever receives a non-null value. The same
        // pattern repeats for every string field below.
        if (str == null) {
            statement.o0(1);
        } else {
            statement.V(1, str);
        }
        // Booleans are stored as 1 or 0, which the read queries turn back into booleans with != 0.
        statement.f0(2, stickerGroup.needPay ? 1 : 0);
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
        // id is bound explicitly at position 12, so the inserted row keeps the object's id.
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
        statement.f0(15, stickerGroup.downloaded ? 1 : 0);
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
    }

    @Override
    public final String c() {
        // With OR ABORT, a row that breaks a constraint, such as a duplicate id, fails the
        // statement instead of replacing the existing row.
        return "INSERT OR ABORT INTO `StickerGroup` (`storeImg`,`needPay`,`type`,`position`,`bgColor`,`enName`,`downloadTime`,`shopPosition`,`displayImg`,`modelImg`,`stickerSize`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
