/*
 * A LinearLayout that configures system-window inset handling for itself during construction. The
 * one- and two-argument constructors delegate to the three-argument one, which attaches an
 * InsetsListener through ViewSupport.Api21. On API 30 and above it then wraps the hosting
 * Activity's window in a bars controller and sets its behavior, while below API 30 it applies
 * stable fullscreen layout flags to itself.
 */
package com.fenvaro.aicutoutlib.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import insets.InsetsListener;

import java.util.WeakHashMap;

import viewcompat.BarsController;
import viewcompat.ViewAnimator;
import viewcompat.ViewInsetsHelper;
import viewcompat.ViewSupport;

public class FitSystemLinearLayout extends LinearLayout {
    /**
     * With these flags the layout is measured as if the bars were always shown, and its content
     * may draw behind the status bar.
     */
    private static final int DEFAULT_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public FitSystemLinearLayout(Context context) {
        this(context, null);
    }

    public FitSystemLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSystemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupForInsets(context);
    }

    private void setupForInsets(Context context) {
        InsetsListener listener = new InsetsListener(this, 0);
        WeakHashMap<View, ViewAnimator> weakHashMap = ViewSupport.animatorMap;
        ViewSupport.Api21.setInsetsListener(this, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If the layout is inflated with a non-Activity context on API 30 or later, no bar
            // controller is created and no flags are set; the inset listener still applies.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Window window = activity.getWindow();
                ViewInsetsHelper insetsCompat = new ViewInsetsHelper(FitSystemLinearLayout.this);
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
