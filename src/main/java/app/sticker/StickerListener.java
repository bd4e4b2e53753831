package app.sticker;

import com.fenvaro.lib.photos.download.bean.Sticker;

/** Takes a sticker picked in a sticker list onto the canvas. */
public interface StickerListener {
    void addSticker(Sticker sticker, int position);
}
