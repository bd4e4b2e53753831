/*
 * Shows a single sticker group in StickerDetailFragment2 on its own screen. onCreate takes
 * backgroundType and the group name from the intent, and lets NetworkUtils.themeStyle decide the
 * type unless launched from the editor. It styles the page by that number and adds the fragment,
 * finishing at once when there is no group name. Unlike the other shop screens, it chooses styles
 * by backgroundType rather than a style string and colors the system bars with the page background
 * colors. onShopBack closes the screen.
 */
package com.fenvaro.lib.photos.mivarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import collage.collagemaker.photoeditor.R;

import androidx.core.content.ContextCompat;
import posterlistener.PosterListener;
import app.poster.shop.StickerDetailFragment2;
import o5.NetworkUtils;

public class StickerShowActivity extends AppCompatActivity implements PosterListener {

    /**
     * 0 is the white page and 1 the dark default; any other value skips both style branches but
     * still gives a black window background.
     */
    public int backgroundType = 0;
    public ConstraintLayout showLayout;
    public FrameLayout showContainer;
    public String groupName;
    public boolean fromEditor = false;

    public boolean immersiveStatusBar = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_show_layout);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            groupName = intent.getStringExtra("key-group-name");
            intent.getBooleanExtra("key-full-screen", false);
            fromEditor = intent.getBooleanExtra("key_is_from_editor", false);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        }
        // Outside the editor the app-wide theme replaces the intent's type; a theme matching
        // neither comparison leaves the intent value.
        if (!fromEditor) {
            String newStyle = NetworkUtils.themeStyle;
            if (newStyle == "white") {
                backgroundType = 0;
            } else if (newStyle == "default") {
                backgroundType = 1;
            }
        }

        showLayout = findViewById(R.id.show_layout);
        showContainer = findViewById(R.id.show_container);

        // Branches on the number itself, so an intent value such as 2 gets no layout color and no
        // bar handling.
        if (1 == backgroundType) {
            backgroundType = 1;
            showLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this,R.color.sticker_shop_detail_default_bg_color);
                // 内容区域下移到状态栏之下
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) showContainer.getLayoutParams();
                // A top margin of one status bar height moves the container down below the bar.
                // The cast assumes showContainer sits in a ConstraintLayout and throws
                // ClassCastException otherwise.
                layoutParams.topMargin = NetworkUtils.getStatusBarHeight(this);
                showContainer.setLayoutParams(layoutParams);
            } else {
                showLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        } else if (0 == backgroundType) {
            backgroundType = 0;
            showLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this,R.color.sticker_shop_detail_white_bg_color);
                // 内容区域下移到状态栏之下
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) showContainer.getLayoutParams();
                layoutParams.topMargin = NetworkUtils.getStatusBarHeight(this);
                showContainer.setLayoutParams(layoutParams);
            } else {
                showLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        }
        // The decor view behind the layout gets a matching plain color: white for 0 and black for
        // any other value.
        getWindow().getDecorView().setBackgroundColor(backgroundType == 0 ? Color.WHITE : Color.BLACK);

        // The group name is required; without it nothing is added, and finish() closes the screen
        // straight from onCreate.
        if (groupName != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The detail fragment gets the resolved backgroundType, so it matches the styling
            // chosen above.
            StickerDetailFragment2 fragment = StickerDetailFragment2.newInstance(backgroundType, groupName, fromEditor, immersiveStatusBar);
            transaction.add(R.id.show_container, fragment);
            transaction.commit();
        } else {
            finish();
        }
    }

    @Override
    public final void onShopBack() {
        // The detail fragment's back action closes the whole screen, since that fragment is its
        // only content.
        finish();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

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
        // Here both bars take the page background colors instead of the dedicated bar colors the
        // other shop screens use, so the bars match the page.
        int navigationColor = backgroundType == 0 ? R.color.sticker_shop_detail_white_bg_color : R.color.sticker_shop_detail_default_bg_color;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType != 0 ? R.color.sticker_shop_detail_default_bg_color : R.color.sticker_shop_detail_white_bg_color));
        //全面屏刘海屏显示处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

    }
}
