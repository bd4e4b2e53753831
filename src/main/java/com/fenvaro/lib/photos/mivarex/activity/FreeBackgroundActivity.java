/*
 * Shows the free background shop in a FreeShopFragment. onCreate reads the launch intent and
 * restyles the header and system bars for the "default" or "white" style. It then reuses a
 * FreeShopFragment already in sticker_shop_fragment or adds a new one. The style step runs first
 * because it overwrites backgroundType, which applySystemBarStyle and the new fragment both read.
 * On back press the activity reads hasResult, selectionCleared and selectPosition from the
 * fragment to decide whether to return a position; the header arrow finishes with no result.
 */
package com.fenvaro.lib.photos.mivarex.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import collage.collagemaker.photoeditor.R;

import app.poster.shop.FreeShopFragment;

import o5.NetworkUtils;
import androidx.core.content.ContextCompat;

public class FreeBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout mainLayout;
    public LinearLayout freeMainLayout;
    public FreeShopFragment freeBackgroundFragment;
    /**
     * Starts from the intent's key-background-type but is forced to 1 for the "default" style and
     * 0 for "white". 0 is the light look with dark bar icons.
     */
    public int backgroundType = 0;
    public AppCompatImageView backButton;
    public AppCompatTextView titleView;
    public boolean immersiveStatusBar = false;
    /**
     * Null when key_shop_style_type is missing. Then neither style branch runs, nothing is
     * restyled, and backgroundType keeps the intent value.
     */
    public String shopStyleType = "default";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_free_background);
        backButton = findViewById(R.id.iv_free_shop_back);
        titleView = findViewById(R.id.tv_free_shop_title);
        freeMainLayout = findViewById(R.id.ll_free_main);
        mainLayout = findViewById(R.id.ll_main);
        backButton.setOnClickListener(this);
        Intent intent = getIntent();

        // Stays -1 without an intent or extra; it is passed straight to
        // FreeShopFragment.newInstance.
        int selectPosition = -1;
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            selectPosition = intent.getIntExtra("selectPosition", -1);
            shopStyleType = intent.getStringExtra("key_shop_style_type");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        }

        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            // -0x1 is 0xFFFFFFFF, opaque white, so the arrow tint and the title below are white on
            // the default background.
            backButton.setColorFilter(-0x1);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            freeMainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            titleView.setTextColor(-0x1);

            if (immersiveStatusBar) {
                // In immersive mode the helper colours the status bar and mainLayout is handed the
                // status bar height instead of fitting system windows.
                NetworkUtils.applyStatusBarColor(this, R.color.sticker_shop_detail_default_bg_color);
                NetworkUtils.applyTopPadding(mainLayout, NetworkUtils.getStatusBarHeight(this));
            } else {
                // setFitsSystemWindows pairs with applySystemBarStyle, which lets content draw
                // under the bars; without it the header would sit beneath the status bar.
                mainLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        } else if ("white".equals(shopStyleType)) {
            backgroundType = 0;
            // Removes any tint so the arrow keeps its own drawable colour. -0x1000000 below is
            // 0xFF000000, opaque black.
            backButton.clearColorFilter();
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            freeMainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            titleView.setTextColor(-0x1000000);
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this, R.color.sticker_shop_detail_white_bg_color);
                NetworkUtils.applyTopPadding(mainLayout, NetworkUtils.getStatusBarHeight(this));
            } else {
                mainLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        // This lookup runs whether or not savedInstanceState is null, so a FreeShopFragment
        // already in the container is reused rather than a second one being added.
        androidx.fragment.app.Fragment existing = fm.findFragmentById(R.id.sticker_shop_fragment);
        if (existing instanceof FreeShopFragment) {
            freeBackgroundFragment = (FreeShopFragment) existing;
            return;
        }
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        FreeShopFragment fragment = FreeShopFragment.newInstance(backgroundType, selectPosition, true, -1,
                shopStyleType, 1, false, false);

        ft.add(R.id.sticker_shop_fragment, fragment);
        ft.commit();
        // Assigned right after the commit call, so onBackPressed can use it as soon as onCreate
        // returns.
        freeBackgroundFragment = fragment;
    }

    public final void applySystemBarStyle() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int sdkInt = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int flag = decorView.getSystemUiVisibility();
        // Example: "white" sets backgroundType 0, giving dark status icons, dark navigation icons
        // on API 26 and later, and the white bar colours. "default" sets 1 and gets the black
        // colours with the icon flags unchanged.
        boolean isWhiteBg = (backgroundType == 0);
        if (isWhiteBg) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (sdkInt >= Build.VERSION_CODES.O) {
                flag = flag | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        decorView.setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Required for the bar colours set below to be drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int navColorId = isWhiteBg ? R.color.sticker_navigation_bar_color_white :
                R.color.sticker_navigation_bar_color_black;
        int statusColorId = (isWhiteBg ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black);
        window.setNavigationBarColor(ContextCompat.getColor(this, navColorId));
        window.setStatusBarColor(ContextCompat.getColor(this, statusColorId));
        // Cutout modes exist only from API 28; short-edges lets the window use the cutout area on
        // the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so with no fragment the press does nothing.
        if (freeBackgroundFragment != null) {
            // A result is set only when the fragment has no result of its own and its selection
            // was cleared. The intent then carries freePosition with the fragment's
            // selectPosition.
            if (!freeBackgroundFragment.hasResult) {
                if (freeBackgroundFragment.selectionCleared) {
                    if (freeBackgroundFragment.getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("freePosition", freeBackgroundFragment.selectPosition);
                        freeBackgroundFragment.getActivity().setResult(RESULT_OK, intent);
                    }
                }
            }
            // Whenever the fragment exists, the activity finishes through it, with or without a
            // result set above.
            freeBackgroundFragment.getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_free_shop_back) {
            // Finishes directly, without the freePosition result that onBackPressed may set.
            finish();
        }
    }
}
