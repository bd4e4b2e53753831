/*
 * Runnable that performs one deferred UI step on a fragment, chosen by type. For MivaRexFragment
 * it animates the poster, splicing and cutout recycler heights so that only the list matching the
 * current centre group is shown. For the detail fragments it either refreshes the detail or hides
 * the video time layout. In every other case it loads media into a BaseMediaFragment.
 */
package app.mivarex;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvaro.collage2.data.ShopCenterGroup;
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment;
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailFragment;
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment;

/**
 * type picks the cast: 0 MivaRexFragment, 1 BaseDetailFragment, 2 CameraSimpleDetailFragment,
 * anything else BaseMediaFragment. A mismatch throws ClassCastException.
 */
public final class DeferredActionRunnable implements Runnable {
    public final int type;
    public final Fragment fragment;

    public DeferredActionRunnable(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                MivaRexFragment stickerFragment = (MivaRexFragment) fragment;
                // The group at currentPosition decides which list is shown, so currentPosition
                // must be a valid index into centerGroups. A group of any other type leaves all
                // three lists unchanged.
                if (stickerFragment.centerGroups
                    .get(stickerFragment.currentPosition).type == ShopCenterGroup.EditCenterType.poster) {
                    stickerFragment.animateRecyclerHeight(stickerFragment.posterRecyclerView, stickerFragment.posterHeight, View.VISIBLE);
                    stickerFragment.animateRecyclerHeight(stickerFragment.splicingRecyclerView, stickerFragment.splicingHeight, View.INVISIBLE);
                    stickerFragment.animateRecyclerHeight(stickerFragment.cutoutRecyclerView, stickerFragment.cutoutHeight, View.INVISIBLE);
                } else if (stickerFragment.centerGroups
                    .get(stickerFragment.currentPosition).type == ShopCenterGroup.EditCenterType.filmstrip) {
                    stickerFragment.animateRecyclerHeight(stickerFragment.posterRecyclerView, stickerFragment.posterHeight, View.INVISIBLE);
                    stickerFragment.animateRecyclerHeight(stickerFragment.splicingRecyclerView, stickerFragment.splicingHeight, View.VISIBLE);
                    stickerFragment.animateRecyclerHeight(stickerFragment.cutoutRecyclerView, stickerFragment.cutoutHeight, View.INVISIBLE);
                } else if (stickerFragment.centerGroups
                    .get(stickerFragment.currentPosition).type == ShopCenterGroup.EditCenterType.cutout) {
                    stickerFragment.animateRecyclerHeight(stickerFragment.cutoutRecyclerView, stickerFragment.cutoutHeight, View.VISIBLE);
                    // In the cutout branch the hidden lists are passed GONE instead of INVISIBLE,
                    // unlike the poster and filmstrip branches, and the visible list is animated
                    // first.
                    stickerFragment.animateRecyclerHeight(stickerFragment.posterRecyclerView, stickerFragment.posterHeight, View.GONE);
                    stickerFragment.animateRecyclerHeight(stickerFragment.splicingRecyclerView, stickerFragment.splicingHeight, View.GONE);
                }
                break;
            }
            case 1:
                ((BaseDetailFragment) fragment).refreshDetail();
                break;
            case 2:
                ((CameraSimpleDetailFragment) fragment).mVideoTimeLayout.setVisibility(View.GONE);
                break;
            default: {
                BaseMediaFragment mediaFragment = (BaseMediaFragment) fragment;
                // Loading only when the fragment is neither loading nor paused keeps a second load
                // from starting over one in progress. If either flag is set, the runnable does
                // nothing.
                if (!mediaFragment.isLoading && !mediaFragment.isPaused) {
                    BaseMediaFragment.loadMedia(mediaFragment);
                }
                break;
            }
        }
    }
}
