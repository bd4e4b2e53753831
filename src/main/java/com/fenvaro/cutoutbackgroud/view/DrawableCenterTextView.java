/*
 * Text view that shifts its whole content so the drawable and the text sit together in the center.
 * The locale read in the constructor selects the right drawable for right-to-left locales and the
 * left one otherwise. onDraw measures the drawable, padding and text, then translates the canvas
 * before the base class draws.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

import androidx.core.text.TextUtilsCompat;

/**
 * A TextView that centers its compound drawable together with its text.
 */
public class DrawableCenterTextView extends AppCompatTextView {
    /**
     * True for right-to-left locales; it selects the right compound drawable and a leftward shift.
     */
    public boolean drawableRight;

    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context.getResources() != null) {
            if (context.getResources().getConfiguration() != null) {
                Locale systemLocale = context.getResources().getConfiguration().locale;
                int rtlState = TextUtilsCompat.getLayoutDirectionFromLocale(systemLocale);
                // getLayoutDirectionFromLocale returns 1 for right-to-left.
                this.drawableRight = rtlState == 1;
            }
        }

    }

    @Override
    public final void onDraw(Canvas canvas) {
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable
        // and 0 the left.
        Drawable drawable = getCompoundDrawables()[drawableRight ? 2 : 0];
        if (drawable != null) {
            int drawableW = drawable.getIntrinsicWidth();
            float textWidth = getPaint().measureText(getText().toString());
            Rect textBound = new Rect();
            getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), textBound);
            // Content width as the base class lays it out, with drawable, padding and text on one
            // line.
            float realWidth = drawableW + textWidth + getCompoundDrawablePadding();
            canvas.save();
            if (drawableRight) {
                // Translates by half the difference. A 200 px view with 132 px of content shifts
                // by -34 px. Shifts only when the view is wider than its content.
                if (getWidth() > realWidth) {
                    canvas.translate((realWidth - getWidth()) / 2f, 0);
                }
            } else {
                if (getWidth() > realWidth) {
                    // A positive shift moves the content toward the center: a 300 px view with 180
                    // px of content moves right by 60 px.
                    canvas.translate((getWidth() - realWidth) / 2f, 0);
                }
            }
        }
        super.onDraw(canvas);
        if (drawable != null) {
            // Matches the save, which is done only when a drawable exists.
            canvas.restore();
        }
    }
}
