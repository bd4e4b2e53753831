package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import n1.d_2;
import s1.f_2;
import t6.FreeSticker;

/**
 * Binds one FreeSticker to a single INSERT. The 1 passed to the base constructor is kept as given.
 */
public final class FreeStickerInsertAdapter extends d_2 {
  public FreeStickerInsertAdapter(DownLoadDatabase database) {
    super(database, 1);
  }

  @Override
  public String c() {
    // OR ABORT fails the statement on a constraint conflict instead of replacing the row.
    return "INSERT OR ABORT INTO `FreeSticker` (`freeType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void e(f_2 statement, Object entity) {
    final FreeSticker entityObject = (FreeSticker) entity;
    statement.f0(1, entityObject.freeType);
    statement.f0(2, entityObject.position);
    // Booleans are stored as 1 or 0.
    statement.f0(3, entityObject.needPay ? 1L : 0L);
    statement.f0(4, entityObject.progress);
    statement.f0(5, entityObject.downloadState);
    statement.f0(6, entityObject.isHot ? 1L : 0L);
    statement.f0(7, entityObject.id);
    // A null string takes the first branch and is never passed to V.
    if (entityObject.fileName == null) {
      statement.o0(8);
    } else {
      statement.V(8, entityObject.fileName);
    }
    if (entityObject.downloadPath == null) {
      statement.o0(9);
    } else {
      statement.V(9, entityObject.downloadPath);
    }
    statement.f0(10, entityObject.downloaded ? 1L : 0L);
    if (entityObject.localPath == null) {
      statement.o0(11);
    } else {
      statement.V(11, entityObject.localPath);
    }
    if (entityObject.groupName == null) {
      statement.o0(12);
    } else {
      statement.V(12, entityObject.groupName);
    }
    if (entityObject.downloadType == null) {
      statement.o0(13);
    } else {
      statement.V(13, entityObject.downloadType);
    }
    if (entityObject.thumbPath == null) {
      statement.o0(14);
    } else {
      statement.V(14, entityObject.thumbPath);
    }
    if (entityObject.versionCode == null) {
      statement.o0(15);
    } else {
      statement.V(15, entityObject.versionCode);
    }
  }
}
