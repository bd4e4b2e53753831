/*
 * Runs a query through the database of the given StickerDaoImpl and maps fourteen named columns of
 * each row onto a new Sticker. It returns the list typed as a plain Object. id, downloadType and
 * fileName are passed to the Sticker constructor, and the rest are assigned as fields. The cursor
 * is closed in a finally block, and the statement is released only on finalize.
 */
package app.sticker.dao;

import android.database.Cursor;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.fenvaro.lib.photos.download.bean.Sticker;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Turns every row into a Sticker, in cursor order.
 */
public final class StickerListQuery implements Callable {
    /**
     * Kept across calls; only finalize() releases it.
     */
    public final RoomSQLiteQuery statement;

    /**
     * Only its database field is used, as the target the query runs against.
     */
    public final StickerDaoImpl database;

    public StickerListQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        this.database = database;
        this.statement = statement;
    }

    @Override
    public final Object call() {

        // false asks DBUtil not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(database.database, statement, false, null);
        try {
            // Indexes are resolved by name once, before the loop, so the result may list its
            // columns in any order. Any of the fourteen names missing from the result throws here.
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            int _cursorIndexOfLastClickTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastClickTime");
            int _cursorIndexOfClickCount = CursorUtil.getColumnIndexOrThrow(_cursor, "clickCount");
            int _cursorIndexOfIsSvg = CursorUtil.getColumnIndexOrThrow(_cursor, "isSvg");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
            int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
            int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
            int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
            // The list is sized to the row count to avoid regrowth. An empty result leaves it
            // empty, not null.
            final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Sticker _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpDownloadType;
                _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
                // The constructor takes id, downloadType and fileName in that argument order.
                // Those three are not assigned again below.
                _item = new Sticker(_tmpId, _tmpDownloadType, _tmpFileName);

                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;

                final long _tmpPosition;
                // position, lastClickTime and clickCount are read as long, and type is read as
                // int.
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _item.position = _tmpPosition;

                final long _tmpLastClickTime;
                _tmpLastClickTime = _cursor.getLong(_cursorIndexOfLastClickTime);
                _item.lastClickTime = _tmpLastClickTime;

                final long _tmpClickCount;
                _tmpClickCount = _cursor.getLong(_cursorIndexOfClickCount);
                _item.clickCount = _tmpClickCount;

                final boolean _tmpIsSvg;
                final int _tmp;
                // Any non-zero value reads as true, so the 1 or 0 written on insert round-trips.
                // downloaded is read the same way.
                _tmp = _cursor.getInt(_cursorIndexOfIsSvg);
                _tmpIsSvg = _tmp != 0;
                _item.isSvg = _tmpIsSvg;

                final String _tmpDownloadPath;
                _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
                _item.downloadPath = _tmpDownloadPath;
                final boolean _tmpDownloaded;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_1 != 0;
                _item.downloaded = _tmpDownloaded;
                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                _item.localPath = _tmpLocalPath;
                final String _tmpGroupName;
                _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                _item.groupName = _tmpGroupName;
                final String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.thumbPath = _tmpThumbPath;
                final String _tmpVersionCode;
                _tmpVersionCode = _cursor.getString(_cursorIndexOfVersionCode);
                _item.versionCode = _tmpVersionCode;

                // Appending keeps the list in cursor order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if a read throws, so the cursor is always closed.
            _cursor.close();
        }
    }

    // Releases the query once this callable is collected.
    @Override
    public final void finalize() {
        statement.release();
    }
}
