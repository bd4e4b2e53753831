/*
 * Glide library module that, during Glide's component registration, lets Sticker models load as
 * Drawables through a TemplateLoaderFactory.
 */
package com.fenvaro.collage2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.drawable.TemplateLoaderFactory;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;

import com.bumptech.glide.module.LibraryGlideModule;

import com.fenvaro.lib.photos.download.bean.Sticker;

public class StickerModel extends LibraryGlideModule {
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // Pairs Sticker with Drawable for a TemplateLoaderFactory built on this context.
        registry.append(Sticker.class, Drawable.class, new TemplateLoaderFactory(context));
    }
}
