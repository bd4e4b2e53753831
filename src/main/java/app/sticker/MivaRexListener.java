package app.sticker;

import com.fenvaro.lib.photos.download.bean.StickerGroup;

/** The host of a sticker shop list, told which group was tapped. */
public interface MivaRexListener {
    void onGroupSelected(StickerGroup group);
}
