package listener;

import com.fenvaro.lib.photos.download.bean.Sticker;

/** Hears a sticker picked in a sticker grid (the cutout editor adds it to its canvas). */
public interface StickerHostListener {
    void onStickerClick(Sticker sticker);

    /** The grid's name for the same call. */
    default void onStickerSelected(Sticker sticker) {
        onStickerClick(sticker);
    }
}
