/*
 * A ConstraintLayout that sets up system-window inset handling for itself when it is built. Every
 * constructor funnels into the three-argument one, which installs a ConstraintInsetsListener on
 * the view through ViewSupport.Api21 and then adjusts the system bars. On API 30 and later it
 * builds a bars controller around the hosting Activity's window and sets its behavior; on older
 * releases it sets stable, fullscreen layout flags instead.
 */
package com.fenvaro.aicutoutlib.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;

import insets.ConstraintInsetsListener;

import java.util.WeakHashMap;

import viewcompat.BarsController;
import viewcompat.ViewAnimator;
import viewcompat.ViewInsetsHelper;
import viewcompat.ViewSupport;

public class FitSystemConstraintLayout extends ConstraintLayout {
    /**
     * LAYOUT_STABLE keeps the insets reported to the view constant as bars show and hide;
     * LAYOUT_FULLSCREEN lets content extend under the status bar.
     */
    private static final int DEFAULT_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public FitSystemConstraintLayout(Context context) {
        this(context, null);
    }

    public FitSystemConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSystemConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupForInsets(context);
    }

    private void setupForInsets(Context context) {
        ConstraintInsetsListener listener = new ConstraintInsetsListener(this);
        WeakHashMap<View, ViewAnimator> weakHashMap = ViewSupport.animatorMap;
        ViewSupport.Api21.setInsetsListener(this, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only an Activity context gives a window here; for any other context on API 30 and
            // later, neither a controller nor the legacy flags are applied, and only the inset
            // listener takes effect.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Window window = activity.getWindow();
                ViewInsetsHelper insetsCompat = new ViewInsetsHelper(FitSystemConstraintLayout.this);
                BarsController.Impl controller;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    controller = new BarsController.Impl30(window.getInsetsController(), insetsCompat);
                    BarsController.Impl30 impl30 = (BarsController.Impl30) controller;
                    impl30.window = window;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    controller = new BarsController.Impl26(window, insetsCompat);
                } else {
                    controller = new BarsController.ImplLegacy(window, insetsCompat);
                }
                controller.setBarsBehavior(2);
            }
        } else {
            // Lay the content out behind the status bar
            setSystemUiVisibility(DEFAULT_FLAGS);
        }
    }
}
