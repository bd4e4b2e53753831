/*
 * Inserts a FreeSticker as a new row of the FreeSticker table. createQuery supplies an INSERT over
 * fifteen columns, and bind copies the entity's fields into placeholders 1 to 15 in that same
 * column order. The numeric and flag fields come first and are bound without null checks. Each
 * string field, from fileName on, is checked for null.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

public final class FreeStickerInsertAdapter extends EntityInsertionAdapter {
  public FreeStickerInsertAdapter(DownLoadDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // With OR ABORT, a row that conflicts with a table constraint makes SQLite abort and roll back
    // this one statement and raise an error; it does not overwrite the existing row.
    return "INSERT OR ABORT INTO `FreeSticker` (`freeType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    // The cast assumes a FreeSticker is passed in; any other object fails with ClassCastException
    // before anything is bound.
    final FreeSticker entityObject = (FreeSticker) entity;
    statement.bindLong(1, entityObject.freeType);
    statement.bindLong(2, entityObject.position);
    // needPay here, isHot at slot 6 and downloaded at slot 10 are all stored as 1 for true and 0
    // for false.
    statement.bindLong(3, entityObject.needPay ? 1L : 0L);
    // progress and downloadState are written as plain integers; this adapter does no range check,
    // so whatever the entity holds is stored.
    statement.bindLong(4, entityObject.progress);
    statement.bindLong(5, entityObject.downloadState);
    statement.bindLong(6, entityObject.isHot ? 1L : 0L);
    statement.bindLong(7, entityObject.id);
    // A null string takes the first branch and is never passed to bindString.
    if (entityObject.fileName == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entityObject.fileName);
    }
    if (entityObject.downloadPath == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entityObject.downloadPath);
    }
    statement.bindLong(10, entityObject.downloaded ? 1L : 0L);
    if (entityObject.localPath == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entityObject.localPath);
    }
    if (entityObject.groupName == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, entityObject.groupName);
    }
    if (entityObject.downloadType == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, entityObject.downloadType);
    }
    if (entityObject.thumbPath == null) {
      statement.bindNull(14);
    } else {
      statement.bindString(14, entityObject.thumbPath);
    }
    if (entityObject.versionCode == null) {
      statement.bindNull(15);
    } else {
      statement.bindString(15, entityObject.versionCode);
    }
  }
}
