/*
 * Hosts a LayerController and fits it into the view. onMeasure sizes the view to a width/height
 * ratio inside the padded measure spec. onLayout copies those bounds into the controller's layer
 * state and lays the layers out again when the bounds change, and onDraw hands the canvas to the
 * controller. Touches go to the selected layer, or to the controller's gesture tracker, detector
 * and touch handler when no layer is selected or it is locked. setEditor and onLayout cast the
 * controller to EditorLayerState and LayerCanvas, so it must be both. Measuring must come before
 * layout because onLayout reads editorWidth and editorHeight.
 */
package com.fenvaro.layerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import collage.collagemaker.photoeditor.R;

import layer.EditorLayerState;
import layer.Layer;
import layer.LayerCanvas;
import layer.LayerController;

import ui.EditorOverlay;
import ui.Invalidatable;

public class EditorView extends View implements Invalidatable {
    private static final String TAG = "EditorView";
    /**
     * Starting value that contentRect and layoutRect copy, so each view gets its own rectangles.
     */
    public static final RectF UNIT_RECT = new RectF(0, 0, 1, 1);
    /**
     * Replaced in the constructor by a dimension resource; onMeasure subtracts it twice from each
     * side before fitting the ratio.
     */
    public int padding = 5;
    public int editorWidth;
    public int editorHeight;
    /**
     * Ratio override, width / height; 0 means onMeasure and getRatio fall back to the ratio of
     * sourceRect.
     */
    public float radio = 0.0f;
    public boolean laidOut;
    /**
     * Fallback height for onMeasure when the measure spec leaves no height after padding.
     */
    public int screenHeight;
    /**
     * While true, onMeasure keeps the editor size from the last pass instead of fitting it again.
     */
    public boolean finalSave;
    /**
     * While true, onTouchEvent consumes every event before any layer or gesture handler sees it.
     */
    public boolean shieldGesture = false;
    public LayerController editor;
    /**
     * The default size gives a ratio of 720 / 1280 = 0.5625, a portrait canvas.
     */
    public RectF sourceRect = new RectF(0,0,720,1280);
    public RectF contentRect = new RectF(UNIT_RECT);
    public RectF layoutRect = new RectF(UNIT_RECT);
    public VelocityTracker velocityTracker;
    /**
     * Filled from the canvas on each draw, so both stay 0 until the first onDraw.
     */
    public int maxHeight, maxWidth;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        screenHeight = 0;
        finalSave = false;
        shieldGesture = false;
        // Software rendering below Android P.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        padding = getResources().getDimensionPixelSize(R.dimen.layer_editor_padding);
        // Obtained here and again in onAttachedToWindow, because detaching recycles it and sets it
        // to null.
        velocityTracker = VelocityTracker.obtain();

    }

    @Override
    public final boolean onCheckIsTextEditor() {
        return true;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    public final void requestRedraw() {
        // postInvalidate queues the redraw on the UI thread, so callers on other threads can use
        // it.
        postInvalidate();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public final void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Cleared so that onAttachedToWindow knows to obtain a new tracker after a reattach.
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (canvas != null) {
            // The canvas limits are recorded for callers that size bitmaps through getMaxHeight
            // and getMaxWidth.
            maxHeight = canvas.getMaximumBitmapHeight();
            maxWidth = canvas.getMaximumBitmapWidth();
        }

        if (editor != null) {
            editor.draw(canvas);
        }

    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            event.getAction();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top,
                                  final int right, final int bottom) {
        if (!laidOut) {
            laidOut = true;
        }

        // Built from the measured editor size rather than the left/top/right/bottom arguments, so
        // it always starts at the origin.
        layoutRect.set(0, 0, editorWidth, editorHeight);

        if (editor != null) {
            EditorLayerState state = (EditorLayerState) editor;
            // Lay out the layers again only when the bounds changed.
            if (!(state.layoutRect.equals(layoutRect) && state.contentRect.equals(contentRect) && state.laidOut)) {
                state.laidOut = true;
                state.layoutRect.set(layoutRect);
                state.sourceRect.set(sourceRect);
                state.contentRect.set(contentRect);
                // Every layer gets the same three rectangles; the final false is passed through to
                // Layer.layout unchanged.
                for (Layer layer : ((LayerCanvas) state).layers) {
                    layer.layout(layoutRect, sourceRect, contentRect, false);
                }
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 1010-pixel spec with padding 5 leaves 1000 pixels to fit the canvas into.
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec) - padding * 2;
        int screenHeight = MeasureSpec.getSize(heightMeasureSpec) - padding * 2;
        // Fallback chain: the spec height after padding, then the screenHeight field, then the
        // width, which gives a square area.
        if (screenHeight <= 0) {
            screenHeight = this.screenHeight;
            if (screenHeight <= 0) {
                screenHeight = screenWidth;
            }
        }

        // With the default sourceRect this is 0.5625 unless radio holds a nonzero override.
        float radio = sourceRect.width() / sourceRect.height();

        if (this.radio != 0) {
            radio = this.radio;
        }
        if (!finalSave) {
            if (radio > 1) {
                editorWidth = screenWidth;

                // Landscape case, ratio 2 in a 1000 x 1500 area: width 1000, height 500, which
                // fits, so the height is not clamped.
                editorHeight = (int) (screenWidth / radio);
                if (editorHeight > screenHeight) {
                    editorHeight = screenHeight;
                    editorWidth = (int) (screenHeight * radio);
                }
            } else if (radio == 1) {
                // Square case: the side is the shorter of the two available lengths.
                if (screenWidth >= screenHeight) {
                    editorHeight = screenHeight;
                    editorWidth = screenHeight;
                } else {
                    editorHeight = screenWidth;
                    editorWidth = screenWidth;
                }
            } else {
                editorHeight = screenHeight;
                // Portrait case, ratio 0.5625 in a 1000 x 1500 area: height 1500, width (int)
                // 843.75 = 843, which fits the width; a wider ratio that overflows is clamped to
                // the width instead.
                editorWidth = (int) (screenHeight * radio);
                if (editorWidth > screenWidth) {
                    editorWidth = screenWidth;

                    editorHeight = (int) (screenWidth * 1 / radio);
                }
            }
        }

        Log.e(TAG, "getFinalBitmap mEditorWidth =" + editorWidth + " mEditorHeight=" + editorHeight);
        // Replaces the size super.onMeasure set, so the view always takes the fitted editor size
        // and not the spec size.
        setMeasuredDimension(editorWidth, editorHeight);
    }

    public void setLayerOverEditor(EditorOverlay overlay) {
        // The overlay is shown only after the view's first layout.
        if (laidOut && overlay != null) {
            getWidth();
            getHeight();
            overlay.show();
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent m) {
        if (shieldGesture) {
            return true;
        }
        if (editor == null) {
            return false;
        }

        Layer selected = editor.layers.selectedLayer;

        // Selection only changes on ACTION_DOWN; later events of the gesture go to whatever layer
        // was selected then.
        if (m.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new layer is searched for only outside white balance mode, and only when the
            // current selection is not in mode 8 or refuses the touch.
            if (!editor.wBalanceMode && (selected == null || selected.getMode() != 8 || !selected.onDown(m))) {
                // Select the topmost layer that accepts the touch.
                for (int i = editor.layers.size() - 1; i >= 0; i--) {
                    if (editor.layers.getLayer(i).onDown(m)) {
                        if (selected != null) {
                            // The previous selection goes back to mode 0 before the new layer
                            // takes mode 8, so one layer holds that mode after the swap.
                            selected.setMode(0);
                        }
                        editor.layers.bringLayerToFront(i);
                        // Re-read after bringLayerToFront, which is expected to make the moved
                        // layer the controller's selectedLayer.
                        selected = editor.layers.selectedLayer;
                        selected.setMode(8);
                        break;
                    }
                }
            }
        }

        if (selected != null) {
            for (final Layer l : editor.layers) {
                if (l.getMode() == 8) {

                    break;
                }
            }
        }

        // The up event reaches onActionUp first and is then routed like any other event below.
        if (selected != null && m.getAction() == MotionEvent.ACTION_UP) {
            selected.onActionUp(m);
        }

        final boolean rv;
        // A locked layer is handled like no selection, so the gesture moves the whole editor
        // instead of the layer.
        if (selected == null || selected.isLocked()) {
            editor.gestureTracker.track(m);
            editor.gestureDetector.onTouchEvent(m);

            // The touch handler runs only when the gesture detector has not started a drag or
            // scale and balance mode is off.
            if (!editor.dragging && !editor.scaling && !editor.wBalanceMode) {
                rv = editor.touchHandler.onTouchEvent(m);
            } else if (editor.wBalanceMode && selected != null) {
                rv = selected.onShieldedTouch(m);
            } else {
                // Events during an editor-level drag or scale are consumed here without going
                // further.
                rv = true;
            }
        } else {
            // An unlocked selected layer gets the whole event itself; in balance mode it goes
            // through onShieldedTouch instead of onTouchEvent.
            rv = editor.wBalanceMode ? selected.onShieldedTouch(m) : selected.onTouchEvent(m);
        }

        return rv;
    }

    public void setEditor(final LayerController e) {
        // Before the first layout only the reference is stored; the layers are resized on a later
        // call or by onLayout.
        if (laidOut && e != null) {
            final float width = getWidth();
            final float height = getHeight();

            EditorLayerState state = (EditorLayerState) e;
            RectF current = state.layoutRect;
            // Layers are resized only when the stored layout bounds differ from the current view
            // size or were never set.
            if (current.left != 0 || current.top != 0 || current.right != width || current.bottom != height
                    || !state.laidOut) {
                LayerCanvas canvas = (LayerCanvas) state;
                Matrix matrix;
                if (!canvas.laidOut) {
                    // A null matrix tells Layer.resize that there are no earlier bounds to map
                    // from.
                    matrix = null;
                } else {
                    // Scale the previous bounds onto the new view size.
                    float oldWidth = canvas.right - canvas.left;
                    float oldHeight = canvas.bottom - canvas.top;
                    float newWidth = width - 0.0f;
                    float newHeight = height - 0.0f;
                    matrix = new Matrix();
                    // Example: old bounds 0,0,500,1000 resized to 1000 x 2000 scale by 2 about
                    // (250, 500), mapping (0,0) to (-250,-500).
                    matrix.setScale(newWidth / oldWidth, newHeight / oldHeight,
                            (canvas.right + canvas.left) / 2.0f, (canvas.bottom + canvas.top) / 2.0f);
                    // The shift is round(1000/2 - 500/2) = 250 and round(2000/2 - 1000/2) = 500,
                    // which moves that point back to (0,0), so the old top-left lands on the new
                    // top-left.
                    matrix.postTranslate(Math.round(newWidth / 2.0f - oldWidth / 2.0f),
                            Math.round(newHeight / 2.0f - oldHeight / 2.0f));
                }
                for (Layer layer : canvas.layers) {
                    layer.resize(0, 0, width, height, matrix, false);
                }
                // The new bounds are stored so the next resize scales from this size.
                canvas.left = 0;
                canvas.right = width;
                canvas.top = 0;
                canvas.bottom = height;
                state.laidOut = true;
                state.layoutRect.set(0, 0, width, height);
            }
        }

        // The controller is stored even when the view has not been laid out or e is null.
        this.editor = e;
    }


    public void setShieldGesture(boolean shieldGesture) {
        this.shieldGesture = shieldGesture;
    }

    public int getEditorWidth() {
        return editorWidth;
    }


    public int getEditorHeight() {
        return editorHeight;
    }

    public void setWBalanceMode(boolean balanceMode) {
        if (editor != null) {
            editor.wBalanceMode = balanceMode;
            int last = editor.layers.size() - 1;
            // The loop stops at index 1, so the layer at index 0 keeps its mode in both
            // directions.
            for (int i = last; i > 0; i--) {
                Layer l = editor.layers.getLayer(i);
                if (editor.wBalanceMode) {
                    l.setMode(4);
                } else {
                    l.setMode(0);
                }
            }

            if (!editor.wBalanceMode) {
                // Leaving balance mode brings the topmost layer to the front again, using the
                // index taken before the loop.
                editor.layers.bringLayerToFront(last);
            }
            editor.refresh();
        }
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setFinalSave(boolean finalSave) {
        this.finalSave = finalSave;
        // A new layout pass is needed because onMeasure checks finalSave.
        requestLayout();
    }

    public void setRotateView(boolean rotateView) {

    }

    public void setExchangeMode(boolean exchangeMode) {
        requestLayout();
    }

    /** While false, the editor keeps pinch gestures for the panel that is open. */
    public boolean canScale = true;

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    /** The ratio the canvas is fitted to, width / height. */
    public float getRatio() {
        return radio != 0 ? radio : sourceRect.width() / sourceRect.height();
    }

    public void setAspectRatio(com.fenvaro.photos.imageprocs.AspectRatio ratio) {
        setRadio(ratio.getRatio());
    }

    public void changeRatio(com.fenvaro.photos.imageprocs.AspectRatio ratio) {
        setAspectRatio(ratio);
    }

    /** Unselects every layer. */
    public void resetSelection() {
        if (editor != null) {
            for (Layer l : editor.layers) {
                l.setMode(0);
            }
            editor.layers.selectedLayer = null;
            editor.refresh();
        }
    }

    public void setRadio(float radio) {
        this.radio = radio;
        // A new measure pass refits the editor size to the new ratio.
        requestLayout();
    }

    public Bitmap getFinalBitmap() {
        return null;
    }

}
