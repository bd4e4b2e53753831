/*
 * A frame layout that declares the native routines of the cutoutimage-procs library and sizes
 * itself to a given aspect ratio inside its padded space. onMeasure computes the fitted size and,
 * when sourceBitmap is set, records it in previewRect as a rectangle at the origin. pinchDistance
 * gives the distance between the first two pointers of a touch event.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import collage.collagemaker.photoeditor.R;

public class DetailView extends FrameLayout {

    static {
        // Loads the same library as AlgorithmView. A repeated load of an already loaded library by
        // the same class loader is ignored.
        System.loadLibrary("cutoutimage-procs");
    }

    public native int nativeLasso(Bitmap maskImage, Bitmap outMaskImage, int width, int height);

    public native int nativeApplyFilter(Bitmap sourceImage, Bitmap result, int width, int height, int steps);

    public native int nativeApplyFilterPreview(Bitmap sourceImage, Bitmap imageMask, Bitmap result,
                                               int width, int height, int steps);

    public native int nativeApplyOpaqueFilterPreview(Bitmap sourceImage, Bitmap result, Bitmap imageMask,
                                                     int width, int height);

    public native int nativeApplyFilterAi(Bitmap sourceImage, Bitmap imageMask, Bitmap edgeMask,
                                          Bitmap result, int width, int height, int steps);

    public native int nativeApplyOpaqueFilterAi(Bitmap sourceImage, Bitmap imageMask, Bitmap edgeMask,
                                                Bitmap result, int width, int height, int steps);

    public native int nativeApplyAiMask(Bitmap imageMask, Bitmap outMaskImage, int orientation,
                                        int quality);

    public native int nativeCutoutTwoDetail(Bitmap foreground, Bitmap mask, Bitmap background,
                                            int width, int height);

    public native int nativeCutoutShape(Bitmap imageSrc, Bitmap imageMask, int color, int blackAndWhite);

    public native int nativeApplyEdge(Bitmap sourceImage, Bitmap imageMask, int blurRadius,
                                      int blurNum, int shadowSize);

    /**
     * Callback contract for loading, region selection, image load and save, scale, mask update and
     * reset events.
     */
    public interface DetailListener {
        void onLoadingChanged(boolean loading);

        void onRegionSelected(int radius, int orientation, int mode);

        void onImageLoaded(final Bitmap image, final String msg);

        void onImageSaved(final Bitmap image, final String msg);

        void onScaleChanged(float scale);

        void onMaskUpdated(Bitmap imageMask, Bitmap opaqueMask);

        void onReset();
    }
    public RectF previewRect;

    public int padding = 5;
    public int measuredWidth = 0;
    public int measuredHeight;

    public float aspectRatio = 1;

    public Bitmap sourceBitmap;

    public DetailView(Context context) {
        this(context, null);
    }

    /**
     * 获取两点之间的距离
     */
    public float pinchDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }


    public DetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel value of the padding dimension, which onMeasure subtracts twice from each axis.
        padding = context.getResources().getDimensionPixelSize(R.dimen.cutout_padding);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec) - padding * 2;
        int height = MeasureSpec.getSize(heightMeasureSpec) - padding * 2;
        // A zero or negative height, as with an unspecified spec of size 0, falls back to the
        // width so the fitting math still has a square to work in.
        if (height <= 0) {
            height = width;
        }
        if (aspectRatio == 0) {
            measuredWidth = width;
            measuredHeight = height;
        } else {
            // Wide ratios start from the full width and shrink to the full height when too tall.
            // For example, 990 by 500 available with aspectRatio 1.5 first gives a height of 660,
            // over 500, so the box becomes 750 by 500.
            if (aspectRatio > 1) {
                measuredWidth = width;
                measuredHeight = (int) (width / aspectRatio);
                if (measuredHeight > height) {
                    measuredHeight = height;
                    measuredWidth = (int) (height * aspectRatio);
                }
            } else if (aspectRatio == 1) {
                if (width >= height) {
                    measuredHeight = height;
                    measuredWidth = height;
                } else {
                    measuredHeight = width;
                    measuredWidth = width;
                }
            } else {
                // Tall ratios mirror the wide case. For example, 990 by 2490 available with
                // aspectRatio 0.5 gives a width of 1245, over 990, so the box becomes 990 by 1980.
                measuredHeight = height;
                measuredWidth = (int) (height * aspectRatio);
                if (measuredWidth > width) {
                    measuredWidth = width;
                    measuredHeight = (int) (width * 1 / aspectRatio);
                }
            }
        }
        // previewRect is only rebuilt while a source bitmap is set. Otherwise it keeps its
        // previous value, or stays null if it was never set.
        if (sourceBitmap != null) {
            previewRect = new RectF(0, 0, measuredWidth, measuredHeight);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
