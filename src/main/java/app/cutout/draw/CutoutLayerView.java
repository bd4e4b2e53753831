package app.cutout.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import model.RadioItem;
import model.RadioSelection;

import com.fenvaro.cutout.model.CutoutParameter;


import app.event.GestureEvent;

import java.util.ArrayList;
import java.util.List;

import layer.CutoutController;
import layer.Layer;
import layer.LayerCanvas;

import sticker.BaseSticker;
import sticker.Item;

import app.cutout.listeners.EditorFragment;

import sticker.absorb.AbsorbSticker;

/**
 * Whenever a listener is set, it must be an EditorFragment, because every use of it casts to that
 * type.
 */
public final class CutoutLayerView extends CutoutController<AbsorbSticker, Void> implements AbsorbSticker.AbsorbListener, CutoutController.ChangeListener {
    public final ArrayList mBorderImageList = new ArrayList();
    public AbsorbSticker selectedTask;
    public AbsorbSticker currentTask;
    public CutoutParameter parameter;
    public RadioSelection cutoutParam = new RadioSelection();

    public interface CutoutListener {

    }
    public CutoutListener listener;
    public boolean enabled = true, dirty = true, autoFit = true, locked = false;
    public int maxSize = 1440;
    public boolean pending = false, finished = false;
    public boolean allowed = true, active = false;

    public CutoutLayerView(Context context, LayerCanvas canvas) {
        super(context, canvas);
        interactive = true;
        // Default ratio item: 720/1280 = 0.5625, matching the width and height set below.
        RadioItem item = new RadioItem();
        item.aspectRatio = 0.5625f;
        item.width = 720;
        item.height = 1280;
        cutoutParam.radioStyle = 0;
        cutoutParam.radioItem = item;
        owner = CutoutLayerView.this;
    }

    @Override
    public void notifyChanged() {
        if (layerController != null) {
            layerController.invalidate();
        }
    }
    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onFinished(boolean finished, Layer layer) {
        if(listener != null) ((EditorFragment)listener).setCutoutActive(finished);
    }
    public int getLayerCount() {
        // Reports 1 when items is null.
        return items != null ? items.size() : 1;
    }
    public void clearLayerSelection() {
        // items must be non-null here.
        for (AbsorbSticker sticker : items) {
            sticker.selectable = true;
            sticker.highlighted = false;
        }
    }
    @Override
    public void onTouchCutout(MotionEvent ev) {
        // Touch-up goes to every BaseSticker of type 8 first, before the selection and panel
        // updates below.
        if (items != null) {
            for (Item item : items) {
                if (!(item instanceof BaseSticker)) continue;
                BaseSticker sticker = (BaseSticker) item;
                if (sticker != null && sticker.state == 8) {
                    sticker.onTouchUp(ev);
                }
            }
        }
        // This block and the next one are separate checks, so both can run for one event.
        if(listener != null && pending ){
            AbsorbSticker sticker = currentItem;
            if (sticker != null) {
                sticker.absorbing = false;
                sticker.touchHeld = false;
                sticker.showIndicator = false;
                sticker.refresh();
            }
            ((EditorFragment)listener).setEditing(true);
        }if (listener != null && !((EditorFragment)listener).busy) {
            // Acts on the selection of the stack's current layer, which may be a different
            // CutoutLayerView from this one.
            Layer layer = ((EditorFragment)listener).layerStack.selectedLayer;
            if (layer instanceof CutoutLayerView) {
                CutoutLayerView layerView = (CutoutLayerView) layer;
                AbsorbSticker sticker = layerView.currentItem;
                if (sticker != null) {
                    sticker.setState(8);

                    EditorFragment fragment = ((EditorFragment)listener);
                    // Centered stickers get the centered panel, others the default panel.
                    int panelId = sticker.centered ? fragment.centeredPanelId : fragment.defaultPanelId;
                    fragment.panelSwitcher.show(panelId);
                    ((EditorFragment)listener).selectSticker(sticker);
                    ((EditorFragment)listener).setCutoutActive(true);
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        return super.onDown(ev);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        if (listener != null && !((EditorFragment)listener).busy) {
            Layer layer = ((EditorFragment)listener).layerStack.selectedLayer;
            // An open popup is dismissed and the hint view shown again before any selection
            // change.
            if (((EditorFragment)listener).popup != null) {
                ((EditorFragment)listener).hintView.setVisibility(View.VISIBLE);
                ((EditorFragment)listener).popup.dismiss();
            }
            if (layer instanceof CutoutLayerView) {
                CutoutLayerView cover = (CutoutLayerView) layer;
                ((EditorFragment)listener).dismissPanels();
                AbsorbSticker sticker = cover.currentItem;
                if (sticker != null) {

                    if (sticker.centered) {
                        sticker.showEditor = true;
                        ((EditorFragment)listener).panelSwitcher.show(((EditorFragment)listener).centeredPanelId);
                    } else {
                        // The editor is shown only when more than one CutoutLayerView in the stack
                        // is unfinished.
                        int count = 0;
                        if (((EditorFragment)listener).layerStack != null) {
                            for (Layer l : ((EditorFragment)listener).layerStack.layers) {
                                if (l instanceof CutoutLayerView && !l.isFinished()) {
                                    count++;
                                }
                            }
                        }
                        if (count > 1) {
                            sticker.showEditor = true;
                        } else {
                            sticker.showEditor = false;
                        }
                        ((EditorFragment)listener).panelSwitcher.show(((EditorFragment)listener).defaultPanelId);
                    }
                    ((EditorFragment)listener).selectSticker(sticker);
                }
            }
        }
        // super runs for every tap, busy or not.
        return super.onSingleTapUp(ev);
    }
    /**
     * Draws nothing itself.
     */
    @Override
    public void drawLayers(Canvas canvas) {

    }
    @Override
    public boolean setBounds(float startX, float startY, float endX, float endY, Matrix matrix, boolean animate) {
        // The start point is replaced by 0,0, and animation is turned off for super.
        super.setBounds(0, 0, endX, endY, matrix, false);
        // dirty starts true, so this returns false until something clears it. The next call then
        // sets it again and returns true only if autoFit is on and items is non-empty, which needs
        // items non-null.
        if (!dirty) {
            dirty = true;
            return autoFit && items.size() > 0;
        }
        return false;
    }

    @Override
    public  boolean applyBounds(RectF displayBounds, RectF documentBounds, RectF visibleBounds, boolean animate) {
        super.applyBounds(displayBounds, documentBounds, visibleBounds, false);
        // Same dirty handshake as onScrollMatrix, after super has run with animation off.
        if (!dirty) {
            dirty = true;
            return autoFit && items.size() > 0;
        }
        return false;
    }

    @Override
    public boolean onGesture(GestureEvent e) {
        return false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
