/*
 * Rounded button that shows a progress fill and centered text. The constructor reads colors, text,
 * text size and progress from XML attributes and builds the paints. onDraw paints the background,
 * clips the fill to it in an offscreen layer, then draws the text. setProgress rewrites the text
 * as a percentage, and touches swap the background color for a pressed look.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import collage.collagemaker.photoeditor.R;

import o5.NetworkUtils;

public class DownloadProgress extends View {

    public String text;
    public int progress;
    /**
     * Drawn width, replaced by the real width in onSizeChanged.
     */
    public int width = 400;
    public int height = 30;
    public int progressColor;
    public int backgroundColor;
    public int textColor = 0xFFFFFFFF;
    public int textSize = 10;
    public int cornerRadius = 50;
    public Paint progressPaint;
    public Paint textPaint;
    public Paint backgroundPaint;
    public PorterDuffXfermode xfermode;
    public String downloadingText;

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With null attrs the constructor returns before any paint is created, and onDraw uses all
        // three paints.
        if (attrs == null) {
            return;
        }
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.DownloadProgress);
        // Attributes are read by position in the DownloadProgress styleable: 0 text, 1 background
        // color, 2 progress color, 3 progress, 4 text color, 5 text size.
        progress = styledAttributes.getInteger(3, 0);
        backgroundColor = styledAttributes.getColor(1, getResources().getColor(R.color.bg_shop_detail_apply_bg_default_color));
        textColor = styledAttributes.getColor(4, getResources().getColor(R.color.bg_shop_detail_apply_text_color));
        text = styledAttributes.getString(0);
        progressColor = styledAttributes.getColor(2, getResources().getColor(R.color.bg_shop_detail_apply_bg_color));
        textSize = styledAttributes.getDimensionPixelSize(5, 10);
        // Height comes from a dimension resource, not from the laid-out view height.
        height = getResources().getDimensionPixelOffset(R.dimen.bg_download_progress_height);
        styledAttributes.recycle();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        cornerRadius = NetworkUtils.dpToPx(context, 25);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        downloadingText = getResources().getString(R.string.background_downloading);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer makes SRC_IN below combine only with the background drawn into it.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        backgroundPaint.setColor(backgroundColor);
        RectF backgroundRect = new RectF();
        backgroundRect.set(0, 0, width, height);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius
                , backgroundPaint);

        // SRC_IN keeps the fill only where the rounded background already has pixels, so the fill
        // takes the button's rounded outline.
        progressPaint.setXfermode(xfermode);
        progressPaint.setColor(progressColor);

        RectF progressRect = new RectF();
        // Fill width is progress percent of width, so progress 25 with width 400 gives 100 px.
        progressRect.set(0, 0, progress / 100.0f * width, height);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius
                , progressPaint);

        progressPaint.setXfermode(null);
        // The xfermode is reset and the layer restored before the text is drawn, so the text draws
        // normally over the composite.
        canvas.restoreToCount(saved);

        float textWidth = textPaint.measureText(text);
        // The text is centered horizontally by half its measured width. Adding a third of the text
        // size to the middle roughly centers the baseline. Integer division applies to width,
        // height and textSize.
        canvas.drawText(text, width / 2 - textWidth / 2, height / 2 + textSize / 3, textPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press and release set fixed resource colors, so a release lands on the apply
                // color even if a different background color was set earlier.
                backgroundColor = getResources().getColor(R.color.bg_shop_detail_apply_bg_down_color);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                backgroundColor = getResources().getColor(R.color.bg_shop_detail_apply_bg_color);
                invalidate();
                break;
            default:
                break;
        }
        // The base class result decides whether later events in the gesture arrive.
        return super.onTouchEvent(event);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
        invalidate();
    }

    public void setProgress(int p) {
        // Values outside 0 to 100 are ignored, with no redraw.
        if (p < 0 || p > 100) {
            return;
        }
        this.progress = p;
        // Zero keeps the current text. Above zero, the text becomes the downloading label, a colon
        // and the percent, as in "label: 37%".
        if(p > 0){
            this.text = downloadingText + ": " + progress + "%";
        }
        postInvalidate();
    }

    public void setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
    }

    public interface DownloadProgressListener {
        void onComplete();
    }
}
