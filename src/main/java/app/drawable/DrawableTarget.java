package app.drawable;

/**
 * Declares no members; all behaviour comes from LibraryGlideModule.
 */
public final class DrawableTarget extends com.bumptech.glide.module.LibraryGlideModule {
}
