/*
 * Text view that fills a bar behind its text in proportion to a percentage passed to setProgress.
 * onDraw paints the bar before the base class draws, so the text sits on top.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import collage.collagemaker.photoeditor.R;

import androidx.core.content.ContextCompat;

public class DownLoadProgressView extends AppCompatTextView {
    public Paint progressPaint;
    public RectF progressRect;

    public DownLoadProgressView(Context context) {
        super(context);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (progressPaint != null && progressRect != null) {
            canvas.drawRect(progressRect, progressPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Paint and rect are created on the first call. The bar width is p percent of the current view
     * width, so a 250 px view at p = 40 fills 100 px. Before layout the width is 0, so the bar is
     * empty. postInvalidate lets this be called off the UI thread.
     */
    public void setProgress(int p) {
        if (getContext() != null) {
            if (progressPaint == null) {
                progressPaint = new Paint();
                progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.bg_download_progress_color));
            }
            if(progressRect == null){
                progressRect = new RectF();
            }
            int viewWith = getWidth();
            int viewHeight = getHeight();
            progressRect.set(0, 0, p * 1.0f / 100 * viewWith, viewHeight);
            postInvalidate();
        }
    }
}
