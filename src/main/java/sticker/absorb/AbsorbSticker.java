/*
 * Shows a cut-out picture as a movable sticker that can be mirrored and drawn over an outline
 * path, and lets the user pick colours from it. The picture is drawn through drawMatrix, which
 * scales the bitmap-sized contentRect down to drawRect, an inset copy of it. When a bitmap arrives
 * through setBitmap or onBitmapLoaded, BitmapPathTask traces the edges of its opaque pixels off
 * the main thread. Its onPostExecute then calls applyMirror, which copies and scales the traced
 * paths into the ones drawContent draws. In colour-pick mode, enterAbsorbMode must run first to
 * paint the picture into a view-sized bitmap; after that, touch events sample that bitmap through
 * absorbColorAt and send the colour to the editor fragment. onBitmapLoaded also sizes and places
 * the sticker and finishes the copy, reset, restore and apply steps the editor fragment has
 * queued.
 */
package sticker.absorb;

import android.view.View;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import model.EffectConfig;
import model.BackgroundItem2;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutbackgroud.model.CustomColorItem;
import com.fenvaro.cutoutbackgroud.view.BackgroundCircleImageView;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;
import com.fenvaro.layerlib.util.Mirror;

import app.background2.BackgroundAdapter2;
import callback.LoadCallback;
import util.TypedPair;
import app.cutout.listeners.EditorFragment;
import app.cutout.ui2.BackgroundFragment;
import app.cutout.ui2.FilterFragment;
import app.cutout.ui2.StrokeFragment;
import app.data.NamedItem;
import app.cutout.draw.CutoutLayerView;
import app.cutout.draw.SolidBackgroundLayer;
import app.cutout.draw.TileBackgroundLayer;
import layer.CutoutController;
import layer.Layer;
import sticker.BaseSticker;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import o5.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * 吸色贴图：提供图片显示、镜像、吸色等功能。
 */
public final class AbsorbSticker extends BaseSticker implements LoadCallback {
    /**
     * Set from outside. Each method that reaches the editor casts it to CutoutLayerView, then
     * casts that view's listener to EditorFragment.
     */
    public AbsorbListener listener;
    /**
     * The outline style. Its index chooses which path and paints drawContent uses; when it is
     * null, only the bitmap is drawn.
     */
    public BackgroundItem2 style;
    public ImageFilter.Params filter;
    public AbsorbSticker referenceSticker;
    /**
     * When it is non-null, onOpenEditor reapplies it instead of asking for a new cutout. Its useAi
     * flag sets useCenterTransform.
     */
    public CutoutParameter cutoutParameter;
    public String label;
    public TypedPair<Class<? extends ImageFilter>, ? extends ImageFilter> filterMap;
    /**
     * The picture that is drawn. contentRect, drawRect, the traced paths and absorbBitmap are all
     * derived from it.
     */
    public Bitmap sourceBitmap;
    /**
     * A mutable copy of sourceBitmap. When that copy runs out of memory it is the same object as
     * sourceBitmap.
     */
    public Bitmap workingBitmap;
    /**
     * Latest touch position in colour-pick mode. It is where the crosshair and ring are drawn.
     */
    public float touchX;
    public float touchY;
    /**
     * A rectangle of the bitmap's size at the origin. It is the source space of drawMatrix and
     * stays null until a bitmap is set.
     */
    public RectF contentRect;
    /**
     * Where the current gesture started. Together with downY it is measured against touchSlop.
     */
    public float downX;
    /**
     * contentRect inset by about 9 to 10 percent on each side. Its size divided by the bitmap size
     * gives the scale used for both the bitmap and the paths.
     */
    public RectF drawRect;
    public float downY;
    /**
     * View-sized ARGB_8888 snapshot of the picture, filled by enterAbsorbMode and read by
     * absorbColorAt.
     */
    public Bitmap absorbBitmap;
    public Canvas absorbCanvas;
    /**
     * Maps the bitmap for drawContent. It is rebuilt by updateMatrix.
     */
    public Matrix drawMatrix = new Matrix();
    /**
     * Maps the traced paths from bitmap space into draw space. It is rebuilt by applyMirror.
     */
    public Matrix baseMatrix = new Matrix();
    public boolean shadowEnabled = false;
    public int layerIndex = -1;
    public int strokeWidth = 1;
    public int edgeWidth = 1;
    public Paint.Style paintStyle = Paint.Style.STROKE;
    /**
     * setStyle sets it to twice strokeWidth. It is then both the on length and the off length of
     * the dash.
     */
    public float dashLength = 20.0f;
    public int outerStrokeWidth = 5;
    /**
     * When it is true, onBitmapLoaded skips copying, layout and placement, and only invalidates.
     */
    public boolean pendingRefresh = false;
    public int edgeMode = 0;
    public int depth = 0;
    public int layerMode = 0;
    public float scaleFactor = 1.0f;
    /**
     * toggleMirror switches between NONE and HORIZONTAL only. For any other value, updateMatrix
     * leaves drawMatrix as the identity.
     */
    public Mirror mirrorMode = Mirror.NONE;
    /**
     * When set, the next onBitmapLoaded places the sticker next to referenceSticker instead of
     * fitting it to the view. It is cleared afterwards.
     */
    public boolean resetPosition = false;
    /**
     * Set only by the copy placement in onBitmapLoaded. Locals with the same name hide this field
     * in updateMatrix and applyMirror.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    /**
     * Random number from 0 to 9999, set in the constructor. onBitmapLoaded compares it to pick out
     * the active sticker among the layer's items.
     */
    public int stickerId = 0;
    public int filterPosition = 0;
    public int filterTitlePosition = 0;
    public int strokeIndex = 0;
    public int alpha = 255;
    public EffectConfig effectConfig = new EffectConfig();
    /**
     * Copied from CutoutParameter.useAi. It makes the inner edge trace the base outline and makes
     * applyMirror enlarge the outline scale by 0.1.
     */
    public boolean useCenterTransform = false;
    /**
     * Set by enterAbsorbMode and cleared by onTouchUp. While it is true, onTouchEvent samples
     * colours instead of passing touches to the base class.
     */
    public boolean absorbing = false;
    /**
     * Together with absorbing or showIndicator, it decides whether drawIndicator draws the
     * crosshair and ring.
     */
    public boolean touchHeld = false;
    public int indicatorRadius = 100;
    public int touchRadius = 10;
    public int crosshairHalfSize = 5;
    public int crosshairStroke = 2;
    /**
     * Read from ViewConfiguration in the constructor. Smaller moves do not sample a new colour.
     */
    public int touchSlop = 0;
    public int absorbColor = Color.BLACK;
    /**
     * Shrinks the inset by a factor of 0.8, and swaps the fit-to-view placement for a 0.7 scale
     * and a random offset.
     */
    public boolean centered = false;
    public boolean showIndicator = false;
    public CustomColorItem customColor = new CustomColorItem();
    /**
     * Outline colour used by outlinePaint. Style index 3 draws it over a black band.
     */
    public int color;
    /**
     * Rounds path corners with radius 200. glowPaint and redPaint use it, and style index 3 puts
     * it on outlinePaint.
     */
    public CornerPathEffect cornerEffect;
    public String stickerName;
    public Paint bitmapPaint;
    public Random random;
    /**
     * The paths drawContent draws. applyMirror rebuilds them from the base paths each time, so
     * transforms never build up.
     */
    public Path outlinePath;
    public Path innerPath;
    public Path shadowPath;
    /**
     * Untransformed traces in bitmap coordinates. BitmapPathTask replaces them when it finishes.
     */
    public Path basePath;
    public Path baseInnerPath;
    public Path baseShadowPath;
    public Paint outlinePaint;
    public Paint glowPaint;
    public Paint redPaint;
    public Paint touchPaint;
    public Paint crosshairPaint;

    /**
     * The stroke and dash sizes are read from dimension resources before the paints are built, so
     * the outline, glow and red paints start with those widths.
     */
    public AbsorbSticker(CutoutLayerView cutoutLayerView, String name) {
        super(cutoutLayerView);
        NetworkUtils.dpToPx(cutoutLayerView.context, 2.0f);
        this.color = Color.parseColor("#000000");
        // The default picked colour comes from a string resource, so Color.parseColor fails if
        // that string is not a valid colour.
        this.absorbColor = Color.parseColor(cutoutLayerView.context.getString(R.string.background_absorb_default_color));
        this.indicatorRadius = NetworkUtils.dpToPx(cutoutLayerView.context, 30.0f);
        this.crosshairHalfSize = NetworkUtils.dpToPx(cutoutLayerView.context, 2.0f);
        this.cornerEffect = new CornerPathEffect(200.0f);
        this.stickerName = name;
        this.bitmapPaint = new Paint(1);
        this.bitmapPaint.setAntiAlias(true);
        this.random = new Random();
        resources.getDimensionPixelSize(R.dimen.bg_image_padding);
        this.strokeWidth = resources.getDimensionPixelSize(R.dimen.bg_stroke_width);
        this.dashLength = resources.getDimensionPixelSize(R.dimen.bg_stroke_dash);
        this.outerStrokeWidth = resources.getDimensionPixelSize(R.dimen.bg_stroke_outer_width);
        this.outlinePath = new Path();
        this.innerPath = new Path();
        this.shadowPath = new Path();
        this.basePath = new Path();
        this.baseInnerPath = new Path();
        this.baseShadowPath = new Path();
        this.outlinePaint = new Paint();
        this.outlinePaint.setColor(this.color);
        this.outlinePaint.setStrokeWidth(this.strokeWidth);
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        this.outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.outlinePaint.setStyle(Paint.Style.FILL);
        this.glowPaint = new Paint();
        this.glowPaint.setColor(Color.WHITE);
        this.glowPaint.setStrokeWidth(this.strokeWidth * 1.3f);
        this.glowPaint.setStyle(Paint.Style.FILL);
        this.glowPaint.setAntiAlias(true);
        this.glowPaint.setStrokeJoin(Paint.Join.ROUND);
        this.glowPaint.setStrokeCap(Paint.Cap.ROUND);
        this.glowPaint.setPathEffect(this.cornerEffect);
        // A 30-pixel NORMAL blur gives glowPaint a soft halo. It shows where drawContent strokes
        // outlinePath with glowPaint.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(30.0f, BlurMaskFilter.Blur.NORMAL);
        this.glowPaint.setMaskFilter(blurMaskFilter);
        this.redPaint = new Paint(1);
        this.redPaint.setColor(Color.RED);
        this.redPaint.setStrokeWidth(this.strokeWidth);
        this.redPaint.setAntiAlias(true);
        this.redPaint.setStrokeJoin(Paint.Join.ROUND);
        this.redPaint.setStrokeCap(Paint.Cap.ROUND);
        this.redPaint.setStyle(Paint.Style.FILL);
        this.redPaint.setPathEffect(this.cornerEffect);
        // Used only to tell this sticker apart from others in the same layer during a copy.
        this.stickerId = this.random.nextInt(10000);
        this.touchSlop = ViewConfiguration.get(cutoutLayerView.context).getScaledTouchSlop();
        this.touchRadius = NetworkUtils.dpToPx(cutoutLayerView.context, 10.0f);
        this.touchPaint = new Paint();
        this.touchPaint.setColor(-1);
        this.touchPaint.setStyle(Paint.Style.STROKE);
        this.touchPaint.setStrokeJoin(Paint.Join.ROUND);
        this.touchPaint.setAntiAlias(true);
        // The stroke width equals touchRadius, so this is the thickness of the coloured ring
        // drawIndicator draws around the touch point.
        this.touchPaint.setStrokeWidth(this.touchRadius);
        this.crosshairStroke = NetworkUtils.dpToPx(cutoutLayerView.context, 1.0f);
        this.crosshairPaint = new Paint();
        this.crosshairPaint.setColor(-1);
        this.crosshairPaint.setStrokeWidth(this.crosshairStroke);
        this.crosshairPaint.setStyle(Paint.Style.STROKE);
        this.crosshairPaint.setStrokeJoin(Paint.Join.ROUND);
        this.crosshairPaint.setAntiAlias(true);
    }

    @Override
    public final void drawContent(Canvas canvas) {
        if (this.sourceBitmap == null) {
            return;
        }
        if (style != null) {
            int styleType = style.index;
            if (styleType != 0) {
                if (styleType == 3) {
                    if (!outlinePath.isEmpty()) {
                        // For stroke styles, with a strokeWidth of 6 and an outerStrokeWidth of 5,
                        // an 11-wide black pass lies under a 6-wide coloured pass, leaving 2.5 of
                        // black on each side. The width and colour are put back because the other
                        // styles reuse outlinePaint.
                        outlinePaint.setStrokeWidth(strokeWidth + outerStrokeWidth);
                        outlinePaint.setColor(Color.BLACK);
                        canvas.drawPath(outlinePath, outlinePaint);
                        outlinePaint.setStrokeWidth(strokeWidth);
                        outlinePaint.setColor(color);
                        canvas.drawPath(outlinePath, outlinePaint);
                    }
                } else if (styleType != 4) {
                    if (styleType == 6) {
                        if (!innerPath.isEmpty()) {
                            canvas.drawPath(innerPath, outlinePaint);
                        }
                    } else if (styleType == 7) {
                        if (!shadowPath.isEmpty()) {
                            // The glow width and colour are set on every frame, because setStyle
                            // and the copy step change strokeWidth and color without touching
                            // glowPaint.
                            glowPaint.setStrokeWidth(strokeWidth * 1.5f);
                            glowPaint.setColor(color);
                            canvas.drawPath(outlinePath, glowPaint);
                            canvas.drawPath(shadowPath, outlinePaint);
                        }
                    } else if (styleType == 8) {
                        if (!shadowPath.isEmpty()) {
                            canvas.drawPath(shadowPath, redPaint);
                            canvas.drawPath(shadowPath, outlinePaint);
                        }
                    } else if (!outlinePath.isEmpty()) {
                        canvas.drawPath(outlinePath, outlinePaint);
                    }
                } else if (!shadowPath.isEmpty()) {
                    canvas.drawPath(shadowPath, outlinePaint);
                }
            }
        }
        // The bitmap goes through drawMatrix, so mirroring and the inset scale apply here without
        // changing the bitmap itself.
        canvas.drawBitmap(sourceBitmap, drawMatrix, bitmapPaint);
    }

    @Override
    public final void onClick() {
        // The mirror flips only when NetworkUtils.isValidClick(500) returns true.
        if (NetworkUtils.isValidClick(500)) {
            toggleMirror();
        }
    }

    @Override
    public final void onOpenEditor() {
        if (listener == null || !NetworkUtils.isValidClick(500)) {
            return;
        }
        CutoutLayerView.CutoutListener cutoutListener = ((CutoutLayerView) this.listener).listener;
        if (cutoutListener != null) {
            EditorFragment fragment = (EditorFragment) cutoutListener;
            Layer currentLayer = fragment.layerStack.selectedLayer;
            boolean instance = currentLayer instanceof CutoutLayerView;
            if (instance) {
                CutoutLayerView cutoutLayerView = (CutoutLayerView) currentLayer;
                if (cutoutLayerView.finished) {
                    fragment.finishEditing();
                } else {
                    fragment.cutoutLayerView = cutoutLayerView;
                    if (instance) {
                        fragment.cutoutLayerView = cutoutLayerView;
                        AbsorbSticker backgroundSticker = cutoutLayerView.currentItem;
                        if (backgroundSticker != null && (backgroundSticker.state == 8 || cutoutLayerView.getLayerCount() == 1)) {
                            CutoutParameter parameter = backgroundSticker.cutoutParameter;
                            fragment.selectedStickerName = backgroundSticker.stickerName;
                            if (parameter != null) {
                                // A sticker that already has a cutout parameter reuses it. Only
                                // one without a parameter triggers onCutoutRequested.
                                fragment.applyCutoutParameter(backgroundSticker);
                            } else {
                                fragment.onCutoutRequested();
                            }
                        } else {
                            Toast.makeText(fragment, fragment.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onTouchUp(MotionEvent mE) {
        touchHeld = false;
        if (listener != null && absorbing) {
            absorbing = false;
            CutoutLayerView.CutoutListener cutoutListener = ((CutoutLayerView) listener).listener;
            if (cutoutListener != null) {
                ((EditorFragment) cutoutListener).showPanels(true);
            }
        }
        super.onTouchUp(mE);
    }

    /**
     * 从吸色画布中取 (x, y) 处的颜色，并分发给当前的编辑界面。
     */
    public final void absorbColorAt(float x, float y) {
        Bitmap absorbBitmap = this.absorbBitmap;
        if (absorbBitmap == null || absorbBitmap.isRecycled()) {
            return;
        }
        // The bounds are open at both ends: x = 0 and x = width are both rejected, so getPixel
        // never gets an index outside the bitmap.
        if (x <= 0.0f || x >= this.absorbBitmap.getWidth()) {
            return;
        }
        if (y <= 0.0f || y >= this.absorbBitmap.getHeight()) {
            return;
        }
        touchHeld = true;
        // The float coordinates are truncated, so a touch at x = 10.7 reads column 10.
        int pixel = this.absorbBitmap.getPixel((int) x, (int) y);
        int red = Color.red(pixel);
        int blue = Color.blue(pixel);
        int green = Color.green(pixel);
        int n = 1;
        if (Color.alpha(pixel) == 0 || red == 0 || blue == 0 || green == 0) {
            n = 0;
        }
        if (listener != null && n != 0) {
            // Only the colour channels are rebuilt, so the colour that is sent is fully opaque
            // even if the sampled pixel was partly transparent.
            int color = Color.rgb(red, green, blue);
            CutoutLayerView.CutoutListener cutoutListener = ((CutoutLayerView) listener).listener;
            if (cutoutListener != null) {
                EditorFragment editorFragment = (EditorFragment) cutoutListener;
                editorFragment.absorbedColor = color;
                int absorbTarget = editorFragment.absorbTarget;
                // absorbTarget 1 colours the solid background layer, the background list and the
                // tile layer mode. absorbTarget 3 recolours the current sticker's outline and the
                // stroke panel swatch. Any other value only stores absorbedColor.
                if (absorbTarget != 1) {
                    if (absorbTarget == 3) {
                        Layer currentLayer = editorFragment.layerStack.selectedLayer;
                        if (currentLayer instanceof CutoutLayerView) {
                            AbsorbSticker backgroundSticker = (AbsorbSticker) (editorFragment.cutoutLayerView = (CutoutLayerView) currentLayer).currentItem;
                            if (backgroundSticker != null) {
                                backgroundSticker.color = color;
                                backgroundSticker.outlinePaint.setColor(color);
                                backgroundSticker.invalidate();
                                backgroundSticker.absorbColor = editorFragment.absorbedColor;
                            }
                        }
                        StrokeFragment strokeFragment = editorFragment.strokeFragment;
                        if (strokeFragment != null) {
                            int selectedColor = strokeFragment.absorbColor = editorFragment.absorbedColor;
                            BackgroundCircleImageView view = strokeFragment.absorbColorView;
                            if (view != null) {
                                view.setCircleBackgroundColor(selectedColor);
                            }
                        }
                    }
                } else {
                    SolidBackgroundLayer solidLayer = editorFragment.solidLayer;
                    if (solidLayer != null) {
                        solidLayer.setColor(color);
                        BackgroundFragment backgroundFragment = editorFragment.backgroundFragment;
                        if (backgroundFragment != null) {
                            backgroundFragment.absorbColor = color;
                            BackgroundAdapter2 adapter = backgroundFragment.adapter;
                            if (adapter != null) {
                                adapter.setItemState(color, backgroundFragment.mTitlePosition, backgroundFragment.backgroundPosition, false);
                            }
                        }
                    }
                    TileBackgroundLayer tileLayer = editorFragment.tileLayer;
                    // The tile layer is switched to mode 4 only when it is not already in that
                    // mode, which avoids a redundant setMode call.
                    if (tileLayer != null && tileLayer.mode != 4) {
                        tileLayer.setMode(4);
                    }
                }
            }
            // Tints the ring drawn in drawIndicator with the colour that was just sent.
            touchPaint.setColor(color);
        }
        invalidate();
    }

    /**
     * Scales about contentRect's centre. A 1000 × 800 bitmap has a drawRect of 820 × 640, so the
     * scales are 0.82 and 0.8 about (500, 400). HORIZONTAL negates the x scale, so the picture
     * flips in place.
     */
    public final void updateMatrix() {
        if (drawRect == null || contentRect == null) {
            return;
        }
        drawMatrix.reset();
        float scaleX = drawRect.width() / contentRect.width();
        float scaleY = drawRect.height() / contentRect.height();
        if (mirrorMode == Mirror.HORIZONTAL) {
            drawMatrix.setScale(-1.0f * scaleX, scaleY, contentRect.centerX(), contentRect.centerY());
        } else if (mirrorMode == Mirror.NONE) {
            drawMatrix.setScale(scaleX, scaleY, contentRect.centerX(), contentRect.centerY());
        }
    }

    /**
     * Returns a new mutable copy of workingBitmap, or null when there is none or it has been
     * recycled. When memory runs out, it returns workingBitmap itself, so the caller may share
     * that object.
     */
    public final Bitmap copyWorkingBitmap() {
        Bitmap bitmap = null;
        if (workingBitmap != null && !workingBitmap.isRecycled()) {
            try {
                bitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = workingBitmap;
            }
        }
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        // Assigned before the null check, so passing null clears the picture and drawContent then
        // draws nothing.
        sourceBitmap = bitmap;
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        try {
            workingBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        } catch (OutOfMemoryError e) {
            System.gc();
            workingBitmap = sourceBitmap;
        }
        contentRect = new RectF(0.0f, 0.0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The larger of the two 10 percent insets is cut to 9 percent. For a 1000 × 800 bitmap,
        // 100 is greater than 80, so the insets become 90 and 80, giving drawRect 90..910 by
        // 80..720.
        float bp = contentRect.width() * 0.1f;
        float bp2 = contentRect.height() * 0.1f;
        if (bp > bp2) {
            bp = contentRect.width() * 0.09f;
        } else {
            bp2 = contentRect.height() * 0.09f;
        }
        if (centered) {
            bp *= 0.8f;
            bp2 *= 0.8f;
        }
        drawRect = new RectF(contentRect.left + bp, contentRect.top + bp2, contentRect.right - bp, contentRect.bottom - bp2);
        // drawRect must exist before updateMatrix, which returns early while either rectangle is
        // null.
        updateMatrix();
        // A new trace is started for each bitmap. Until it finishes, the old or empty paths are
        // still drawn.
        new BitmapPathTask().execute(sourceBitmap);
        if (isReady()) {
            invalidate();
        }
        updateBounds();
    }

    /**
     * 进入吸色模式：把当前图片绘制到与视图同尺寸的画布上，供取色使用。
     */
    public final void enterAbsorbMode() {
        try {
            if (sourceBitmap != null) {
                absorbing = true;
                // An existing, unrecycled snapshot is reused, and its size stays as it was when
                // first created.
                if (absorbBitmap == null || absorbBitmap.isRecycled()) {
                    RectF bounds = viewBounds;
                    absorbBitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                }
                if (absorbBitmap != null && !absorbBitmap.isRecycled()) {
                    absorbCanvas = new Canvas(absorbBitmap);
                    // Clearing to transparent makes touches outside the picture read alpha 0,
                    // which absorbColorAt ignores.
                    absorbCanvas.drawColor(0);
                    RectF displayRect = getDisplayRect();
                    absorbCanvas.drawBitmap(sourceBitmap, null, displayRect, bitmapPaint);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("StickerElement", "setAbsorbMode OutOfMemoryError" + e.getMessage());
        }
    }

    public final void setCutoutParameter(CutoutParameter parameter) {
        // A null parameter leaves useCenterTransform as it was.
        cutoutParameter = parameter;
        if (parameter != null) {
            useCenterTransform = parameter.useAi;
        }
    }

    public final void toggleMirror() {
        if (mirrorMode == Mirror.NONE) {
            mirrorMode = Mirror.HORIZONTAL;
        } else if (mirrorMode == Mirror.HORIZONTAL) {
            mirrorMode = Mirror.NONE;
        }
        // The paths are remirrored before the bitmap matrix, and both are done before
        // invalidating, so the outline and the picture flip in the same frame.
        applyMirror(mirrorMode);
        updateMatrix();
        invalidate();
    }

    /**
     * Each time, it rebuilds the drawn paths from fresh copies of the base traces, then maps them
     * with drawRect-size over bitmap-size scales about drawRect's centre. Because the inset is the
     * same on opposite sides, that centre is contentRect's centre too, so paths and bitmap share
     * one pivot.
     */
    public final void applyMirror(Mirror mode) {
        if (sourceBitmap == null || drawRect == null) {
            return;
        }
        baseMatrix.reset();
        outlinePath.reset();
        innerPath.reset();
        shadowPath.reset();
        outlinePath.addPath(basePath);
        innerPath.addPath(baseInnerPath);
        shadowPath.addPath(baseShadowPath);
        float scaleX = (drawRect.width() * 1.0f) / sourceBitmap.getWidth();
        float scaleY = (drawRect.height() * 1.0f) / sourceBitmap.getHeight();
        if (mode == Mirror.HORIZONTAL) {
            baseMatrix.setScale(-1.0f * scaleX, scaleY, drawRect.centerX(), drawRect.centerY());
        } else if (mode == Mirror.NONE) {
            baseMatrix.setScale(scaleX, scaleY, drawRect.centerX(), drawRect.centerY());
        }
        // With a 1000 × 800 bitmap, the scales 0.82 and 0.8 become 0.92 and 0.9 for the outline
        // only, so the outline traced on the edge itself reaches past the scaled picture.
        if (useCenterTransform) {
            Matrix transform = new Matrix();
            if (mode == Mirror.HORIZONTAL) {
                transform.setScale(-1.0f * (0.1f + scaleX), scaleY + 0.1f, drawRect.centerX(), drawRect.centerY());
            } else if (mode == Mirror.NONE) {
                transform.setScale(scaleX + 0.1f, scaleY + 0.1f, drawRect.centerX(), drawRect.centerY());
            }
            outlinePath.transform(transform);
        } else {
            outlinePath.transform(baseMatrix);
        }
        innerPath.transform(baseMatrix);
        shadowPath.transform(baseMatrix);
    }

    @Override
    public final void release() {
        if (listener == null || !NetworkUtils.isValidClick(500)) {
            return;
        }
        CutoutLayerView.CutoutListener currentController = ((CutoutLayerView) listener).listener;
        if (currentController != null) {
            EditorFragment editorFragment = (EditorFragment) currentController;
            BackgroundFragment backgroundFragment = editorFragment.backgroundFragment;
            if (backgroundFragment != null) {
                editorFragment.removeFragment(backgroundFragment);
                editorFragment.backgroundFragment = null;
            }
            FilterFragment filterFragment = editorFragment.filterFragment;
            if (filterFragment != null) {
                editorFragment.removeFragment(filterFragment);
                editorFragment.filterFragment = null;
            }
            editorFragment.restoreMenu();
            Handler handler = editorFragment.handler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(2, 100L);
            }
        }
    }

    public final void setStyle(BackgroundItem2 backgroundItem) {
        style = backgroundItem;
        // Color.parseColor throws IllegalArgumentException when colorHex is not a valid colour,
        // before any other field is changed.
        color = Color.parseColor(style.colorHex);
        shadowEnabled = style.shadow;
        layerIndex = style.layerIndex;
        edgeWidth = style.width;
        // The style's width is kept in edgeWidth and passed through NetworkUtils.dpToPx to get
        // strokeWidth. The copy step in onBitmapLoaded repeats this calculation.
        strokeWidth = NetworkUtils.dpToPx(layerView.context, edgeWidth);
        paintStyle = style.style;
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setColor(color);
        outlinePaint.setStyle(paintStyle);
        redPaint.setStrokeWidth(strokeWidth * 2);
        redPaint.setStyle(paintStyle);
        dashLength = strokeWidth * 2;
        if (style.dashed) {
            float f = dashLength;
            // When strokeWidth is 6, the dash is 12 on and 12 off, starting 6 into the pattern.
            outlinePaint.setPathEffect(new DashPathEffect(new float[]{f, f}, f / 2.0f));
        } else {
            outlinePaint.setPathEffect(null);
        }
        // Style index 3 replaces any dash with cornerEffect, because a paint holds only one path
        // effect.
        if (style.index == 3) {
            outlinePaint.setPathEffect(cornerEffect);
        }
        invalidate();
    }

    /** A picture that came before the layer had its size is fitted once it has one. */
    @Override
    public void setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        // Reads whether the view had a size before the base class updates viewBounds, so only the
        // change from empty to sized triggers the refit.
        boolean sized = !viewBounds.isEmpty();
        super.setBounds(left, top, right, bottom, m, preview);
        if (!sized && !viewBounds.isEmpty() && sourceBitmap != null && !centered) onBitmapLoaded(sourceBitmap);
    }

    @Override
    public final void onBitmapLoaded(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // Assigned even when pendingRefresh is set or the bitmap is null, so later steps and the
        // editor handshake see the new object.
        this.sourceBitmap = bitmap;
        if (bitmap != null && !pendingRefresh && !bitmap.isRecycled()) {
            try {
                workingBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
                System.gc();
                workingBitmap = sourceBitmap;
            }
            this.contentRect = new RectF(0.0f, 0.0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            float offX = this.contentRect.width() * 0.1f;
            float offY = this.contentRect.height() * 0.1f;
            if (offX > offY) {
                offX = this.contentRect.width() * 0.09f;
            } else {
                offY = this.contentRect.height() * 0.09f;
            }
            if (this.centered) {
                offX *= 0.8f;
                offY *= 0.8f;
            }
            this.drawRect = new RectF(this.contentRect.left + offX, this.contentRect.top + offY, this.contentRect.right - offX, this.contentRect.bottom - offY);
            updateMatrix();
            // A copy's scale below is taken from these bounds
            updateBounds();
            new BitmapPathTask().execute(sourceBitmap);
            if (isReady()) {
                invalidate();
            }
            if (!centered) {
                if (resetPosition) {
                    if (referenceSticker != null) {
                        // 复制时相对参考贴图随机偏移
                        int offset = (int) (drawRect.width() * 0.15f);
                        int leftOffs = (this.random.nextInt(2) == 1 ? 1 : -1) * offset;
                        int topOffs = offset * (random.nextInt(2) == 1 ? 1 : -1);
                        BaseSticker copyTarget = referenceSticker;
                        RectF dst = copyTarget.bounds;
                        float[] dstPoints = copyTarget.points;
                        // A NaN angle is reset to 0 so the comparison below picks a branch that
                        // works.
                        if (Float.isNaN(copyTarget.angle)) {
                            copyTarget.angle = 0.0f;
                        }
                        if (copyTarget.angle != 0.0f) {
                            // For a rotated reference, the on-screen size is measured as the
                            // distances from points[0..1] to points[2..3] and to points[4..5]. Its
                            // axis-aligned bounds would be larger than the sticker itself.
                            float dx1 = dstPoints[2] - dstPoints[0];
                            float dy1 = dstPoints[3] - dstPoints[1];
                            float dx2 = dstPoints[4] - dstPoints[0];
                            float dy2 = dstPoints[5] - dstPoints[1];
                            float width = (float) Math.sqrt(dy1 * dy1 + dx1 * dx1);
                            float height = (float) Math.sqrt(dy2 * dy2 + dx2 * dx2);
                            scaleX = width / bounds.width();
                            scaleY = height / bounds.height();
                        } else {
                            scaleX = referenceSticker.bounds.width() / bounds.width();
                            scaleY = referenceSticker.bounds.height() / bounds.height();
                        }
                        setScale(scaleX, scaleY, false);
                        // Centres this sticker on the reference's bounds, then shifts it by the
                        // random offset.
                        translate(dst.centerX() - bounds.centerX() + leftOffs, dst.centerY() - bounds.centerY() + topOffs);
                    }
                    resetPosition = false;
                } else {
                    // Fit scale: with an 820 × 640 drawRect in a 1080 × 1920 view, the ratios are
                    // 0.76 and 0.33. Both are under 1 and the larger over the smaller, 2.28, is at
                    // least 2, so the scale is (1 / 0.33) / 4 = 0.75. If either ratio is 1 or
                    // more, the picture is shrunk to fit inside the view.
                    float ratioX = drawRect.width() * 1.0f / viewBounds.width();
                    float ratioY = (drawRect.height() * 1.0f) / viewBounds.height();
                    // This local scaleFactor hides the field of the same name. For example, 820 ×
                    // 640 in a 1080 × 1200 view gives ratios of 0.76 and 0.53 with a quotient of
                    // 1.42, below 2, so the scale is (1 / 0.53) / 2, about 0.94.
                    float scaleFactor = Math.min(1.0f / ratioX, 1.0f / ratioY);
                    if (ratioX < 1.0f && ratioY < 1.0f) {
                        float invScale = 1.0f / Math.min(ratioX, ratioY);
                        if (Math.max(ratioX, ratioY) / Math.min(ratioX, ratioY) < 2.0f) {
                            scaleFactor = invScale / 2.0f;
                        } else {
                            scaleFactor = invScale / 4.0f;
                        }
                    }
                    setScale(scaleFactor, scaleFactor, false);
                }
            }
            if (centered) {
                // Each axis gets an offset from -199 to 199 pixels.
                int randX = this.random.nextInt(200) * (this.random.nextInt(2) == 1 ? 1 : -1);
                int randY = this.random.nextInt(200) * (random.nextInt(2) == 1 ? 1 : -1);
                postScale(0.7f, 0.7f);
                // resetPosition chooses moveTo over translate here. moveTo and translate are
                // defined in BaseSticker.
                if (resetPosition) {
                    moveTo(randX, randY);
                } else {
                    translate(randX, randY);
                }
            }
        }
        // With pendingRefresh set, the layout above is skipped and only a redraw is requested.
        if (this.pendingRefresh) {
            invalidate();
        }
        if (this.listener != null) {
            CutoutLayerView.CutoutListener cutoutListener = ((CutoutLayerView) this.listener).listener;
            if (cutoutListener != null) {
                EditorFragment editorFragment = (EditorFragment) cutoutListener;
                Layer currentLayer = editorFragment.layerStack.selectedLayer;
                if (currentLayer instanceof CutoutLayerView) {
                    AbsorbSticker activeSticker = (AbsorbSticker) (editorFragment.cutoutLayerView = (CutoutLayerView) currentLayer).currentItem;
                    // Runs only when the fragment holds a copied sticker, the layer has a current
                    // item and copyPending is set. The copied sticker's look is then applied to
                    // the current item and not to this one.
                    if (editorFragment.copiedSticker != null && activeSticker != null && editorFragment.copyPending) {
                        // 把被复制贴图的属性套用到当前贴图
                        editorFragment.prepareCopy();
                        AbsorbSticker copied = editorFragment.copiedSticker;
                        Bitmap copiedBitmap = activeSticker.sourceBitmap = copied.sourceBitmap;
                        // A contentRect is made only when drawRect is null and the copied bitmap
                        // is non-null. Without drawRect, applyMirror and updateMatrix return
                        // early.
                        if (activeSticker.drawRect == null && copiedBitmap != null) {
                            activeSticker.contentRect = new RectF(0.0f, 0.0f, activeSticker.sourceBitmap.getWidth(), activeSticker.sourceBitmap.getHeight());
                        }
                        activeSticker.centered = copied.centered;
                        activeSticker.filter = copied.filter;
                        activeSticker.mirrorMode = copied.mirrorMode;
                        activeSticker.depth = copied.depth;
                        activeSticker.color = copied.color;
                        // This is overwritten a few lines below with the NetworkUtils.dpToPx
                        // result for the copied style's width.
                        activeSticker.strokeWidth = copied.edgeWidth;
                        BackgroundItem2 copiedStyle = activeSticker.style = copied.style;
                        activeSticker.edgeMode = copied.edgeMode;
                        activeSticker.pendingRefresh = copied.pendingRefresh;
                        activeSticker.scaleFactor = copied.scaleFactor;
                        activeSticker.shadowEnabled = copied.shadowEnabled;
                        activeSticker.layerIndex = copied.layerIndex;
                        activeSticker.alpha = copied.alpha;
                        activeSticker.effectConfig = copied.effectConfig;
                        activeSticker.filterMap = copied.filterMap;
                        int edgeWidth = activeSticker.edgeWidth = copiedStyle.width;
                        int strokeWidth = activeSticker.strokeWidth = NetworkUtils.dpToPx(activeSticker.layerView.context, edgeWidth);
                        activeSticker.paintStyle = activeSticker.style.style;
                        activeSticker.outlinePaint.setStrokeWidth(strokeWidth);
                        activeSticker.outlinePaint.setColor(activeSticker.color);
                        activeSticker.outlinePaint.setStyle(activeSticker.paintStyle);
                        activeSticker.cutoutParameter = copied.cutoutParameter;
                        activeSticker.label = copied.label;
                        activeSticker.useCenterTransform = copied.useCenterTransform;
                        activeSticker.bitmapPaint.setAlpha(activeSticker.alpha);
                        activeSticker.dashLength = activeSticker.strokeWidth * 2;
                        // The dash and corner rules match setStyle, so a copied sticker draws its
                        // outline the same way its source does.
                        if (activeSticker.style.dashed) {
                            float dash = activeSticker.dashLength;
                            activeSticker.outlinePaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, dash / 2.0f));
                        } else {
                            activeSticker.outlinePaint.setPathEffect(null);
                        }
                        if (activeSticker.style.index == 3) {
                            activeSticker.outlinePaint.setPathEffect(activeSticker.cornerEffect);
                        }
                        // The current item gets state 8 and every other item gets 16, matched by
                        // stickerId.
                        activeSticker.setState(8);
                        activeSticker.applyMirror(activeSticker.mirrorMode);
                        activeSticker.updateMatrix();
                        activeSticker.invalidate();
                        for (AbsorbSticker stickerItem : (ArrayList<AbsorbSticker>) editorFragment.cutoutLayerView.items) {
                            if (activeSticker.stickerId == stickerItem.stickerId) {
                                stickerItem.setState(8);
                                continue;
                            }
                            stickerItem.setState(16);
                        }
                        CutoutController controller = editorFragment.cutoutLayerView;
                        BaseSticker backgroundSticker = (AbsorbSticker) controller.currentItem;
                        // If the current item does not end up in state 8, every item is set to 16
                        // and the current item is then set back to 8.
                        if (backgroundSticker != null && backgroundSticker.state != 8) {
                            Iterator iterator = controller.items.iterator();
                            while (iterator.hasNext()) {
                                BaseSticker stickerItem = (AbsorbSticker) iterator.next();
                                if (stickerItem != null) {
                                    stickerItem.setState(16);
                                }
                            }
                            backgroundSticker.setState(8);
                        }
                        // Both copy flags are cleared so the next load does not repeat the copy.
                        editorFragment.copyPending = false;
                        editorFragment.copiedSticker = null;
                        Toast.makeText(editorFragment, editorFragment.getResources().getString(R.string.copy_succeed), Toast.LENGTH_SHORT).show();
                    }
                    // A queued reset puts the layer in state 0 and its current item in 16, then
                    // posts message 2 after 1 ms. Without a reset, the layer is moved to state 8
                    // if it is not already in it.
                    if (editorFragment.resetPending) {
                        editorFragment.resetPending = false;
                        CutoutController controller = editorFragment.cutoutLayerView;
                        if (controller != null) {
                            controller.setState(0);
                            BaseSticker backgroundSticker = (AbsorbSticker) editorFragment.cutoutLayerView.currentItem;
                            if (backgroundSticker != null) {
                                backgroundSticker.setState(16);
                            }
                        }
                        Handler handler = editorFragment.handler;
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(2, 1L);
                        }
                    } else {
                        CutoutLayerView layerView = editorFragment.cutoutLayerView;
                        if (layerView != null && layerView.getState() != 8) {
                            layerView.setState(8);
                        }
                    }
                    if (editorFragment.restorePending) {
                        // If restoreState throws IllegalStateException, the stroke panel is
                        // removed. The loading view is hidden and the flag cleared whether or not
                        // it threw.
                        try {
                            editorFragment.restoreState();
                        } catch (IllegalStateException e2) {
                            if (editorFragment.strokeFragment != null) {
                                editorFragment.removeFragment(editorFragment.strokeFragment);
                                editorFragment.strokeFragment = null;
                            }
                        }
                        editorFragment.loadingView.setVisibility(View.GONE);
                        editorFragment.restorePending = false;
                    }
                    // A queued background and a queued stencil can both be applied. When both are,
                    // the stencil's file, group and position are the last ones written to the
                    // selection fields.
                    if (editorFragment.applyPending) {
                        editorFragment.applying = true;
                        CutoutBackground pendingBackground = editorFragment.pendingBackground;
                        if (pendingBackground != null) {
                            editorFragment.selectedSource = pendingBackground.fileName;
                            editorFragment.selectedValue = pendingBackground.cutoutGroupName;
                            editorFragment.selectedOption = pendingBackground.position;
                            editorFragment.applyBackground(pendingBackground, true);
                        }
                        CutoutStencil pendingStencil = editorFragment.pendingStencil;
                        if (pendingStencil != null) {
                            editorFragment.selectedSource = pendingStencil.fileName;
                            editorFragment.selectedValue = pendingStencil.cutoutGroupName;
                            editorFragment.selectedOption = pendingStencil.position;
                            editorFragment.applyStencil(pendingStencil, true);
                        }
                        editorFragment.loadingView.setVisibility(View.GONE);
                        editorFragment.applyPending = false;
                    }
                }
            }
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!absorbing) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = touchX = event.getX();
            float y = event.getY();
            touchY = y;
            downY = y;
            touchHeld = true;
            showIndicator = false;
            absorbColorAt(touchX, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();
            touchY = event.getY();
            int deltaX = (int) (touchX - downX);
            int deltaY = (int) (touchY - downY);
            // When touchSlop is 8, a move of 5 pixels samples nothing and a move of 9 pixels
            // samples. Once past that distance, every later move samples, because downX and downY
            // do not change.
            if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                touchHeld = true;
                absorbColorAt(touchX, touchY);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchHeld = false;
        }
        return true;
    }

    @Override
    public final void drawIndicator(Canvas canvas) {
        super.drawIndicator(canvas);
        if ((absorbing && touchHeld) || showIndicator) {
            // Alpha and width are reset on every draw because the ring pass below changes them on
            // the same paint.
            crosshairPaint.setAlpha(255);
            crosshairPaint.setStrokeWidth(crosshairStroke);
            canvas.drawLine(touchX - crosshairHalfSize, touchY, touchX + crosshairHalfSize, touchY, crosshairPaint);
            canvas.drawLine(touchX, touchY - crosshairHalfSize, touchX, touchY + crosshairHalfSize, crosshairPaint);
            crosshairPaint.setAlpha(120);
            crosshairPaint.setStrokeWidth(touchRadius + 2);
            canvas.drawCircle(touchX, touchY, indicatorRadius, crosshairPaint);
            canvas.drawCircle(touchX, touchY, indicatorRadius, touchPaint);
        }
    }

    @Override
    public final RectF getContentRect() {
        // Null until setBitmap or onBitmapLoaded has run.
        return contentRect;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    public interface AbsorbListener {
    }

    /**
     * 在后台沿图片不透明区域的左右边缘生成描边路径。
     */
    public final class BitmapPathTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        public final String doInBackground(Bitmap... paramArr) {
            Bitmap bitmap = paramArr[0];
            // Works on a private copy, which is recycled at the end, so sourceBitmap is not
            // touched by this thread.
            Bitmap bitmap2 = bitmap.copy(bitmap.getConfig(), true);
            Context context = AbsorbSticker.this.layerView.context;
            Path path = new Path();
            Path path3 = new Path();
            new Path();
            Path path5 = new Path();
            Path path2 = new Path();
            Path path4 = new Path();
            Path path7 = new Path();
            int margin = NetworkUtils.dpToPx(context, 12.0f);
            // Rows past bottomLimit are pushed down by margin and rows above topLimit are pushed
            // up by margin, so the offset outline also clears the picture's top and bottom. When
            // margin is 30 and the height is 800, the limits are 766 and 60, so row 40 maps to 10
            // and row 780 maps to 810.
            int bottomLimit = bitmap2.getHeight() - 4 - margin;
            int topLimit = margin * 2;
            // 左边缘：自上而下每隔 4 行，取每行第一个不透明像素
            for (int y = 0; y < bitmap2.getHeight(); y += 4) {
                // Finds the first opaque sample whose neighbour 4 pixels to the left is
                // transparent. At x = 4 or 8, any opaque sample counts, since the picture touches
                // the left edge there. Rows with no opaque sample add no point.
                for (int x = 4; x < bitmap2.getWidth(); x += 4) {
                    if (!bitmap2.isRecycled()) {
                        int pixel = bitmap2.getPixel(x, y);
                        int leftPixel = bitmap2.getPixel(x - 4, y);
                        boolean transparent = Color.alpha(pixel) == 0;
                        boolean leftTransparent = Color.alpha(leftPixel) == 0;
                        if (!transparent && leftTransparent || x < 12 && !transparent) {
                            int outerX = x - margin;
                            // When margin is 30, an edge at x = 50 gives 20, while an edge at x =
                            // 20 would give -10 and is moved to -30, outside the bitmap.
                            if (outerX <= 0) {
                                outerX = -margin;
                            }
                            int outerY;
                            if (y >= bottomLimit) {
                                outerY = y + margin;
                            } else if (y <= topLimit) {
                                outerY = y - margin;
                            } else {
                                outerY = y;
                            }
                            // path2 holds the outward-offset trace and path7 the trace on the edge
                            // itself. Both receive a point from the same rows, so they stay in
                            // step.
                            if (path2.isEmpty()) {
                                path2.moveTo(outerX, outerY);
                                path7.moveTo(x, y);
                            } else {
                                path2.lineTo(outerX, outerY);
                                path7.lineTo(x, y);
                            }
                            break;
                        }
                    }
                }
            }
            path4.addPath(path2);
            // Closes the left trace through the middle column from bottom to top, giving the left
            // half of the shape. It becomes baseInnerPath, which style index 6 draws.
            path4.lineTo(bitmap2.getWidth() / 2, bitmap2.getHeight());
            path4.lineTo(bitmap2.getWidth() / 2, 0.0f);
            path4.close();
            path3.addPath(path4);
            // 右边缘：自下而上每隔 4 行，取每行最后一个不透明像素
            if (!bitmap2.isRecycled()) {
                // Scans rows upward from height - 4, stopping above row 4. Their points continue
                // the same two traces, so each one runs down the left side and back up the right
                // side before being closed into a loop.
                int y = bitmap2.getHeight();
                while (true) {
                    y -= 4;
                    if (y <= 4) {
                        break;
                    }
                    int x = bitmap2.getWidth();
                    while (true) {
                        x -= 4;
                        if (x <= 4) {
                            break;
                        }
                        if (!bitmap2.isRecycled()) {
                            int leftPixel = bitmap2.getPixel(x - 4, y);
                            int pixel = bitmap2.getPixel(x, y);
                            boolean leftTransparent = Color.alpha(leftPixel) == 0;
                            boolean transparent = Color.alpha(pixel) == 0;
                            // Mirrors the left test: the sample 4 pixels to the left is opaque and
                            // this one is transparent, or the scan is within 12 pixels of the
                            // right edge and that neighbour is opaque.
                            if (!leftTransparent && transparent || x > bitmap2.getWidth() - 12 && !leftTransparent) {
                                int outerX = x + margin;
                                if (outerX >= bitmap2.getWidth()) {
                                    outerX = bitmap2.getWidth() + margin;
                                }
                                int outerY;
                                if (y >= bottomLimit) {
                                    outerY = y + margin;
                                } else if (y <= topLimit) {
                                    outerY = y - margin;
                                } else {
                                    outerY = y;
                                }
                                if (path2.isEmpty()) {
                                    path2.moveTo(outerX, outerY);
                                    path7.moveTo(x, y);
                                } else {
                                    path2.lineTo(outerX, outerY);
                                    path7.lineTo(x, y);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            path2.close();
            path7.close();
            path.addPath(path2);
            path5.addPath(path7);
            AbsorbSticker sticker = AbsorbSticker.this;
            // With useCenterTransform, the outline starts from the trace on the edge itself, and
            // applyMirror enlarges it by 0.1. Otherwise it starts from the offset trace. The trace
            // on the edge itself is also the base of the shadow path in both cases.
            if (sticker.useCenterTransform) {
                sticker.basePath = path5;
            } else {
                sticker.basePath = path;
            }
            sticker.baseInnerPath = path3;
            AbsorbSticker.this.baseShadowPath = path5;
            bitmap2.recycle();
            return null;
        }

        @Override
        public final void onPostExecute(String str) {
            super.onPostExecute(str);
            AbsorbSticker sticker = AbsorbSticker.this;
            sticker.applyMirror(sticker.mirrorMode);
            AbsorbSticker.this.invalidate();
        }
    }
}
