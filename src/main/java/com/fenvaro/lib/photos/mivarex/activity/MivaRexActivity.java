/*
 * Runs the sticker shop screen: a grid fragment (MivaRexFragment), with a detail page
 * (StickerDetailFragment2) pushed over it when a group is chosen. onCreate reads the launch extras
 * and picks backgroundType from styleType: "default" gives 1, the dark page, and "white" gives 0.
 * It then colors the layout, either pads for the status bar or hands the bars to
 * applySystemBarStyle, and adds the grid only on first creation. onGroupSelected stacks the detail
 * fragment in the same container with a back stack entry, and onShopBack pops that entry to return
 * to the grid.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.download.bean.StickerGroup;

import app.sticker.MivaRexListener;

import androidx.core.content.ContextCompat;
import posterlistener.PosterListener;
import app.poster.shop.StickerDetailFragment2;
import app.poster.shop.MivaRexFragment;
import o5.NetworkUtils;

public class MivaRexActivity extends AppCompatActivity implements MivaRexListener, PosterListener {

    public LinearLayout shopLayout;
    public ConstraintLayout shopMainLayout;
    /**
     * 0 means the white style and 1 the dark default style; the style branches in onCreate
     * overwrite the value passed in the intent.
     */
    public int backgroundType = 0;
    public boolean immersiveStatusBar = false;
    public boolean fromEditor = false;
    public String styleType = "default";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_shop_layout);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            fromEditor = intent.getBooleanExtra("key_is_from_editor", false);
            // getStringExtra returns null when the extra is absent, so the initial "default" is
            // replaced by null; neither style branch below then runs, and backgroundType keeps the
            // intent value.
            styleType = intent.getStringExtra("key_shop_style_type");
        }

        shopMainLayout = findViewById(R.id.sticker_shop_main);
        shopLayout = findViewById(R.id.sticker_shop);
        if ("default".equals(styleType)) {
            backgroundType = 1;
            shopLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            // In immersive mode the main layout is padded down by the status bar height from
            // NetworkUtils instead of fitting the system windows.
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this,R.color.sticker_shop_detail_default_bg_color);
                NetworkUtils.applyTopPadding(shopMainLayout, NetworkUtils.getStatusBarHeight(this));
            } else {
                shopLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            shopLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this,R.color.sticker_shop_detail_white_bg_color);
                NetworkUtils.applyTopPadding(shopMainLayout, NetworkUtils.getStatusBarHeight(this));
            } else {
                shopLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        }
        // After recreation the FragmentManager restores the grid fragment itself; adding it again
        // would put a second copy in the container.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MivaRexFragment fragment = MivaRexFragment.newInstance(backgroundType, true, fromEditor, immersiveStatusBar, styleType);
        transaction.add(R.id.sticker_shop_fragment, fragment);
        transaction.commit();
    }

    @Override
    public final void onGroupSelected(StickerGroup sticker) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The group's fileName is the key handed to the detail page. The page is added on top of
        // the grid rather than replacing it, so the grid stays in place underneath.
        StickerDetailFragment2 detailFragment2 = StickerDetailFragment2.newInstance(backgroundType, sticker.fileName, fromEditor, immersiveStatusBar);
        transaction.add(R.id.sticker_shop_fragment, detailFragment2);
        // The named back stack entry lets onShopBack or the system back key remove the detail page
        // and show the grid again.
        transaction.addToBackStack("shop2detail");
        transaction.commit();
    }

    @Override
    public final void onShopBack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Extends the layout behind the status and navigation bars and colors both bars for
     * backgroundType; callers set fitsSystemWindows on the layout first so its content is padded
     * back clear of the bars. It reads backgroundType for every choice, so it must run after that
     * value is final.
     */
    public final void applySystemBarStyle() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int currentSdkVersion = android.os.Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        // The current flags are read and ORed into, so flags already set on the decor view survive
        // this update.
        int systemVisibility = decorView.getSystemUiVisibility();
        //白色背景使用黑色文字
        if (backgroundType == 0) {
            // For the white style (0) the bar icons are drawn dark, and on API 26 and up the
            // navigation bar icons too; style 1 adds neither flag.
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
        // Without this flag the window does not draw the bar backgrounds, and the two color calls
        // below would have no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int navigationColor = backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));
        //全面屏刘海屏显示处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // From Android P, short-edges mode lets content extend into a display cutout;
            // setAttributes is needed for the window to apply the changed parameters.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

    }
}
