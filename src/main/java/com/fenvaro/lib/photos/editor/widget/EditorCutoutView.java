/*
 * Cuts a photo by hand and shows the result. setBitmap keeps a private copy and a mask of the same
 * size. applyReset fits the photo once the view has a size and calls rebuild, which redraws the
 * mask from undoList and masks the copy into cacheBitmap; onDraw then paints the background and
 * cacheBitmap through photoToView. Touches are mapped back through the inverse of that matrix, so
 * strokes stay in photo pixels whatever the fit or zoom. A finished stroke reports the history
 * state to the listener, while undo and redo return it to the caller; SaveTask reads only
 * cacheBitmap.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;
import com.fenvaro.cutout.view.ShapeView;

import java.util.ArrayList;

import collage.collagemaker.photoeditor.R;
import o5.NetworkUtils;

/**
 * The hand cutout's drawing view: the photo fitted in the middle over a tiled background, cut by
 * finger strokes. Modes: 0 a lasso that keeps what it closes round, 1 a brush that erases, 3 a
 * brush that brings the photo back (2, shapes, is ShapeView's). Strokes are kept in photo pixels
 * in undoList (undone ones in redoList); after each change the mask starts full again and every
 * stroke is laid on it, and cacheBitmap is the photo through that mask. SaveTask writes it as a PNG.
 */
public class EditorCutoutView extends View {
    public final Context mContext;
    public Bitmap originalBitmap;
    public Bitmap srcBitmap;
    public Bitmap maskBitmap;
    public Bitmap cacheBitmap;
    public Bitmap outputBitmap;
    public BitmapDrawable bgDrawable;
    public DetailView.DetailListener listener;
    public boolean loaded;
    public boolean modified;
    /**
     * Stays true until applyReset runs with a measured width; onSizeChanged fits the photo only
     * while it is true.
     */
    public boolean needInit = true;
    /**
     * Touches are handled only while this is true; otherwise onTouchEvent returns false and the
     * events pass on.
     */
    public boolean drawMode;
    public boolean showPoint;
    public boolean useAi;
    public boolean save;
    /**
     * Read both when a stroke is recorded and when the live stroke is drawn, so a change takes
     * effect on the next stroke.
     */
    public int operateMode;
    public int saveType;
    /** 1 while a SaveTask runs. */
    public int saveTaskState;
    /**
     * Kept equal to undoList.size() after every recorded stroke, undo and redo, and saved as
     * undoIndex.
     */
    public int currentStep;
    /**
     * Blur radius, in photo pixels, given to strokes recorded from now on; 0 means a hard edge.
     */
    public int gradientWidth;
    public int shapePosition;
    public int shapeTitlePosition;
    public String saveName = "cutout";
    /** Brush width and the point's distance from the finger, in view pixels. */
    public float paintSize = 25;
    /**
     * Added to each touch's y before mapping, so the stroke lands offset pixels below the finger;
     * onDraw shifts the point circle by the same amount.
     */
    public float offset;
    /**
     * Used only to turn the brush width into photo pixels when a stroke is recorded.
     */
    public float currentScale = 1;
    public float translateX;
    public float translateY;
    /** Where the fitted photo's corner lies in the view, and its scale. */
    public float drawLeft;
    public float drawTop;
    /**
     * The fit position from the last applyReset, kept apart from drawLeft and drawTop.
     */
    public float initialLeft;
    public float initialTop;
    public float drawScale = 1;
    /** The stroke under the finger, in view pixels and in photo pixels. */
    public final Path touchPath = new Path();
    public final Path drawPath = new Path();
    public final ArrayList<Stroke> undoList = new ArrayList<>();
    public final ArrayList<Stroke> redoList = new ArrayList<>();
    /** The move and zoom on top of the fit. */
    public final Matrix transformMatrix = new Matrix();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** One finished stroke, in photo pixels. */
    public static final class Stroke {
        /**
         * A private copy of the finished path, so later resets of drawPath do not change it.
         */
        final Path path;
        final int mode;
        /**
         * Brush width in photo pixels; lasso strokes ignore it.
         */
        final float width;
        /**
         * Blur radius in photo pixels, taken from gradientWidth when the stroke was recorded.
         */
        final int gradient;

        Stroke(Path path, int mode, float width, int gradient) {
            this.path = path;
            this.mode = mode;
            this.width = width;
            this.gradient = gradient;
        }
    }

    public EditorCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        bgDrawable = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cutout_bg));
        bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(context.getResources().getColor(R.color.cutout_theme_color));
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        // bitmap must not be null. The original is kept as given, and strokes already in undoList
        // stay and are laid on the new photo.
        originalBitmap = bitmap;
        // A copy of its own: the dialog recycles srcBitmap, and the photo stays the editor's
        srcBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The mask has the photo's size, because strokes are stored in photo pixels and are drawn
        // onto it unscaled.
        maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        loaded = true;
        needInit = true;
        applyReset();
    }

    /** Fits the photo in the view, and lays the strokes in force on it again. */
    public void applyReset() {
        if (srcBitmap == null) {
            return;
        }
        // Before layout the width is 0, so only the mask and cache are rebuilt; needInit stays
        // true and onSizeChanged fits the photo later.
        if (getWidth() > 0) {
            needInit = false;
            // The smaller ratio fits the whole photo: a 2000x1000 photo in a 1080x1920 view gives
            // min(0.54, 1.92) = 0.54, so it is drawn 1080x540 at left 0 and top (1920 - 540) / 2 =
            // 690.
            drawScale = Math.min((float) getWidth() / srcBitmap.getWidth(), (float) getHeight() / srcBitmap.getHeight());
            initialLeft = drawLeft = (getWidth() - srcBitmap.getWidth() * drawScale) / 2;
            initialTop = drawTop = (getHeight() - srcBitmap.getHeight() * drawScale) / 2;
        }
        rebuild();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (needInit) {
            applyReset();
        }
    }

    private Matrix photoToView() {
        // Scales photo pixels to the fit, shifts them to the fitted corner, then applies
        // transformMatrix last, in view pixels. onDraw draws through this matrix and onTouchEvent
        // uses its inverse, so both must stay the same.
        Matrix matrix = new Matrix();
        matrix.setScale(drawScale, drawScale);
        matrix.postTranslate(drawLeft, drawTop);
        matrix.postConcat(transformMatrix);
        return matrix;
    }

    private void rebuild() {
        // Opaque black keeps every pixel. CLEAR makes the mask transparent where the photo should
        // go, and strokes are laid in order, so a later stroke overrides an earlier one.
        maskBitmap.eraseColor(Color.BLACK);
        Canvas mask = new Canvas(maskBitmap);
        for (Stroke stroke : undoList) {
            // The blur is set for every stroke, so one stroke's blur never carries over to the
            // next; a blurred mask edge gives a soft cut.
            maskPaint.setMaskFilter(stroke.gradient > 0 ? new BlurMaskFilter(stroke.gradient, BlurMaskFilter.Blur.NORMAL) : null);
            if (stroke.mode == 0) {
                // Everything outside the closed lasso goes
                Path outside = new Path(stroke.path);
                outside.close();
                // An inverse fill covers everything outside the closed path, and clearing it keeps
                // only the inside.
                outside.setFillType(Path.FillType.INVERSE_WINDING);
                maskPaint.setStyle(Paint.Style.FILL);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mask.drawPath(outside, maskPaint);
            } else {
                maskPaint.setStyle(Paint.Style.STROKE);
                maskPaint.setStrokeWidth(stroke.width);
                // Mode 1 clears along the brush. Any other brush mode uses normal drawing with the
                // paint's default opaque black, which puts the mask back and so restores the photo
                // under it.
                maskPaint.setXfermode(stroke.mode == 1 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                mask.drawPath(stroke.path, maskPaint);
            }
        }
        // Made once, at the size of the first photo, and reused after that.
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        Canvas cache = new Canvas(cacheBitmap);
        cache.drawBitmap(srcBitmap, 0, 0, null);
        Paint keep = new Paint();
        // DST_IN keeps the photo in proportion to the mask's alpha, so cleared areas become
        // transparent and blurred edges fade out.
        keep.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cache.drawBitmap(maskBitmap, 0, 0, keep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setBitmap and the first rebuild have run.
        if (cacheBitmap == null) {
            return;
        }
        Matrix matrix = photoToView();
        canvas.save();
        canvas.concat(matrix);
        // The tiled background is bounded to the photo's own area in photo space, so it shows only
        // through the cut-away parts and moves and zooms with the photo.
        bgDrawable.setBounds(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        bgDrawable.draw(canvas);
        canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
        canvas.restore();
        // While save is true, only the background and the cut photo are drawn: no live stroke and
        // no point circle.
        if (save) {
            return;
        }
        // The lasso is shown as a thin dashed line at full alpha; the brushes are shown as a
        // translucent stroke as wide as the brush.
        strokePaint.setStrokeWidth(operateMode == 0 ? 3 : paintSize);
        strokePaint.setAlpha(operateMode == 0 ? 255 : 120);
        strokePaint.setPathEffect(operateMode == 0 ? new DashPathEffect(new float[]{12, 12}, 0) : null);
        canvas.drawPath(touchPath, strokePaint);
        if (showPoint) {
            strokePaint.setPathEffect(null);
            // The circle is drawn at the view's centre, moved down by offset, with the brush width
            // as its diameter.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f + offset, paintSize / 2, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Mode 2 and multi-finger touches are declined by returning false, so they reach whatever
        // handles them further up.
        if (!drawMode || !loaded || operateMode == 2 || event.getPointerCount() > 1) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() + offset;
        float[] point = {x, y};
        Matrix toPhoto = new Matrix();
        // The inverse of photoToView turns the view point into photo pixels, so the stroke stays
        // fixed to the photo whatever the fit and zoom.
        photoToView().invert(toPhoto);
        toPhoto.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touchPath is kept in view pixels only to show the live stroke; drawPath in photo
                // pixels is what gets recorded.
                touchPath.reset();
                drawPath.reset();
                touchPath.moveTo(x, y);
                drawPath.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                touchPath.lineTo(x, y);
                drawPath.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(point[0], point[1]);
                // The view width is turned into photo pixels: a 50-pixel brush at drawScale 0.5
                // and currentScale 2 gives 50 / 0.5 / 2 = 50. A new stroke drops every undone one
                // from redoList.
                undoList.add(new Stroke(new Path(drawPath), operateMode, paintSize / drawScale / currentScale, gradientWidth));
                redoList.clear();
                modified = true;
                currentStep = undoList.size();
                touchPath.reset();
                rebuild();
                if (listener != null) {
                    listener.onRegionSelected(historyState(), currentStep, 0);
                }
                break;
            // Cancel and other actions clear the visible stroke without recording anything.
            default:
                touchPath.reset();
                break;
        }
        invalidate();
        return true;
    }

    /** 3 nothing to undo or redo, 1 only redo, 2 only undo, 0 both. */
    private int historyState() {
        // For example, two strokes drawn and one undone gives 0, since both undo and redo are
        // possible.
        if (undoList.isEmpty()) {
            return redoList.isEmpty() ? 3 : 1;
        }
        return redoList.isEmpty() ? 2 : 0;
    }

    public int undo() {
        return move(undoList, redoList);
    }

    public int redo() {
        return move(redoList, undoList);
    }

    /**
     * The latest stroke moves from one list to the other and the mask is laid again from undoList.
     * An empty source changes nothing and only the state is returned.
     */
    private int move(ArrayList<Stroke> from, ArrayList<Stroke> to) {
        if (!from.isEmpty()) {
            to.add(from.remove(from.size() - 1));
            // Counted from undoList in both directions, since only those strokes are in force.
            currentStep = undoList.size();
            rebuild();
            invalidate();
        }
        return historyState();
    }

    /** The cutout's settings, for the file name (or uri) it was saved under. */
    public CutoutParameter createCutoutParameter(String name, Uri uri, boolean isUri, boolean whiteBackground) {
        CutoutParameter parameter = new CutoutParameter();
        // isUri decides both the enabled flag and whether the name is the uri's string or the
        // given file name.
        parameter.enabled = isUri;
        parameter.name = isUri ? String.valueOf(uri) : name;
        parameter.imageWidth = srcBitmap.getWidth();
        parameter.imageHeight = srcBitmap.getHeight();
        // Only a white or a transparent background can be stored.
        parameter.color = whiteBackground ? Color.WHITE : Color.TRANSPARENT;
        parameter.useAi = useAi;
        parameter.offset = offset;
        parameter.operateMode = operateMode;
        parameter.saveType = saveType;
        parameter.undoIndex = currentStep;
        parameter.shapeTitlePosition = shapeTitlePosition;
        return parameter;
    }

    /** Takes back the settings of createCutoutParameter; null keeps the view's own. */
    public void setCutoutParameter(CutoutParameter parameter) {
        // Only offset, mode, save type and shape title position are taken back; useAi and the undo
        // index are not applied here.
        if (parameter != null) {
            offset = parameter.offset;
            operateMode = parameter.operateMode;
            saveType = parameter.saveType;
            shapeTitlePosition = parameter.shapeTitlePosition;
        }
    }

    /** Writes the cut photo, off the main thread; the listener gets onImageSaved, then onLoadingChanged. */
    public final class SaveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the copy is taken before any
            // later stroke rebuilds cacheBitmap.
            saveTaskState = 1;
            outputBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Returns the written path; onPostExecute treats null as a failed save.
            return ShapeView.savePng(mContext, saveName, outputBitmap);
        }

        @Override
        protected void onPostExecute(String path) {
            saveTaskState = 0;
            // Clearing save lets the next draw show the stroke and point again, but no redraw is
            // asked for here.
            save = false;
            if (listener != null) {
                if (path != null) {
                    // onImageSaved is called only with a path, while onLoadingChanged(false) is
                    // called whether or not the save worked.
                    listener.onImageSaved(outputBitmap, path);
                }
                listener.onLoadingChanged(false);
            }
        }
    }

    public void setPaintSize(float size) {
        // The size goes through NetworkUtils.dpToPx before it is stored, because paintSize is used
        // in view pixels.
        paintSize = NetworkUtils.dpToPx(mContext, size);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setGradientWidth(int gradientWidth) {
        // Only strokes recorded from now on get this blur; recorded strokes keep their own.
        this.gradientWidth = gradientWidth;
    }

    public void setScale(float scale) {
        // Changes nothing on screen; it only divides the widths of strokes recorded from now on.
        currentScale = scale;
    }

    public void setSave(boolean save) {
        this.save = save;
        invalidate();
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setOperateMode(int operateMode) {
        // Takes effect on the next touch and the next draw; recorded strokes keep their own mode.
        this.operateMode = operateMode;
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setCutoutViewListener(DetailView.DetailListener listener) {
        this.listener = listener;
    }
}
