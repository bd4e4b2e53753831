/*
 * Handles gestures on an image-sticker layer of the cutout editor and reports them to an
 * EditorFragment. Its overrides of CutoutController's gesture methods call the base first. A tap
 * then activates the first item in state 8, a double tap on the selected item opens the fragment's
 * item editor, and raw touches go to each sticker. Selections are reported through listener.
 * skipNextEvent ties onItemChanged to the next long press or touch dispatch, so the selection
 * report after an item change is dropped once.
 */
package app.cutout.draw;

import android.view.View;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import collage.collagemaker.photoeditor.R;

import java.util.Iterator;

import app.cutout.listeners.EditorFragment;

import editor.ItemOwner;

import sticker.BaseSticker;
import sticker.Item;

import layer.CutoutController;
import layer.Layer;
import layer.LayerCanvas;

import sticker.absorb.ImageItem2;

public final class GestureOverlayHandler extends CutoutController<ImageItem2, Void> implements ImageItem2.ItemListener, CutoutController.Callback {
    public boolean isDoubleTap = false;
    /**
     * When false, attachItem copies isEditable, isLocked and the offsets onto each sticker it
     * attaches.
     */
    public boolean isEditable = true;
    public float offsetX = 0;
    public float offsetY = 0;
    public boolean isLocked = false;

    public ImageItem2 selectedItem;
    /** The layer's image sticker, which the layer list shows. */
    public ImageItem2 image;
    /**
     * Time in millis of the last tap that found a selected item; it starts at 0, so the first tap
     * is never a double tap.
     */
    public long lastTapTime;
    public SelectionListener listener;
    public boolean skipNextEvent = false;

    public interface SelectionListener {
    }

    public GestureOverlayHandler(Context context, LayerCanvas canvas) {
        super(context, canvas);
        gesturesEnabled = true;
        callback = this;
    }

    @Override
    public final void onLongPress(final MotionEvent event) {
        super.onLongPress(event);
        selectedItem = currentItem;
        ImageItem2 item = selectedItem;
        if (item != null && item instanceof ImageItem2 && item.state == 8 && item.owner != null) {
            float x = event.getX();
            float y = event.getY();
            if (selectedItem.contains(x, y) && !touchState.blocked) {
                ItemOwner owner = selectedItem.owner;
            }
        }
        // listener must be an EditorFragment.OverlayListener; the flag is reset either way, so it
        // suppresses one report only.
        if (listener != null && !skipNextEvent) {
            ((EditorFragment.OverlayListener) listener).onSelected(this);
        }
        skipNextEvent = false;
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent event) {
        boolean onSingleTapUp = super.onSingleTapUp(event);
        this.selectedItem = currentItem;
        // Only the first item in state 8 is activated
        for (Object next : items) {
            // The cast requires every entry in items to be an ImageItem2.
            ImageItem2 itemToActive = (ImageItem2) next;
            if (itemToActive.state == 8) {
                itemToActive.activate();
                break;
            }
        }

        // Returning here leaves lastTapTime unchanged, so this tap does not count toward a double
        // tap.
        if (selectedItem == null) {
            return onSingleTapUp;
        }
        // A tap within 300 ms of the previous one counts as a double tap
        isDoubleTap = System.currentTimeMillis() - lastTapTime <= 300L;

        if (selectedItem.owner != null) {
            float x = event.getX();
            float y = event.getY();
            // Only a tap inside the selected item while touchState is not blocked can open the
            // editor.
            if (selectedItem.contains(x, y) && !touchState.blocked) {
                if (isDoubleTap) {
                    ImageItem2 imageSticker = selectedItem;
                    ItemOwner owner = imageSticker.owner;
                    if (owner != null) {
                        EditorFragment fragment = (EditorFragment) owner;
                        // The owner must be an EditorFragment, and nothing happens if it is
                        // already editing. Otherwise any child fragment is removed first, then the
                        // sticker is unhighlighted and passed to openItemEditor with its source.
                        if (!fragment.isEditing) {
                            Fragment childFragment = fragment.childFragment;
                            if (childFragment != null) {
                                fragment.removeChildFragment(childFragment);
                                fragment.childFragment = null;
                            }
                            fragment.isEditing = true;
                            fragment.onEditStarted();
                            imageSticker.setHighlighted(false);
                            fragment.openItemEditor(imageSticker.getSource(), imageSticker);
                        }
                    }
                } else {
                    ItemOwner owner = selectedItem.owner;
                }
            }
        }
        // Recorded after the check so the next tap is timed from this one: taps at 1000 and 1250
        // ms differ by 250, within 300, so the second is a double tap.
        lastTapTime = System.currentTimeMillis();
        return onSingleTapUp;
    }

    @Override
    public final void dispatchTouch(final MotionEvent event) {
        // Every BaseSticker in items gets the raw event; other items are skipped.
        if (items != null) {
            Iterator<Item> it;
            for (Iterator it2 = items.iterator(); it2.hasNext(); it2 = it) {
                Item next = (Item) it2.next();
                if (!(next instanceof BaseSticker)) {
                    it = it2;
                } else {
                    ((BaseSticker) next).handleTouch(event);
                    it = it2;
                }
            }
        }
        if (listener != null && !skipNextEvent) {
            ((EditorFragment.OverlayListener) listener).onSelected(this);
        }
        skipNextEvent = false;
    }

    @Override
    public final void onItemChanged(boolean selected, Layer layer) {
        if (listener != null) {
            // Set first so the next long press or touch dispatch skips the selection report for
            // this change.
            skipNextEvent = true;
            EditorFragment.OverlayListener overlayListener = (EditorFragment.OverlayListener) listener;
            final EditorFragment fragment = overlayListener.editor;
            // While the fragment is saving, nothing else here runs, onLayerChanged included.
            if (!fragment.isSaving) {
                if (fragment.loadingDialog != null) {
                    fragment.mContentView.setVisibility(View.VISIBLE);
                    fragment.loadingDialog.dismiss();
                }
                if (layer instanceof GestureOverlayHandler) {
                    fragment.gestureHandler = (GestureOverlayHandler) layer;
                    if (fragment.gestureHandler != null) {
                        fragment.prepareEditor();
                        ImageItem2 imageSticker = fragment.gestureHandler.currentItem;
                        if (imageSticker != null) {
                            // Selecting forces the current item into state 8, the state that
                            // onSingleTapUp activates and findActiveItem returns.
                            if (selected && imageSticker.state != 8) {
                                imageSticker.setState(8);
                            }

                            fragment.layerController.setActiveLayer(fragment.activeLayer);
                        }
                    }
                }
                fragment.onLayerChanged(selected);
            }
        }
    }

    @Override
    public final boolean onInterceptTouch(final MotionEvent event) {
        // Always false, so this layer never intercepts touches.
        return false;
    }

    @Override
    public final void drawOverlay(final Canvas canvas) {
    }

    @Override
    public final void onItemAdded(final ImageItem2 imageSticker) {
        super.onItemAdded(imageSticker);
    }

    public final void attachItem(final ImageItem2 imageSticker) {
        // Editable layers keep the sticker's own settings; otherwise the sticker is selectable
        // only when the layer is unlocked.
        if (!isEditable) {
            imageSticker.selectable = !isLocked;
            imageSticker.offsetX = offsetX;
            imageSticker.offsetY = offsetY;
            imageSticker.editable = isEditable;
            imageSticker.locked = isLocked;
        }
        imageSticker.plusIcon = imageSticker.context.getDrawable(R.drawable.bg_ic_plus);
        imageSticker.gestureHandler = this;
        // This sticker becomes the source of getPreview's bitmap.
        image = imageSticker;
        addItem(imageSticker);
        this.selectedItem = imageSticker;
    }

    @Override
    public android.graphics.Bitmap getPreview() {
        return image == null ? null : image.bitmap;
    }

    public final ImageItem2 findActiveItem() {
        selectedItem = currentItem;
        // Requires a current item; returns it only when it is in state 8.
        return selectedItem.state == 8 ? selectedItem : null;
    }
}
