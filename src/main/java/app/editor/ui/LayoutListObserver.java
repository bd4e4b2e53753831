/*
 * Rebuilds FreeBackgroundFragment's background list whenever the observed sticker list changes,
 * then restores the highlighted entry and scrolls to it. Entries whose downloaded file has
 * vanished are reset first, and then the adapter items are replaced wholesale. The selection is
 * taken from customPath, then the colour mode, then freePath, in that order of precedence.
 */
package app.editor.ui;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.editor.adapter.BackgroundAdapter2;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LayoutListObserver implements Observer<List<FreeSticker>> {
    public final FreeBackgroundFragment owner;

    public LayoutListObserver(FreeBackgroundFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(List<FreeSticker> list) {
        if (list != null) {
            // Backgrounds whose downloaded file is gone are marked as not downloaded again
            for (int i = 0; i < list.size(); i++) {
                FreeSticker sticker = list.get(i);
                if (sticker.freeType == 2 && !TextUtils.isEmpty(sticker.localPath) && !new File(sticker.localPath).exists()) {
                    sticker.freeType = 1;
                    sticker.progress = 0;
                    sticker.downloadState = 0;
                    list.set(i, sticker);
                    // The reset sticker is handed to ItemDispatchTask on its own thread, so the
                    // list below is built without waiting for it.
                    new Thread(new ItemDispatchTask(this, sticker)).start();
                }
            }
            this.owner.freeStickers.clear();
            // A placeholder with id -1 sits at index 0, so real backgrounds start at 1, and
            // position 0 is what colour mode selects.
            this.owner.freeStickers.add(0, new FreeSticker(-1L, "free_background", ""));
            for (FreeSticker sticker : list) {
                int state = sticker.freeType;
                // Only freeType 0 or 2 is listed, so entries just reset to 1 above are left out.
                if (state != 0 && state != 2) {
                    continue;
                }
                this.owner.freeStickers.add(sticker);
            }
            FreeBackgroundFragment owner = this.owner;
            BackgroundAdapter2 freeAdapter = owner.freeAdapter;
            ArrayList backgrounds = owner.freeStickers;
            if (backgrounds != null) {
                freeAdapter.items.clear();
                freeAdapter.items.addAll(backgrounds);
                freeAdapter.notifyDataSetChanged();
            }
            // customPath is used only when nothing past the placeholder is selected and colour
            // mode is off, and it is cleared after that one use.
            if (owner.selectedPosition <= 0 && !owner.showColor && !TextUtils.isEmpty(owner.customPath)) {
                owner.selectedPosition = owner.findColorPosition(owner.customPath);
                owner.freeAdapter.setSelectPosition(owner.selectedPosition);
                owner.customPath = null;
            } else if (!owner.pendingSelect) {
                if (owner.showColor) {
                    owner.selectedPosition = 0;
                } else {
                    owner.selectedPosition = owner.findColorPosition(owner.freePath);
                }
                owner.freeAdapter.setSelectPosition(owner.selectedPosition);
                owner.showColorLayout(owner.showColor);
            }
            int selectedPosition = owner.selectedPosition;
            // Out-of-range positions, such as a negative one, skip the scroll.
            if (selectedPosition >= 0 && selectedPosition < owner.freeStickers.size()) {
                owner.colorListRecycler.smoothScrollToPosition(owner.selectedPosition);
            }
        }
    }
}
