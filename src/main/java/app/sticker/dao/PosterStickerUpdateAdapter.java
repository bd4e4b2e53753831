/*
 * Overwrites every column of the PosterSticker row whose id equals the entity's id. createQuery
 * gives the UPDATE text, and bind fills slots 1 to 15 in SET order, then slot 16 for WHERE id = ?.
 * The column order matches the SELECT that PosterStickerQuery maps, so a change to the columns
 * needs the same change in both.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenvaro.lib.photos.download.bean.PosterSticker;

public final class PosterStickerUpdateAdapter extends EntityDeletionOrUpdateAdapter {
  public PosterStickerUpdateAdapter(DownLoadDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // Both id placeholders get the same value, so the key is unchanged; if no row has that id,
    // nothing is updated, and OR ABORT turns a constraint conflict into an error that undoes the
    // statement.
    return "UPDATE OR ABORT `PosterSticker` SET `posterType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    // The cast assumes a PosterSticker; any other type throws ClassCastException before binding
    // begins.
    final PosterSticker entityObject = (PosterSticker) entity;
    // posterType, position, progress and downloadState are stored as integers with no range check.
    statement.bindLong(1, entityObject.posterType);
    statement.bindLong(2, entityObject.position);
    // needPay, isHot and downloaded are stored as 1 for true and 0 for false.
    statement.bindLong(3, entityObject.needPay ? 1L : 0L);
    statement.bindLong(4, entityObject.progress);
    statement.bindLong(5, entityObject.downloadState);
    statement.bindLong(6, entityObject.isHot ? 1L : 0L);
    statement.bindLong(7, entityObject.id);
    // A null string binds SQL NULL and never reaches bindString; each string column from slot 8 to
    // 15 is handled this way.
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
    // Slot 16 is the last placeholder, in the WHERE clause, and it repeats the id bound at slot 7.
    statement.bindLong(16, entityObject.id);
  }
}
