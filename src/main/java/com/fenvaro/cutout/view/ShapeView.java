package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import n5.CutoutSaveParam;

/**
 * Shape cutout: shows the image with a shape over it that a finger drags about, the outside
 * dimmed, and cuts the image to that shape.
 */
public class ShapeView extends AlgorithmView {
    public Bitmap bitmap;
    public Path shapePath;
    /** Centre of the shape in bitmap pixels. */
    public float shapeX;
    public float shapeY;
    public float lastX;
    public float lastY;
    public final Paint dimPaint = new Paint();
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ShapeListener shapeListener;
    /** 1 while a SaveTask runs. */
    public int saveTaskState;
    public String saveName = "cutout";

    /** Receives the shape cut that a SaveTask wrote; onProcessFinished follows every save. */
    public interface ShapeListener {
        void saveCutout(Bitmap bitmap, String fileName, CutoutSaveParam edgeSettings);

        void onProcessFinished();
    }

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(0x99000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        shapeX = bitmap.getWidth() / 2f;
        shapeY = bitmap.getHeight() / 2f;
        requestLayout();
        invalidate();
    }

    public void setShapePath(Path path) {
        shapePath = path;
        invalidate();
    }

    /**
     * The shape in bitmap pixels: its longer side is 60% of the bitmap's shorter side, and it is
     * centred on (shapeX, shapeY).
     */
    public Path getMappedShape() {
        RectF bounds = new RectF();
        shapePath.computeBounds(bounds, true);
        float scale = 0.6f * Math.min(bitmap.getWidth(), bitmap.getHeight())
                / Math.max(bounds.width(), bounds.height());
        Matrix matrix = new Matrix();
        matrix.setTranslate(-bounds.centerX(), -bounds.centerY());
        matrix.postScale(scale, scale);
        matrix.postTranslate(shapeX, shapeY);
        Path mapped = new Path();
        shapePath.transform(matrix, mapped);
        return mapped;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float scale = (float) getWidth() / bitmap.getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (shapePath != null) {
            Path shape = getMappedShape();
            outlinePaint.setStrokeWidth(3 / scale);
            canvas.drawPath(shape, outlinePaint);
            shape.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawPath(shape, dimPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || shapePath == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float scale = (float) getWidth() / bitmap.getWidth();
            shapeX += (event.getX() - lastX) / scale;
            shapeY += (event.getY() - lastY) / scale;
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * A copy of the image with everything outside the shape cleared; with drawOutline the
     * shape's rim is painted in color.
     */
    public Bitmap cutShape(int color, boolean drawOutline) {
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(mask).drawPath(getMappedShape(), new Paint(Paint.ANTI_ALIAS_FLAG));
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        nativeCutoutShape(result, mask, color, drawOutline ? 1 : 0);
        return result;
    }

    public void setShapeViewListener(ShapeListener listener) {
        shapeListener = listener;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    /**
     * Writes bitmap as a PNG named for name and the time into the app's cutout folder; null when
     * it cannot be written.
     */
    public static String savePng(Context context, String name, Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), "cutout");
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Cuts the image to the shape and writes it, off the main thread. */
    public final class SaveTask extends AsyncTask<Void, Void, String> {
        private Bitmap result;

        @Override
        protected void onPreExecute() {
            saveTaskState = 1;
            result = cutShape(0, false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return savePng(getContext(), saveName, result);
        }

        @Override
        protected void onPostExecute(String path) {
            saveTaskState = 0;
            if (shapeListener != null) {
                if (path != null) {
                    shapeListener.saveCutout(result, path, new CutoutSaveParam());
                }
                shapeListener.onProcessFinished();
            }
        }
    }
}
