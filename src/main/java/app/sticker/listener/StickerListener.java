package app.sticker.listener;

import androidx.fragment.app.Fragment;

/** The host of the editor's sticker panel: stickers picked, and the panel cancelled or confirmed. */
public interface StickerListener extends app.sticker.StickerListener {
    void onStickerCancel();

    void onStickerConfirm();

    void removeFragment(Fragment fragment);
}
