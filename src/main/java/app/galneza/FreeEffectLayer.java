/*
 * Manages freely placed photo items kept in elements2, whose list order is their draw order.
 * applyEffectSet pairs each item with the effect slot of the same index and resets its placement,
 * createRenderPipe and buildPipeline turn every item into one preview EditStep, and serialize
 * writes the effect set followed by every item as JSON. A single tap moves the tapped item to the
 * end of elements2, rebuilds orderIds from the new order, and opens or removes the editing
 * fragment on the host activity. The first bounds change can report true, but only while
 * interactive is still set, and createRenderPipe clears it.
 */
package app.galneza;

import android.view.View;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import collage.collagemaker.photoeditor.R;

import app.pipeline.EffectSet;
import app.pipeline.EffectSlot;
import app.pipeline.FilterItem;
import app.pipeline.EditStep;
import app.pipeline.ElementGroup;
import app.editor.ui.CategoryMainFragment;
import app.pipeline.PipeResult;
import app.pipeline.PipeOperation;
import app.pipeline.EditResult;
import app.pipeline.EditorSession;
import app.editor.util.ActionUtils;
import app.zoom.DrawableElement;
import app.zoom.EditableItem;
import app.zoom.GalneZaItem;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.CategoryListener;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.layerlib.pipe.PipeType;
import com.fenvaro.layerlib.util.Mirror;
import app.pipeline.StepOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.editor.ui.FreeOperatingFragment;

public final class FreeEffectLayer extends BaseTouchController<GalneZaItem, List<EditResult>> implements EditorSession {
    /**
     * Holds each item's source in elements2 order; it is rebuilt after a tap reorders the items.
     */
    public ArrayList orderIds;
    public EffectSet effectSet;
    /**
     * Cleared by createRenderPipe; while true, the first bounds update returns true if any items
     * exist.
     */
    public boolean interactive;
    /**
     * Items in draw order; index i is paired with effectSet.slots at index i.
     */
    public ArrayList elements2;

    /**
     * Latched to true by the first setBounds or applyBounds call, which both share it.
     */
    public boolean gestureConsumed;

    /**
     * Set to filterEdits in the constructor, so both names refer to one list.
     */
    public ArrayList inputs;
    /** The filter edits every photo takes (the same list as inputs), and the photos. */
    public final ArrayList<app.pipeline.FilterEdit> filterEdits = new ArrayList<>();
    public final ArrayList<android.net.Uri> uris = new ArrayList<>();
    public boolean fromHistory;

    /**
     * Walks the base-class elements, not elements2, moving each one in state 8 to state 32 and
     * refreshing it; a null list is a no-op.
     */
    public final void stopEditing() {
        if (this.elements != null) {
            Iterator it = this.elements.iterator();
            while (it.hasNext()) {
                DrawableElement drawableElement = (DrawableElement) it.next();
                if (drawableElement.state == 8) {
                    drawableElement.setState(32);
                    drawableElement.refresh();
                }
            }
        }
    }

    /**
     * Returns true at the first element in state 8; a null or empty list gives false.
     */
    public final boolean hasEditingItem() {
        if (this.elements != null) {
            Iterator it = this.elements.iterator();
            while (it.hasNext()) {
                if (((EditableItem) it.next()).getState() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null effect set is stored but leaves the items untouched; otherwise slots must hold at
     * least as many entries as elements2, or get(i) throws IndexOutOfBoundsException.
     */
    public final void applyEffectSet(EffectSet effectSet2) {
        this.effectSet = effectSet2;
        if (this.effectSet != null && this.elements2 != null) {
            ArrayList list = this.effectSet.slots;
            for (int i = 0; i < this.elements2.size(); i++) {
                EffectSlot effectSlot = (EffectSlot) list.get(i);
                // Each slot is told its own position so it matches the item it is given.
                effectSlot.index = i;
                GalneZaItem pageControll = (GalneZaItem) this.elements2.get(i);
                pageControll.effectSlot = effectSlot;
                pageControll.mirror = Mirror.NONE;
                // Items without a bitmap get the slot and mirror reset but keep their old
                // geometry.
                if (pageControll.bitmap != null) {
                    // For example, a slot scale of 0.5 and a baseScale of 2 give a final scale of
                    // 1.0.
                    float scale = effectSlot.scale * pageControll.baseScale;
                    RectF rectF = new RectF(0.0f, 0.0f, (float) pageControll.bitmap.getWidth(), (float) pageControll.bitmap.getHeight());
                    // Fixed items keep their offset, rotation, crop, matrix and scale; every other
                    // item is returned to its unmoved state.
                    if (!pageControll.fixed) {
                        pageControll.offsetX = 0.0f;
                        pageControll.offsetY = 0.0f;
                        pageControll.rotation = 0.0f;
                        pageControll.crop.set(0.0f, 0.0f, 0.0f, 0.0f);
                        pageControll.matrix.reset();
                        pageControll.scaleX = 1.0f;
                        pageControll.scaleY = 1.0f;
                    }
                    Matrix matrix = new Matrix();
                    pageControll.drawBounds = new RectF();
                    // Scaling about the bitmap centre keeps it centred: a 100x50 bitmap at scale 2
                    // maps to drawBounds (-50, -25, 150, 75).
                    matrix.postScale(scale, scale, rectF.centerX(), rectF.centerY());
                    matrix.mapRect(pageControll.drawBounds, rectF);
                    pageControll.drawMatrix.set(matrix);
                    pageControll.activeSlot = pageControll.effectSlot;
                    pageControll.recalculate();
                    pageControll.refresh();
                }
            }
        }
    }

    @Override
     public final PipeOperation createRenderPipe() {
        this.interactive = false;
        PipeResult pipeResult = new PipeResult(PipeType.Preview);
        Iterator it4 = this.elements2.iterator();
        while (it4.hasNext()) {
            GalneZaItem pageControll = (GalneZaItem) it4.next();
            EditStep editStep = new EditStep(PipeType.Preview, 1);
            editStep.input = pageControll.source;
            pageControll.rendering = true;
            editStep.addAll(this.inputs);
            editStep.item = pageControll;
            pipeResult.add(editStep);
        }
        return pipeResult;
    }

    @Override
    public final List<EditResult> getLayerItems() {
        ArrayList<EditResult> arrayList = new ArrayList<>();
        Iterator it = this.elements2.iterator();
        while (it.hasNext()) {
            EditResult result = ((GalneZaItem) it.next()).editResult;
            if (result != null) {
                arrayList.add(result);
            }
        }
        return arrayList;
    }

    @Override
    public final List getFilters(List list, boolean z) {
        return null;
    }

    @Override
     public final void drawContent(Canvas canvas) {
    }

    @Override
         public final List<EditStep> buildPipeline(List<FilterItem> list, StepOptions config) {
        ArrayList<EditStep> arrayList = new ArrayList<>();
        Iterator it = this.elements2.iterator();
        while (it.hasNext()) {
            GalneZaItem pageControll = (GalneZaItem) it.next();
            EditStep editStep = new EditStep(PipeType.Preview, 2);
            editStep.input = pageControll.source;
            editStep.strength = config.a;
            editStep.addAll(list);
            editStep.item = pageControll;
            arrayList.add(editStep);
        }
        return arrayList;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return super.onDown(motionEvent);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        // Set before the base class handles the tap.
        this.suppressed = true;
        boolean onSingleTapUp = super.onSingleTapUp(motionEvent);
        // The element the base class holds as current after handling the tap; it may be null.
        DrawableElement pageControl = this.current;
        if (this.listener != null) {
            CategoryListener categoryListener = (CategoryListener) this.listener;
            PhotoEditorActivity photoEditorActivity = categoryListener.activity;
            // Every tap that reaches a listener clears the activity's active item, whichever
            // branch follows.
            photoEditorActivity.activeItem = null;
            // Only a tap that passes the ActionUtils.isClickAllowed(200) check in the Free editor
            // is handled here; any other tap falls through to the branch that may stop editing.
            if (ActionUtils.isClickAllowed(200) && photoEditorActivity.editorType == IController.TypeOfEditor.Free) {
                // skipTap swallows exactly one tap: the flag is cleared and editing stops, with no
                // reorder and no fragment change.
                if (photoEditorActivity.skipTap) {
                    photoEditorActivity.skipTap = false;
                    if (photoEditorActivity.freeEditor != null) {
                        photoEditorActivity.freeEditor.stopEditing();
                    }
                } else {
                    photoEditorActivity.currentLayer = (GalneZaItem) pageControl;
                    if (photoEditorActivity.freeEditor != null) {
                        // This reorders the activity's freeEditor, which is not necessarily this
                        // instance.
                        FreeEffectLayer freeEffectSplicingLayer = photoEditorActivity.freeEditor;
                        GalneZaItem pageControll = (GalneZaItem) pageControl;
                        // For example, with elements2 [A, B, C] a tap on B removes index 1 and
                        // appends it, giving [A, C, B], and orderIds becomes the sources of A, C
                        // and B in that order.
                        if (!(freeEffectSplicingLayer.elements2 == null || freeEffectSplicingLayer.elements2.size() <= 0)) {
                            // move the tapped item to the end of the list so it is drawn on top
                            int i = 0;
                            GalneZaItem pageControll2 = null;
                            for (int i2 = 0; i2 < freeEffectSplicingLayer.elements2.size(); i2++) {
                                if (pageControll == freeEffectSplicingLayer.elements2.get(i2)) {
                                    pageControll2 = (GalneZaItem) freeEffectSplicingLayer.elements2.get(i2);
                                    i = i2;
                                    break;
                                }
                            }
                            // If the tapped item is not in the list, for instance a null tap
                            // target, the order is left as it is, yet orderIds is still rebuilt.
                            if (pageControll2 != null) {
                                freeEffectSplicingLayer.elements2.remove(i);
                                freeEffectSplicingLayer.elements2.add(pageControll2);
                            }
                            if (freeEffectSplicingLayer.orderIds != null) {
                                freeEffectSplicingLayer.orderIds.clear();
                                Iterator it = freeEffectSplicingLayer.elements2.iterator();
                                while (it.hasNext()) {
                                    freeEffectSplicingLayer.orderIds.add(((GalneZaItem) it.next()).source);
                                }
                            }
                        }
                    }
                    PhotoEditorActivity photoEditorActivity2 = categoryListener.activity;
                    // Shows the bottom bar again if it was hidden.
                    if (photoEditorActivity2.controlsHidden) {
                        photoEditorActivity2.controlsHidden = false;
                        photoEditorActivity2.animateBottomBar(false);
                    }
                    photoEditorActivity2 = categoryListener.activity;
                    // While the activity is loading or dirty no fragment is opened, and a tap the
                    // base class did not handle closes any open filter fragment.
                    if (photoEditorActivity2.isLoading || photoEditorActivity2.dirtyFlag) {
                        if (!onSingleTapUp && photoEditorActivity2.filterFragment != null) {
                            photoEditorActivity2.removeFragment(photoEditorActivity2.filterFragment);
                            categoryListener.activity.filterFragment = null;
                        }
                    } else if (onSingleTapUp) {
                        if (photoEditorActivity2.filterFragment == null) {
                            if (photoEditorActivity2.effectPanel != null) {
                                photoEditorActivity2.effectPanel.isClosing = true;
                            }
                            PhotoEditorActivity.releaseFragments(photoEditorActivity2);
                            CategoryMainFragment bottomPanel = categoryListener.activity.bottomPanel;
                            if (bottomPanel != null) {
                                bottomPanel.refresh();
                            }
                            categoryListener.activity.filterFragment = new FreeOperatingFragment();
                            PhotoEditorActivity photoEditorActivity3 = categoryListener.activity;
                            photoEditorActivity3.showCategoryFragment(photoEditorActivity3.filterFragment);
                        } else {
                            photoEditorActivity2.currentFragment2 = photoEditorActivity2.filterFragment;
                        }
                        categoryListener.activity.bottomImageView.setVisibility(View.GONE);
                    } else {
                        if (photoEditorActivity2.filterFragment != null) {
                            photoEditorActivity2.removeFragment(photoEditorActivity2.filterFragment);
                            categoryListener.activity.filterFragment = null;
                        }
                    }
                }
            } else {
                // A tap that fails the click check or comes outside the Free editor stops editing,
                // but only while no filter fragment is open.
                photoEditorActivity = categoryListener.activity;
                if (photoEditorActivity.freeEditor != null && photoEditorActivity.filterFragment == null) {
                    photoEditorActivity.freeEditor.stopEditing();
                }
            }
        }
        // The tapped element is raised even when there is no listener.
        if (pageControl != null) {
            bringToFront((EditableItem) pageControl);
        }
        return onSingleTapUp;
    }

    @Override
    public final boolean onFlingEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final void forwardTouch(MotionEvent motionEvent) {
    }

    @Override
    public final void serialize(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject();
            jsonWriter.name("LAYER");
            jsonWriter.value("FreeEffectSplicingLayer");
            this.effectSet.serialize(jsonWriter);
            jsonWriter.name("FreeElement");
            jsonWriter.beginArray();
            Iterator it = this.elements2.iterator();
            while (it.hasNext()) {
                ((GalneZaItem) it.next()).serialize(jsonWriter);
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
        }

        catch (Throwable th) {
            // Passes the checked IOException that JsonWriter can throw, or any other failure, on
            // as it is without declaring it.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final boolean setBounds(float f, float f2, float f3, float f4, Matrix matrix, boolean applyScale) {
        super.setBounds(f, f2, f3, f4, matrix, applyScale);
        if (!this.gestureConsumed) {
            this.gestureConsumed = true;
            if (this.interactive && this.elements2.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean applyBounds(RectF source, RectF original, RectF algbra, boolean applyScale) {
        super.applyBounds(source, original, algbra, applyScale);
        if (!this.gestureConsumed) {
            this.gestureConsumed = true;
            if (this.interactive && this.elements2.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getTitleResId() {
        return R.string.fenvaro_stickers;
    }

    /**
     * Items start empty, interactive starts true, and inputs is tied to filterEdits.
     */
    public FreeEffectLayer(Context context, ElementGroup group) {
        super(context, group);
        this.orderIds = new ArrayList();
        this.gestureConsumed = false;
        this.interactive = true;
        this.elements2 = new ArrayList();
        this.inputs = this.filterEdits;
        this.active = true;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T does nothing at runtime, so the throwable leaves unchanged, and the
        // declared return type lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }

}
