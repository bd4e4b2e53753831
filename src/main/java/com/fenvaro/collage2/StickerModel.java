package com.fenvaro.collage2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.drawable.TemplateLoaderFactory;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c_2;

import o4.a_2;

import com.fenvaro.lib.photos.download.bean.Sticker;

public class StickerModel extends a_2 {
    @Override
    public final void b(Context context, c_2 glide, Registry registry) {
        // Pairs Sticker with Drawable for a TemplateLoaderFactory built on this context.
        registry.a(Sticker.class, Drawable.class, new TemplateLoaderFactory(context));
    }
}
