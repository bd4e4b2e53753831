/*
 * One Observer class shared by three callers, chosen by kind. Kinds 0 and 1 hand each value to a
 * Function1. Any other kind treats target as a MediaListFragment and the value as its media list.
 * The constants read in each branch are not used.
 */
package app.cutout.ui2;

import androidx.lifecycle.Observer;

import com.fenvaro.cutoutbackgroud.fragment.StickerDownloadFragment;
import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;

import media.MediaListFragment;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ForwardingObserver implements Observer {
    /**
     * Selects the branch. The target must have the type that branch casts to, or the cast throws.
     */
    public final int kind;
    public final Object target;

    public ForwardingObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                final Function1 valueCallback0 = (Function1)this.target;
                final int initial_STATE = StickerDownloadFragment.INITIAL_STATE;
                // Throws on a null target before the callback runs.
                Intrinsics.checkNotNullParameter(valueCallback0, "$tmp0");
                valueCallback0.invoke(value);
                break;
            case 1:
                final Function1 valueCallback1 = (Function1)this.target;
                final int request_CODE = PhotoEditorConstants.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(valueCallback1, "$tmp0");
                valueCallback1.invoke(value);
                break;
            default: {
                final MediaListFragment mediaListFragment = (MediaListFragment)this.target;
                final List list = (List)value;
                final int default_TYPE = MediaListFragment.DEFAULT_TYPE;
                Intrinsics.checkNotNullParameter(mediaListFragment, "this$0");
                // A null list throws here, before any fragment state changes.
                Intrinsics.checkNotNullParameter(list, "it");
                // An empty list switches on the no-photos state. The list is then stored and
                // submitted to the adapter, in that order.
                mediaListFragment.setNoPhotosVisible(list.isEmpty());
                mediaListFragment.mediaList = list;
                mediaListFragment.getAdapter().submitList(list);
                break;
            }
        }
    }
}
