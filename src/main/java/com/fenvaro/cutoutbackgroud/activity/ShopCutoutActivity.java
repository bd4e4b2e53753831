/*
 * Wraps a single CutoutShopFragment in a styled shop screen, forwarding the launch settings to it.
 * The back button is the only control this class handles itself.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cutout.listeners.CutoutShopFragment;

import collage.collagemaker.photoeditor.R;

import gift.GiftListener;
import gift.GiftUtils;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import ui.CutoutConfigHolder;

/*
 * Shop screen that hosts a CutoutShopFragment, passing on the request code,
 * style type, editor-button flag, title style and intercept size from the
 * launching intent.
 */
public class ShopCutoutActivity extends AppCompatActivity implements GiftListener,
        View.OnClickListener {

    public AppCompatImageView backButton;
    public LinearLayoutCompat mainLayout;
    public AppCompatTextView titleText;

    /**
     * -1 when the intent lacks key_shop_request_code; it is forwarded to the fragment unchanged.
     */
    public int requestCode;
    public boolean showEditorButton = false;
    public String styleType = "default"; // default, white
    public String titleStyle = "Dark";

    public int interceptSize = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_shop);

        Intent intent = getIntent();
        if (intent != null) {
            requestCode = intent.getIntExtra("key_shop_request_code", -1);
            showEditorButton = intent.getBooleanExtra("key_shop_show_editor_button",false);
            styleType = intent.getStringExtra("key_shop_style_type");
            titleStyle = intent.getStringExtra("key_title_style");
            // interceptSize falls back to 0 here, while the field keeps its 0 default when there
            // is no intent at all.
            interceptSize = intent.getIntExtra("key_intercept_Size", 0);
        }
        backButton = findViewById(R.id.iv_shop_back);
        titleText = findViewById(R.id.tv_shop_title);
        GiftSwitchView giftSwitchView = findViewById(R.id.cutout_setting_gif);
        mainLayout = findViewById(R.id.ll_shop_cutout_main);
        backButton.setOnClickListener(this);
        // Same styling rule as ShopActivity: only "default" or "white" changes the colors, and any
        // other value keeps the layout's own.
        if ("default".equals(styleType)) {
            int statusColor = getResources().getColor(R.color.bg_background_bg_color);
            Window window = getWindow();
            window.setStatusBarColor(statusColor);
            window.setNavigationBarColor(statusColor);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_background_bg_black_color));
            backButton.clearColorFilter();
            titleText.setTextColor(Color.WHITE);
        } else if ("white".equals(styleType)) {
            CutoutConfigHolder.statusBarColor(this, Color.WHITE,Color.WHITE);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_shop_background_color));
            backButton.setColorFilter(Color.BLACK);
            titleText.setTextColor(Color.BLACK);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.a_2 fragmentTransaction = androidx.appcompat.widget.c_2.c(fragmentManager, fragmentManager);
        Fragment fragment = new CutoutShopFragment();
        // The argument keys mirror the intent extras, so the fragment reads the same names.
        // Fallback values read above (-1, false, 0) travel with it unchanged.
        Bundle arguments = new Bundle();
        arguments.putInt("key_shop_request_code", requestCode);
        arguments.putString("key_shop_style_type", styleType);
        arguments.putBoolean("key_shop_show_editor_button", showEditorButton);
        arguments.putString("key_title_style", titleStyle);
        arguments.putInt("key_intercept_Size", interceptSize);
        fragment.Q1(arguments);
        // R.id.cutout_shop_fragment is the container id handed to the transaction together with
        // the new fragment.
        fragmentTransaction.b(R.id.cutout_shop_fragment, fragment);
        fragmentTransaction.m();
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click arriving here closes the
        // screen.
        finish();
    }


    @Override
    public final void onGiftsLoaded(ArrayList list) {
        // Stores the loaded gift list, refreshes GiftUtils for this activity, then rebuilds the
        // options menu.
        GiftUtils.setGiftList(list);
        GiftUtils.refreshGifts(this);
        invalidateOptionsMenu();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
