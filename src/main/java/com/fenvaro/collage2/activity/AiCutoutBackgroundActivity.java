/*
 * Editor screen that opens AiCutoutDialogFragment in three ways and takes the saved cutout back
 * into the editor. showAiCutoutDialog opens the dialog on a file path with the shared listener,
 * which reloads the editor image from the saved path and marks resultHandler as changed;
 * onCutoutRequested opens it on sourcePath with an AiCutoutListener instead. applyCutoutParameter
 * reopens the dialog for an existing AbsorbSticker and writes the result into the layer's current
 * sticker, re-applying its filters where they are set. The cutoutDialogShowing flag keeps that
 * last path to one dialog at a time, and each of its save and release callbacks clears it.
 */
package com.fenvaro.collage2.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.util.Pair;

import app.background2.CutoutResultHandler;
import app.cutout.listeners.EditorFragment;
import app.mivarex.AiCutoutListener;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.aicutoutlib.AiCutoutDialogFragment;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutfilterlib.filter.ImageEdge;
import com.fenvaro.cutoutfilterlib.filter.ImageFilterFx;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;

import model.EffectConfig;

import filter.FilterRequest;

import sticker.absorb.AbsorbSticker;

import theme.ThemeSettings;

import util.TypedPair;

public class AiCutoutBackgroundActivity extends EditorFragment {

    @Override
    public final void onCutoutRequested() {
        AiCutoutDialogFragment cutoutDialogFragment = new AiCutoutDialogFragment();
        Bundle bundle = new Bundle();
        // isUri false tells the dialog to use imagePath; applyCutoutParameter sets it to true only
        // when it fills imageUri instead.
        bundle.putInt("SaveType", 3);
        bundle.putBoolean("isUri", false);
        cutoutDialogFragment.setArguments(bundle);
        cutoutDialogFragment.show(getSupportFragmentManager(), "NewAiCutout2DialogFragment");
        // show() only commits a fragment transaction that runs later, so the path and callback
        // assigned right after it are in place before the dialog fragment is created.
        cutoutDialogFragment.imagePath = sourcePath;
        cutoutDialogFragment.callback = new AiCutoutListener(this);
    }

    @Override
    public final void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Masks out the night bits of the system configuration (for example UI_MODE_NIGHT_YES);
        // when they differ from ThemeSettings.nightMode, darkMode is turned off and
        // lightNavigation on.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNightMode != ThemeSettings.nightMode) {
            darkMode = false;
            lightNavigation = true;
        }
    }


    @Override
    public final void showAiCutoutDialog(String imagePath) {
        AiCutoutDialogFragment cutoutDialogFragment = new AiCutoutDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 3);
        bundle.putBoolean("isUri", false);
        cutoutDialogFragment.setArguments(bundle);
        // Uses a different fragment tag from the other two openers, and the shared listener field
        // rather than a new AiCutoutListener.
        cutoutDialogFragment.show(getSupportFragmentManager(), "AiCutoutDialogFragment");
        cutoutDialogFragment.imagePath = imagePath;
        cutoutDialogFragment.callback = listener;
    }

    /**
     * Both save methods do nothing when the path is null or empty. Otherwise they register the
     * path in the gallery cache, remember the parameter, reload the editor image from that path
     * and mark the result handler as changed.
     */
    private final AiCutoutDialogFragment.CutoutCallback listener = new AiCutoutDialogFragment.CutoutCallback() {
        @Override
        public void onParameterReady(CutoutParameter parameter) {
            // 在开始分割时，可以选择显示加载状态
        }

        @Override
        public void onSaveCutout(Bitmap maskBitmap, String path, CutoutParameter cutoutParameter) {
            if (!TextUtils.isEmpty(path)) {
                SimpleGalleryLauncher.Companion.insertCacheImage(AiCutoutBackgroundActivity.this, path);
                Toast.makeText(AiCutoutBackgroundActivity.this, getResources().getText(R.string.saving), Toast.LENGTH_SHORT).show();
                lastCutoutParameter = cutoutParameter;
                // cutoutLayerView may be null. The parameter is still kept in lastCutoutParameter
                // either way.
                if (cutoutLayerView != null) {
                    cutoutLayerView.locked = true;
                    cutoutLayerView.parameter = cutoutParameter;
                }
                loadImage(path, false, false);
                CutoutResultHandler handler = resultHandler;
                handler.changed = true;
                handler.update();
            }
        }

        @Override
        public void onSaveAiBitmap(Bitmap originBitmap, String path, CutoutParameter cutoutParameter) {
            if (!TextUtils.isEmpty(path)) {
                SimpleGalleryLauncher.Companion.insertCacheImage(AiCutoutBackgroundActivity.this, path);
                Toast.makeText(AiCutoutBackgroundActivity.this, getResources().getText(R.string.fenvaro_saved), Toast.LENGTH_SHORT).show();
                lastCutoutParameter = cutoutParameter;
                if (cutoutLayerView != null) {
                    cutoutLayerView.locked = true;
                    cutoutLayerView.parameter = cutoutParameter;
                }
                // Unlike onSaveCutout, this path clears filterPair before loading the image, and
                // it shows the saved message instead of the saving one.
                filterPair = null;
                loadImage(path, false, false);
                CutoutResultHandler backgroundHandler = resultHandler;
                backgroundHandler.changed = true;
                backgroundHandler.update();
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void release() {

        }
    };

    @Override
    public final void applyCutoutParameter(AbsorbSticker sticker) {
        CutoutParameter value = sticker.cutoutParameter;
        // A sticker without a cutout parameter cannot be reopened, and while a dialog opened here
        // is showing, further calls return at once, so two quick taps open a single dialog.
        if (value != null && !cutoutDialogShowing) {
            cutoutDialogShowing = true;
            AiCutoutDialogFragment cutoutDialogFragment = new AiCutoutDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("SaveType", 3);
            // enabled decides how name is read: true parses it as a Uri for imageUri, false passes
            // it on as a file path in imagePath.
            bundle.putBoolean("isUri", value.enabled);
            cutoutDialogFragment.setArguments(bundle);
            cutoutDialogFragment.show(getSupportFragmentManager(), "NewAiCutout2DialogFragment");
            if (value.enabled) {
                Uri uri = Uri.parse(value.name);
                cutoutDialogFragment.imageUri = uri;
            } else {
                cutoutDialogFragment.imagePath = value.name;
            }
            cutoutDialogFragment.cutoutParameter = sticker.cutoutParameter;
            cutoutDialogFragment.aiEnabled = sticker.cutoutParameter.smoothEdges;
            cutoutDialogFragment.callback = new AiCutoutDialogFragment.CutoutCallback() {

                @Override
                public void onParameterReady(CutoutParameter parameter) {

                }

                @Override
                public void onSaveCutout(Bitmap maskBitmap, String path, CutoutParameter cutoutParameter) {
                    SimpleGalleryLauncher.Companion.insertCacheImage(AiCutoutBackgroundActivity.this, path);
                    // The guard is lifted before the result is checked, so a discarded result
                    // still lets the next request open a dialog.
                    cutoutDialogShowing = false;
                    if (!TextUtils.isEmpty(path) && maskBitmap != null) {
                        lastCutoutParameter = cutoutParameter;
                        if (cutoutLayerView != null) {
                            // The result goes to the layer's current item, cast to AbsorbSticker,
                            // not to the sticker argument captured earlier.
                            AbsorbSticker targetSticker = (AbsorbSticker) cutoutLayerView.currentItem;
                            if (targetSticker != null) {
                                targetSticker.setCutoutParameter(cutoutParameter);
                                targetSticker.stickerName = path;
                                targetSticker.setBitmap(maskBitmap);
                                // A labelled sticker is refiltered through applyLabelFilter;
                                // otherwise its own edge settings and filter position decide what
                                // is run again.
                                if (!TextUtils.isEmpty(targetSticker.label)) {
                                    applyLabelFilter(targetSticker.label, false);
                                } else {
                                    EffectConfig effectConfig = targetSticker.effectConfig;
                                    ImageEdge.EdgeParams edgeConfig = effectConfig.edgeParams;
                                    if (edgeConfig != null) {
                                        // The sticker's stored edge level is copied into the
                                        // params before build, so the rebuilt edge filter uses
                                        // that level; the activity's edgeFilterPair is replaced
                                        // only when params exist.
                                        edgeConfig.level = effectConfig.edgeLevel;
                                        edgeFilterPair = new TypedPair<>(ImageFilterFx.class, edgeConfig.build());
                                    }
                                    // Only a filter position above 0 starts a new FilterRequest;
                                    // at 0 or below, the sticker keeps the mask bitmap just set.
                                    if (targetSticker.filterPosition > 0) {
                                        targetSticker.pendingRefresh = true;
                                        // The request source pairs the sticker's working bitmap
                                        // from copyWorkingBitmap with its new path, and the
                                        // request carries the activity's current filterPair.
                                        Pair<Bitmap, String> source = new Pair<>(targetSticker.copyWorkingBitmap(), targetSticker.stickerName);
                                        FilterRequest request = new FilterRequest(source, filterEngine, filterPair);
                                        // Without an edge config the request carries no edge
                                        // filter.
                                        request.edgeFilterPair = edgeConfig != null ? edgeFilterPair : null;
                                        request.sticker = targetSticker;
                                        applyFilter(request);
                                    }
                                }
                            }
                        }
                    }

                }

                @Override
                public void onSaveAiBitmap(Bitmap originBitmap, String path, CutoutParameter cutoutParameter) {
                    cutoutDialogShowing = false;
                    // This callback also clears awaitingCutout, and it only reapplies a label
                    // filter; edge and position-based filters are not run again here.
                    awaitingCutout = false;
                    if (!TextUtils.isEmpty(path) && originBitmap != null) {
                        SimpleGalleryLauncher.Companion.insertCacheImage(AiCutoutBackgroundActivity.this, path);
                        lastCutoutParameter = cutoutParameter;
                        if (cutoutLayerView != null) {
                            AbsorbSticker targetSticker = (AbsorbSticker) cutoutLayerView.currentItem;
                            if (targetSticker != null) {
                                targetSticker.setCutoutParameter(cutoutParameter);
                                targetSticker.stickerName = path;
                                targetSticker.setBitmap(originBitmap);
                                if (!TextUtils.isEmpty(targetSticker.label)) {
                                    applyLabelFilter(targetSticker.label, false);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void release() {
                    // Because the guard is cleared here too, any of the three callbacks lets
                    // applyCutoutParameter open a dialog again.
                    cutoutDialogShowing = false;
                }
            };
        }
    }

}
