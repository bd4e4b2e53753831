/*
 * LiveData Observer whose behavior is picked by kind. Kind 0 forwards each value to the target's
 * invoke, kind 1 feeds a list of layouts into a PosterFragment, and every other kind updates a
 * CutoutChildrenFragment's photo list. The target is cast to the type its kind expects on each
 * change, so a mismatched pair throws ClassCastException.
 */
package app.cutout.ui2;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import app.editor.ui.PosterFragment;

import com.fenvaro.cutoutbackgroud.fragment.MivaRexFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.simple.ui.children.CutoutChildrenFragment;

import java.util.ArrayList;
import java.util.List;

public final class SwitchObserver implements Observer {
    public final int kind;
    public final Object target;

    public SwitchObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0: {
                yi.l_2 it = (yi.l_2) this.target;
                int i = MivaRexFragment.defaultPosition;
                zi.g_2.f(it, "$tmp0");
                it.invoke(obj);
                return;
            }
            case 1: {
                PosterFragment posterFragment = (PosterFragment) target;
                // A null list is ignored. Otherwise layoutItems is replaced, and the layouts are
                // loaded by LayoutLoadTask when layoutsResource is set; when it is not, the
                // loading flag is cleared at once.
                List items = (List) obj;
                if (items != null) {
                    ArrayList list = posterFragment.layoutItems;
                    if (list != null) {
                        list.clear();
                        posterFragment.layoutItems.addAll(items);
                        if (posterFragment.layoutsResource != null) {
                            posterFragment.new LayoutLoadTask().execute(new String[0]);
                        } else {
                            posterFragment.loading = false;
                        }
                    }
                } else {
                    int i = PosterFragment.defaultIndex;
                    posterFragment.getClass();
                }
                return;
            }
            default: {
                CutoutChildrenFragment fragment = (CutoutChildrenFragment) target;
                List it = (List) obj;
                int i = CutoutChildrenFragment.DEFAULT_VALUE;
                zi.g_2.f(fragment, "this$0");
                zi.g_2.f(it, "it");
                // The empty view follows the list size, and the adapter receives the whole list
                // through J.
                fragment.setNoPhotosVisible(it.isEmpty());
                fragment.getAdapter().J(it);
                // The toolbar title comes from the first item's album name only when no album
                // title was set. If mToolbar is null, zi.g_2.l is called and throw null raises a
                // NullPointerException.
                if (fragment.albumTitle == null && !it.isEmpty()) {
                    MediaItem mediaItem = (MediaItem) it.get(0);
                    Toolbar toolbar = fragment.mToolbar;
                    if (toolbar == null) {
                        zi.g_2.l("mToolbar");
                        throw null;
                    }
                    toolbar.setTitle(mediaItem.albumName);
                }
                return;
            }
        }
    }
}
