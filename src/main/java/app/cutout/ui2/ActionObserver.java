/*
 * Adapts one LiveData observer class to three behaviours chosen by the kind passed at
 * construction. Kinds 0 and 1 forward each emitted value to a Function1 held as target. Any other
 * kind treats target as a StickerDetailFragment2 and updates its download controls from the
 * emitted item. Each branch casts target without checking, so the object passed in must match the
 * kind.
 */
package app.cutout.ui2;

import android.view.View;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.poster.shop.StickerDetailFragment2;

public final class ActionObserver implements Observer {

    /**
     * Selects the branch in onChanged, where kinds 0 and 1 take identical paths.
     */
    public final int kind;
    public final Object target;

    public ActionObserver(Object obj, int value) {
        this.kind = value;
        this.target = obj;
    }

    @Override
    public final void onChanged(final Object obj) {
        switch (kind) {
            case 0:
                final Function1 valueCallback = (Function1) this.target;
                Intrinsics.checkNotNullParameter(valueCallback, "$tmp0");
                valueCallback.invoke(obj);
                break;
            case 1:
                final Function1 valueCallback2 = (Function1) this.target;
                Intrinsics.checkNotNullParameter(valueCallback2, "$tmp0");
                valueCallback2.invoke(obj);
                break;
            default:
                StickerDetailFragment2 stickerDetailFragment2 = (StickerDetailFragment2) this.target;
                com.fenvaro.lib.photos.download.bean.DownloadItem item = (com.fenvaro.lib.photos.download.bean.StickerGroup) obj;

                if (item != null) {
                    int i11 = StickerDetailFragment2.DEFAULT_STATE;
                    // An item that is already downloaded sets state 4 and swaps the download
                    // button for the use button. It returns early so the reset below cannot undo
                    // that.
                    if (item.downloaded) {
                        stickerDetailFragment2.downloadState = 4;
                        stickerDetailFragment2.downloadButton.setVisibility(View.GONE);
                        stickerDetailFragment2.useButton.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // A null or not-yet-downloaded item resets the controls to state 0, but state 2 is
                // left untouched. For example, state 4 with a null item falls back to 0 and shows
                // the download button again.
                if (stickerDetailFragment2.downloadState != 2) {
                    stickerDetailFragment2.downloadState = 0;
                    stickerDetailFragment2.downloadButton.setVisibility(View.VISIBLE);
                    stickerDetailFragment2.progressView.setVisibility(View.GONE);
                }

        }
    }
}
