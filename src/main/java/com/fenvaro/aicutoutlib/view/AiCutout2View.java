/*
 * Interactive cutout editor view: it fits a source image, or an AI-made alternative, into a padded
 * area and lets the user draw lasso (mode 0), brush (mode 1) and eraser-mode (mode 3) strokes over
 * it. onTouchEvent shifts each touch by offset and passes it to onStrokeEvent, which keeps the
 * stroke both in view pixels and, through the inverse of imageMatrix, in bitmap pixels; on lift it
 * stores the stroke as a CutoutData in appliedList and historyList. drawContent replays those
 * lists on every frame: brush fills are cleared from a copy of the base bitmap, and eraser strokes
 * let maskBitmap show through in a separate layer. A finished lasso starts LassoTask, which
 * renders selections off the main thread and sets lassoBitmap as the preferred base, while
 * isProcessing rejects touches until it ends. Both setBitmap and a measured size are needed before
 * the one-time fit builds imageMatrix and maskBitmap.
 */
package com.fenvaro.aicutoutlib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;

import java.util.ArrayList;

import utils.CutoutPath;
import o5.NetworkUtils;

/**
 * The public fields are shared by the touch handlers, the draw methods and LassoTask's background
 * thread, so changing one changes behavior in all three.
 */
public class AiCutout2View extends DetailView {
    /**
     * Rebuilt on every onStrokeEvent call to map a view point back into source-bitmap pixels.
     */
    public Matrix inverseMatrix = new Matrix();
    /**
     * The four crop bounds are a running union, in view pixels, of all lasso and brush touch
     * points since the last fitImage or setCutoutParameter; fitImage sets left and top to the view
     * size and right and bottom to 0, so the first point replaces all four through min and max.
     */
    public float cropLeft = 0;
    public float cropRight = 0;
    public float cropBottom = 0;
    public float cropTop = 0;
    /**
     * Current stroke in view pixels, with offset already applied; it becomes
     * CutoutData.strokePath.
     */
    public CutoutPath strokePath;
    /**
     * Current stroke in source-bitmap pixels, drawn live by drawContent and reset on lift or
     * cancel.
     */
    public Path mappedPath;
    /**
     * Same stroke as mappedPath, in bitmap pixels, but handed to CutoutData.fillPath, so a fresh
     * path is made at each touch-down.
     */
    public Path fillPath;
    /**
     * Brush width in view pixels, derived from paintSizeDp (28 dp at construction).
     */
    public int paintSize = 10;
    public int paintSizeDp = 28;

    public int pointRadius = 25;
    /**
     * When true, dispatchTouchEvent hands every event straight to onTouchEvent and skips the
     * parent's dispatch.
     */
    public boolean drawMode = false;
    public final Matrix shaderMatrix = new Matrix();
    /**
     * Which top corner the magnifier sits in; it only flips when the touch point enters the
     * opposite top corner.
     */
    public boolean shaderOnRight = false;
    /**
     * Scaled in drawLens only while cropBitmap is still missing.
     */
    public Matrix cropMatrix = new Matrix();
    public Matrix imageMatrix = new Matrix();
    public Matrix maskMatrix = new Matrix();
    /**
     * Both lens sizes are replaced in the constructor: lensHalfSize becomes 50 dp in pixels and
     * lensSize twice that.
     */
    public int lensHalfSize = 150;
    public int lensSize = 300;
    /**
     * False from touch-down until lift or cancel; the draw code shows the in-progress stroke,
     * touch circle and lens only while it is false.
     */
    public boolean isUp = true;
    public int touchSlop = 0;
    /**
     * Cleared by the first lasso or brush touch-down; while it is still true, with AI off, eraser
     * mode ignores touches and shows a toast.
     */
    public boolean isNewStroke = true;
    /**
     * Position in historyList; after each recorded stroke it equals the list size, so getNextSize
     * returns 0.
     */
    public int undoIndex = 0;
    /**
     * appliedList is what drawing and export replay; historyList mirrors it after each stroke.
     */
    public ArrayList<CutoutData> appliedList = new ArrayList<>();
    public ArrayList<CutoutData> historyList = new ArrayList<>();
    public float baseScale = 1.0f;
    /**
     * Added to every touch Y so the working point sits away from the finger; -50 dp in the
     * constructor, meaning above it.
     */
    public float offset = 0.0f;
    public boolean showPoint = false;
    public int pointSize = 30;
    public int themeColor = Color.BLUE;
    public Context context;
    public boolean hasMoved = false;
    public boolean useAi = true;
    public boolean toastShown = false;
    public boolean hasNewCutout = false;
    public float pinchBaseDistance = 1.0f;
    /**
     * Uniform scale from source-bitmap pixels to view pixels set by fitImage; dividing by it turns
     * view sizes into bitmap sizes.
     */
    public float imageScale = 1.0f;
    public int rectPadding = 20;
    public float imageOffsetX = 0;
    public float imageOffsetY = 0;
    public boolean isStroking = false;
    public float pinchScale = 1.0f;
    public float lastPinchScale = 1.0f;
    public boolean isMultiTouch = false;
    public int saveType = 3;
    public Bitmap aiCoverBitmap;
    /**
     * Return value of the last nativeLasso call; LassoTask only does work while it is 0, and
     * onPostExecute turns 1 back into 0, so any other value stops later lasso renders.
     */
    public int lassoResult = 0;
    public boolean isSave = false;
    public String saveName;
    /**
     * 0 lasso, 1 brush, 3 eraser mode; mode 2 (and 3) are left out of the crop-bounds update.
     */
    public int operateMode = 0;
    public long lastToastTime = 0;
    /**
     * Alpha used when drawing the source into maskBitmap; changing it rebuilds that bitmap.
     */
    public int backgroundAlpha = 255;
    public boolean eraserMode = false;

    public BitmapDrawable backgroundDrawable;
    /**
     * Fresh mutable copy of the base bitmap made on every drawContent call, also read by drawLens.
     */
    public Bitmap workBitmap;
    public Bitmap aiBitmap;
    /**
     * View-sized copy of the source drawn through imageMatrix at backgroundAlpha; drawContent
     * composites it with SRC_IN so it only appears where eraser strokes left coverage.
     */
    public Bitmap maskBitmap;
    /**
     * Blank insetRect-sized canvas for the magnifier, created on the first drawLens call.
     */
    public Bitmap cropBitmap;
    /**
     * Output of LassoTask; when non-null it is the base image for drawing and export, ahead of
     * aiBitmap and the source.
     */
    public Bitmap lassoBitmap;
    public Paint outlinePaint;
    public int shutSize;
    /**
     * Brush width in bitmap pixels, paintSize / imageScale; for example 84 px at scale 0.5 gives
     * 168.
     */
    public int scaledPaintSize;
    public int pointInnerColor = Color.WHITE;
    public float downX, downY;
    /**
     * Blur radius for stroke edges; each CutoutData keeps the value current when it was recorded.
     */
    public int gradientWidth = 9;
    public int shapePosition = 0;
    public int shapeTitlePosition = 0;
    public DetailView.DetailListener listener;
    /**
     * True while LassoTask runs; onTouchEvent returns false meanwhile so no stroke can change the
     * lists the task reads.
     */
    public boolean isProcessing = false;
    /**
     * View bounds shrunk by rectPadding on each side; fitImage fits the image inside it.
     */
    public RectF insetRect = new RectF();
    public ShapeDrawable lensDrawable;
    public CutoutPath brushPath;
    public CutoutPath lassoPath;
    public CutoutPath eraserPath;
    public Paint penPaint;
    public Paint brushPaint;
    public Paint fillPaint;
    public Paint dashPaint;
    public Paint guidePaint;
    public Paint eraserPaint;
    public Paint maskPaint;
    public Paint blurPaint;
    public Paint pointPaint;
    public Paint whitePaint;
    public Paint compositePaint;
    public PaintFlagsDrawFilter drawFilter;
    public float pointX, pointY;
    /**
     * Guards the one-time fit shared by setBitmap and onSizeChanged.
     */
    public boolean needsInit = true;
    public Canvas resultCanvas;
    public BitmapShader shader;

    public AiCutout2View(Context context) {
        this(context, null);
    }

    public AiCutout2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiCutout2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API 29 the layer type is forced, software on API 24 and hardware on the others;
        // from 29 on the default is kept.
        if (Build.VERSION.SDK_INT < 29) {
            if (Build.VERSION.SDK_INT == 24) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
        // A frame draws nothing of its own unless told to: its parent would skip onDraw.
        setWillNotDraw(false);
        this.context = context;
        // Padding of 10 dp between the view edge and insetRect.
        rectPadding = NetworkUtils.dpToPx(context, 10);
        Resources resources = context.getResources();
        offset = NetworkUtils.dpToPx(context, -50);
        themeColor = resources.getColor(R.color.cutout_theme_color);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        pointSize = resources.getDimensionPixelSize(R.dimen.cutout_point_size);
        pointInnerColor = getResources().getColor(R.color.cutout2_point_circle_inner_color);
        // Touch-circle radius and brush width both start at 28 dp in pixels; setPaintSize later
        // makes the radius half the width.
        pointRadius = paintSize = NetworkUtils.dpToPx(context, paintSizeDp);

        Paint paint1 = new Paint();

        brushPaint = new Paint();
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(paintSize);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.BLUE);
        fillPaint = new Paint();
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAlpha(254);


        guidePaint = new Paint();
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeWidth(2);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAlpha(125);
        guidePaint.setColor(Color.WHITE);

        shutSize = resources.getDimensionPixelSize(R.dimen.cutout_shut_size);
        dashPaint = new Paint();
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(shutSize);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.RED);
        // Dashes of 20 px drawn and 20 px skipped, starting 10 px into the pattern, for the lasso
        // outline.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20, 20}, 10);
        dashPaint.setPathEffect(dashPathEffect);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeWidth(paintSize);
        // drawContent replaces this INNER blur with a NORMAL blur per stroke before drawing.
        maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.INNER));
        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeWidth(paintSize);
        blurPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeCap(Paint.Cap.ROUND);
        whitePaint.setStrokeJoin(Paint.Join.ROUND);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(paintSize);
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes every pixel this paint touches transparent, which is how cutouts remove
        // image content.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(paintSize);
        eraserPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.INNER));
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(context.getResources().getColor(R.color.cutout_point_color));
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(5);
        pointPaint.setAlpha(200);
        pointPaint.setShadowLayer(2f, 2f, 2f, pointInnerColor);
        themeColor = context.getResources().getColor(R.color.cutout_theme_color);
        int themePaintWidth = NetworkUtils.dpToPx(context, 2);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(themePaintWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(themeColor);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_cutout_bg_white);
        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backgroundDrawable.setDither(true);
        // The first assignment sets both to 50 dp; the next line doubles lensSize.
        lensSize = lensHalfSize = NetworkUtils.dpToPx(context, 50);
        lensSize = lensHalfSize * 2;
        lensDrawable = new ShapeDrawable(new RectShape());
        lensDrawable.setBounds(0, 0, lensSize, lensSize);
        shaderMatrix.setScale(1f, 1f);
        brushPath = new CutoutPath();
        eraserPath = new CutoutPath();
        lassoPath = new CutoutPath();
        mappedPath = new Path();
        // Moves shorter than this, in pixels, from the touch-down point do not count as strokes.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        penPaint.setAntiAlias(true);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(20);
        penPaint.setColor(Color.RED);
        compositePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the drawn bitmap only where the layer already has coverage, scaled by that
        // coverage's alpha.
        compositePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


    }

    public void setAiBitmap(Bitmap bitmap) {
        aiBitmap = bitmap;
    }

    public void setAiCoverBitmap(Bitmap bitmap) {
        aiCoverBitmap = bitmap;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        // The mask bakes backgroundAlpha into its pixels, so it must be rebuilt for a change to
        // show.
        buildScaledBitmap(sourceBitmap);
    }

    public int getNextSize() {
        // Count of history entries past undoIndex, i.e. steps available to redo.
        return historyList.size() - undoIndex;
    }

    // 3: no history, 2: at the latest step, 1: at the first step, 0: in between
    private int getSate() {
        int size = historyList.size();
        if (size == 0) {
            return 3;
        }
        if (undoIndex == size) {
            return 2;
        }
        if (undoIndex == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Counts lasso entries (mode 0); LassoTask uses more than one to decide whether an earlier
     * selection must be rendered first.
     */
    private int getShutSize() {
        int shutSize = 0;
        for (CutoutData cutoutData : appliedList) {
            if (cutoutData.mode == 0) {
                shutSize++;
            }
        }
        return shutSize;
    }

    /**
     * Euclidean distance between pointers 0 and 1; the event must carry at least two pointers.
     */
    @Override
    public final float pinchDistance(MotionEvent event) {
        float x = (event.getX(0) - event.getX(1));
        float y = (event.getY(0) - event.getY(1));
        return (float) Math.sqrt(y * y + x * x);
    }

    /**
     * Fits the source into insetRect with one uniform scale, the smaller of the width and height
     * ratios, then centres it. Example: a 2000x1000 bitmap and a 1040x1360 insetRect centred at
     * (540, 700) give scale 0.52, image centre (520, 260) and offsets (20, 440), so the image
     * spans x 20..1060, y 440..960.
     */
    public final void fitImage() {
        if (sourceBitmap != null) {
            imageMatrix.reset();
            baseScale = 1.0f * insetRect.width() / sourceBitmap.getWidth();
            float scaleY = 1.0f * insetRect.height() / sourceBitmap.getHeight();
            imageScale = Math.min(baseScale, scaleY);
            imageMatrix.postScale(imageScale, imageScale);
            imageOffsetX = insetRect.centerX() - previewRect.centerX() * imageScale;
            imageOffsetY = insetRect.centerY() - previewRect.centerY() * imageScale;
            imageMatrix.postTranslate(imageOffsetX, imageOffsetY);
            // Brush width must be recomputed whenever imageScale changes, as stored fills are
            // drawn in bitmap pixels.
            scaledPaintSize = (int) (paintSize / imageScale);
            // Inverted bounds so the first recorded point becomes each of the four crop edges.
            cropLeft = measuredWidth;
            cropTop = measuredHeight;
            cropRight = 0;
            cropBottom = 0;
            pointX = measuredWidth / 2;
            pointY = measuredHeight / 2;
            invalidate();
        }
    }

    /**
     * Records one touch step for the current mode. Callers pass view coordinates with offset
     * already added. The point is also mapped into bitmap pixels: with imageScale 0.5 and
     * imageOffsetX 40, view x 140 becomes 140*2 - 40*2 = 200, which imageMatrix maps back to
     * 200*0.5 + 40 = 140.
     */
    public final void onStrokeEvent(MotionEvent position, float x, float y) {
        if (sourceBitmap == null || previewRect == null) return;
        inverseMatrix.reset();
        float[] coords = new float[]{x, y};
        float invertScale = 1f / imageScale;
        inverseMatrix.postScale(invertScale, invertScale);
        RectF mapRect = new RectF();
        // previewRect starts at the origin in the shown code, so this translation is normally
        // zero.
        inverseMatrix.mapRect(mapRect, previewRect);
        inverseMatrix.postTranslate(-mapRect.left, -mapRect.top);
        inverseMatrix.mapPoints(coords);
        float aX = coords[0] - imageOffsetX * invertScale;
        float aY = coords[1] - imageOffsetY * invertScale;
        // Only lasso and brush touches widen the crop bounds, which stay in view pixels.
        if (operateMode != 2 && operateMode != 3) {
            cropLeft = Math.min(x, cropLeft);
            cropTop = Math.min(y, cropTop);
            cropBottom = Math.max(y, cropBottom);
            cropRight = Math.max(x, cropRight);
        }

        final int action = position.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Fresh path objects per stroke, because the previous ones are now owned by a
                // stored CutoutData.
                strokePath = new CutoutPath();
                fillPath = new CutoutPath();
                if (operateMode == 3) {
                    eraserPath.moveTo(x, y);
                } else if (operateMode == 1) {
                    isNewStroke = false;
                    brushPath.moveTo(x, y);
                } else if (operateMode == 0) {
                    isNewStroke = false;
                    lassoPath.moveTo(x, y);
                }
                strokePath.moveTo(x, y);
                mappedPath.moveTo(aX, aY);
                fillPath.moveTo(aX, aY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (operateMode == 3) {
                    eraserPath.lineTo(x, y);
                } else if (operateMode == 1) {
                    brushPath.lineTo(x, y);
                } else if (operateMode == 0) {
                    lassoPath.lineTo(x, y);
                }
                if (strokePath == null) {
                    strokePath = new CutoutPath();
                    strokePath.moveTo(x, y);
                    strokePath.lineTo(x, y);
                }
                strokePath.lineTo(x, y);
                if (mappedPath == null) {
                    mappedPath = new Path();
                    mappedPath.moveTo(aX, aX);
                }
                mappedPath.lineTo(aX, aY);

                if (fillPath == null) {
                    fillPath = new Path(null);
                    fillPath.moveTo(aX, aX);
                }
                fillPath.lineTo(aX, aY);
                break;
            case MotionEvent.ACTION_UP:
                // On lift the stroke becomes one CutoutData; lasso paths are closed and get width
                // 1 since they are filled, not stroked.
                final CutoutData mCutoutData = new CutoutData();
                if (operateMode == 0) {
                    lassoPath.close();
                    strokePath.close();
                    fillPath.close();
                    mappedPath.close();
                    mCutoutData.strokeWidth = 1;
                } else {
                    mCutoutData.strokeWidth = paintSize;
                    mCutoutData.scaledStrokeWidth = scaledPaintSize;
                }
                mCutoutData.mode = operateMode;
                mCutoutData.gradientWidth = gradientWidth;
                mCutoutData.fillPath = fillPath;
                mCutoutData.strokePath = strokePath;
                // The stored bounds are the union over all strokes so far, not just this one.
                mCutoutData.left = cropLeft;
                mCutoutData.right = cropRight;
                mCutoutData.top = cropTop;
                mCutoutData.bottom = cropBottom;
                mCutoutData.eraserMode = eraserMode;
                appliedList.add(mCutoutData);
                historyList.add(mCutoutData);
                // The live per-mode paths are reused, so they are reset here; strokePath and
                // fillPath are kept by the CutoutData.
                brushPath.reset();
                mappedPath.reset();
                eraserPath.reset();
                lassoPath.reset();
                // Both lists just got the same entry, so they only differ if history held entries
                // past the applied ones; history is then rebuilt from appliedList, dropping the
                // redo entries.
                if (historyList.size() != appliedList.size()) {
                    historyList.clear();
                    historyList.addAll(appliedList);
                }
                undoIndex = historyList.size();
                if (listener != null) {
                    listener.onRegionSelected(2, undoIndex, 0);
                }
                // A lasso needs the background render, so touches stay blocked until LassoTask's
                // onPostExecute clears isProcessing.
                if (operateMode == 0) {
                    isProcessing = true;
                    new LassoTask().execute();
                } else {
                    isProcessing = false;
                }
                break;
            // Cancel drops the live paths without storing anything.
            case MotionEvent.ACTION_CANCEL:
                brushPath.reset();
                mappedPath.reset();
                eraserPath.reset();
                lassoPath.reset();
                break;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (drawMode) {
            return onTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Draws the source into a new view-sized bitmap through imageMatrix, so the mask lines up
     * pixel for pixel with the view. The check reads the parameter while the drawing reads the
     * sourceBitmap field; shown callers pass that field.
     */
    public final void buildScaledBitmap(Bitmap source) {
        if (source == null || measuredWidth <= 0 || measuredHeight <= 0) return;

        maskBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setAlpha(backgroundAlpha);
        canvas.drawBitmap(sourceBitmap, imageMatrix, paint);
        float scaleX = 1.0f * maskBitmap.getWidth() / measuredWidth;
        float scaleY = 1.0f * maskBitmap.getHeight() / measuredHeight;
        maskMatrix.set(imageMatrix);
        // setScale replaces the whole matrix, copied imageMatrix included; since maskBitmap has
        // the view's size both factors are 1 and the mask is drawn 1:1.
        maskMatrix.setScale(scaleX, scaleY);
    }

    //各个图层
    public final void drawContent(Canvas canvas, Bitmap bitmap) {
        // Works on a copy so each frame replays every stored stroke over untouched pixels.
        workBitmap = bitmap.copy(bitmap.getConfig(), true);
        resultCanvas = new Canvas(workBitmap);

        // The erase strokes are cleared from workBitmap (in bitmap pixels) before it is drawn.
        resultCanvas.save();
        // Brush entries clear their fill path, in bitmap pixels, with the stroke width scaled to
        // bitmap pixels and the entry's own blur.
        for (CutoutData cutout : appliedList) {
            maskPaint.setMaskFilter(new BlurMaskFilter(cutout.gradientWidth, BlurMaskFilter.Blur.NORMAL));
            final int currentMode = cutout.mode;
            maskPaint.setStrokeWidth(cutout.scaledStrokeWidth);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (currentMode == 1) {
                maskPaint.setStyle(Paint.Style.STROKE);
                resultCanvas.drawPath(cutout.fillPath, maskPaint);
            }
        }
        // The brush stroke still under the finger is cleared the same way from mappedPath so it
        // shows before lift.
        if (!isUp && operateMode != 3) {
            maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));
            if (operateMode == 1) {
                maskPaint.setStrokeWidth(scaledPaintSize);
                maskPaint.setStyle(Paint.Style.STROKE);
                resultCanvas.drawPath(mappedPath, maskPaint);
            }
        }
        resultCanvas.restore();
        canvas.drawBitmap(workBitmap, imageMatrix, brushPaint);
        // While in eraser mode, and not saving, the whole source is laid over the result at alpha
        // 100 of 255 as a faint guide.
        if (eraserMode && !isSave) {
            brushPaint.setAlpha(100);
            canvas.drawBitmap(sourceBitmap, imageMatrix, brushPaint);
            brushPaint.setAlpha(255);
        }
        // An offscreen layer collects eraser coverage in view pixels; maskBitmap is then drawn
        // into it with SRC_IN.
        int count = canvas.saveLayer(new RectF(0, 0, measuredWidth, measuredHeight), null, Canvas.ALL_SAVE_FLAG);
        canvas.save();
        for (CutoutData cutout : appliedList) {
            maskPaint.setMaskFilter(new BlurMaskFilter(cutout.gradientWidth, BlurMaskFilter.Blur.NORMAL));
            final int currentMode = cutout.mode;
            maskPaint.setStrokeWidth(cutout.strokeWidth);
            // Entries recorded in eraser mode paint blurred opaque coverage (no xfermode); other
            // entries CLEAR, removing coverage laid down earlier in this layer where they cross
            // it.
            if (cutout.eraserMode) {
                maskPaint.setXfermode(null);
            } else {
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            if (currentMode == 3) {
                maskPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(cutout.strokePath, maskPaint);
            } else if (currentMode == 1) {
                maskPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(cutout.strokePath, maskPaint);
            }
        }
        canvas.restore();

        canvas.save();
        // The in-progress stroke follows the same rule, using the live view-pixel path and the
        // current width and blur.
        if (!isUp) {
            maskPaint.setStrokeWidth(paintSize);
            maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));
            if (eraserMode) {
                maskPaint.setXfermode(null);
            } else {
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            if (operateMode == 3) {
                maskPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(eraserPath, maskPaint);
            } else if (operateMode == 1) {
                maskPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(brushPath, maskPaint);
            }
        }
        canvas.restore();
        // Source pixels appear only under eraser coverage; restoreToCount then blends the layer
        // over the cutout result.
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, maskMatrix, compositePaint);
        }
        canvas.restoreToCount(count);
        // The lasso outline is only drawn as a dashed path while the finger is down.
        if (operateMode == 0) {
            if (!isUp) {
                canvas.drawPath(lassoPath, dashPaint);
            }
        }
    }

    /**
     * When offset is non-zero a filled dot marks pointX, pointY and a ring of pointRadius is drawn
     * a further offset below it.
     */
    public final void drawPoint(Canvas canvas) {
        if (!showPoint) return;
        if (offset != 0) {
            pointPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pointX, pointY, pointSize, pointPaint);
        }
        pointPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(pointX, pointY + offset, pointRadius, pointPaint);
    }

    /**
     * Magnifier: renders the current result and touch circle into a copy of cropBitmap, then shows
     * it through a BitmapShader inside a lensSize square in a top corner. Sizes come from
     * cropBitmap (insetRect), not from the view.
     */
    public final void drawLens(Canvas canvas) {
        if (cropBitmap == null) {
            if (sourceBitmap != null) {
                float scaleX = 1.0f * insetRect.width() / sourceBitmap.getWidth();
                float scaleY = 1.0f * insetRect.height() / sourceBitmap.getHeight();
                cropMatrix.postScale(scaleX, scaleY);
                cropBitmap = Bitmap.createBitmap((int) insetRect.width(), (int) insetRect.height(), Bitmap.Config.ARGB_4444);
            }
        }
        Bitmap bitmap = cropBitmap.copy(cropBitmap.getConfig(), true);
        int viewWidth = bitmap.getWidth();
        int viewHeight = bitmap.getHeight();
        Canvas canvas1 = new Canvas(bitmap);
        if (workBitmap != null) {
            canvas1.drawBitmap(workBitmap, imageMatrix, brushPaint);
        }
        if (operateMode == 0) {
            canvas1.drawPath(lassoPath, dashPaint);
        }
        canvas1.drawCircle(pointX, pointY, pointRadius, pointPaint);
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        lensDrawable.getPaint().setShader(shader);
        // The translation puts the touch point at the centre (lensHalfSize, lensHalfSize) of
        // shader space, clamped near edges. Example with lensHalfSize 150, lensSize 300 and a
        // 1000x1200 bitmap: point (400, 500) gives (-250, -350); near the right edge, lensSize -
        // viewWidth = -700 shows the last 300 pixels.
        if (pointX > lensHalfSize && pointX < viewWidth - lensHalfSize &&
                pointY > lensHalfSize && pointY < viewHeight - lensHalfSize) {
            shaderMatrix.setTranslate(lensHalfSize - pointX, lensHalfSize - pointY);
        } else if (pointX < lensHalfSize && pointY < lensHalfSize) {
            shaderMatrix.setTranslate(0, 0);
        } else if (pointX < lensHalfSize && pointY > viewHeight - lensHalfSize) {
            shaderMatrix.setTranslate(0, lensSize - viewHeight);
        } else if (pointX > viewWidth - lensHalfSize && pointY < lensHalfSize) {
            shaderMatrix.setTranslate(lensSize - viewWidth, 0);
        } else if (pointX > viewWidth - lensHalfSize && pointY > viewHeight - lensHalfSize) {
            shaderMatrix.setTranslate(lensSize - viewWidth, lensSize - viewHeight);
        } else if (pointX < lensHalfSize) {
            shaderMatrix.setTranslate(0, lensHalfSize - pointY * 1.0f);
        } else if (pointY < lensHalfSize) {
            shaderMatrix.setTranslate(lensHalfSize - pointX * 1.0f, 0);
        } else if (pointY > viewHeight - lensHalfSize) {
            shaderMatrix.setTranslate(lensHalfSize - pointX * 1.0f, lensSize - viewHeight);
        } else if (pointX > viewWidth - lensHalfSize) {
            shaderMatrix.setTranslate(lensSize - viewWidth, lensHalfSize - pointY * 1.0f);
        }
        // Touching inside the top-left lensSize square moves the lens to the right corner;
        // touching inside the top-right square moves it back; elsewhere the side is kept.
        if (pointX < lensSize && pointY < lensSize) {
            shaderOnRight = true;
        } else if (pointX > viewWidth - lensSize && pointY < lensSize) {
            shaderOnRight = false;
        }
        if (shaderOnRight) {
            lensDrawable.setBounds(viewWidth - lensSize, 0, viewWidth, lensSize);
        } else {
            lensDrawable.setBounds(0, 0, lensSize, lensSize);
        }
        lensDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);

        lensDrawable.draw(canvas);
        // These settings stay on brushPaint after this call, and brushPaint is also the paint for
        // bitmap draws elsewhere.
        brushPaint.setColor(Color.WHITE);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(5);
        if (shaderOnRight) {
            canvas.drawRect(viewWidth - lensSize, 0, viewWidth, lensSize, brushPaint);
        } else {
            canvas.drawRect(0, 0, lensSize, lensSize, brushPaint);
        }
    }

    /**
     * Picks the base image, lassoBitmap first, then aiBitmap when useAi is set, else the source,
     * and layers the touch markers on top. Any exception thrown while drawing ends the frame
     * silently.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        try {
            if (sourceBitmap == null || measuredWidth <= 0) return;

            if (useAi && aiBitmap != null) {
                if (lassoBitmap != null) {
                    drawContent(canvas, lassoBitmap);
                } else {
                    drawContent(canvas, aiBitmap);
                }
            } else {
                if (lassoBitmap != null) {
                    drawContent(canvas, lassoBitmap);
                } else {
                    drawContent(canvas, sourceBitmap);
                }
            }
            drawPoint(canvas);
            if (!isUp) {
                canvas.drawCircle(pointX, pointY, pointRadius, pointPaint);
                if (operateMode == 0) {
                    drawLens(canvas);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A zero height spec size falls back to the width, giving a square view.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width = viewWidth;
        int height = viewHeight > 0 ? viewHeight : viewWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measuredWidth = w;
        measuredHeight = h;
        // insetRect must follow the size before the fit below reads it.
        insetRect.set(rectPadding, rectPadding, w - rectPadding, h - rectPadding);

        // The one-time fit runs from here or from setBitmap, whichever call comes first with a
        // bitmap present once the view is measured.
        if (sourceBitmap != null && needsInit) {
            needsInit = false;
            previewRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            fitImage();
            buildScaledBitmap(sourceBitmap);
        }
    }

    /**
     * Touch entry for drawing. Two-pointer events are refused before anything else, so strokes are
     * single-finger only. A copy of the event is worked on and recycled on every path out of the
     * switch.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() == 2) {
            isMultiTouch = true;
            return false;
        }
        if (isProcessing) return false;
        // Eraser mode before any lasso or brush stroke, with AI off, swallows the gesture; the
        // toast shows at most once until a lift arrives more than 500 ms after it.
        if (operateMode == 3 && isNewStroke && !useAi) {
            if (!toastShown) {
                toastShown = true;
                lastToastTime = System.currentTimeMillis();
                Toast.makeText(context, context.getResources().getString(R.string.cutout_no_select_area), Toast.LENGTH_SHORT).show();
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastToastTime > 500) {
                    toastShown = false;
                }
            }
            return true;
        }
        if (!drawMode || sourceBitmap == null) return super.onTouchEvent(ev);

        MotionEvent event = MotionEvent.obtain(ev);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                hasMoved = false;
                isMultiTouch = false;
                strokePath = new CutoutPath();
                fillPath = new CutoutPath();
                downX = event.getX();
                // Every stroke point is shifted by offset here, so stored paths sit away from the
                // finger.
                downY = event.getY() + offset;
                pointX = downX;
                pointY = downY;
                onStrokeEvent(event, pointX, pointY);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                pointX = event.getX();
                pointY = event.getY() + offset;
                int moveX = (int) (pointX - downX);
                int moveY = (int) (pointY - downY);
                // Recomputed on every move, so a move that comes back within the slop of the
                // touch-down point is not recorded.
                hasMoved = Math.abs(moveX) > touchSlop || Math.abs(moveY) > touchSlop;
                if (event.getPointerCount() == 2) {
                    isMultiTouch = true;
                    float pointDistance = pinchDistance(event);
                    pinchScale += (pointDistance - pinchBaseDistance) * 8 / (insetRect.width() + rectPadding * 2);
                    float scale = pinchScale - lastPinchScale;
                    imageMatrix.setScale(scale, scale, event.getX(), event.getY());
                    lastPinchScale = pinchScale;
                    event.recycle();
                    return true;
                }
                if (hasMoved) {
                    isStroking = true;
                    onStrokeEvent(event, pointX, pointY);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_CANCEL:
            // Only a gesture that passed the slop without a second finger reaches onStrokeEvent on
            // lift; a plain tap records no CutoutData. A cancel passed through takes
            // onStrokeEvent's cancel branch, which stores nothing.
            case MotionEvent.ACTION_UP:
                showPoint = false;
                if (System.currentTimeMillis() - lastToastTime > 500) {
                    toastShown = false;
                }
                hasMoved = false;
                isUp = true;
                Log.e("NewAiCutoutView", "onTouchEvent =" + isMultiTouch);
                if (isStroking && !isMultiTouch) {
                    isStroking = false;
                    onStrokeEvent(event, event.getX(), event.getY() + offset);
                }
                isMultiTouch = false;
                invalidate();
                break;
        }
        event.recycle();
        return true;
    }

    /**
     * eraserMode follows the mode: true only for 3, which switches eraser strokes to coverage
     * instead of CLEAR when drawn.
     */
    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
        if (operateMode == 3) {
            eraserMode = true;
        } else {
            eraserMode = false;
        }
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Takes dp; widths in view pixels and in bitmap pixels are both refreshed, and pointRadius
     * becomes half the width.
     */
    public void setPaintSize(int size) {
        paintSizeDp = size;
        paintSize = NetworkUtils.dpToPx(context, size);
        pointRadius = paintSize / 2;
        scaledPaintSize = (int) (paintSize / imageScale);
        eraserPaint.setStrokeWidth(paintSize);
        maskPaint.setStrokeWidth(paintSize);
        brushPaint.setStrokeWidth(paintSize);
    }

    public void setUp(boolean isUp) {
        this.isUp = isUp;
    }

    /**
     * Builds the lasso result off the main thread. doInBackground reads appliedList and the
     * bitmaps, which isProcessing keeps unchanged by touches; onPostExecute runs on the main
     * thread and stores the result.
     */
    public final class LassoTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... strings) {
            Bitmap result = null;
            // When no lasso entry exists, or lassoResult is not 0, the result stays null and
            // onPostExecute clears lassoBitmap.
            if (lassoResult == 0) {
                Bitmap selected = renderSelection(1);
                if (hasNewCutout) {
                    hasNewCutout = false;
                    if (lassoBitmap == null) {
                        // With no earlier result and two or more lassos, the second-newest
                        // selection is rendered first and combined with the base, then the newest
                        // is combined with it; lassoResult keeps the value of the last call.
                        if (getShutSize() > 1) {
                            lassoBitmap = renderSelection(2);
                            if (useAi && aiBitmap != null) {
                                lassoResult = nativeLasso(aiBitmap, lassoBitmap, aiBitmap.getWidth(), aiBitmap.getHeight());
                            } else {
                                lassoResult = nativeLasso(sourceBitmap, lassoBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                            }
                            lassoResult = nativeLasso(lassoBitmap, selected, selected.getWidth(), selected.getHeight());
                        } else {
                            if (useAi && aiBitmap != null) {
                                lassoResult = nativeLasso(aiBitmap, selected, aiBitmap.getWidth(), aiBitmap.getHeight());
                            } else {
                                lassoResult = nativeLasso(sourceBitmap, selected, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                            }
                        }
                    } else {
                        lassoResult = nativeLasso(lassoBitmap, selected, selected.getWidth(), selected.getHeight());
                    }
                    result = selected;
                }
            }
            return result;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (lassoResult == 1) {
                lassoResult = 0;
            }
            // Assigned even when null, so the next frame falls back to aiBitmap or the source.
            lassoBitmap = bitmap;
            isProcessing = false;
            invalidate();
        }
    }

    /**
     * Copies the base (aiBitmap when useAi and present, else the source) and clears the fill of
     * the tag-th most recent lasso entry. Example: lasso entries at indices 1, 4 and 6 with tag 2
     * stop at index 4. Sets hasNewCutout whenever a lasso entry is seen.
     */
    public final Bitmap renderSelection(int tag) {
        Bitmap result;
        if (useAi && aiBitmap != null) {
            result = aiBitmap.copy(aiBitmap.getConfig(), true);
        } else {
            result = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        }
        Canvas canvas = new Canvas(result);
        int shutCount = 0;
        for (int i = appliedList.size() - 1; i >= 0; i--) {
            final CutoutData cutout = appliedList.get(i);
            if (cutout.mode == 0) {
                shutCount++;
                hasNewCutout = true;
                if (shutCount == tag) {
                    eraserPaint.setMaskFilter(new BlurMaskFilter(cutout.gradientWidth, BlurMaskFilter.Blur.NORMAL));
                    eraserPaint.setStrokeWidth(cutout.strokeWidth);
                    eraserPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(cutout.fillPath, eraserPaint);
                    break;
                }
            }
        }
        // eraserPaint is shared, so blur and style go back to their constructor values; the stroke
        // width is left as set.
        eraserPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.INNER));
        eraserPaint.setStyle(Paint.Style.STROKE);
        return result;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public int getSaveType() {
        return saveType;
    }

    public String getSaveName() {
        return saveName;
    }

    public RectF getCropRectFScale() {
        RectF rectF = new RectF();
        // Any bound still at 0 counts as unset and yields an empty rect. Otherwise each edge grows
        // by paintSize / 2 in integer division: left 100.7, paintSize 85 gives 100.7 - 42,
        // truncated to 58.
        if (cropLeft != 0 && cropTop != 0 && cropRight != 0 && cropBottom != 0) {
            rectF.set((int) ((cropLeft - paintSize / 2)),
                    (int) ((cropTop - paintSize / 2)),
                    (int) (cropRight + paintSize / 2),
                    (int) cropBottom + paintSize / 2);
        }
        return rectF;
    }

    /**
     * Restores saved editor state; lists are appended to, not replaced, so it expects an empty
     * view. Only mode 2 is kept, any other becomes lasso. The listener gets the saved state value,
     * and a LassoTask run rebuilds lassoBitmap while touches are blocked.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        if (cutoutParameter == null) return;
        if (cutoutParameter.historyList != null && cutoutParameter.historyList.size() > 0) {
            historyList.addAll(cutoutParameter.historyList);
        }
        if (cutoutParameter.appliedList != null && cutoutParameter.appliedList.size() > 0) {
            appliedList.addAll(cutoutParameter.appliedList);
        }
        cropBottom = cutoutParameter.bottom;
        cropTop = cutoutParameter.top;
        cropRight = cutoutParameter.right;
        cropLeft = cutoutParameter.left;
        offset = cutoutParameter.offset;
        if (cutoutParameter.operateMode == 2) {
            operateMode = cutoutParameter.operateMode;
        } else {
            operateMode = 0;
        }
        int operateMode = cutoutParameter.state;
        useAi = cutoutParameter.useAi;
        saveType = cutoutParameter.saveType;
        isNewStroke = cutoutParameter.isNewStroke;
        undoIndex = cutoutParameter.undoIndex;
        setShapeTitlePosition(cutoutParameter.shapeTitlePosition);
        if (this.listener != null) {
            listener.onRegionSelected(operateMode, undoIndex, getNextSize());
        }
        isProcessing = true;
        new LassoTask().execute();
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    public Bitmap getDrawBitmap() {
        // Export in view pixels: the current base through imageMatrix, then every brush stroke
        // path cleared at its stored view-pixel width. Eraser-mode entries are not applied here.
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(bitmap);
        resultCanvas.drawColor(Color.TRANSPARENT);
        resultCanvas.setDrawFilter(drawFilter);
        if (useAi && aiBitmap != null) {
            if (lassoBitmap != null) {
                resultCanvas.drawBitmap(lassoBitmap, imageMatrix, brushPaint);
            } else {
                resultCanvas.drawBitmap(aiBitmap, imageMatrix, brushPaint);
            }
        } else {
            if (lassoBitmap != null) {
                resultCanvas.drawBitmap(lassoBitmap, imageMatrix, brushPaint);
            } else {
                resultCanvas.drawBitmap(sourceBitmap, imageMatrix, brushPaint);
            }
        }
        for (CutoutData cutoutData : appliedList) {
            int mode = cutoutData.mode;
            eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.gradientWidth, BlurMaskFilter.Blur.NORMAL));
            if (mode == 1) {
                eraserPaint.setStyle(Paint.Style.STROKE);
                eraserPaint.setStrokeWidth(cutoutData.strokeWidth);
                resultCanvas.drawPath(cutoutData.strokePath, eraserPaint);
            }
        }
        eraserPaint.setStyle(Paint.Style.STROKE);
        return bitmap;
    }

    public Bitmap getAiCoverBitmap() {
        return aiCoverBitmap;
    }

    public Bitmap getAiBitmap() {
        return aiBitmap;
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    public Bitmap getEraserBitmap() {
        // Export of the source through imageMatrix with every eraser-mode stroke cleared from it;
        // nothing else in appliedList is applied.
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(bitmap);
        resultCanvas.drawColor(Color.TRANSPARENT);
        resultCanvas.setDrawFilter(drawFilter);
        resultCanvas.drawBitmap(sourceBitmap, imageMatrix, brushPaint);
        for (CutoutData cutoutData : appliedList) {
            int mode = cutoutData.mode;
            if (mode == 3) {
                eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.gradientWidth, BlurMaskFilter.Blur.NORMAL));
                eraserPaint.setStrokeWidth(cutoutData.strokeWidth);
                eraserPaint.setStyle(Paint.Style.STROKE);
                resultCanvas.drawPath(cutoutData.strokePath, eraserPaint);
            }
        }
        return bitmap;
    }

    public void setChangeAi(boolean changeAi) {

    }

    public int getOperateMode() {
        return operateMode;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBitmap(Bitmap source) {
        sourceBitmap = source;

        // Unmeasured, the fit waits for onSizeChanged.
        if (sourceBitmap != null && needsInit && measuredWidth > 0) {
            needsInit = false;
            previewRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            fitImage();
            buildScaledBitmap(sourceBitmap);
        }
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    //高斯模糊
    public void setGradientWidth(int gradientWidth) {
        // Android's BlurMaskFilter rejects a radius of 0, so it becomes 1; the value only affects
        // strokes recorded later and the live one.
        if (gradientWidth == 0) {
            gradientWidth = 1;
        }
        this.gradientWidth = gradientWidth;
        invalidate();
    }

    public int getShapePosition() {
        return shapePosition;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    public int getShapeTitlePosition() {
        return shapeTitlePosition;
    }

    /**
     * The listener is told after each recorded stroke and after setCutoutParameter, with the undo
     * index and redo count.
     */
    public void setCutoutViewListener(DetailView.DetailListener listener) {
        this.listener = listener;
    }
}
