/*
 * Supplies Glide with loaders for Sticker models: each build returns a new TemplateModelLoader
 * sharing this factory's context reference, and that loader's XmlDrawableFetcher does the loading.
 */
package app.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.lang.ref.WeakReference;

import com.fenvaro.lib.photos.download.bean.Sticker;

/**
 * Adds Sticker-to-Drawable loading to Glide. The weakly held Context is shared by every loader
 * this factory builds.
 */
public final class TemplateLoaderFactory implements ModelLoaderFactory<Sticker, Drawable> {
    public WeakReference<Context> contextRef;

    public TemplateLoaderFactory(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final ModelLoader<Sticker, Drawable> build(MultiModelLoaderFactory registry) {
        return new TemplateModelLoader(this.contextRef);
    }

    /**
     * Nothing to release, since the context is only held weakly.
     */
    @Override
    public final void teardown() {
    }
}
