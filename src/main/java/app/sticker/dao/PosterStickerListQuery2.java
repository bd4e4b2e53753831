/*
 * Reads each row returned by a prepared Room query into a list of PosterSticker objects. The
 * owning StickerDaoImpl supplies the database and an already-bound RoomSQLiteQuery. call may then
 * run any number of times, and each run opens a new cursor, maps every row in order and closes the
 * cursor. The query object is kept until this Callable is finalized, and only then is it released
 * back to Room.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import com.fenvaro.lib.photos.download.bean.PosterSticker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PosterStickerListQuery2 implements Callable<List<PosterSticker>> {
  /**
   * Only its database field is read here, as the target that DBUtil.query runs against.
   */
  public final StickerDaoImpl database;

  /**
   * Holds the SQL and its bound arguments; this object keeps it until finalize, so it must not be
   * released elsewhere while call can still run.
   */
  public final RoomSQLiteQuery statement;

  public PosterStickerListQuery2(StickerDaoImpl database, RoomSQLiteQuery statement) {
    this.database = database;
    this.statement = statement;
  }

  @Override
  public List<PosterSticker> call() {
    // false tells DBUtil not to copy the result into memory, and null passes no cancellation
    // signal. The cursor therefore reads from the database directly and must be closed, which the
    // finally block does.
    final Cursor _cursor = DBUtil.query(database.database , statement , false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result lacks any of these fifteen columns, so the SELECT must return every one of
      // them.
      final int _cursorIndexOfPosterType = CursorUtil.getColumnIndexOrThrow(_cursor , "posterType");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor , "position");
      final int _cursorIndexOfNeedPay = CursorUtil.getColumnIndexOrThrow(_cursor , "needPay");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor , "progress");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadState");
      final int _cursorIndexOfIsHot = CursorUtil.getColumnIndexOrThrow(_cursor , "isHot");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor , "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor , "fileName");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadPath");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor , "downloaded");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor , "localPath");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor , "groupName");
      final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadType");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor , "thumbPath");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor , "versionCode");
      // The list is presized to the cursor's row count; an empty result gives an empty list, never
      // null.
      final List<PosterSticker> _result = new ArrayList<PosterSticker>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PosterSticker _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDownloadType;
        _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        // id, downloadType and fileName are passed to the constructor, and every other field is
        // assigned on the new object afterwards.
        _item = new PosterSticker(_tmpId,_tmpDownloadType,_tmpFileName);
        _item.posterType = _cursor.getInt(_cursorIndexOfPosterType);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        final boolean _tmpNeedPay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNeedPay);
        // A stored integer becomes a boolean by testing for nonzero: 1 gives true, 0 gives false,
        // and any other nonzero value also gives true.
        _tmpNeedPay = _tmp != 0;
        _item.needPay = _tmpNeedPay;
        _item.progress = _cursor.getInt(_cursorIndexOfProgress);
        _item.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        final boolean _tmpIsHot;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHot);
        _tmpIsHot = _tmp_1 != 0;
        _item.isHot = _tmpIsHot;
        _item.downloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        final boolean _tmpDownloaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
        _tmpDownloaded = _tmp_2 != 0;
        _item.downloaded = _tmpDownloaded;
        _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.groupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.versionCode = _cursor.getString(_cursorIndexOfVersionCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even when a column lookup or read throws, so a failed call leaves no
      // cursor open.
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    // Releasing here rather than at the end of call keeps the query usable for repeated calls; it
    // goes back to Room only when the garbage collector reclaims this object.
    statement.release();
  }
}
