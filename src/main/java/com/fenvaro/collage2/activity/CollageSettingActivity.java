/*
 * Settings screen that hosts CollageSettingFragment under a toolbar, with an ad area and a gift
 * menu item. onCreate lays the window out edge to edge, moves the toolbar below the status bar,
 * posts the ad setup onto the ad container, adds the fragment and registers a GiftSwitchView with
 * the lifecycle. onGiftListLoaded stores the gifts and rebuilds the menu, whose gift item
 * onCreateOptionsMenu shows or hides. onDestroy releases the gift view and the ads.
 */
package com.fenvaro.collage2.activity;

import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.screen.StatusBarUtils;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import gift.GiftListener;
import gift.GiftUtils;

import install.AppInstallChecker;

import java.util.ArrayList;

import singleton.SingletonHolder2;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import tasks.DeferredAction;

public class CollageSettingActivity extends AppCompatActivity implements GiftListener, CollageSettingFragment.OnSettingsListener{

    public Toolbar toolbar;
    public GiftSwitchView giftSwitchView;
    public FrameLayout adContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_setting);
        Window window = this.getWindow();
        // The window draws its own bar backgrounds with a white navigation bar, while content is
        // laid out under both bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // From API 28, the area beside short-edge display cutouts also becomes usable for
            // content.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        //Toolbar
        toolbar = findViewById(R.id.Toolbar_1);
        getDelegate().setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.fenvaro_settings));
        }
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setNavigationIcon(R.mipmap.setting_btn_back_black);
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) toolbar.getLayoutParams();
        // Because content starts under the status bar, the toolbar's top margin is set to the
        // status bar height so the toolbar sits just below it.
        params.topMargin = StatusBarUtils.getStatusBarHeight(this);
        toolbar.setLayoutParams(params);

        //广告栏
        adContainer = findViewById(R.id.ad_frame_layout);
        SingletonHolder2<AdsHelper, Application> singletonHolder = AdsHelper.singletonHolder;
        AdsHelper adsHelper = AdsHelper.Companion.getInstance(getApplication());
        // 250 dp converted to pixels: at a density of 3.0 that is 750 px. Posting defers the
        // DeferredAction until the main thread reaches the queued message after onCreate.
        int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getApplicationContext().getResources().getDisplayMetrics());
        adContainer.post(new DeferredAction(this, adHeight, 1));

        //设置内部界面
        CollageSettingFragment settingFragment = new CollageSettingFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, so a recreated activity does
        // not stack a second settings fragment.
        beginTransaction.replace(R.id.fragment_container, settingFragment, null);
        beginTransaction.commit();

        // The gift layout is inflated without a parent; only its GiftSwitchView is kept, for the
        // gift menu item and the gift cover updates.
        View giftView = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_gift_item, null);
        giftSwitchView = giftView.findViewById(R.id.iv_gift_cover);
        getLifecycle().addObserver(giftSwitchView);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (giftSwitchView != null) {
            giftSwitchView.release();
        }
        SingletonHolder2<AdsHelper, Application> singletonHolder = AdsHelper.singletonHolder;
        // The ads tied to the container are removed and released before its child views are
        // cleared.
        AdsHelper.Companion.getInstance(getApplication()).removeAd(202, adContainer);
        AdsHelper.Companion.getInstance(getApplication()).releaseAd(300, adContainer);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    @Override
    public final void onGiftListLoaded(ArrayList giftItems) {
        GiftUtils.setGiftList(giftItems);
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the gift item's visibility
        // reflects the new list.
        invalidateOptionsMenu();
        GiftUtils.updateGiftCover(this, giftSwitchView);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem giftMenuItem = menu.findItem(R.id.ml_menu_gift);
        // The gift item is shown only when AppInstallChecker allows it and gifts are not hidden;
        // otherwise it stays in the menu but is invisible.
        if (AppInstallChecker.isEnabled(this) && !GiftUtils.isGiftHidden()) {
            giftMenuItem.setVisible(true);
            GiftUtils.setupGiftMenu(this, giftMenuItem, giftSwitchView);
        } else {
            giftMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

}
