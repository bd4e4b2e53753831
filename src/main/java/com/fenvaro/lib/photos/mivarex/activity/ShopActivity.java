/*
 * Shows the sticker shop as a ViewPager. Its ShopPagerAdapter builds MivaRexFragment2 pages from
 * the style, immersive and follow-system values read from the launch intent. After the adapter is
 * set, onCreate restyles the shop background and system bars for the "default" or "white" style.
 * When a sticker group is picked through MivaRexListener, openStickerGroup starts
 * StickerShowActivity for that group with the background type that matches the style.
 */
package com.fenvaro.lib.photos.mivarex.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.h_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.e0_2;
import androidx.fragment.app.j0_2;
import androidx.viewpager.widget.ViewPager;

import collage.collagemaker.photoeditor.R;

import model.StickerGroup;

import app.sticker.MivaRexListener;

import app.poster.shop.MivaRexFragment2;

import util.StatusBarUtils;

public class ShopActivity extends h_2 implements MivaRexListener {
    public FrameLayout shopFrameLayout;
    public ViewPager viewPager;
    public ConstraintLayout shopLayout;

    /**
     * Overwritten from the intent. It is null when key_shop_style_type is absent; then no styling
     * runs and openStickerGroup sends no background type.
     */
    public String shopStyleType = "default";
    public boolean immersiveStatusBar = false;
    /**
     * Set to 1 for "default" and 0 for "white", and read only by applySystemBarStyle.
     */
    public int backgroundType = 0;
    /**
     * Defaults to true when the intent lacks key_is_follow_system; it is only forwarded to the
     * pages.
     */
    public boolean followSystem = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_shop);

        Intent intent = getIntent();
        if (intent != null) {
            shopStyleType = intent.getStringExtra("key_shop_style_type");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar",false);
            followSystem = intent.getBooleanExtra("key_is_follow_system", true);
        }

        shopLayout = findViewById(R.id.shop_main);
        shopFrameLayout = findViewById(R.id.edit_shop_frame_layout);

        viewPager = findViewById(R.id.viewPager);

        // The adapter copies the three values here, so later changes to these fields do not reach
        // pages it builds.
        ShopPagerAdapter adapter = new ShopPagerAdapter(I1(), shopStyleType, immersiveStatusBar, followSystem);
        viewPager.setAdapter(adapter);

        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            shopFrameLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            shopLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            // Immersive mode colours the status bar through StatusBarUtils and does not fit system
            // windows.
            if (immersiveStatusBar) {
                StatusBarUtils.setStatusBarColor(this, R.color.sticker_shop_detail_default_bg_color);
                StatusBarUtils.getStatusBarHeight(this);
            } else {
                // Fitting system windows pads shop_main for the bars that applySystemBarStyle lets
                // content draw under.
                shopLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        } else if ("white".equals(shopStyleType)) {
            backgroundType = 0;
            shopLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            shopFrameLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));

            if (immersiveStatusBar) {
                StatusBarUtils.setStatusBarColor(this, R.color.sticker_shop_detail_white_bg_color);
                StatusBarUtils.getStatusBarHeight(this);
            } else {
                shopLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        }
    }

    public final void applySystemBarStyle() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int sdkInt = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int flag = decorView.getSystemUiVisibility();
        // Example: "white" gives 0, so the icons turn dark, with navigation icons only on API 26
        // and later. "default" gives 1 and keeps the current icon flags.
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

        // In white mode both bars take sticker_shop_detail_white_bg_color, the same colour as the
        // shop background; otherwise the black bar colours are used.
        int navColorId = isWhiteBg ? R.color.sticker_shop_detail_white_bg_color :
                R.color.sticker_navigation_bar_color_black;
        int statusColorId = isWhiteBg ? R.color.sticker_shop_detail_white_bg_color : R.color.sticker_status_bar_color_black;
        window.setNavigationBarColor(e0.a_2.d_2.a(this, navColorId));
        window.setStatusBarColor(e0.a_2.d_2.a(this, statusColorId));
        // Cutout modes exist only from API 28; short-edges lets the window use the cutout area on
        // the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public final void openStickerGroup(StickerGroup group) {
        Intent intent = new Intent(this, StickerShowActivity.class);
        // group must not be null, since its groupName is read here and sent as key-group-name.
        final String groupName = group.groupName;
        // Maps the style to the receiver's background type: "default" to 1 and "white" to 0. Any
        // other or null style sends no key-background-type extra.
        if ("default".equals(shopStyleType)) {
            intent.putExtra("key-background-type", 1);
        } else if ("white".equals(shopStyleType)) {
            intent.putExtra("key-background-type", 0);
        }
        // The group screen is told it was not opened from the editor and gets the immersive flag;
        // followSystem is not forwarded.
        intent.putExtra("key_is_from_editor", false);
        intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
        intent.putExtra("key-group-name", groupName);
        startActivity(intent);
    }


    /**
     * Keeps its own copies of the three values so pages can be built later without reading the
     * activity's fields.
     */
    public final class ShopPagerAdapter extends j0_2 {
        public String shopStyleType;
        public boolean immersiveStatusBar;
        public boolean followSystem;

        public ShopPagerAdapter(e0_2 fm, String shopStyleType, boolean immersiveStatusBar, boolean followSystem) {
            super(fm, 0);
            this.shopStyleType = shopStyleType;
            this.immersiveStatusBar = immersiveStatusBar;
            this.followSystem = followSystem;
        }

        // Removes the page fragment and keeps its saved state for later re-creation.
        @Override
        public final void a(ViewGroup container, int position, Object object) {
            // object must be a Fragment; any other type throws ClassCastException here.
            Fragment fragment = (Fragment) object;
            // e is created on the first removal and reused by later ones.
            if (e == null) {
                FragmentManager fragmentManager = this.c;
                e = new androidx.fragment.app.a_2(fragmentManager);
            }
            // Pads f with nulls until index position exists; for example, position 2 on an empty
            // list adds three nulls before the set.
            while (f.size() <= position) {
                f.add(null);
            }
            f.set(position, fragment.i1() ? this.c.e0(fragment) : null);
            g.set(position, null);
            e.g(fragment);
            // h is cleared when it is the fragment just removed, so it does not keep referring to
            // it.
            if (fragment.equals(h)) {
                h = null;
            }
        }

        @Override
        public final Object f(int position, ViewGroup container) {
            return super.f(position, container);
        }

        @Override
        public final Fragment m(int position) {
            // position is ignored. Every page is a new MivaRexFragment2 with the same
            // arguments, starting at select position 1.
            MivaRexFragment2 fragment = new MivaRexFragment2();
            Bundle args = new Bundle();
            // backgroundType is not among the arguments; the page only gets the style string and
            // the immersive and follow-system flags.
            args.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
            args.putString("key_shop_style_type", shopStyleType);
            args.putBoolean("key_is_follow_system", followSystem);
            args.putInt("key_init_select_position", 1);
            fragment.Q1(args);
            return fragment;
        }

        @Override
        public final int c() {
            // A fixed 1, independent of the style or flags.
            return 1;
        }
   }
}
