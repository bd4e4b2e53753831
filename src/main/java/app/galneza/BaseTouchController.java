/*
 * Routes touch, rotation and scale gestures from the editor to a list of editable items, and keeps
 * one of them as the current item that receives input. Presses and taps pick the topmost item
 * under the point, marking it with selection state 8 and the others with 32. Drags, rotation and
 * scaling then go only to that current item. Bounds set on the controller are stored and passed to
 * every item, including items added later. When a listener is set, taps and removals also change
 * shared fields on the editor activity reached through it, closing tool panels and counting text
 * taps.
 */
package app.galneza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.CategoryListener;
import com.fenvaro.lib.photos.editor.controller.IController;

import java.util.ArrayList;

import app.event.GestureEvent;
import app.zoom.DrawableElement;
import app.zoom.EditableItem;
import app.zoom.TextElement;
import app.pipeline.Controllable;
import app.pipeline.ElementGroup;
import pb.Defaults;
import androidx.fragment.app.Fragment;
import app.editor.ui.TextEditorFragment;
import app.pipeline.PipeOperation;

public abstract class BaseTouchController<T extends EditableItem, Req> implements Controllable<PipeOperation, Object> {

    /** bounds given through setBounds and applyBounds */
    public RectF             baseBounds   = new RectF(Defaults.DEFAULT_RECT);

    /**
     * Input rectangle from the last applyBounds that changed anything; addElement gives it to
     * items added later.
     */
    public RectF             inputBounds  = new RectF(Defaults.DEFAULT_RECT);

    /**
     * Output rectangle from applyBounds; a change here alone is enough for applyBounds to push new
     * bounds to the items.
     */
    public RectF             outputBounds = new RectF(Defaults.DEFAULT_RECT);

    /**
     * Read through getState: 8 marks this controller as the selected layer of its group, 0 as not
     * selected, and 4 makes draw paint nothing; setState changes it only while visible.
     */
    public int               state        = 0;

    public boolean           active       = false;

    /** the last value processed by updateGesture */
    public float             lastScroll   = 0f;

    /** true while input is ignored */
    public boolean           locked       = false;

    /**
     * Kept in drawing order: draw goes from index 0 up, while onDown and onSingleTapUp test hits
     * from the last index down, so the item painted on top is picked first.
     */
    public ArrayList<T>      elements     = new ArrayList<>();
    public final Context     context;

    /**
     * When false, draw and drawOverlay paint nothing and setState ignores new states.
     */
    public boolean           visible      = true;

    /**
     * is true if the last handled touch was inside of the bounds of the current item
     */
    public boolean           inside       = true;

    /**
     * May be null; invalidate and refreshState check for that, and removeElement uses its layers
     * to drop this controller once the list is empty.
     */
    public final ElementGroup controller;
    /**
     * Cast to CategoryListener wherever it is used, so its enclosing activity can be reached
     * through this$0.
     */
    public EditorListener    listener;

    /** true once bounds have been set */
    public boolean           boundsSet    = false;

    /**
     * When true, onSingleTapUp skips all activity panel and tap bookkeeping but still reports the
     * touch to the listener.
     */
    public boolean           suppressed   = false;
    /**
     * Lets onScroll handle drags even when state is not 8.
     */
    public boolean           scrolling    = false;

    /** the single item currently accepting input */
    public T                 current;

    /**
     * Syncs this controller's state with the current item: if the item is selected (8), every
     * group layer in state 8 is reset to 0 and then this one is set to 8, so only one layer stays
     * selected; otherwise this controller drops to 0. Callers call it only when current is
     * non-null.
     */
    private void refreshState() {
        if (current.selectionState == 8 && controller != null) {
            for (Controllable item : controller.layers)
                if (item.getState() == 8)
                    item.setState(0);

            setState(8);
        } else {
            setState(0);
        }
    }


    public BaseTouchController(Context c, ElementGroup controller) {
        this.context = c;
        this.controller = controller;
    }

    @Override
    public void invalidate() {
        if (controller != null) {
            controller.invalidate();
        }
    }

    @Override
    public final void draw(Canvas canvas) {

        int save;

        // Items paint in list order before drawContent, so subclass content lands above them;
        // taking the save count first lets restoreToCount undo any saves that the items or
        // drawContent leave on the canvas.
        if (state != 4 && visible) {
            save = canvas.getSaveCount();

            for (DrawableElement item : elements)
                item.draw(canvas);
        } else {
            // State 4 or hidden: nothing is painted and no save count was taken, so there is
            // nothing to restore.
            return;
        }

        drawContent(canvas);
        canvas.restoreToCount(save);
    }


    @Override
    public void drawOverlay(Canvas canvas) {
        if (visible) {
            for (DrawableElement item : elements) {
                item.drawOverlay(canvas);
            }

        }
    }

    @Override
    public final int getPriority() {
        return 3;
    }

    @Override
    public final float getWidth() {
        // Comes from baseBounds, which holds the default rectangle until bounds are set.
        return baseBounds.width();
    }

    @Override
    public final float getHeight() {
        return baseBounds.height();
    }

    /**
     * Moves the item to the end of the list so it paints last and is hit-tested first; items are
     * matched by reference. An item not in the list, or an empty list, leaves the order as it is.
     * Example: [a, b, c] with b gives [a, c, b].
     */
    public final void bringToFront(EditableItem item) {

        if (elements == null || elements.size() <= 0) {
            return;
        }

        T instance = null;
        int pos = 0;

        for (int i = 0; i < elements.size(); i++) {

            if (item == elements.get(i)) {
                instance = elements.get(i);
                pos = i;
                break;
            }
        }

        if (instance != null) {
            elements.remove(pos);
            elements.add(instance);
        }
    }


    /** Leaves every item unselected (the current one stays current) and redraws. */
    public void clearSelection() {
        // 32 is the same state the tap and press code gives to items that were not picked.
        for (T item : elements) {
            item.setSelectionState(32);
        }
        setState(0);
        invalidate();
    }

    @Override
    public final void endGesture(GestureEvent event) {
        return;
    }

    /**
     * The new item becomes current and selected (8), and the previous current item is set to 32.
     * If bounds were already set, it gets the stored base, input and output rectangles so it lines
     * up with the others.
     */
    public final void addElement(T layer) {
        elements.add(layer);

        if (boundsSet)
            layer.applyBounds(this.baseBounds, inputBounds, outputBounds, false);

        layer.setSelectionState(8);
        if (current != null)
            current.setSelectionState(32);

        current = layer;
    }

    public ElementGroup getController() {
        return controller;
    }

    /**
     * Does nothing unless the item was in the list. Clears current if that item was removed, and
     * removes this controller from the group's layers once the list is empty. With a listener, it
     * then closes the activity's text adjust panel if shown, clears the selected text element and,
     * in Splicing mode, lets the scroll view scroll again.
     */
    public void removeElement(T element) {
        if (elements.remove(element)) {
            if (current == element)
                current = null;
            if (elements.isEmpty()) {
                current = null;
                controller.layers.removeLayer(this);
            }

            if (listener != null) {
                PhotoEditorActivity activity = ((CategoryListener) listener).this$0;

                // close the text panel that belonged to the removed item
                TextEditorFragment textFragment = activity.adjustPanel;
                if (textFragment != null && activity.textFragmentShown) {
                    activity.textFragmentShown = false;
                    activity.removeFragment(textFragment);
                    activity.textBottomPanel = null;
                    activity.adjustPanel = null;
                }

                activity.selectedTextElement = null;
                if (activity.editorType == IController.TypeOfEditor.Splicing) {
                    activity.scrollView.setCanScroll(true);
                }
            }
        }
    }

    /**
     * A gesture starts only when there is a current item; resetting lastScroll makes the first
     * update rotate by the whole distance from startValue.
     */
    @Override
    public final boolean beginGesture(GestureEvent event) {
        if (current != null)
            lastScroll = 0f;
        else
            return false;

        return true;
    }


    @Override
    public final int getState() {
        return state;
    }

    public abstract void drawContent(Canvas canvas);

    @Override
    public boolean updateGesture(GestureEvent event) {

        if (current != null) {

            // Turns the absolute gesture value into steps. Example: with startValue 0 and values
            // 10 then 25, dscroll is 10 then 25, so the item rotates by 10 and then by 15, 25 in
            // all.
            final float dscroll = event.value - event.startValue;
            current.rotateBy(dscroll - lastScroll);
            lastScroll = dscroll;

            return true;
        }

        return false;
    }


    @Override
    public final void setState(int state) {

        if (visible) {
            this.state = state;
        }
    }

    @Override
    public final boolean isActive() {
        return active;
    }


    @Override
    public final boolean onScroll(MotionEvent p1, MotionEvent p2, float p3, float p4) {

        // Drags are handled only while this layer is selected (8) or scrolling is set; otherwise
        // false lets another handler take the scroll.
        if (state != 8 && !scrolling)
            return false;

        if (current != null) {

            // If the item has no bounds, inside keeps its value from the last touch.
            if (current.bounds != null)
                inside = current.bounds.contains(p2.getX(), p2.getY());

            if (this.listener != null) {
                ((CategoryListener) listener).onElementTouch(p2, current, inside);
            }

            // The listener is told even about touches outside the item; the item itself moves only
            // when inside or allowScrollOutside is set.
            if (inside || current.allowScrollOutside) {
                current.onScroll(p1, p2, p3, p4);
            }
        }

        // no matter what we return true
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent p, MotionEvent e, float p1, float p2) {

        return false;
    }

    /**
     * The first listener stays; later calls are ignored.
     */
    public final void setListener(EditorListener listener) {
        if (this.listener != null) return;
        this.listener = listener;
    }

    @Override
    public void onLongPress(MotionEvent p) {
        if (current != null)
            current.onLongPress(p);

    }

    /**
     * The current item gets the first chance at the tap. If it declines, items are tested from the
     * top down: the first one containing the point becomes current with state 8 and every other
     * item gets 32. If none contains the point, all become 32 but current stays. Returns whether
     * an item took the tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent p) {
        if (locked)
            return true;

        float x = p.getX();
        float y = p.getY();

        boolean tapped = false;

        if (this.current != null) {
            tapped = this.current.onSingleTapUp(p);
        }

        if (!tapped) {

            for (int i = elements.size() - 1; i >= 0; i--) {

                final EditableItem element = elements.get(i);

                // Once a hit is found, the lower items are only deselected.
                if (!tapped) {
                    tapped = element.containsPoint(x, y);
                    element.setSelectionState(tapped ? 8 : 32);
                    if (tapped) {
                        current = (T) element;
                    }

                } else {
                    element.setSelectionState(32);
                }
            }
        }

        if (listener != null && !suppressed) {

            // Current item after the hit test above, so it may be the item just tapped.
            final T layer = current;
            PhotoEditorActivity activity = ((CategoryListener) listener).this$0;

            // In Single mode the gesture layout is reset and kept from operating while the item is
            // selected or an item was tapped; otherwise it may operate again.
            if (activity.editorType == IController.TypeOfEditor.Single) {
                if (layer != null && layer.selectionState == 8 || tapped) {
                    activity.gestureLayout.reset();
                    activity.gestureLayout.setCanOperate(false);
                } else {
                    activity.gestureLayout.setCanOperate(true);
                }
            }

            // a tap on an item closes the open tool panels
            if (activity.stickerFragment != null && tapped) {
                Fragment panel = activity.bottomPanel;
                if (panel != null && !activity.panelLocked) {
                    activity.showCategoryFragment(panel);
                    activity.removeFragment(activity.stickerFragment);
                    BaseTouchController stickerController = activity.stickerController;
                    if (stickerController != null) {
                        stickerController.clearSelection();
                    }
                    activity.stickerFragment = null;
                }
            }

            if (activity.mosaicFragment != null && tapped) {
                Fragment panel = activity.bottomPanel;
                if (panel != null && !activity.panelLocked) {
                    activity.showCategoryFragment(panel);
                    activity.removeFragment(activity.mosaicFragment);
                    BaseTouchController mosaicController = activity.mosaicController;
                    if (mosaicController != null) {
                        mosaicController.clearSelection();
                    }
                    activity.mosaicFragment = null;
                }
            }

            // Unlike the sticker and mosaic cases, panelLocked is not checked before closing the
            // filter and frame panels.
            if (activity.filterFragment != null && tapped) {
                Fragment panel = activity.bottomPanel;
                if (panel != null) {
                    activity.showCategoryFragment(panel);
                    activity.removeFragment(activity.filterFragment);
                    BaseTouchController filterController = activity.filterController;
                    if (filterController != null) {
                        filterController.clearSelection();
                    }
                    activity.filterFragment = null;
                }
            }

            if (activity.frameFragment != null && tapped) {
                Fragment panel = activity.bottomPanel;
                if (panel != null) {
                    activity.showCategoryFragment(panel);
                    activity.removeFragment(activity.frameFragment);
                    EditorPanel frameController = activity.frameController;
                    if (frameController != null) {
                        frameController.clearSelection();
                    }
                    activity.frameFragment = null;
                }
            }

            // In Free mode, tapping while a text item is current and its panel is shown sets
            // freeTextTapped.
            if (activity.editorType == IController.TypeOfEditor.Free && layer instanceof TextElement && activity.textFragmentShown) {
                activity.freeTextTapped = true;
            }

            // taps arriving within 50 ms are counted together
            long elapsed = System.currentTimeMillis() - activity.lastTapTime;
            activity.lastTapTime = System.currentTimeMillis();
            // A tap more than 50 ms after the last one restarts the count at 1 if the current item
            // is text, or at 0 otherwise, and clears tapSelected; a quicker tap on text adds one.
            // Exactly 50 ms changes neither. Example: text taps at 0 and 30 ms give a count of 2,
            // and one at 100 ms resets it to 1.
            if (elapsed > 50L) {
                if (layer instanceof TextElement) {
                    activity.textTapCount = 1;
                } else {
                    activity.textTapCount = 0;
                }
                activity.tapSelected = false;
            } else if (elapsed < 50L && layer instanceof TextElement) {
                activity.textTapCount++;
            }

            if (tapped) {
                activity.tapSelected = true;
            }

            activity.textClosed = false;

            // The close steps at the end of this block run unless a break skips them. They run at
            // once when a non-text item was tapped while the adjust panel is open. Otherwise they
            // need the panel open, tapSelected false, no frame controller, and textTapCount equal
            // to the number of TextLayerEditor controllers. Example: with one such controller, a
            // tap that hits nothing while a text item is current gives a count of 1 and closes the
            // panel.
            closeText:
            {
                if (!tapped || activity.adjustPanel == null || layer == null || layer instanceof TextElement) {
                    if (activity.adjustPanel == null || activity.tapSelected) {
                        break closeText;
                    }

                    int tapCount = activity.textTapCount;
                    int textControllers = 0;
                    for (Object item : activity.controllerHost.controllers) {
                        if (item instanceof TextLayerEditor) {
                            textControllers++;
                        }
                    }

                    if (tapCount != textControllers || activity.frameController != null) {
                        break closeText;
                    }
                }

                activity.textFragmentShown = false;
                activity.removeFragment(activity.adjustPanel);
                activity.adjustPanel = null;
                activity.selectedTextElement = null;
                activity.textTapCount = 0;
                activity.tapSelected = false;
                // Only Collage mode records that the text panel was closed by this tap.
                if (activity.editorType == IController.TypeOfEditor.Collage) {
                    activity.textClosed = true;
                }
            }

            boolean isText = layer instanceof TextElement;
            // Clears the selected text element when a non-text item was tapped, or when a tap hit
            // nothing while the current text item is still the selected one and nothing was
            // tap-selected.
            if (!isText && tapped || !tapped && isText && !activity.tapSelected && layer == activity.selectedTextElement) {
                activity.selectedTextElement = null;
            }

            // A pending refresh runs once all three flags allow it; clearing pendingRefresh first
            // keeps it from running again on the next tap.
            if (activity.pendingRefresh && activity.refreshAllowed && activity.viewReady) {
                activity.pendingRefresh = false;
                activity.refresh();
            }
        }

        // Runs even when suppressed, so the listener sees every tap with the final current item
        // and inside flag.
        if (listener != null) {
            if (current != null && current.bounds != null)
                inside = current.bounds.contains(p.getX(), p.getY());

            ((CategoryListener) listener).onElementTouch(p, current, inside);
        }

        return tapped;
    }


    @Override
    public final void onShowPress(MotionEvent p) {
    }

    /**
     * With a current item, the press goes only to that item and its answer is returned, after the
     * state is synced. Without one, items are offered the press from the top down: the first to
     * accept becomes current with state 8, and the rest get 32. Returns true even when nothing
     * accepted, so the gesture goes on.
     */
    @Override
    public boolean onDown(MotionEvent p) {

        // no reason to process input while locked.
        if (locked)
            return true;

        if (current != null) {
            refreshState();
            return current.onDown(p);
        }

        for (int i = elements.size() - 1; i >= 0; i--) {
            EditableItem element = elements.get(i);

            if (current == null && element.onDown(p)) {
                current = (T) element;
                element.setSelectionState(8);
            } else {
                element.setSelectionState(32);
            }
        }

        return true;
    }


    @Override
    public final boolean onScale(ScaleGestureDetector det) {

        // A filter panel left open is closed first, as in onSingleTapUp, when the current item is
        // not selected.
        if (current != null) {
            if (current.selectionState != 8) {
                if (listener != null) {
                    PhotoEditorActivity activity = ((CategoryListener) listener).this$0;
                    if (activity.filterFragment != null) {
                        Fragment panel = activity.bottomPanel;
                        if (panel != null) {
                            activity.showCategoryFragment(panel);
                            activity.removeFragment(activity.filterFragment);
                            BaseTouchController filterController = activity.filterController;
                            if (filterController != null)
                                filterController.clearSelection();

                            activity.filterFragment = null;
                        }
                    }
                }
            }

            // The item is scaled evenly on both axes by this step's factor; a factor of 1.1 makes
            // it 10% larger.
            final float scale = det.getScaleFactor();

            current.scaleBy(scale, scale);
            return true;
        }
        return false;
    }


    @Override
    public final boolean onScaleBegin(ScaleGestureDetector p) {

        return false;
    }


    @Override
    public final void onScaleEnd(ScaleGestureDetector p) {

    }


    /**
     * Raw touches go only to the current item, after the listener is told whether the touch is
     * inside its bounds and the state is synced; with no current item, false is returned and the
     * touch is not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent p) {

        if (current != null) {

            if (listener != null) {
                if (current.bounds != null)
                    inside = current.bounds.contains(p.getX(), p.getY());
                ((CategoryListener) listener).onElementTouch(p, current, inside);
            }

            refreshState();
            current.onTouchEvent(p);
        }
        // Consume if current != null
        return current != null;
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    /** serializes each element in turn */
    @Override
    public void serialize(JsonWriter out) {
        for (EditableItem item : elements) {
            item.serialize(out);
        }
    }

    /**
     * Reads and clears the current item's dirty flag, so one change is reported once: true, then
     * false on the next call. The flags of the other items are not read.
     */
    @Override
    public final boolean consumeDirtyFlag() {
        if (current != null) {
            boolean st = current.dirty;
            if (st)
                current.dirty = false;
            return st;
        }

        return false;
    }

    /**
     * Runs every time it is called: the rectangle becomes baseBounds and is passed with the matrix
     * to every item. Input and output bounds are left as they are, and the result is always false.
     */
    @Override
    public boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {

        boolean b = boundsSet;

        boundsSet = true;

        // user base set bounds
        baseBounds.set(left, top, right, bottom);

        for (EditableItem i : elements)
            i.setBounds(left, top, right, bottom, m, preview);

        return false;
    }

    @Override
    public boolean applyBounds(RectF bounds, RectF input, RectF output, boolean isPreview) {

        // Skipped when bounds were already set and the base and output rectangles equal the stored
        // ones; a change only in the input rectangle does not trigger an update. Always returns
        // false.
        if (!boundsSet
                || !baseBounds.equals(bounds)
                || !outputBounds.equals(output)) {

            baseBounds.set(bounds);
            this.inputBounds.set(input);
            this.outputBounds.set(output);

            for (EditableItem i : elements)
                i.applyBounds(bounds, input, output, isPreview);

            boundsSet = true;
        }

        return false;

    }

    @Override
    public void forwardTouch(MotionEvent e) {
        // Only the current item receives forwarded touches.
        if (current != null)
            current.forwardTouch(e);
    }
}
