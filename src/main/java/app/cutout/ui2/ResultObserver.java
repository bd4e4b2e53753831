package app.cutout.ui2;

import androidx.lifecycle.Observer;

import com.fenvaro.cutoutbackgroud.fragment.StickerFragment;

import album.child.AlbumChildFragment;

import mediadata.MediaResult;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * One Observer class for two callers, chosen by kind. Kind 0 hands each value to a Function1. Any
 * other kind treats target as an AlbumChildFragment and the value as a MediaResult.
 */
public final class ResultObserver implements Observer {
    public final int kind;
    public final Object target;

    public ResultObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(final Object value) {
        switch (this.kind) {
            case 0:
                final Function1 valueCallback0 = (Function1)this.target;
                final int default_PAGE = StickerFragment.DEFAULT_PAGE;
                Intrinsics.checkNotNullParameter(valueCallback0, "$tmp0");
                valueCallback0.invoke(value);
                break;
            default: {
                final AlbumChildFragment albumChildFragment = (AlbumChildFragment)this.target;
                final MediaResult result = (MediaResult)value;
                final int default_MODE = AlbumChildFragment.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(albumChildFragment, "this$0");
                // A null result leaves the fragment unchanged.
                if (result == null) {
                    break;
                }
                final List items = result.items;
                // The items drive the list callback, the empty state and the adapter. The
                // fragment's mediaList comes from the separate result.mediaList.
                albumChildFragment.onMediaListChanged(items);
                albumChildFragment.setNoPhotosVisible(items.isEmpty());
                albumChildFragment.mediaList = result.mediaList;
                albumChildFragment.getAdapter().submitList(items);
                // The subtitle is refreshed last, from the result's total and selected counts.
                albumChildFragment.updateSubtitle(result.totalCount, result.selectedCount);
            }
        }
    }
}
