package app.cutout.ui2;

import androidx.lifecycle.Observer;

import com.fenvaro.cutoutbackgroud.fragment.StickerDownloadFragment;
import com.fenvaro.lib.photos.editor.view.MosaicEditorFragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards each observed value unchanged to a Function1. Both kinds do the same thing and differ
 * only in which constant they read, and that constant is unused. A null callback throws before
 * invoke.
 */
public final class LambdaObserver implements Observer {
    public final int kind;
    public final Function1 callback;

    public LambdaObserver(final Function1 callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onChanged(final Object value) {
        switch (this.kind) {
            case 0: {
                final Function1 valueCallback0 = this.callback;
                final int initial_STATE = StickerDownloadFragment.INITIAL_STATE;
                // Throws before invoking if the callback is null.
                Intrinsics.checkNotNullParameter(valueCallback0, "$tmp0");
                valueCallback0.invoke(value);
                break;
            }
            default: {
                final Function1 callback = this.callback;
                final int index_DEFAULT = MosaicEditorFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
                break;
            }
        }
    }
}
