/*
 * Reads and writes the download tables through Room adapters built once in the constructor. Most
 * writes go through write, which runs one adapter call inside a transaction. Reads bind one id or
 * text value into a pooled RoomSQLiteQuery and map the cursor through rows with a Reader such as
 * readCutoutStencil. The Insert and Update helpers derive their SQL from a column string, and the
 * matching bind methods must fill the placeholders in exactly that order, with the nine BASE
 * columns last. rows never releases a query itself; byId and the downloadPath lookups release
 * theirs in one.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutBackgroundGroup;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.fenvaro.lib.photos.download.bean.CutoutStencilGroup;
import com.fenvaro.lib.photos.download.bean.DownloadElement;
import com.fenvaro.lib.photos.download.bean.DownloadGroup;
import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.Font;
import com.fenvaro.lib.photos.download.bean.FontGroup;
import com.fenvaro.lib.photos.download.bean.FreeGroup;
import com.fenvaro.lib.photos.download.bean.FreeSticker;
import com.fenvaro.lib.photos.download.bean.Mosaic;
import com.fenvaro.lib.photos.download.bean.MosaicGroup;
import com.fenvaro.lib.photos.download.bean.PosterGroup;
import com.fenvaro.lib.photos.download.bean.PosterSticker;
import com.fenvaro.lib.photos.download.bean.SplicingGroup;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import com.fenvaro.lib.photos.download.bean.Sticker;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Room's implementation of DownloadDao over DownLoadDatabase. Every write runs in its own
 * transaction; inserts abort on an id that is already stored, so callers fall back to the update
 * form. Reads take their values as bound parameters.
 */
public final class StickerDaoImpl implements DownloadDao {
    /**
     * These are the nine columns shared by every group and item table. groupColumns and
     * elementColumns append them last, so bindBase always fills the final nine placeholders, for
     * example indices 7 to 15 for a group.
     */
    private static final String BASE = "`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`";

    /**
     * Serves both as the Room database for the adapters and as the target of
     * assertNotSuspendingTransaction, runInTransaction and DBUtil.query.
     */
    public final DownLoadDatabase database;
    public final StickerInsertionAdapter stickerItemInsertionAdapter;
    public final StickerUpdateAdapter stickerUpdateAdapter;
    public final StickerDeletionAdapter stickerDeletionAdapter;
    public final StickerGroupInsertAdapter stickerGroupInsertAdapter;
    public final StickerGroupUpdateAdapter stickerGroupUpdateAdapter;
    public final StickerGroupDeleteAdapter stickerGroupDeleteAdapter;
    public final SharedSQLiteStatement deleteStickerGroupByFileNameStatement;
    public final FreeGroupInsertAdapter freeGroupInsertAdapter;
    public final FreeGroupUpdateAdapter freeGroupUpdateAdapter;
    public final FreeStickerInsertAdapter freeStickerInsertAdapter;
    public final FreeStickerUpdateAdapter freeStickerUpdateAdapter;
    /**
     * The generic Insert and Update adapters take their SQL from a column string and a Binder
     * lambda. Changing a column list here means changing the matching bind method in step.
     */
    public final Insert<PosterGroup> posterGroupInsertAdapter;
    public final PosterGroupUpdateAdapter posterGroupUpdateAdapter;
    public final Insert<PosterSticker> posterStickerInsertAdapter;
    public final PosterStickerUpdateAdapter posterStickerUpdateAdapter;
    public final SplicingGroupInsertionAdapter splicingGroupInsertAdapter;
    public final SplicingGroupUpdateAdapter splicingGroupUpdateAdapter;
    public final SplicingStickerInsertionAdapter splicingStickerInsertAdapter;
    public final Update<SplicingSticker> splicingStickerUpdateAdapter;
    public final EntityDeletionOrUpdateAdapter<SplicingSticker> splicingStickerDeleteAdapter;
    public final Insert<CutoutBackgroundGroup> cutoutBackgroundGroupInsertAdapter;
    public final Update<CutoutBackgroundGroup> cutoutBackgroundGroupUpdateAdapter;
    public final Insert<CutoutBackground> cutoutBackgroundInsertAdapter;
    public final Update<CutoutBackground> cutoutBackgroundUpdateAdapter;
    public final Insert<CutoutStencilGroup> cutoutStencilGroupInsertAdapter;
    public final Update<CutoutStencilGroup> cutoutStencilGroupUpdateAdapter;
    public final Insert<CutoutStencil> cutoutStencilInsertAdapter;
    public final Update<CutoutStencil> cutoutStencilUpdateAdapter;
    public final Insert<MosaicGroup> mosaicGroupInsertAdapter;
    public final Update<MosaicGroup> mosaicGroupUpdateAdapter;
    public final MosaicInsertionAdapter mosaicInsertAdapter;
    public final Update<Mosaic> mosaicUpdateAdapter;
    public final FontGroupInsertionAdapter fontGroupInsertAdapter;
    public final Update<FontGroup> fontGroupUpdateAdapter;
    public final FontInsertionAdapter fontInsertAdapter;
    public final Update<Font> fontUpdateAdapter;

    /**
     * Builds every adapter and statement once. Room compiles each statement lazily from
     * createQuery and reuses it, so these objects live as long as this DAO.
     */
    public StickerDaoImpl(DownLoadDatabase database) {
        this.database = database;
        stickerItemInsertionAdapter = new StickerInsertionAdapter(database);
        stickerUpdateAdapter = new StickerUpdateAdapter(database);
        stickerDeletionAdapter = new StickerDeletionAdapter(database);
        stickerGroupInsertAdapter = new StickerGroupInsertAdapter(database);
        stickerGroupUpdateAdapter = new StickerGroupUpdateAdapter(database);
        stickerGroupDeleteAdapter = new StickerGroupDeleteAdapter(database);
        // Compiled once and reused across calls; deleteStickerGroupByFileName acquires it, binds
        // the single fileName placeholder and releases it in a finally block.
        deleteStickerGroupByFileNameStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM StickerGroup WHERE fileName = ?";
            }
        };
        freeGroupInsertAdapter = new FreeGroupInsertAdapter(database);
        freeGroupUpdateAdapter = new FreeGroupUpdateAdapter(database);
        freeStickerInsertAdapter = new FreeStickerInsertAdapter(database);
        freeStickerUpdateAdapter = new FreeStickerUpdateAdapter(database);
        // groupColumns gives 15 columns: six group columns, then BASE. bindGroup fills 1 to 6 and
        // bindBase fills 7 to 15.
        posterGroupInsertAdapter = new Insert<>(database, "PosterGroup", groupColumns("posterType"), (s, e) -> bindGroup(s, e, e.posterType));
        posterGroupUpdateAdapter = new PosterGroupUpdateAdapter(database);
        // elementColumns with no extra gives 15 columns; bindElement returns 7, so bindBase fills
        // 7 to 15 directly.
        posterStickerInsertAdapter = new Insert<>(database, "PosterSticker", elementColumns("posterType", ""), (s, e) -> bindBase(s, bindElement(s, e, e.posterType), e));
        posterStickerUpdateAdapter = new PosterStickerUpdateAdapter(database);
        splicingGroupInsertAdapter = new SplicingGroupInsertionAdapter(database);
        splicingGroupUpdateAdapter = new SplicingGroupUpdateAdapter(database);
        splicingStickerInsertAdapter = new SplicingStickerInsertionAdapter(database);
        // 16 columns in all: isSvg sits at 7 between the element columns and BASE, which
        // bindSplicingSticker places at 8 to 16. Update then binds the id at 17.
        splicingStickerUpdateAdapter = new Update<>(database, "SplicingSticker", elementColumns("splicingType", ",`isSvg`"), StickerDaoImpl::bindSplicingSticker);
        // Deletes by id only; every other field of the entity is ignored, and an id that is not
        // stored deletes nothing.
        splicingStickerDeleteAdapter = new EntityDeletionOrUpdateAdapter<SplicingSticker>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `SplicingSticker` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, SplicingSticker entity) {
                statement.bindLong(1, entity.id);
            }
        };
        cutoutBackgroundGroupInsertAdapter = new Insert<>(database, "CutoutBackgroundGroup", groupColumns("cutoutBackgroundType"), (s, e) -> bindGroup(s, e, e.cutoutBackgroundType));
        cutoutBackgroundGroupUpdateAdapter = new Update<>(database, "CutoutBackgroundGroup", groupColumns("cutoutBackgroundType"), (s, e) -> bindGroup(s, e, e.cutoutBackgroundType));
        // Shared by insert and update so that both bind the same 19 columns: six element columns,
        // four background columns at 7 to 10, then BASE at 11 to 19.
        String backgroundColumns = elementColumns("cutoutBackgroundType", ",`cutoutGroupName`,`thumbHigh`,`width`,`height`");
        cutoutBackgroundInsertAdapter = new Insert<>(database, "CutoutBackground", backgroundColumns, StickerDaoImpl::bindCutoutBackground);
        cutoutBackgroundUpdateAdapter = new Update<>(database, "CutoutBackground", backgroundColumns, StickerDaoImpl::bindCutoutBackground);
        cutoutStencilGroupInsertAdapter = new Insert<>(database, "CutoutStencilGroup", groupColumns("cutoutStencilType"), (s, e) -> bindGroup(s, e, e.cutoutStencilType));
        cutoutStencilGroupUpdateAdapter = new Update<>(database, "CutoutStencilGroup", groupColumns("cutoutStencilType"), (s, e) -> bindGroup(s, e, e.cutoutStencilType));
        // 41 columns in all: six element columns, 26 stencil columns at 7 to 32, then BASE at 33
        // to 41. bindCutoutStencil must follow this order exactly.
        String stencilColumns = elementColumns("cutoutStencilType", ",`cutoutGroupName`,`cutoutThumbPath`,`cutoutThumbHigh`,`cutoutCoverPath`,`cutoutBackgroundPath`,`cutoutX`,`cutoutY`,`isCutoutTransparent`,`isBackgroundColor`,`cutoutBackgroundColor`,`cutoutWidth`,`cutoutHeight`,`cutoutScale`,`cutoutFilterName`,`cutoutStrokePosition`,`cutoutCoverLocalPath`,`cutoutBackgroundLocalPath`,`cutoutCoverName`,`cutoutBackgroundName`,`cutoutThumbName`,`cutoutThumbLocalPath`,`isCutoutCenter`,`cutoutStrokeColorPosition`,`cutoutStrokeColor`,`cutoutRotate`,`isCutoutShow`");
        cutoutStencilInsertAdapter = new Insert<>(database, "CutoutStencil", stencilColumns, StickerDaoImpl::bindCutoutStencil);
        cutoutStencilUpdateAdapter = new Update<>(database, "CutoutStencil", stencilColumns, StickerDaoImpl::bindCutoutStencil);
        mosaicGroupInsertAdapter = new Insert<>(database, "MosaicGroup", groupColumns("mosaicType"), (s, e) -> bindGroup(s, e, e.mosaicType));
        mosaicGroupUpdateAdapter = new Update<>(database, "MosaicGroup", groupColumns("mosaicType"), (s, e) -> bindGroup(s, e, e.mosaicType));
        mosaicInsertAdapter = new MosaicInsertionAdapter(database);
        // 17 columns: mosaicHeightThumb at 7, mosaicId at 8, BASE at 9 to 17, and the WHERE id at
        // 18.
        mosaicUpdateAdapter = new Update<>(database, "Mosaic", elementColumns("mosaicType", ",`mosaicHeightThumb`,`mosaicId`"), (s, e) -> {
            int i = bindElement(s, e, e.mosaicType);
            bindText(s, i, e.mosaicHeightThumb);
            s.bindLong(i + 1, e.mosaicId);
            bindBase(s, i + 2, e);
        });
        fontGroupInsertAdapter = new FontGroupInsertionAdapter(database);
        fontGroupUpdateAdapter = new Update<>(database, "FontGroup", groupColumns("fontType"), (s, e) -> bindGroup(s, e, e.fontType));
        fontInsertAdapter = new FontInsertionAdapter(database);
        // Same layout as the mosaic update: fontName at 7, shopPosition at 8, BASE at 9 to 17, and
        // the id at 18.
        fontUpdateAdapter = new Update<>(database, "Font", elementColumns("fontType", ",`fontName`,`shopPosition`"), (s, e) -> {
            int i = bindElement(s, e, e.fontType);
            bindText(s, i, e.fontName);
            s.bindLong(i + 1, e.shopPosition);
            bindBase(s, i + 2, e);
        });
    }

    // ---- Sticker and StickerGroup ----

    @Override
    public void insertSticker(Sticker sticker) {
        write(() -> stickerItemInsertionAdapter.insert(sticker));
    }

    @Override
    public void updateSticker(Sticker sticker) {
        write(() -> stickerUpdateAdapter.handle(sticker));
    }

    @Override
    public void updateStickers(List<Sticker> stickers) {
        write(() -> stickerUpdateAdapter.handleMultiple(stickers));
    }

    @Override
    public void deleteSticker(Sticker sticker) {
        write(() -> stickerDeletionAdapter.handle(sticker));
    }

    @Override
    public void deleteStickers(List<Sticker> stickers) {
        write(() -> stickerDeletionAdapter.handleMultiple(stickers));
    }

    @Override
    public Sticker getStickerById(long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE id = ?", 1);
        query.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        List<Sticker> rows = (List<Sticker>) new StickerListQuery(this, query).call();
        // Null when no Sticker has this id; any further rows are ignored.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public ArrayList<Sticker> getStickersByGroupName(String groupName) {
        database.assertNotSuspendingTransaction();
        // A null groupName binds NULL, and groupName = NULL is never true in SQL, so no row
        // matches.
        return (ArrayList<Sticker>) new StickerListQuery(this, byText("SELECT * FROM Sticker WHERE groupName = ?", groupName)).call();
    }

    @Override
    public void insertStickerGroups(List<StickerGroup> groups) {
        write(() -> stickerGroupInsertAdapter.insert(groups));
    }

    @Override
    public void updateStickerGroup(StickerGroup group) {
        write(() -> stickerGroupUpdateAdapter.handle(group));
    }

    @Override
    public void updateStickerGroups(List<StickerGroup> groups) {
        write(() -> stickerGroupUpdateAdapter.handleMultiple(groups));
    }

    @Override
    public void deleteStickerGroups(List<StickerGroup> groups) {
        write(() -> stickerGroupDeleteAdapter.handleMultiple(groups));
    }

    @Override
    public void deleteStickerGroupByFileName(String fileName) {
        // Checked before acquire; an exception here, outside the try, would otherwise leave the
        // shared statement unreleased.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteStickerGroupByFileNameStatement.acquire();
        bindText(statement, 1, fileName);
        try {
            // executeUpdateDelete removes every row with this fileName inside one transaction; the
            // count it returns is dropped.
            database.runInTransaction(statement::executeUpdateDelete);
        } finally {
            // Release runs even if the delete throws, so the shared statement can be handed out
            // again.
            deleteStickerGroupByFileNameStatement.release(statement);
        }
    }

    @Override
    public StickerGroup getStickerGroupById(long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE id = ?", 1);
        query.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        return (StickerGroup) new GroupByIdQuery(this, query).call();
    }

    @Override
    public StickerGroup getStickerGroupByFileName(String fileName) {
        database.assertNotSuspendingTransaction();
        return (StickerGroup) new GroupByIdQuery(this, byText("SELECT * FROM StickerGroup WHERE fileName = ?", fileName)).call();
    }

    @Override
    public LiveData<StickerGroup> getStickerGroupLiveDataByFileName(String fileName) {
        GroupByIdQuery callable = new GroupByIdQuery(this, byText("SELECT * FROM StickerGroup WHERE fileName = ?", fileName));
        // Room re-runs the callable each time the StickerGroup table is invalidated while the
        // LiveData is active, and false runs it outside a transaction. The query stays acquired
        // because every re-run needs its bound fileName.
        return database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, callable);
    }

    // ---- Free, poster and splicing templates ----

    @Override
    public void insertFreeGroups(List<FreeGroup> groups) {
        write(() -> freeGroupInsertAdapter.insert(groups));
    }

    @Override
    public void updateFreeGroups(List<FreeGroup> groups) {
        write(() -> freeGroupUpdateAdapter.handleMultiple(groups));
    }

    @Override
    public FreeGroup getFreeGroupById(long id) {
        // byId builds SELECT * FROM `FreeGroup` WHERE id = ?, reads the first row with
        // readFreeGroup and releases the query.
        return byId("FreeGroup", id, StickerDaoImpl::readFreeGroup);
    }

    @Override
    public void insertFreeSticker(FreeSticker sticker) {
        write(() -> freeStickerInsertAdapter.insert(sticker));
    }

    @Override
    public void updateFreeSticker(FreeSticker sticker) {
        write(() -> freeStickerUpdateAdapter.handle(sticker));
    }

    @Override
    public void updateFreeStickers(List<FreeSticker> stickers) {
        write(() -> freeStickerUpdateAdapter.handleMultiple(stickers));
    }

    @Override
    public FreeSticker getFreeStickerById(long id) {
        return byId("FreeSticker", id, StickerDaoImpl::readFreeSticker);
    }

    @Override
    public void insertPosterGroups(List<PosterGroup> groups) {
        // Uses the shared Insert, so this is an INSERT OR ABORT inside write's transaction. Ids 4,
        // 5, 4 abort on the second 4 and roll back 4 and 5 as well.
        write(() -> posterGroupInsertAdapter.insert(groups));
    }

    @Override
    public void updatePosterGroups(List<PosterGroup> groups) {
        write(() -> posterGroupUpdateAdapter.handleMultiple(groups));
    }

    @Override
    public PosterGroup getPosterGroupById(long id) {
        return byId("PosterGroup", id, StickerDaoImpl::readPosterGroup);
    }

    @Override
    public void insertPosterSticker(PosterSticker sticker) {
        // Binds 15 columns, the id among them, inside its own transaction; a stored id aborts this
        // insert.
        write(() -> posterStickerInsertAdapter.insert(sticker));
    }

    @Override
    public void updatePosterSticker(PosterSticker sticker) {
        write(() -> posterStickerUpdateAdapter.handle(sticker));
    }

    @Override
    public void updatePosterStickers(List<PosterSticker> stickers) {
        write(() -> posterStickerUpdateAdapter.handleMultiple(stickers));
    }

    @Override
    public PosterSticker getPosterStickerById(long id) {
        return byId("PosterSticker", id, StickerDaoImpl::readPosterSticker);
    }

    @Override
    public void insertSplicingGroups(List<SplicingGroup> groups) {
        write(() -> splicingGroupInsertAdapter.insert(groups));
    }

    @Override
    public void updateSplicingGroups(List<SplicingGroup> groups) {
        write(() -> splicingGroupUpdateAdapter.handleMultiple(groups));
    }

    @Override
    public SplicingGroup getSplicingGroupById(long id) {
        return byId("SplicingGroup", id, StickerDaoImpl::readSplicingGroup);
    }

    @Override
    public void insertSplicingSticker(SplicingSticker sticker) {
        write(() -> splicingStickerInsertAdapter.insert(sticker));
    }

    @Override
    public void updateSplicingSticker(SplicingSticker sticker) {
        // An UPDATE OR ABORT matched by id; an entity whose id is not stored changes no row and
        // raises no error.
        write(() -> splicingStickerUpdateAdapter.handle(sticker));
    }

    @Override
    public void updateSplicingStickers(List<SplicingSticker> stickers) {
        write(() -> splicingStickerUpdateAdapter.handleMultiple(stickers));
    }

    @Override
    public void deleteSplicingSticker(SplicingSticker sticker) {
        // Only entity.id is bound, so a stale object still deletes the row with its id.
        write(() -> splicingStickerDeleteAdapter.handle(sticker));
    }

    @Override
    public SplicingSticker getSplicingStickerById(long id) {
        return byId("SplicingSticker", id, StickerDaoImpl::readSplicingSticker);
    }

    // ---- Cutout backgrounds and stencils ----

    @Override
    public void insertCutoutBackgroundGroups(List<CutoutBackgroundGroup> groups) {
        write(() -> cutoutBackgroundGroupInsertAdapter.insert(groups));
    }

    @Override
    public void updateCutoutBackgroundGroups(List<CutoutBackgroundGroup> groups) {
        // Each group is updated with its own bind in one transaction, and the updated-row count
        // from handleMultiple is discarded.
        write(() -> cutoutBackgroundGroupUpdateAdapter.handleMultiple(groups));
    }

    @Override
    public CutoutBackgroundGroup getCutoutBackgroundGroupById(long id) {
        return byId("CutoutBackgroundGroup", id, StickerDaoImpl::readCutoutBackgroundGroup);
    }

    @Override
    public void insertCutoutBackground(CutoutBackground background) {
        // Shares its column string with the update, so an insert and a later update touch exactly
        // the same 19 columns.
        write(() -> cutoutBackgroundInsertAdapter.insert(background));
    }

    @Override
    public void updateCutoutBackground(CutoutBackground background) {
        write(() -> cutoutBackgroundUpdateAdapter.handle(background));
    }

    @Override
    public void updateCutoutBackgrounds(List<CutoutBackground> backgrounds) {
        write(() -> cutoutBackgroundUpdateAdapter.handleMultiple(backgrounds));
    }

    @Override
    public CutoutBackground getCutoutBackgroundById(long id) {
        return byId("CutoutBackground", id, StickerDaoImpl::readCutoutBackground);
    }

    @Override
    public void insertCutoutStencilGroups(List<CutoutStencilGroup> groups) {
        write(() -> cutoutStencilGroupInsertAdapter.insert(groups));
    }

    @Override
    public void updateCutoutStencilGroups(List<CutoutStencilGroup> groups) {
        write(() -> cutoutStencilGroupUpdateAdapter.handleMultiple(groups));
    }

    @Override
    public CutoutStencilGroup getCutoutStencilGroupById(long id) {
        return byId("CutoutStencilGroup", id, StickerDaoImpl::readCutoutStencilGroup);
    }

    @Override
    public void insertCutoutStencil(CutoutStencil stencil) {
        // The id is among the 41 bound columns, so it is written as a value like any other column.
        write(() -> cutoutStencilInsertAdapter.insert(stencil));
    }

    @Override
    public void updateCutoutStencil(CutoutStencil stencil) {
        write(() -> cutoutStencilUpdateAdapter.handle(stencil));
    }

    @Override
    public void updateCutoutStencils(List<CutoutStencil> stencils) {
        write(() -> cutoutStencilUpdateAdapter.handleMultiple(stencils));
    }

    @Override
    public CutoutStencil getCutoutStencilById(long id) {
        // Reads the full 41-column stencil row through readCutoutStencil, or returns null when the
        // id is absent.
        return byId("CutoutStencil", id, StickerDaoImpl::readCutoutStencil);
    }

    // ---- Mosaics and fonts ----

    @Override
    public void updateMosaic(Mosaic mosaic) {
        // Updates by id through mosaicUpdateAdapter; an id not in Mosaic changes nothing.
        write(() -> mosaicUpdateAdapter.handle(mosaic));
    }

    @Override
    public Mosaic getMosaicById(long id) {
        return byId("Mosaic", id, StickerDaoImpl::readMosaic);
    }

    @Override
    public Mosaic getMosaicByDownloadPath(String downloadPath) {
        // one releases the query after reading; a null downloadPath binds NULL and yields null.
        return one(byText("SELECT * FROM Mosaic WHERE downloadPath = ?", downloadPath), StickerDaoImpl::readMosaic);
    }

    @Override
    public void updateFont(Font font) {
        write(() -> fontUpdateAdapter.handle(font));
    }

    @Override
    public Font getFontById(long id) {
        return byId("Font", id, StickerDaoImpl::readFont);
    }

    @Override
    public Font getFontByDownloadPath(String downloadPath) {
        return one(byText("SELECT * FROM Font WHERE downloadPath = ?", downloadPath), StickerDaoImpl::readFont);
    }

    // ---- Statement and cursor plumbing ----

    private void write(Runnable body) {
        // Room's assertion fails when the calling thread is inside a suspending transaction,
        // before any transaction is begun here.
        database.assertNotSuspendingTransaction();
        // runInTransaction marks success only when body returns. An exception, such as an ABORT
        // conflict, rolls back every statement the body ran and propagates to the caller.
        database.runInTransaction(body);
    }

    /**
     * Acquires a one-parameter query from Room's pool; the caller owns it and must release it, as
     * one does.
     */
    private static RoomSQLiteQuery byText(String sql, String value) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        // A null value is bound as SQL NULL; since column = NULL is never true, such lookups find
        // no row.
        if (value == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, value);
        }
        return query;
    }

    /**
     * The table name is spliced into the SQL and only the id is a parameter, so table must be a
     * real table name; a name containing a backtick would break the quoting.
     */
    private <T> T byId(String table, long id, Reader<T> reader) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `" + table + "` WHERE id = ?", 1);
        query.bindLong(1, id);
        return one(query, reader);
    }

    /** Reads the first row of a one-off query, or null, and hands the query back to the pool. */
    private <T> T one(RoomSQLiteQuery query, Reader<T> reader) {
        database.assertNotSuspendingTransaction();
        try {
            List<T> rows = rows(query, reader);
            // An empty cursor gives null; with several rows only the first is kept.
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            // Released in finally so the pooled query returns even when mapping throws.
            query.release();
        }
    }

    /** Maps every row of the query; the query stays acquired so a LiveData can run it again. */
    <T> List<T> rows(RoomSQLiteQuery query, Reader<T> reader) {
        // With maybeCopy false and a null cancellation signal, the live cursor is read directly
        // and the query cannot be cancelled.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // getCount sizes the list up front; a cursor with zero rows yields an empty list,
            // never null.
            List<T> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // reader reads only the current row; it must not move the cursor, or rows would be
                // skipped.
                result.add(reader.read(cursor));
            }
            return result;
        } finally {
            // The cursor closes even when reader throws, but the query itself stays acquired.
            cursor.close();
        }
    }

    /**
     * Maps the cursor's current row to one entity; the read methods below are used as Readers.
     */
    interface Reader<T> {
        T read(Cursor cursor);
    }

    /**
     * Fills an adapter statement's placeholders from one entity, starting at index 1, in the order
     * of the column string that built the SQL.
     */
    interface Binder<T> {
        void bind(SupportSQLiteStatement statement, T entity);
    }

    /** INSERT OR ABORT of one table, the columns bound in table order. */
    public static final class Insert<T> extends EntityInsertionAdapter<T> {
        /**
         * Built once from the column string, so createQuery always returns the same text.
         */
        private final String sql;
        private final Binder<T> binder;

        Insert(RoomDatabase database, String table, String columns, Binder<T> binder) {
            super(database);
            // Each backtick-quoted name becomes one ?, so `a`,`b` gives INSERT OR ABORT INTO `T`
            // (`a`,`b`) VALUES (?,?), and the placeholder count always equals the column count.
            this.sql = "INSERT OR ABORT INTO `" + table + "` (" + columns + ") VALUES (" + columns.replaceAll("`[^`]*`", "?") + ")";
            this.binder = binder;
        }

        @Override
        protected String createQuery() {
            return sql;
        }

        @Override
        protected void bind(SupportSQLiteStatement statement, T entity) {
            // No index offset is added; the binder numbers the placeholders itself.
            binder.bind(statement, entity);
        }
    }

    /** UPDATE OR ABORT of one table by id: the columns in table order, then the id again. */
    public static final class Update<T extends DownloadItem> extends EntityDeletionOrUpdateAdapter<T> {
        private final String sql;
        /**
         * Counts the SET columns by their commas; no column name here contains a comma, so this
         * matches the placeholder count, and the WHERE id takes count + 1.
         */
        private final int count;
        private final Binder<T> binder;

        Update(RoomDatabase database, String table, String columns, Binder<T> binder) {
            super(database);
            this.count = columns.split(",").length;
            // Each backtick followed by a comma becomes ` = ?, and the last column gets = ?
            // appended, so `a`,`b` gives UPDATE OR ABORT `T` SET `a` = ?,`b` = ? WHERE `id` = ?.
            this.sql = "UPDATE OR ABORT `" + table + "` SET " + columns.replace("`,", "` = ?,") + " = ? WHERE `id` = ?";
            this.binder = binder;
        }

        @Override
        protected String createQuery() {
            return sql;
        }

        @Override
        protected void bind(SupportSQLiteStatement statement, T entity) {
            binder.bind(statement, entity);
            // With groupColumns the count is 15, so the WHERE id goes to 16. The SET id at 7 gets
            // the same value, which leaves the row's id unchanged.
            statement.bindLong(count + 1, entity.id);
        }
    }

    /**
     * Six group columns, with the table's type column third, then BASE: 15 in all, matching
     * bindGroup's indices 1 to 15.
     */
    private static String groupColumns(String type) {
        return "`storeImg`,`needPay`,`" + type + "`,`position`,`bgColor`,`enName`," + BASE;
    }

    /**
     * Six element columns, then the table's extra columns, then BASE. extra must begin with a
     * comma or be empty so the join stays valid.
     */
    private static String elementColumns(String type, String extra) {
        return "`" + type + "`,`position`,`needPay`,`progress`,`downloadState`,`isHot`" + extra + "," + BASE;
    }

    /**
     * Binds SQL NULL for a null string and the text otherwise; every nullable text column goes
     * through here.
     */
    private static void bindText(SupportSQLiteStatement s, int index, String value) {
        if (value == null) {
            s.bindNull(index);
        } else {
            s.bindString(index, value);
        }
    }

    /** Binds the nine shared columns from index on, in table order. */
    private static void bindBase(SupportSQLiteStatement s, int index, DownloadItem e) {
        // index is where the id goes; the other eight values follow at index + 1 to index + 8, so
        // the caller passes the slot after its own columns.
        s.bindLong(index, e.id);
        bindText(s, index + 1, e.fileName);
        bindText(s, index + 2, e.downloadPath);
        // Booleans go in as 1 or 0; the reading side treats any nonzero value as true.
        s.bindLong(index + 3, e.downloaded ? 1L : 0L);
        bindText(s, index + 4, e.localPath);
        bindText(s, index + 5, e.groupName);
        bindText(s, index + 6, e.downloadType);
        bindText(s, index + 7, e.thumbPath);
        bindText(s, index + 8, e.versionCode);
    }

    /**
     * Fills indices 1 to 15 for any groupColumns table. type is passed in because each group class
     * keeps it in a differently named field.
     */
    private static void bindGroup(SupportSQLiteStatement s, DownloadGroup g, int type) {
        bindText(s, 1, g.storeImg);
        s.bindLong(2, g.needPay ? 1L : 0L);
        s.bindLong(3, type);
        s.bindLong(4, g.position);
        bindText(s, 5, g.bgColor);
        bindText(s, 6, g.enName);
        bindBase(s, 7, g);
    }

    /** Binds the six leading item columns and returns the next free index. */
    private static int bindElement(SupportSQLiteStatement s, DownloadElement e, int type) {
        // Always starts at index 1, so every element column string must begin with the type
        // column, as elementColumns builds it.
        s.bindLong(1, type);
        s.bindLong(2, e.position);
        s.bindLong(3, e.needPay ? 1L : 0L);
        s.bindLong(4, e.progress);
        s.bindLong(5, e.downloadState);
        s.bindLong(6, e.isHot ? 1L : 0L);
        // 7 is the first free slot after the six columns; callers bind their extras from there and
        // BASE after them.
        return 7;
    }

    private static void bindSplicingSticker(SupportSQLiteStatement s, SplicingSticker e) {
        // bindElement's return value, 7, is the isSvg slot, and BASE starts at 8 to match
        // elementColumns with one extra column.
        s.bindLong(bindElement(s, e, e.splicingType), e.isSvg ? 1L : 0L);
        bindBase(s, 8, e);
    }

    private static void bindCutoutBackground(SupportSQLiteStatement s, CutoutBackground e) {
        int i = bindElement(s, e, e.cutoutBackgroundType);
        // i is 7: cutoutGroupName at 7, thumbHigh at 8, width at 9, height at 10, and BASE from
        // 11.
        bindText(s, i, e.cutoutGroupName);
        bindText(s, i + 1, e.thumbHigh);
        s.bindLong(i + 2, e.width);
        s.bindLong(i + 3, e.height);
        bindBase(s, i + 4, e);
    }

    private static void bindCutoutStencil(SupportSQLiteStatement s, CutoutStencil e) {
        int i = bindElement(s, e, e.cutoutStencilType);
        bindText(s, i, e.cutoutGroupName);
        bindText(s, i + 1, e.cutoutThumbPath);
        bindText(s, i + 2, e.cutoutThumbHigh);
        bindText(s, i + 3, e.cutoutCoverPath);
        bindText(s, i + 4, e.cutoutBackgroundPath);
        s.bindLong(i + 5, e.cutoutX);
        s.bindLong(i + 6, e.cutoutY);
        s.bindLong(i + 7, e.isCutoutTransparent ? 1L : 0L);
        s.bindLong(i + 8, e.isBackgroundColor ? 1L : 0L);
        bindText(s, i + 9, e.cutoutBackgroundColor);
        s.bindLong(i + 10, e.cutoutWidth);
        s.bindLong(i + 11, e.cutoutHeight);
        s.bindLong(i + 12, e.cutoutScale);
        bindText(s, i + 13, e.cutoutFilterName);
        s.bindLong(i + 14, e.cutoutStrokePosition);
        bindText(s, i + 15, e.cutoutCoverLocalPath);
        bindText(s, i + 16, e.cutoutBackgroundLocalPath);
        bindText(s, i + 17, e.cutoutCoverName);
        bindText(s, i + 18, e.cutoutBackgroundName);
        bindText(s, i + 19, e.cutoutThumbName);
        bindText(s, i + 20, e.cutoutThumbLocalPath);
        s.bindLong(i + 21, e.isCutoutCenter ? 1L : 0L);
        s.bindLong(i + 22, e.cutoutStrokeColorPosition);
        bindText(s, i + 23, e.cutoutStrokeColor);
        s.bindLong(i + 24, e.cutoutRotate);
        s.bindLong(i + 25, e.isCutoutShow ? 1L : 0L);
        // i + 26 is 33, the slot after the last stencil column; isCutoutShow sits at 32.
        bindBase(s, i + 26, e);
    }

    /**
     * Looks the column up by name on every call, so the column order of SELECT * does not matter,
     * but a missing column throws.
     */
    private static int integer(Cursor c, String column) {
        return c.getInt(CursorUtil.getColumnIndexOrThrow(c, column));
    }

    /**
     * Any nonzero value reads as true, for example 1 or 2, and 0 reads as false.
     */
    private static boolean flag(Cursor c, String column) {
        return integer(c, column) != 0;
    }

    private static String text(Cursor c, String column) {
        return c.getString(CursorUtil.getColumnIndexOrThrow(c, column));
    }

    /** Fills the nine shared columns of the current row into e. */
    private static <T extends DownloadItem> T readBase(Cursor c, T e) {
        // id is read as a long and downloaded as a flag. Since each read looks its column up by
        // name, reordering these lines changes nothing.
        e.id = c.getLong(CursorUtil.getColumnIndexOrThrow(c, "id"));
        e.fileName = text(c, "fileName");
        e.downloadPath = text(c, "downloadPath");
        e.downloaded = flag(c, "downloaded");
        e.localPath = text(c, "localPath");
        e.groupName = text(c, "groupName");
        e.downloadType = text(c, "downloadType");
        e.thumbPath = text(c, "thumbPath");
        e.versionCode = text(c, "versionCode");
        return e;
    }

    /**
     * Reads the five shared group columns and BASE. The type column is left to each read method
     * because its name differs per table.
     */
    private static <T extends DownloadGroup> T readGroup(Cursor c, T g) {
        g.storeImg = text(c, "storeImg");
        g.needPay = flag(c, "needPay");
        g.position = integer(c, "position");
        g.bgColor = text(c, "bgColor");
        g.enName = text(c, "enName");
        return readBase(c, g);
    }

    /**
     * Reads the five shared element columns and BASE; the type column and any extra columns are
     * read by the caller after this returns.
     */
    private static <T extends DownloadElement> T readElement(Cursor c, T e) {
        e.position = integer(c, "position");
        e.needPay = flag(c, "needPay");
        e.progress = integer(c, "progress");
        e.downloadState = integer(c, "downloadState");
        e.isHot = flag(c, "isHot");
        return readBase(c, e);
    }

    static FreeGroup readFreeGroup(Cursor c) {
        // readGroup fills the shared columns, and freeType, this table's type column, is added
        // after it.
        FreeGroup g = readGroup(c, new FreeGroup(0, null, null));
        g.freeType = integer(c, "freeType");
        return g;
    }

    static FreeSticker readFreeSticker(Cursor c) {
        // freeType is read after readElement, which covers only the shared element columns and
        // BASE.
        FreeSticker e = readElement(c, new FreeSticker(0, null, null));
        e.freeType = integer(c, "freeType");
        return e;
    }

    static PosterGroup readPosterGroup(Cursor c) {
        PosterGroup g = readGroup(c, new PosterGroup(0, null, null));
        g.posterType = integer(c, "posterType");
        return g;
    }

    static PosterSticker readPosterSticker(Cursor c) {
        PosterSticker e = readElement(c, new PosterSticker(0, null, null));
        e.posterType = integer(c, "posterType");
        return e;
    }

    static SplicingGroup readSplicingGroup(Cursor c) {
        SplicingGroup g = readGroup(c, new SplicingGroup(0, null, null));
        g.splicingType = integer(c, "splicingType");
        return g;
    }

    static SplicingSticker readSplicingSticker(Cursor c) {
        // isSvg uses flag, mirroring the 1 or 0 written by bindSplicingSticker.
        SplicingSticker e = readElement(c, new SplicingSticker(0, null, null));
        e.splicingType = integer(c, "splicingType");
        e.isSvg = flag(c, "isSvg");
        return e;
    }

    /**
     * The group readers differ only in the type column they read after readGroup.
     */
    static CutoutBackgroundGroup readCutoutBackgroundGroup(Cursor c) {
        CutoutBackgroundGroup g = readGroup(c, new CutoutBackgroundGroup(0, null, null));
        g.cutoutBackgroundType = integer(c, "cutoutBackgroundType");
        return g;
    }

    static CutoutBackground readCutoutBackground(Cursor c) {
        // width and height are read as ints; the remaining fields mirror bindCutoutBackground's
        // columns 7 to 10.
        CutoutBackground e = readElement(c, new CutoutBackground(0, null, null));
        e.cutoutBackgroundType = integer(c, "cutoutBackgroundType");
        e.cutoutGroupName = text(c, "cutoutGroupName");
        e.thumbHigh = text(c, "thumbHigh");
        e.width = integer(c, "width");
        e.height = integer(c, "height");
        return e;
    }

    static CutoutStencilGroup readCutoutStencilGroup(Cursor c) {
        CutoutStencilGroup g = readGroup(c, new CutoutStencilGroup(0, null, null));
        g.cutoutStencilType = integer(c, "cutoutStencilType");
        return g;
    }

    static CutoutStencil readCutoutStencil(Cursor c) {
        // Reads the 26 stencil columns by name, the same set bindCutoutStencil writes at 7 to 32,
        // plus the type column.
        CutoutStencil e = readElement(c, new CutoutStencil(0, null, null));
        e.cutoutStencilType = integer(c, "cutoutStencilType");
        e.cutoutGroupName = text(c, "cutoutGroupName");
        e.cutoutThumbPath = text(c, "cutoutThumbPath");
        e.cutoutThumbHigh = text(c, "cutoutThumbHigh");
        e.cutoutCoverPath = text(c, "cutoutCoverPath");
        e.cutoutBackgroundPath = text(c, "cutoutBackgroundPath");
        e.cutoutX = integer(c, "cutoutX");
        e.cutoutY = integer(c, "cutoutY");
        e.isCutoutTransparent = flag(c, "isCutoutTransparent");
        e.isBackgroundColor = flag(c, "isBackgroundColor");
        e.cutoutBackgroundColor = text(c, "cutoutBackgroundColor");
        e.cutoutWidth = integer(c, "cutoutWidth");
        e.cutoutHeight = integer(c, "cutoutHeight");
        e.cutoutScale = integer(c, "cutoutScale");
        e.cutoutFilterName = text(c, "cutoutFilterName");
        e.cutoutStrokePosition = integer(c, "cutoutStrokePosition");
        e.cutoutCoverLocalPath = text(c, "cutoutCoverLocalPath");
        e.cutoutBackgroundLocalPath = text(c, "cutoutBackgroundLocalPath");
        e.cutoutCoverName = text(c, "cutoutCoverName");
        e.cutoutBackgroundName = text(c, "cutoutBackgroundName");
        e.cutoutThumbName = text(c, "cutoutThumbName");
        e.cutoutThumbLocalPath = text(c, "cutoutThumbLocalPath");
        e.isCutoutCenter = flag(c, "isCutoutCenter");
        e.cutoutStrokeColorPosition = integer(c, "cutoutStrokeColorPosition");
        e.cutoutStrokeColor = text(c, "cutoutStrokeColor");
        e.cutoutRotate = integer(c, "cutoutRotate");
        e.isCutoutShow = flag(c, "isCutoutShow");
        return e;
    }

    static Mosaic readMosaic(Cursor c) {
        // Reads the same three extra columns that mosaicUpdateAdapter binds at 1, 7 and 8.
        Mosaic e = readElement(c, new Mosaic(0, null, null));
        e.mosaicType = integer(c, "mosaicType");
        e.mosaicHeightThumb = text(c, "mosaicHeightThumb");
        e.mosaicId = integer(c, "mosaicId");
        return e;
    }

    static Font readFont(Cursor c) {
        // fontType, fontName and shopPosition mirror fontUpdateAdapter's slots 1, 7 and 8.
        Font e = readElement(c, new Font(0, null, null));
        e.fontType = integer(c, "fontType");
        e.fontName = text(c, "fontName");
        e.shopPosition = integer(c, "shopPosition");
        return e;
    }
}
