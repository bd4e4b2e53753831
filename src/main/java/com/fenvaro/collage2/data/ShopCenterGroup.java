package com.fenvaro.collage2.data;

/**
 * Pairs an icon (or title) resource with a shop center type.
 */
public final class ShopCenterGroup {

    public int iconRes;
    /** The tab's title: the string the shop panel passes as iconRes. */
    public int textRes;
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
        this.textRes = iconRes;
        this.type = type;
    }
}
