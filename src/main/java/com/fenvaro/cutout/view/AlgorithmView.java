/*
 * A view that loads a native image library and sizes itself to fit a given aspect ratio inside the
 * space its parent offers, minus padding on each side. The nativeCutoutShape method is bound to
 * that library when the class loads.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import collage.collagemaker.photoeditor.R;

public class AlgorithmView extends View {

    public int padding = 5;
    public int measuredWidth = 0;
    public int measuredHeight;


    public float aspectRatio = 1;

    static {
        // Runs once per class load, so the native method is resolvable before any instance exists.
        // If the library is missing, class initialization fails.
        System.loadLibrary("cutoutimage-procs");
    }

    public native int nativeCutoutShape(Bitmap imageSrc, Bitmap imageMask, int color, int drawOutline);

    public AlgorithmView(Context context) {
        this(context, null);
    }

    public AlgorithmView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlgorithmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces the default of 5 with a dimension resource, converted to pixels for this
        // display.
        padding = context.getResources().getDimensionPixelSize(R.dimen.cutout_padding);

    }

    /**
     * The result is the largest box of ratio aspectRatio within the padded space. For example, a
     * 1000-pixel width spec, padding 5 and a zero height spec give 990 by 990 available, and
     * aspectRatio 1.5 then yields 990 by 660. An aspectRatio of 0 fills the space unchanged.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec) - padding * 2;
        int height = MeasureSpec.getSize(heightMeasureSpec) - padding * 2;
        if (height <= 0) {
            height = width;
        }
        if (aspectRatio == 0) {
            measuredWidth = width;
            measuredHeight = height;
        } else {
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
                measuredHeight = height;
                measuredWidth = (int) (height * aspectRatio);
                if (measuredWidth > width) {
                    measuredWidth = width;
                    measuredHeight = (int) (width * 1 / aspectRatio);
                }
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
