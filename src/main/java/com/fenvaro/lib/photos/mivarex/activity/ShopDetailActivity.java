/*
 * Shows the detail page of one shop template and routes the result of a gallery pick made from it.
 * onCreate reads the extras written by intent() and derives groupName from editorType and
 * imageSize. It settles backgroundType and the bar styling, then adds MivaRexDetailFragment with
 * those values unless a restored one exists. It also fetches a CutoutHelper from AppConfig.
 * onActivityResult acts only when that helper is present, the result is OK with data, and the
 * request code equals the one given at launch.
 */
package com.fenvaro.lib.photos.mivarex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import collage.collagemaker.photoeditor.R;

import app.imageload.AppConfig;
import androidx.core.content.ContextCompat;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;
import config.ConfigHolder;
import cutout.CutoutHelper;
import app.poster.shop.MivaRexDetailFragment;
import o5.NetworkUtils;

import java.util.ArrayList;

/**
 * Hosts a MivaRexDetailFragment for one shop group. When a gallery pick comes back with the
 * matching request code, it either returns the fragment's title to the caller or opens the picked
 * images in the photo editor.
 */
public class ShopDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 0 for the white style, 1 for the dark default; it is settled in onCreate before the fragment
     * arguments are built, so the fragment starts with the resolved value.
     */
    public int backgroundType = 0;
    public MivaRexDetailFragment detailFragment;
    public LinearLayout detailLayout;
    public FrameLayout shopDetailFrame;
    public String editorType = "free";
    public String styleType = "default";
    public String groupName;
    public String shopFileName;
    //当前图片的尺寸，用于拼接分组名
    public int imageSize = 0;
    public int selectPosition = 0;
    /**
     * Null when AppConfig has no ConfigHolder; onActivityResult then ignores every result.
     */
    public CutoutHelper editor;
    /**
     * Request code handed in by the launcher; only results carrying this same code are handled,
     * and -1 is kept when the extra is missing.
     */
    public int requestCode = -1;
    public boolean immersiveStatusBar = false;
    //是否从编辑器传进来的
    public boolean fromEditor = false;

    /** Opens the detail page of one template of a shop grid ("poster", "splicing" or "free"). */
    public static Intent intent(android.content.Context context, String editorType, String styleType, int imageSize, int position,
                                String fileName, int requestCode, boolean immersiveStatusBar, boolean fromEditor) {
        // Each key written here is read back by onCreate under the same name; renaming one side
        // alone makes onCreate fall back to its defaults (imageSize 2, position 0, requestCode
        // -1).
        return new Intent(context, ShopDetailActivity.class)
                .putExtra("shop_editor_type", editorType)
                .putExtra("shop_style_type", styleType)
                .putExtra("shop_image_size", imageSize)
                .putExtra("shop_select_position", position)
                .putExtra("shop_file_name", fileName)
                .putExtra("shop_request_code", requestCode)
                .putExtra("isImmersiveStatusBar", immersiveStatusBar)
                .putExtra("key_is_from_editor", fromEditor);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_shop_detail);
        Intent intent = getIntent();

        intent.getStringExtra("shop_image_path");

        editorType = intent.getStringExtra("shop_editor_type");
        styleType = intent.getStringExtra("shop_style_type");
        //当前图片的尺寸，用于拼接分组名
        imageSize = intent.getIntExtra("shop_image_size", 2);
        selectPosition = intent.getIntExtra("shop_select_position", 0);
        shopFileName = intent.getStringExtra("shop_file_name");
        requestCode = intent.getIntExtra("shop_request_code", -1);
        immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);

        // The field's initial false is the fallback when the extra is missing.
        fromEditor = intent.getBooleanExtra("key_is_from_editor", fromEditor);

        // groupName joins a prefix to imageSize: "poster" with size 4 gives "posterCollage4" and
        // "splicing" with size 3 gives "splicingCollage3"; "free" and any other type give an empty
        // name.
        if ("poster".equals(editorType)) {
            groupName = "posterCollage" + imageSize;
        } else if ("splicing".equals(editorType)) {
            groupName = "splicingCollage" + imageSize;
        } else {
            groupName = "";
        }
        // Launches that do not come from the editor ignore the style extra and take
        // NetworkUtils.themeStyle instead.
        if (!fromEditor) {
            styleType = NetworkUtils.themeStyle;
            // For the "default" and "white" styles the branches below set backgroundType again, so
            // this mapping is overridden for them.
            if (styleType == "white") {
                backgroundType = 0;
            } else if (styleType == "default") {
                backgroundType = 1;
            }
        }

        shopDetailFrame = findViewById(R.id.shop_detail_frame_layout);
        detailLayout = findViewById(R.id.ll_shop_detail);

        // Dark default style: backgroundType 1 and the dark detail color. In immersive mode only
        // the status bar color is set here, and no top padding is added to the layout.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            detailLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this,R.color.sticker_shop_detail_default_bg_color);
            } else {
                // Outside immersive mode the layout fits the system windows before
                // applySystemBarStyle extends the window behind the bars, which keeps the content
                // clear of them.
                detailLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            detailLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            if (immersiveStatusBar) {
                NetworkUtils.applyStatusBarColor(this,R.color.sticker_shop_detail_white_bg_color);
            } else {
                detailLayout.setFitsSystemWindows(true);
                applySystemBarStyle();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored fragment is reused instead of adding another one.
        detailFragment = (MivaRexDetailFragment) fm.findFragmentById(R.id.shop_detail_frame_layout);
        // On first creation the fragment is built from the values resolved above; a restored
        // fragment keeps the arguments it was created with.
        if (detailFragment == null) {
        FragmentTransaction ft = fm.beginTransaction();
        detailFragment = new MivaRexDetailFragment();
        // The bundle carries the derived groupName and the final backgroundType and styleType
        // rather than the raw extras, so the fragment sees the theme override.
        Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", backgroundType);
        arguments.putString("groupName", groupName);
        arguments.putString("shop_style_type", styleType);
        arguments.putInt("shop_select_position", selectPosition);
        arguments.putString("shop_editor_type", editorType);
        arguments.putInt("shop_request_code", requestCode);
        arguments.putInt("shop_image_size", imageSize);
        arguments.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        arguments.putString("shop_file_name", shopFileName);
        arguments.putBoolean("key_is_from_editor", fromEditor);
        detailFragment.setArguments(arguments);
        ft.add(R.id.shop_detail_frame_layout, detailFragment);
        ft.commit();
        }

        // If the holder is null, editor stays null and gallery results are dropped.
        ConfigHolder configHolder = AppConfig.getConfigHolder();
        if (configHolder != null) {
            editor = configHolder.getCutoutHelper();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data fall through with no action.
        if (resultCode == RESULT_OK && data != null) {
            // The parameter requestCode shadows the field, so this.requestCode is the launch
            // value; results with any other code are ignored here.
            if (editor != null && requestCode == this.requestCode) {
                if (detailFragment != null) {
                    // When launched from the editor, the fragment's shopTitle goes back to the
                    // caller under key_local_path and this page closes; the picked images in data
                    // are not read on this path.
                    if (fromEditor) {
                        String filePath = detailFragment.shopTitle;
                        Intent intent = new Intent();
                        intent.putExtra("key_local_path", filePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Otherwise the picked URIs go to the photo editor together with the
                        // template's title, type and position, and this page stays open beneath
                        // it.
                        String shopTitle = detailFragment.shopTitle;
                        // 把相册选择的图片交给编辑器打开
                        ArrayList<Uri> uris = SimpleGalleryLauncher.getSelectedUris(data);
                        PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(this);
                        builder.uris = uris;
                        builder.editorType = editorType;
                        // The editor style is fixed to "default" here, whatever styleType this
                        // page uses.
                        builder.styleType = "default";
                        builder.editorMode = 17;
                        builder.isPreview = false;
                        builder.selectPosition = selectPosition;
                        builder.shopTitle = shopTitle;
                        builder.isTemplate = true;
                        builder.source = "photoEditor";
                        builder.isFromShop = true;
                        builder.build().start();
                    }
                }
            }
        }
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same bar setup as the other shop activities: the layout extends behind both bars, and icons
     * are dark for backgroundType 0 (navigation icons only from API 26). Bar colors come from the
     * sticker bar color resources, and short-edge cutout mode applies from Android P.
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
}
