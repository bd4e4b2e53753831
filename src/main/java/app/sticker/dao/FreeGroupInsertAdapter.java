package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import n1.d_2;
import s1.f_2;
import t6.FreeGroup;

/**
 * Binds one FreeGroup to a single INSERT; the 1 passed to the base constructor is kept as given.
 */
public final class FreeGroupInsertAdapter extends d_2 {
  public FreeGroupInsertAdapter(DownLoadDatabase database) {
    super(database, 1);
  }

  @Override
  public String c() {
    // With OR ABORT, a constraint conflict fails this statement and leaves any existing row
    // unchanged.
    return "INSERT OR ABORT INTO `FreeGroup` (`storeImg`,`needPay`,`freeType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void e(f_2 statement, Object entity) {
    final FreeGroup entityObject = (FreeGroup) entity;
    // A null field takes the first branch and is never passed to V.
    if (entityObject.storeImg == null) {
      statement.o0(1);
    } else {
      statement.V(1, entityObject.storeImg);
    }
    // Booleans are stored as 1 or 0.
    statement.f0(2, entityObject.needPay ? 1L : 0L);
    statement.f0(3, entityObject.freeType);
    statement.f0(4, entityObject.position);
    if (entityObject.bgColor == null) {
      statement.o0(5);
    } else {
      statement.V(5, entityObject.bgColor);
    }
    if (entityObject.enName == null) {
      statement.o0(6);
    } else {
      statement.V(6, entityObject.enName);
    }
    statement.f0(7, entityObject.id);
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
