/*
 * Hosts a poster shop screen. onCreate reads style, path and request settings from the launch
 * intent and styles the system bars. On a first launch it builds a MivaRexFragment and a
 * PosterShopFragment, both aimed at the poster_shop_fragment container. After a re-creation it
 * instead takes the restored PosterShopFragment from that container. Every exit path (system back,
 * the header arrow and onPosterDismiss) goes through posterFragment.finishWithResult with
 * selectPath, so posterFragment must be set before the user can leave.
 */
package com.fenvaro.lib.photos.mivarex.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.h_2;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.e0_2;

import collage.collagemaker.photoeditor.R;

import app.poster.shop.PosterShopFragment;
import app.poster.shop.MivaRexFragment;

import listener.PosterListener;

import util.StatusBarUtils;

public class AllPosterActivity extends h_2 implements View.OnClickListener, PosterListener {

    public AppCompatImageView backButton;
    public PosterShopFragment posterFragment;
    public LinearLayout mainLayout;

    /**
     * 0 selects the light look: dark status and navigation icons with the white bar colours. Any
     * other value selects the black bar colours and keeps the current icon flags.
     */
    public int backgroundType = 0;
    public String selectPath;
    /**
     * Overwritten from the intent. getStringExtra returns null when shop_style_type is absent, and
     * that null is then passed to both fragments.
     */
    public String shopStyleType = "default";
    /**
     * Stays -1 unless the intent carries shop_request_code; it is handed to
     * PosterShopFragment.newInstance.
     */
    public int requestCode = -1;
    public boolean immersiveStatusBar = false;


    @Override
    public final void onPosterDismiss() {
        // A dismiss from the poster listener finishes with false, while both user back actions
        // pass true. With no fragment yet, nothing happens.
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath,false);
        }
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so leaving the screen is left to posterFragment; if
        // it is null, the press is ignored.
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath,true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_poster_shop_back) {
            // Same exit as the system back press, with the same true flag.
            if (posterFragment != null) {
                posterFragment.finishWithResult(selectPath,true);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_poster_layout);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type",0);
            intent.getIntExtra("selectPosition", -1);
            selectPath=intent.getStringExtra("selectPath");
            shopStyleType = intent.getStringExtra("shop_style_type");
            requestCode=intent.getIntExtra("shop_request_code", -1);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar",false);
        }

        e0_2 fm = I1();
        // A restored activity gets both fragments back from the fragment manager.
        if (savedInstanceState == null) {
            androidx.fragment.app.a_2 ft = androidx.appcompat.widget.c_2.c(fm, fm);
            MivaRexFragment fragment = MivaRexFragment.newInstance(backgroundType,true,true,immersiveStatusBar,shopStyleType);
            ft.b(R.id.poster_shop_fragment, fragment);
            ft.m();
        }
        backButton = findViewById(R.id.iv_poster_shop_back);
        mainLayout = findViewById(R.id.ll_main);
        backButton.setOnClickListener(this);

        // Immersive mode leaves the window flags alone. The status bar is coloured through
        // StatusBarUtils, and ll_main is given the status bar height instead of fitting system
        // windows.
        if (immersiveStatusBar) {
            StatusBarUtils.setStatusBarColor(this, R.color.sticker_shop_detail_status_bar_default_color);
            if (immersiveStatusBar) {
                StatusBarUtils.applyStatusBarHeight(mainLayout, StatusBarUtils.getStatusBarHeight(this));
            }
        } else {
            // Fitting system windows pads ll_main for the bars, while the flags below let the
            // window itself draw edge to edge.
            mainLayout.setFitsSystemWindows(true);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int sdkInt = Build.VERSION.SDK_INT;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View view = getWindow().getDecorView();
            int flag = view.getSystemUiVisibility();
            // Dark icons are used only for backgroundType 0. The navigation-bar variant exists
            // only from API 26 (O), so older devices get just the status bar one.
            if (backgroundType == 0) {
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (sdkInt >= Build.VERSION_CODES.O) {
                    flag = flag | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            // Keeps the existing flags and adds the layout flags so content extends under both
            // bars; the padding from setFitsSystemWindows keeps the views clear of them.
            view.setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            // Without this flag the status and navigation bar colours set below are not drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int navColorId = backgroundType == 0 ? R.color.sticker_navigation_bar_color_white :
                    R.color.sticker_navigation_bar_color_black;
            int statusColorId = (backgroundType == 0 ?
                    R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black);
            window.setNavigationBarColor(e0.a_2.d_2.a(this, navColorId));
            window.setStatusBarColor(e0.a_2.d_2.a(this, statusColorId));
            // Display cutout modes exist only from API 28; short-edges lets the window extend into
            // a cutout on the short edges.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }

        e0_2 fragmentManager = I1();
        // The restored poster shop is the container's top fragment, as PosterShopActivity finds it.
        if (savedInstanceState != null
                && fragmentManager.findFragmentById(R.id.poster_shop_fragment) instanceof PosterShopFragment) {
            // Returning here skips building a new PosterShopFragment, so the exit paths act on the
            // restored one.
            posterFragment = (PosterShopFragment) fragmentManager.findFragmentById(R.id.poster_shop_fragment);
            return;
        }
        androidx.fragment.app.a_2 transaction = androidx.appcompat.widget.c_2.c(fragmentManager, fragmentManager);
        // posterFragment is assigned before the transaction runs, so the exit paths can reach it
        // as soon as onCreate returns.
        posterFragment = PosterShopFragment.newInstance(backgroundType, shopStyleType, requestCode,true
        , false,true,"",0,false);
        transaction.b(R.id.poster_shop_fragment, posterFragment);
        transaction.m();

    }




}
