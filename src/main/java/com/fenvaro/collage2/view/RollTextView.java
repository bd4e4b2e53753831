/*
 * A text view that always reports itself focused, so focus-dependent TextView behavior such as
 * marquee scrolling runs without the view holding real input focus.
 */
package com.fenvaro.collage2.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RollTextView extends AppCompatTextView {

    public RollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollTextView(Context context) {
        super(context);
    }

    @Override
    public final boolean isFocused() {
        return true;
    }
}
