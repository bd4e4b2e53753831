/*
 * Defines the categories of a cutout shop. Each ShopCutoutGroup carries a title string resource,
 * an EditCutoutType, a tag string and a badge flag, and createGroups returns the full set as a
 * fresh list on every call.
 */
package com.fenvaro.collage2.data;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;

public final class ShopCutoutGroup {

    public int titleRes;
    public EditCutoutType type;
    /**
     * Free-form label stored per group. It does not always equal the type name (view has the tag
     * "Scenery", dripping has "Drip"), so code must not derive one from the other.
     */
    public String tag;

    public enum EditCutoutType {
        hot,
        poster,
        snowy,
        spring,
        neon,
        sky,
        architecture,
        view,

        pip,
        room,
        travel,
        dripping,
        taste,
        cute,

        shiny,
        paper,
        texture
    }


    // 是否显示红点
    public boolean hasBadge;

    public ShopCutoutGroup(int titleRes, EditCutoutType type, String tag, boolean hasBadge) {
        this.titleRes = titleRes;
        this.type = type;
        this.tag = tag;
        this.hasBadge = hasBadge;
    }

    public static ArrayList createGroups() {

        // This is a raw ArrayList, so callers must cast each element to ShopCutoutGroup. The
        // seventeen entries follow the enum's declaration order, one per type.
        ArrayList list = new ArrayList();

        // The hot group is the only one with an empty tag. Eight groups (hot, poster, neon, sky,
        // pip, travel, dripping, taste) start with hasBadge true.
        list.add(new ShopCutoutGroup(R.string.cloud_tag_hot, EditCutoutType.hot, "", true));

        list.add(new ShopCutoutGroup(R.string.background_poster, EditCutoutType.poster, "Poster", true));
        list.add(new ShopCutoutGroup(R.string.background_snowy, EditCutoutType.snowy, "Snowy", false));
        list.add(new ShopCutoutGroup(R.string.background_spring, EditCutoutType.spring, "Spring", false));

        list.add(new ShopCutoutGroup(R.string.background_neon, EditCutoutType.neon, "Neon", true));

        list.add(new ShopCutoutGroup(R.string.background_sky, EditCutoutType.sky, "Sky", true));
        list.add(new ShopCutoutGroup(R.string.background_architecture, EditCutoutType.architecture, "Architecture", false));
        list.add(new ShopCutoutGroup(R.string.background_scenery, EditCutoutType.view, "Scenery", false));
        list.add(new ShopCutoutGroup(R.string.background_pip, EditCutoutType.pip, "Pip", true));

        list.add(new ShopCutoutGroup(R.string.background_room, EditCutoutType.room, "Room", false));
        list.add(new ShopCutoutGroup(R.string.background_travel, EditCutoutType.travel, "Travel", true));
        list.add(new ShopCutoutGroup(R.string.background_drip, EditCutoutType.dripping, "Drip", true));
        list.add(new ShopCutoutGroup(R.string.background_taste, EditCutoutType.taste, "Taste", true));
        list.add(new ShopCutoutGroup(R.string.background_cute, EditCutoutType.cute, "Cute", false));

        list.add(new ShopCutoutGroup(R.string.background_shiny, EditCutoutType.shiny, "Shiny", false));
        list.add(new ShopCutoutGroup(R.string.background_paper, EditCutoutType.paper, "Paper", false));
        list.add(new ShopCutoutGroup(R.string.background_texture, EditCutoutType.texture, "Texture", false));
        return list;
    }



}
