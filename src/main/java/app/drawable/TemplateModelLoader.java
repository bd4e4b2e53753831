/*
 * Glide model loader that turns a Sticker model into load data run by an XmlDrawableFetcher.
 */
package app.drawable;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.lang.ref.WeakReference;

import com.fenvaro.lib.photos.download.bean.Sticker;

public final class TemplateModelLoader implements ModelLoader {
    public WeakReference<Context> contextRef;

    public TemplateModelLoader(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    @Override
    public final boolean handles(Object obj) {
        Sticker stickerItem = (Sticker) obj;
        return true;
    }

    @Override
    public final ModelLoader.LoadData buildLoadData(Object obj, int width, int height, Options options) {
        Sticker stickerItem = (Sticker) obj;
        // The cache key is the sticker id alone, so stickers with equal ids share cached results.
        return new ModelLoader.LoadData<>(new ObjectKey(Long.valueOf(stickerItem.id)), new XmlDrawableFetcher(this.contextRef, stickerItem));
    }
}
