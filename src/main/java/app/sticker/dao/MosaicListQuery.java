/*
 * Runs a query and turns every row it returns into a Font, collecting them in a list in cursor
 * order. Each column is found by name and copied into the Font field with the same name. Three
 * index variables carry Mosaic-style names but hold the positions of fontType, fontName and
 * shopPosition. The cursor is closed in a finally block, and the statement is released only when
 * this object is finalized.
 */
package app.sticker.dao;

import android.database.Cursor;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.fenvaro.lib.photos.download.bean.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the raw Callable, so callers receive the List of Font typed as Object and must cast
 * it.
 */
public final class MosaicListQuery implements Callable {
    /**
     * Kept for reuse across calls; only finalize() releases it.
     */
    public final RoomSQLiteQuery statement;

    /**
     * Only its database field is used, as the target the query runs against.
     */
    public final StickerDaoImpl database;

    public MosaicListQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        this.database = database;
        this.statement = statement;
    }

    @Override
    public final Object call() {

        // false asks DBUtil not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(database.database, statement, false, null);
        try {
            // _cursorIndexOfMosaicType resolves fontType, _cursorIndexOfMosaicHeightThumb resolves
            // fontName and _cursorIndexOfMosaicId resolves shopPosition. The result must supply
            // all seventeen names looked up here, or the lookup throws before any row is read.
            int _cursorIndexOfMosaicType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontType");
            int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            int _cursorIndexOfNeedPay = CursorUtil.getColumnIndexOrThrow(_cursor, "needPay");
            int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
            int _cursorIndexOfIsHot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHot");
            int _cursorIndexOfMosaicHeightThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "fontName");
            int _cursorIndexOfMosaicId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopPosition");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
            int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
            int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
            int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
            // The list is sized to the row count so adding rows never makes it grow. With no rows
            // the loop is skipped and an empty list, not null, is returned.
            final List<Font> _result = new ArrayList<Font>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext() lands on row one,
            // and the loop stops after the last row.
            while (_cursor.moveToNext()) {
                final Font _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpDownloadType;
                _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
                // id, downloadType and fileName are passed to the constructor in that order and
                // are not assigned again below.
                _item = new Font(_tmpId, _tmpDownloadType, _tmpFileName);
                final int _tmpFontType;
                // fontType, position, progress, downloadState and shopPosition are all read as
                // int.
                _tmpFontType = _cursor.getInt(_cursorIndexOfMosaicType);
                _item.fontType = _tmpFontType;
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.position = _tmpPosition;
                final boolean _tmpNeedPay;
                final int _tmp;
                // Any non-zero value reads as true, so the 1 or 0 written on insert round-trips.
                // isHot and downloaded are read the same way.
                _tmp = _cursor.getInt(_cursorIndexOfNeedPay);
                _tmpNeedPay = _tmp != 0;
                _item.needPay = _tmpNeedPay;
                final int _tmpProgress;
                _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
                _item.progress = _tmpProgress;
                final int _tmpDownLoadState;
                _tmpDownLoadState = _cursor.getInt(_cursorIndexOfDownloadState);
                _item.downloadState = _tmpDownLoadState;
                final boolean _tmpIsHot;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsHot);
                _tmpIsHot = _tmp_1 != 0;
                _item.isHot = _tmpIsHot;
                final String _tmpFontName;
                _tmpFontName = _cursor.getString(_cursorIndexOfMosaicHeightThumb);
                _item.fontName = _tmpFontName;
                final int _tmpShopPosition;
                _tmpShopPosition = _cursor.getInt(_cursorIndexOfMosaicId);
                _item.shopPosition = _tmpShopPosition;
                final String _tmpDownloadPath;
                _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
                _item.downloadPath = _tmpDownloadPath;
                final boolean _tmpDownloaded;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_2 != 0;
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

                // Appending at the end keeps the list in the same order as the cursor rows.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if a read throws, so the cursor is always closed before call() returns.
            _cursor.close();
        }
    }

    // Releases the query once this callable is collected.
    @Override
    public final void finalize() {
        statement.release();
    }
}
