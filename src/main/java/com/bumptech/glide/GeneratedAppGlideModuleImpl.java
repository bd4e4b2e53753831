package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvaro.collage2.StickerModel;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for an app: the app's Glide module, found by Glide at its
 * first use, that registers the project's library modules (StickerModel: vector stickers loaded from
 * their Sticker rows).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final StickerModel stickerModel = new StickerModel();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        stickerModel.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
