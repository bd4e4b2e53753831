package app.sticker.dao;

import android.database.Cursor;
import com.google.android.gms.internal.ads.o3_2;
import entity.StickerItem;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Turns every row into a StickerItem, in cursor order.
 */
public final class StickerListQuery implements Callable {
    public final n1.p statement;

    public final DownloadRoomDatabase database;

    public StickerListQuery(DownloadRoomDatabase database, n1.p statement) {
        this.database = database;
        this.statement = statement;
    }

    @Override
    public final Object call() {

        // The cursor is opened before the try block, so the finally always closes it once it
        // exists, even if an item fails halfway.
        Cursor _cursor = aa.b_2.z(database.db, statement, false);
        try {
            int _cursorIndexOfType = o3_2.q(_cursor, "type");
            int _cursorIndexOfPosition = o3_2.q(_cursor, "position");
            int _cursorIndexOfLastClickTime = o3_2.q(_cursor, "lastClickTime");
            int _cursorIndexOfClickCount = o3_2.q(_cursor, "clickCount");
            int _cursorIndexOfIsSvg = o3_2.q(_cursor, "isSvg");
            int _cursorIndexOfId = o3_2.q(_cursor, "id");
            int _cursorIndexOfFileName = o3_2.q(_cursor, "fileName");
            int _cursorIndexOfDownloadPath = o3_2.q(_cursor, "downloadPath");
            int _cursorIndexOfDownloaded = o3_2.q(_cursor, "downloaded");
            int _cursorIndexOfLocalPath = o3_2.q(_cursor, "localPath");
            int _cursorIndexOfGroupName = o3_2.q(_cursor, "groupName");
            int _cursorIndexOfDownloadType = o3_2.q(_cursor, "downloadType");
            int _cursorIndexOfThumbPath = o3_2.q(_cursor, "thumbPath");
            int _cursorIndexOfVersionCode = o3_2.q(_cursor, "versionCode");
            // The list is presized to the row count. No rows gives an empty list, never null.
            final List<StickerItem> _result = new ArrayList<StickerItem>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext also covers row one.
            while (_cursor.moveToNext()) {
                final StickerItem _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpDownloadType;
                _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
                // The constructor order is id, downloadType, fileName. Both strings are String, so
                // a swap would still compile.
                _item = new StickerItem(_tmpId, _tmpDownloadType, _tmpFileName);

                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                // The `type` column lands in mTypes, which is the same pairing
                // StickerInsertionAdapter writes.
                _item.mTypes = _tmpType;

                final long _tmpPosition;
                // position, lastClickTime and clickCount are all read as longs.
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
                _tmp = _cursor.getInt(_cursorIndexOfIsSvg);
                // isSvg and downloaded treat any nonzero value as true.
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

                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing here runs whether the loop finishes or throws.
            _cursor.close();
        }
    }

    // Releases the query once this callable is collected.
    @Override
    public final void finalize() {
        statement.f();
    }
}
