/*
 * Receives results from AiCutoutDialogFragment and writes them back into
 * AiCutoutBackgroundActivity. Both save callbacks clear isProcessing, record whether the result
 * was a cutout, register the file through SimpleGalleryLauncher, keep the parameter as
 * lastCutoutParameter and swap the bitmap of the cutout layer's current AbsorbSticker. After a
 * cutout, a labelled sticker is re-filtered by its label. Otherwise the edge filter is rebuilt,
 * and when filterPosition is positive a FilterRequest reapplies the filter. The parameter-ready
 * and finished callbacks do nothing.
 */
package app.mivarex;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.fenvaro.aicutoutlib.AiCutoutDialogFragment;
import com.fenvaro.collage2.activity.AiCutoutBackgroundActivity;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutfilterlib.filter.ImageEdge;
import com.fenvaro.cutoutfilterlib.filter.ImageFilterFx;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;
import model.EffectConfig;
import filter.FilterRequest;
import sticker.absorb.AbsorbSticker;
import util.TypedPair;

// 人像抠图的回调。
public final class AiCutoutListener implements AiCutoutDialogFragment.CutoutCallback {

    public final AiCutoutBackgroundActivity activity;

    public AiCutoutListener(AiCutoutBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParameterReady(CutoutParameter parameter) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void release() {
        // Only the busy flag is reset here; the sticker and lastCutoutParameter are left as they
        // are.
        activity.isProcessing = false;
    }

    @Override
    public void onSaveCutout(Bitmap cutBitmap, String fileName, CutoutParameter parameter) {
        // The flag is cleared before the input checks, so an empty file name or a null bitmap
        // still ends processing, and isCutout is set even then.
        activity.isProcessing = false;
        activity.isCutout = true;
        if (!TextUtils.isEmpty(fileName) && cutBitmap != null) {
            /*
             * Step 1：插入图库，
             */
            SimpleGalleryLauncher.Companion.insertCacheImage(activity, fileName);
            activity.lastCutoutParameter = parameter;
            /*
             * Step 2：更新贴纸图
             */
            if (activity.cutoutLayerView != null) {
                // The current item is cast to AbsorbSticker, so a layer item of another type
                // throws ClassCastException here.
                AbsorbSticker sticker = (AbsorbSticker) activity.cutoutLayerView.currentItem;
                if (sticker != null) {
                    sticker.setCutoutParameter(parameter);
                    sticker.stickerName = fileName;
                    sticker.setBitmap(cutBitmap);
                    // A labelled sticker goes through applyLabelFilter alone; the edge and filter
                    // steps below run only for stickers without a label.
                    if (!TextUtils.isEmpty(sticker.label)) {
                        activity.applyLabelFilter(sticker.label, false);
                    } else {
                        /*
                        * 原图更新之后重新渲染边缘
                        * */
                        EffectConfig effectConfig = sticker.effectConfig;
                        ImageEdge.EdgeParams builder = effectConfig.edgeParams;
                        if (builder != null) {
                            // The current edge width is copied in before build. Without an edge
                            // filter, activity.imageFilter keeps its previous value, but the
                            // request below carries no edge filter.
                            builder.level = effectConfig.edgeLevel;
                            activity.edgeFilterPair = new TypedPair<>(ImageFilterFx.class, builder.build());
                        }
                        /*
                        * 原图更新之后重新应用效果
                        * */
                        if (sticker.filterPosition > 0){
                            sticker.pendingRefresh = true;
                            Pair<Bitmap, String> data = new Pair<>(sticker.copyWorkingBitmap(), sticker.stickerName);
                            FilterRequest request = new FilterRequest(data, activity.filterEngine, activity.filterPair);
                            request.edgeFilterPair = builder != null ? activity.edgeFilterPair : null;
                            request.sticker = sticker;
                            activity.applyFilter(request);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveAiBitmap(Bitmap bitmap, String fileName, CutoutParameter parameter) {
        activity.isProcessing = false;
        // Unlike onSaveCutout, isCutout is cleared here, and for a sticker without a label neither
        // the edge filter nor the selected filter is reapplied to the new bitmap.
        activity.isCutout = false;
        if (!TextUtils.isEmpty(fileName) && bitmap != null) {
            /*
             * Step 1：插入图库，
             */
            SimpleGalleryLauncher.Companion.insertCacheImage(activity, fileName);
            activity.lastCutoutParameter = parameter;
            /*
             * Step 2：更新贴纸图
             */
            if (activity.cutoutLayerView != null) {
                AbsorbSticker sticker = (AbsorbSticker) activity.cutoutLayerView.currentItem;
                if (sticker != null) {
                    sticker.setCutoutParameter(parameter);
                    sticker.stickerName = fileName;
                    sticker.setBitmap(bitmap);
                    if (!TextUtils.isEmpty(sticker.label)) {
                        activity.applyLabelFilter(sticker.label, false);
                    }
                }
            }
        }
    }

}
