/*
 * Declares the reads and writes on the download tables for stickers; free, poster and splicing
 * stickers; cutout backgrounds and stencils; mosaics and fonts; and their groups, with each entity
 * passed whole. StickerDaoImpl runs each write in its own transaction, so when one row of a list
 * write fails, the rows before it are rolled back too. Most lookups return one entity, or null
 * when no row matches. One sticker query returns a list, and one returns a LiveData that follows
 * the StickerGroup table.
 */
package app.sticker.dao;

import androidx.lifecycle.LiveData;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutBackgroundGroup;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.fenvaro.lib.photos.download.bean.CutoutStencilGroup;
import com.fenvaro.lib.photos.download.bean.Font;
import com.fenvaro.lib.photos.download.bean.FreeGroup;
import com.fenvaro.lib.photos.download.bean.FreeSticker;
import com.fenvaro.lib.photos.download.bean.Mosaic;
import com.fenvaro.lib.photos.download.bean.PosterGroup;
import com.fenvaro.lib.photos.download.bean.PosterSticker;
import com.fenvaro.lib.photos.download.bean.SplicingGroup;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import com.fenvaro.lib.photos.download.bean.Sticker;
import com.fenvaro.lib.photos.download.bean.StickerGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The download database's data access: one insert, update and lookup family per table. Inserts
 * abort on an id that is already stored; the update forms match rows by id.
 */
public interface DownloadDao {
    void insertSticker(Sticker sticker);
    void updateSticker(Sticker sticker);
    void updateStickers(List<Sticker> stickers);
    void deleteSticker(Sticker sticker);
    void deleteStickers(List<Sticker> stickers);
    /**
     * Null when no Sticker row has this id.
     */
    Sticker getStickerById(long id);
    /**
     * A null groupName is bound as SQL NULL, and groupName = NULL matches no row.
     */
    ArrayList<Sticker> getStickersByGroupName(String groupName);
    void insertStickerGroups(List<StickerGroup> groups);
    void updateStickerGroup(StickerGroup group);
    void updateStickerGroups(List<StickerGroup> groups);
    void deleteStickerGroups(List<StickerGroup> groups);
    /**
     * Deletes every StickerGroup row with that fileName, not only the first; a null fileName
     * matches none.
     */
    void deleteStickerGroupByFileName(String fileName);
    StickerGroup getStickerGroupById(long id);
    StickerGroup getStickerGroupByFileName(String fileName);
    /**
     * The LiveData re-runs its query whenever the StickerGroup table changes.
     */
    LiveData<StickerGroup> getStickerGroupLiveDataByFileName(String fileName);
    void insertFreeGroups(List<FreeGroup> groups);
    void updateFreeGroups(List<FreeGroup> groups);
    FreeGroup getFreeGroupById(long id);
    void insertFreeSticker(FreeSticker sticker);
    void updateFreeSticker(FreeSticker sticker);
    void updateFreeStickers(List<FreeSticker> stickers);
    FreeSticker getFreeStickerById(long id);
    /**
     * For example, inserting groups with ids 1, 2 and 1 aborts on the second 1 and rolls back rows
     * 1 and 2 as well.
     */
    void insertPosterGroups(List<PosterGroup> groups);
    void updatePosterGroups(List<PosterGroup> groups);
    PosterGroup getPosterGroupById(long id);
    void insertPosterSticker(PosterSticker sticker);
    void updatePosterSticker(PosterSticker sticker);
    void updatePosterStickers(List<PosterSticker> stickers);
    PosterSticker getPosterStickerById(long id);
    void insertSplicingGroups(List<SplicingGroup> groups);
    void updateSplicingGroups(List<SplicingGroup> groups);
    SplicingGroup getSplicingGroupById(long id);
    void insertSplicingSticker(SplicingSticker sticker);
    void updateSplicingSticker(SplicingSticker sticker);
    void updateSplicingStickers(List<SplicingSticker> stickers);
    void deleteSplicingSticker(SplicingSticker sticker);
    SplicingSticker getSplicingStickerById(long id);
    void insertCutoutBackgroundGroups(List<CutoutBackgroundGroup> groups);
    void updateCutoutBackgroundGroups(List<CutoutBackgroundGroup> groups);
    CutoutBackgroundGroup getCutoutBackgroundGroupById(long id);
    void insertCutoutBackground(CutoutBackground background);
    void updateCutoutBackground(CutoutBackground background);
    void updateCutoutBackgrounds(List<CutoutBackground> backgrounds);
    CutoutBackground getCutoutBackgroundById(long id);
    void insertCutoutStencilGroups(List<CutoutStencilGroup> groups);
    void updateCutoutStencilGroups(List<CutoutStencilGroup> groups);
    CutoutStencilGroup getCutoutStencilGroupById(long id);
    void insertCutoutStencil(CutoutStencil stencil);
    void updateCutoutStencil(CutoutStencil stencil);
    void updateCutoutStencils(List<CutoutStencil> stencils);
    CutoutStencil getCutoutStencilById(long id);
    /**
     * These are updates only; no mosaic or font insert is declared, so rows must already exist for
     * these calls to change anything.
     */
    void updateMosaic(Mosaic mosaic);
    Mosaic getMosaicById(long id);
    /**
     * Returns the first row whose downloadPath matches, or null; any other matches are ignored.
     */
    Mosaic getMosaicByDownloadPath(String downloadPath);
    void updateFont(Font font);
    Font getFontById(long id);
    /**
     * Follows the same rule as getMosaicByDownloadPath: the first match or null, and a null path
     * matches nothing.
     */
    Font getFontByDownloadPath(String downloadPath);
}
