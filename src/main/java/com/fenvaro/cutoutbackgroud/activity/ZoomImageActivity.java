/*
 * Shows one image full screen. A plain ImageView carries the shared-element animation, and a
 * SubsamplingScaleImageView takes over for pinch-zoom once the enter transition ends. onCreate
 * makes the window draw behind transparent bars, installs SharedElementTransition for enter and
 * exit, postpones the enter transition and loads the path with Glide into the placeholder. Leaving
 * reverses the swap, so the return animation runs on the placeholder again.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.cutout.listeners.ZoomClickListener;
import app.cutout.listeners.ZoomImageListener;
import app.cutout.listeners.ZoomImageLoadListener;

import collage.collagemaker.photoeditor.R;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import androidx.core.app.ActivityCompat;

import ui.SharedElementTransition;

/*
 * Full-screen image viewer with pinch-zoom (via SubsamplingScaleImageView) and
 * shared-element transitions. Launched with the path of the image to show
 * in the "savePath" extra.
 */
public class ZoomImageActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView animImage;
    public SubsamplingScaleImageView zoomImageView;
    public AppCompatImageView backButton;
    public String savePath;

    // Swaps the placeholder image for the zoomable view once the enter transition ends
    public final Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            animImage.setVisibility(View.GONE);
            zoomImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    };

    public Transition enterTransition;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so the window setup comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Lay the content out behind the navigation bar
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        // The transparent navigation bar color set next only takes effect while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        if (w != null) {
            w.setSharedElementEnterTransition(new SharedElementTransition());
            w.setSharedElementExitTransition(new SharedElementTransition());
            w.setAllowReturnTransitionOverlap(true);
            w.setAllowEnterTransitionOverlap(true);
            enterTransition = w.getEnterTransition();
            // The listener is attached only when the window has an enter transition; without one,
            // this listener never reveals the zoom view.
            if (enterTransition != null) {
                enterTransition.addListener(transitionListener);
            }
        }

        setContentView(R.layout.activity_zoom_image);
        animImage = findViewById(R.id.iv_anim);
        zoomImageView = findViewById(R.id.zoom_image_view);

        zoomImageView.setOnClickListener(this);

        backButton = findViewById(R.id.editor_zoom_back);
        backButton.setOnClickListener(this);

        RelativeLayout mainLayout = findViewById(R.id.rl_zoom_main);

        // Holds the enter transition until startPostponedEnterTransition is called, which this
        // class does not do itself.
        postponeEnterTransition();

        // These two dpi values control the tile resolution the view decodes and how far the image
        // can be magnified.
        zoomImageView.setMinimumTileDpi(160);
        zoomImageView.setMinimumDpi(80);
        int statusBarHeight = 0;
        // status_bar_height is looked up from the platform. If it is not found, the id is 0 and
        // the back button keeps a 0 top margin, even though the layout extends under the status
        // bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        backButton.setLayoutParams(layoutParams);

        Intent intent = getIntent();
        if (intent != null) {
            // savePath stays null when the extra is missing, and it is passed to Glide as is.
            savePath = intent.getStringExtra("savePath");
        }
        getResources().getDimensionPixelOffset(R.dimen.bg_zoom_image_padding_left);
        backButton.setOnClickListener(new ZoomClickListener(this));
        zoomImageView.setOnStateChangedListener(new ZoomImageListener(this));
        // Glide decodes the path as a bitmap into the placeholder view, and ZoomImageLoadListener
        // receives the load outcome.
        com.bumptech.glide.Glide.with(animImage).asBitmap().load(savePath).listener(new ZoomImageLoadListener(this))
                .into(animImage);
    }

    @Override
    public void onClick(View v) {
        // Both targets do the same thing: hide the zoomable view, show the placeholder, and finish
        // after the transition so the return animation plays on the placeholder.
        if (v.getId() == R.id.editor_zoom_back) {
            zoomImageView.setVisibility(View.INVISIBLE);
            animImage.setVisibility(View.VISIBLE);
            ActivityCompat.finishAfterTransition(this);
        } else if (v.getId() == R.id.zoom_image_view) {
            zoomImageView.setVisibility(View.INVISIBLE);
            animImage.setVisibility(View.VISIBLE);
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public final void onBackPressed() {
        // Detaching the listener keeps a late onTransitionEnd from showing the zoom view again
        // while the screen is closing.
        if (enterTransition != null) {
            enterTransition.removeListener(transitionListener);
        }
        super.onBackPressed();
    }

    @Override
    public final void finishAfterTransition() {
        if (enterTransition != null) {
            enterTransition.removeListener(transitionListener);
        }
        // The placeholder becomes visible and the zoom view GONE, so the exit transition animates
        // the placeholder rather than the zoom view.
        animImage.setVisibility(View.VISIBLE);
        zoomImageView.setVisibility(View.GONE);
        super.finishAfterTransition();
    }
}
