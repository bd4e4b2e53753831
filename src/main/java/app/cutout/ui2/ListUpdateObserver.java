package app.cutout.ui2;

import androidx.lifecycle.Observer;

import com.fenvaro.cutoutbackgroud.fragment.StickerDownloadFragment;
import com.fenvaro.lib.photos.editor.view.MosaicEditorFragment;
import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;

import app.editor.adapter.CutoutBackgroundPhotoAdapter;

import model.CutoutStencil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * One Observer class for three callers, chosen by kind. Kind 0 hands each value to a Function1.
 * Kind 1 passes the list to MosaicEditorFragment.onListChanged. Other kinds merge a stencil list
 * into a PhotoEditorConstants target. There, an empty stencil list or an isUpdating flag causes a
 * full replacement and a reset of the adapter selection. Any later list is accepted only for the
 * current group, and may complete a pending selection.
 */
public final class ListUpdateObserver implements Observer {
    public final int kind;
    public final Object target;

    public ListUpdateObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(final Object value) {
        switch (this.kind) {
            case 0:
                final Function1 valueCallback0 = (Function1)this.target;
                final int initial_STATE = StickerDownloadFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(valueCallback0, "$tmp0");
                valueCallback0.invoke(value);
                break;
            case 1:
                MosaicEditorFragment.onListChanged((MosaicEditorFragment)this.target, (List)value);
                break;
            default: {
                final PhotoEditorConstants photoEditorConstants = (PhotoEditorConstants)this.target;
                final List<CutoutStencil> list1 = (List<CutoutStencil>)value;
                final int request_CODE = PhotoEditorConstants.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(photoEditorConstants, "this$0");
                // A null list or a released target returns at once and leaves isUpdating as it
                // was.
                if (list1 == null || photoEditorConstants.isReleased) {
                    break;
                }
                // A full reload happens on the first load or when an update was requested. The
                // target and the adapter both get the complete new list.
                if (photoEditorConstants.stencils.size() == 0 || photoEditorConstants.isUpdating) {
                    photoEditorConstants.applyStencils(list1);
                    photoEditorConstants.stencils.clear();
                    photoEditorConstants.stencils.addAll(list1);
                    final CutoutBackgroundPhotoAdapter photoAdapter = photoEditorConstants.photoAdapter;
                    Intrinsics.checkNotNull(photoAdapter);
                    final ArrayList<CutoutStencil> stencils = photoEditorConstants.stencils;
                    if (stencils != null) {
                        photoAdapter.items.clear();
                        photoAdapter.items.addAll(stencils);
                        photoAdapter.s();
                    }
                    final CutoutBackgroundPhotoAdapter photoAdapter2 = photoEditorConstants.photoAdapter;
                    Intrinsics.checkNotNull(photoAdapter2);
                    // The previous and selected positions both get the same resolved index of
                    // initialPosition before s() is called again.
                    final int resolvePosition = photoEditorConstants.resolvePosition(photoEditorConstants.initialPosition);
                    photoAdapter2.previousPosition = resolvePosition;
                    photoAdapter2.selectedPosition = resolvePosition;
                    photoAdapter2.s();
                }
                else {
                    // Later lists are applied only when they belong to the current group. The
                    // first element decides, so an empty list is dropped here.
                    if (list1.isEmpty() || !list1.get(0).groupName.equals(photoEditorConstants.groupName)) {
                        break;
                    }
                    photoEditorConstants.applyStencils(list1);
                    photoEditorConstants.stencils.clear();
                    photoEditorConstants.stencils.addAll(list1);
                    final ArrayList<CutoutStencil> stencils2 = photoEditorConstants.stencils;
                    boolean containsSelected = false;
                    // A linear search under the target's lock, stopping at the first stencil whose
                    // id equals selectedId.
                    synchronized (photoEditorConstants) {
                        final Iterator<CutoutStencil> iterator = stencils2.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().stencilId.equals(photoEditorConstants.selectedId)) {
                                containsSelected = true;
                                break;
                            }
                        }
                    }
                    if (containsSelected) {
                        final int pendingPosition = photoEditorConstants.pendingPosition;
                        // A negative pendingPosition means nothing is pending. A non-negative one
                        // must be a valid index into the new list, or get throws.
                        if (pendingPosition >= 0) {
                            final CutoutStencil cutoutStencil = (CutoutStencil)photoEditorConstants.stencils.get(pendingPosition);
                            // Stencils in state 1 are not selected, but pendingSelection is still
                            // cleared.
                            if (cutoutStencil != null && cutoutStencil.state != 1) {
                                photoEditorConstants.selectStencil(cutoutStencil);
                            }
                            photoEditorConstants.pendingSelection = false;
                        }
                    }
                }
                // Reached only after a full reload or a same-group update. Every early break
                // leaves the flag set.
                photoEditorConstants.isUpdating = false;
            }
        }
    }
}
