/*
 * Hosts SplicingShopFragment under a title bar with a back button, styled dark or white from the
 * style extra. onCreate reads the extras and tints the back icon and title to contrast with the
 * background. It then fits or pads for the status bar and adds the fragment with the resolved
 * backgroundType and styleType. The back key, the back button and onShopBack all hand closing to
 * posterFragment.dismiss with selectPath; the key and the button pass true, and onShopBack passes
 * false.
 */
package com.fenvaro.lib.photos.mivarex.activity;

import android.content.Intent;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentTransaction;

import collage.collagemaker.photoeditor.R;

import androidx.core.content.ContextCompat;
import posterlistener.PosterListener;
import app.poster.shop.SplicingShopFragment;
import o5.NetworkUtils;

public class SplicingShopActivity extends AppCompatActivity implements View.OnClickListener, PosterListener {

    public int backgroundType = 0;
    public AppCompatTextView titleView;
    public AppCompatImageView backButton;
    public LinearLayout posterMainLayout;
    /**
     * Read from the intent and passed to the fragment as the group it shows.
     */
    public String groupName;
    /**
     * Read from the intent and passed on in every dismiss call.
     */
    public String selectPath;
    public boolean immersiveStatusBar = false;
    public String styleType = "default";
    public LinearLayout mainLayout;
    public SplicingShopFragment posterFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_poster_layout);

        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectPath = intent.getStringExtra("selectPath");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            // A missing extra leaves styleType null, so neither style branch runs: the layout
            // keeps its own colors and backgroundType keeps the intent value.
            styleType = intent.getStringExtra("key_shop_style_type");
        }

        LinearLayout topLayout = findViewById(R.id.ll_splicing_top);
        posterMainLayout = findViewById(R.id.ll_poster_main);
        backButton = findViewById(R.id.iv_poster_shop_back);
        titleView = findViewById(R.id.tv_poster_shop_title);
        mainLayout = findViewById(R.id.ll_main);
        // Clicks on the back button arrive in onClick, which matches them by view id.
        backButton.setOnClickListener(this);

        // Dark style: the back icon is tinted white and the title drawn white, so both stay
        // readable on the dark background.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            backButton.setColorFilter(Color.WHITE);
            posterMainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            titleView.setTextColor(Color.WHITE);
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this, R.color.sticker_shop_detail_default_bg_color);
                // In immersive mode the main layout is padded down by the status bar height
                // instead of fitting the system windows.
                NetworkUtils.applyTopPadding(mainLayout, NetworkUtils.getStatusBarHeight(this));
            } else {
                mainLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            // clearColorFilter drops any tint so the icon shows its own colors on the white
            // background, next to a black title.
            backButton.clearColorFilter();
            posterMainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            titleView.setTextColor(Color.BLACK);
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this, R.color.sticker_shop_detail_white_bg_color);
                NetworkUtils.applyTopPadding(mainLayout, NetworkUtils.getStatusBarHeight(this));
            } else {
                mainLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment receives the resolved backgroundType and styleType; the other arguments are
        // fixed values.
        posterFragment = SplicingShopFragment.newInstance(backgroundType, groupName, true,
                -1, styleType, 1, false);
        ft.add(R.id.poster_shop_fragment, posterFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        if (posterFragment != null) {
            posterFragment.dismiss(selectPath, true);
        }
    }

    @Override
    public final void onShopBack() {
        // Same call as the back key but with false, which lets the fragment tell a close it
        // requested apart from the back key or button.
        if (posterFragment != null) {
            posterFragment.dismiss(selectPath, false);
        }
    }

    /**
     * Builds the bars as the other shop activities do: the layout extends behind both bars, and
     * icons are dark for backgroundType 0. Colors come from the sticker bar resources, and
     * short-edge cutout mode applies from Android P.
     */
    public final void applySystemBarStyle() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int currentSdkVersion = android.os.Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int systemVisibility = decorView.getSystemUiVisibility();
        //白色背景使用黑色文字
        if (backgroundType == 0) {
            systemVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (currentSdkVersion >= 26) {//文字灰色
                systemVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }

        decorView.setSystemUiVisibility(
                systemVisibility
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int navigationColor = backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));
        //全面屏刘海屏显示处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it behaves like the back key by passing true.
        int id = v.getId();
        if (id == R.id.iv_poster_shop_back) {
            if (posterFragment != null) {
                posterFragment.dismiss(selectPath, true);
            }
        }
    }
}
