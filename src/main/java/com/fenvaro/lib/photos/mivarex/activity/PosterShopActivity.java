/*
 * Shows a poster group in a PosterShopFragment. onCreate reads the launch intent and restyles the
 * header, poster area and system bars for the "default" or "white" style. It then either takes
 * back the restored fragment from poster_shop_fragment or builds a new one from a Bundle of
 * arguments. Styling runs before the fragment is built because it overwrites backgroundType, which
 * goes into those arguments. Every exit (system back, the header arrow and onShopBack) goes
 * through posterFragment.finishWithResult with selectPath.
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

import app.poster.shop.PosterShopFragment;

import posterlistener.PosterListener;

import o5.NetworkUtils;
import androidx.core.content.ContextCompat;

public class PosterShopActivity extends AppCompatActivity implements View.OnClickListener,PosterListener {

    public AppCompatImageView backButton;
    public AppCompatTextView titleView;
    public PosterShopFragment posterFragment;
    public LinearLayout mainLayout;
    public LinearLayout posterLayout;

    /**
     * Taken from the intent's selectPath extra and null if absent. It is only used as the argument
     * to finishWithResult.
     */
    public String selectPath;
    public int backgroundType = 0;
    public boolean immersiveStatusBar = false;
    public String shopStyleType = "default";
    /**
     * Forwarded unchanged to the fragment as key_is_show_download_icon.
     */
    public boolean showDownloadIcon = false;

    /**
     * Null when the intent has no groupName; it is passed to the fragment as key-group-name.
     */
    public String groupName;


    @Override
    public final void onShopBack() {
        // The listener callback finishes with false; the two user back actions pass true.
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath,false);
        }
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so with no fragment the press does nothing.
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath,true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_poster_shop_back) {
            if (posterFragment != null) {
                // Same exit as the system back press.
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
            showDownloadIcon = intent.getBooleanExtra("key_is_show_download_icon", false);
            backgroundType = intent.getIntExtra("key-background-type",0);
            intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectPath=intent.getStringExtra("selectPath");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar",false);
            // If this is null, neither style branch below runs, nothing is restyled and
            // backgroundType keeps the intent value.
            shopStyleType = intent.getStringExtra("key_shop_style_type");
        }
        backButton = findViewById(R.id.iv_poster_shop_back);
        titleView = findViewById(R.id.tv_poster_shop_title);
        mainLayout = findViewById(R.id.ll_main);
        posterLayout = findViewById(R.id.ll_poster_main);
        backButton.setOnClickListener(this);

        // "default" sets backgroundType 1 and a white arrow tint and title (-0x1 is 0xFFFFFFFF).
        // Only posterLayout is recoloured here; mainLayout is left as laid out.
        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            backButton.setColorFilter(-0x1);
            posterLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            titleView.setTextColor(-0x1);
            if (immersiveStatusBar) {
                // In immersive mode the helper colours the status bar and mainLayout gets the
                // status bar height instead of fitting system windows.
                NetworkUtils.applyStatusBarColor(this, R.color.sticker_shop_detail_default_bg_color);
                NetworkUtils.applyTopPadding(mainLayout, NetworkUtils.getStatusBarHeight(this));
            } else {
                mainLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        } else if ("white".equals(shopStyleType)) {
            // "white" sets backgroundType 0, removes the arrow tint and uses an opaque black title
            // (-0x1000000 is 0xFF000000).
            backgroundType = 0;
            backButton.clearColorFilter();
            posterLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            titleView.setTextColor(-0x1000000);
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this, R.color.sticker_shop_detail_white_bg_color);
                NetworkUtils.applyTopPadding(mainLayout, NetworkUtils.getStatusBarHeight(this));
            } else {
                mainLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The container is searched only after a re-creation, so a first launch always builds a
        // new fragment.
        if (savedInstanceState != null
                && fragmentManager.findFragmentById(R.id.poster_shop_fragment) instanceof PosterShopFragment) {
            posterFragment = (PosterShopFragment) fragmentManager.findFragmentById(R.id.poster_shop_fragment);
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        PosterShopFragment fragment = new PosterShopFragment();
        Bundle args = new Bundle();
        // These keys are what PosterShopFragment receives. Only background type, group name, style
        // and download icon vary; the other values are fixed.
        args.putInt("key-background-type", backgroundType);
        args.putString("key-group-name", groupName);
        args.putBoolean("key_is_from_editor", true);
        args.putInt("key_background_color", -1);
        args.putInt("shop_image_size", -1);
        args.putString("shop_style_type", shopStyleType);
        // The request code is always 1 and the immersive flag always false here, whatever this
        // activity read from its intent.
        args.putInt("shop_request_code", 1);
        args.putBoolean("isImmersiveStatusBar", false);
        args.putBoolean("key_is_show_download_icon", showDownloadIcon);
        fragment.setArguments(args);
        // Stored before the commit so the exit paths can reach the fragment as soon as onCreate
        // returns.
        posterFragment = fragment;
        transaction.add(R.id.poster_shop_fragment, fragment);
        transaction.commit();

    }

    public final void applySystemBarStyle() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int sdkInt = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View decorView = getWindow().getDecorView();
        int flag = decorView.getSystemUiVisibility();
        // Example: "white" gives 0, so the status icons turn dark (and the navigation icons on API
        // 26 and later) with the white bar colours. "default" gives 1 and the black colours.
        boolean isWhiteBg = backgroundType == 0;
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

}
