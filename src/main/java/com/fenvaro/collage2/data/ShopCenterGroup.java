package com.fenvaro.collage2.data;

/**
 * Pairs an icon resource with a shop center type.
 */
public final class ShopCenterGroup {

    public int iconRes;
    public EditCenterType type;

    public static enum EditCenterType {
        poster,
        background,
        filmstrip,
        sticker,
        aieffect,
        cutout,

    }

    public ShopCenterGroup(int iconRes,EditCenterType type) {
        this.iconRes = iconRes;
        this.type = type;
    }
}
