/*
 * Builds and starts the photo editor screen from a caller's options. Builder collects the options,
 * including several alternative field names that callers use; build() folds those alternatives
 * into the main fields and copies everything into a Launcher. Launcher.launch() packs the values
 * into Intent extras for PhotoEditorActivity and starts it, for a result when a request code is
 * set. The static fields are shared process-wide state that nothing shown here reads.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class PhotoEditorLauncher {

    public static String defaultStyle = "default";
    public static boolean defaultEnabled = true;

    public static Context appContext;
    /** The application, set once at start-up. */
    public static Application application;


    /**
     * Mutable option holder. build() changes the Builder itself by merging alternative fields and
     * appending to imageUris, and the Launcher receives the Builder's own list object.
     */
    public static final class Builder {
        public final Activity activity;
        /**
         * A negative value makes the Launcher use a plain startActivity with no result.
         */
        public int requestCode = -1;
        public ArrayList<Uri> imageUris;
        public Uri singleUri;
        public boolean containEraser;
        public String savePath;
        public String editorType;
        public String editorStyle;
        public boolean showStyle;
        public String functionType;
        public String intentUri;
        public String intentFrom;
        public String downloadTipTitle;
        public String downloadTipContent;
        public String jumpAppTipTitle;
        public int jumpAppIcon;
        public String intentAction;
        public String selectPath;
        public int selectPosition;
        public String stickerGroupName;
        public boolean showSetting;
        public boolean transparentBackground;
        public boolean followSystem;
        public String imageFormat;
        public boolean immersiveStatusBar;
        public boolean goBeauty;
        public boolean domestic;
        public boolean useCutoutLib;
        public boolean newMultiple;
        /** Callers' names for imageUris, editorStyle, loadAds and functionType. */
        public ArrayList<Uri> uris;
        public Uri uri;
        public boolean isImmersiveStatusBar;
        public String styleType;
        public boolean showAds = true;
        public String source;
        /**
         * Callers' names: effectKey is the sticker group to open, directEdit opens the editor on
         * the sticker panel, shopTitle is the template picked in a shop. The others the editor
         * doesn't read.
         */
        public boolean showGuide;
        public boolean showRating;
        public boolean enableShare;
        public boolean enableSave;
        public boolean reedit;
        public String effectKey;
        public boolean directEdit;
        public int editorMode;
        public boolean isPreview;
        public String shopTitle;
        public boolean isTemplate;
        public boolean isFromShop;

        /**
         * editorStyle is not defaulted here, so unless it or styleType is set, build() passes null
         * and overwrites the Launcher's "default".
         */
        public Builder(@NonNull Activity activity) {
            this.containEraser = true;
            this.showStyle = false;
            this.functionType = "photoEditor";
            this.intentUri = "collage.photocollage.editor.collagemaker";
            this.jumpAppIcon = -1;
            this.selectPosition = -1;
            this.showSetting = true;
            this.transparentBackground = true;
            this.followSystem = false;
            this.immersiveStatusBar = false;
            this.goBeauty = false;
            this.domestic = false;
            this.useCutoutLib = false;
            this.newMultiple = false;
            this.activity = activity;
            this.imageUris = (new ArrayList());
        }

        @NonNull
        public final PhotoEditorLauncher.Launcher build() {
            Launcher launcher = new Launcher(activity);
            launcher.requestCode = this.requestCode;
            // uris is used only when imageUris is still empty, so an explicit imageUris list wins.
            if (this.uris != null && this.imageUris.size() == 0) {
                this.imageUris.addAll(this.uris);
            }
            // styleType fills editorStyle only when it has not been set.
            if (this.styleType != null && this.editorStyle == null) {
                this.editorStyle = this.styleType;
            }
            // source replaces functionType unconditionally, even over a value set explicitly.
            if (this.source != null) {
                this.functionType = this.source;
            }
            // The alternative flag can only switch immersiveStatusBar on, never off.
            if (this.isImmersiveStatusBar) {
                this.immersiveStatusBar = true;
            }
            // effectKey and shopTitle overwrite stickerGroupName and selectPath whenever they are
            // non-null.
            if (this.effectKey != null) {
                this.stickerGroupName = this.effectKey;
            }
            if (this.shopTitle != null) {
                this.selectPath = this.shopTitle;
            }
            // singleUri is preferred over uri, and either is added only when the list is still
            // empty after the merge; for example, uris=[a] with singleUri=b gives [a].
            Uri uri = this.singleUri != null ? this.singleUri : this.uri;
            if (uri != null && this.imageUris.size() == 0) {
                this.imageUris.add(uri);
            }

            launcher.imageUris = this.imageUris;
            // build() never sets a fragment, so a result-based launch goes through the activity
            // unless fragment is assigned on the Launcher afterwards.
            launcher.fragment = null;
            launcher.containEraser = this.containEraser;
            launcher.savePath = this.savePath;
            launcher.editorType = this.editorType;
            launcher.editorStyle = this.editorStyle;
            launcher.showStyle = this.showStyle;
            launcher.functionType = this.functionType;
            launcher.intentUri = this.intentUri;
            launcher.intentFrom = this.intentFrom;
            launcher.downloadTipTitle = this.downloadTipTitle;
            launcher.downloadTipContent = this.downloadTipContent;
            // removePromotion, keepExif and privateDirectory are fixed here and cannot be set
            // through the Builder.
            launcher.removePromotion = false;
            launcher.jumpAppTipTitle = this.jumpAppTipTitle;
            launcher.jumpAppIcon = this.jumpAppIcon;
            launcher.intentAction = this.intentAction;
            launcher.loadAds = this.showAds;
            launcher.keepExif = false;
            launcher.privateDirectory = false;
            launcher.selectPosition = this.selectPosition;
            launcher.selectPath = this.selectPath;
            launcher.stickerGroupName = this.stickerGroupName;
            launcher.showSetting = this.showSetting;
            launcher.transparentBackground = this.transparentBackground;
            launcher.followSystem = this.followSystem;
            launcher.imageFormat = this.imageFormat;
            launcher.immersiveStatusBar = this.immersiveStatusBar;
            launcher.goBeauty = this.goBeauty;
            launcher.domestic = this.domestic;
            // directEdit maps to category function type 5; otherwise the value is -1.
            launcher.categoryFunctionType = this.directEdit ? 5 : -1;
            launcher.useCutoutLib = this.useCutoutLib;
            launcher.newMultiple = this.newMultiple;
            return launcher;
        }
    }

    /**
     * Holds the final option values for one launch. Its field initialisers apply only when it is
     * built directly, because build() overwrites each field listed there.
     */
    public static final class Launcher {
        public ArrayList<Uri> imageUris;
        public Fragment fragment;
        public int requestCode = -1;
        public boolean containEraser = false;
        public String savePath;
        public String editorType;
        public String editorStyle = "default";
        public boolean showStyle = false;
        public String functionType = "photoEditor";
        public String intentUri = "collage.photocollage.editor.collagemaker";
        public String intentFrom;
        public String downloadTipTitle;
        public String downloadTipContent;
        public String jumpAppTipTitle;
        public int jumpAppIcon = -1;
        public boolean removePromotion = false;
        public String selectPath;
        public String intentAction;
        public boolean loadAds = true;
        public boolean keepExif = false;
        public boolean privateDirectory = false;
        public int selectPosition;
        public String stickerGroupName;
        public boolean showSetting = true;
        public boolean transparentBackground = true;
        public boolean followSystem = false;
        public String imageFormat;
        public boolean immersiveStatusBar = false;
        public boolean goBeauty = false;
        public boolean domestic = false;
        public int categoryFunctionType = -1;
        public boolean useCutoutLib = false;
        public boolean newMultiple = false;
        public final Activity activity;

        /**
         * Same as launch().
         */
        public final void start() {
            launch();
        }

        public final void launch() {
            // With no images the editor is not opened, and nothing tells the caller.
            if (this.imageUris.size() == 0) {
                return;
            }
            Intent intent = new Intent();
            // The target activity is named by a string within the calling activity's package.
            intent.setClassName(this.activity, "com.fenvaro.lib.photos.editor.PhotoEditorActivity");
            // PhotoEditorActivity reads these exact keys. Their spellings mix styles (for example
            // "isTransparentBackground", "keyCategoryFunctionType"), so change them only together
            // with the reading side.
            intent.putParcelableArrayListExtra("extra-image-uris", this.imageUris);
            intent.putExtra("key-contain-eraser", this.containEraser);
            intent.putExtra("key-save-path", this.savePath);
            intent.putExtra("key_editor_type", this.editorType);
            intent.putExtra("key_editor_style", this.editorStyle);
            intent.putExtra("key_is_show_style", this.showStyle);
            intent.putExtra("key_function_type", this.functionType);
            intent.putExtra("key_intent_uri", this.intentUri);
            intent.putExtra("key_download_tip_title", this.downloadTipTitle);
            intent.putExtra("key_down_load_tip_content", this.downloadTipContent);
            intent.putExtra("key_remove_promotion", this.removePromotion);
            intent.putExtra("key_intent_from", this.intentFrom);
            intent.putExtra("key_jump_app_tip_title", this.jumpAppTipTitle);
            intent.putExtra("key_jump_app_icon", this.jumpAppIcon);
            intent.putExtra("key_intent_action", this.intentAction);
            intent.putExtra("key_load_ads", this.loadAds);
            intent.putExtra("key_keep_exif", this.keepExif);
            intent.putExtra("key_private_directory", this.privateDirectory);
            intent.putExtra("key_select_position", this.selectPosition);
            intent.putExtra("key_select_path", this.selectPath);
            // Puts the keep-exif and private-directory values again under the same keys, which
            // leaves those extras as they were.
            intent.putExtra("key_keep_exif", this.keepExif);
            intent.putExtra("key_private_directory", this.privateDirectory);
            intent.putExtra("key_sticker_group_name", this.stickerGroupName);
            intent.putExtra("key_show_setting", this.showSetting);
            intent.putExtra("isTransparentBackground", this.transparentBackground);
            intent.putExtra("key_follow_system", this.followSystem);
            intent.putExtra("key_image_format", this.imageFormat);
            intent.putExtra("isImmersiveStatusBar", this.immersiveStatusBar);
            intent.putExtra("key_go_beauty", this.goBeauty);
            intent.putExtra("key_is_domestic", this.domestic);
            intent.putExtra("keyCategoryFunctionType", this.categoryFunctionType);
            intent.putExtra("key_use_cutout_lib_cutout", this.useCutoutLib);
            intent.putExtra("key_is_new_multiple", this.newMultiple);
            // With a request code, a fragment (if set) receives the result in its own
            // onActivityResult; otherwise the activity does.
            if (this.requestCode >= 0) {
                if (this.fragment != null) {
                    this.fragment.startActivityForResult(intent, this.requestCode, null);
                } else {
                    this.activity.startActivityForResult(intent, this.requestCode);
                }
            } else {
                this.activity.startActivity(intent);
            }

        }

        public Launcher(@NonNull Activity activity) {
            this.activity = activity;
        }
    }
}
