package com.fenvaro.lib.photos.mivarex.model;

import java.util.ArrayList;

/** A splicing group of the home shop's strip: the templates for one picture count. */
public final class ShopSplicingGroup {
    public final int picCount;
    public final String label;

    public ShopSplicingGroup(int picCount, String label) {
        this.picCount = picCount;
        this.label = label;
    }

    /** One to nine pictures, so entry i has picCount i + 1. */
    public static ArrayList<ShopSplicingGroup> buildGroupList() {
        ArrayList<ShopSplicingGroup> list = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            list.add(new ShopSplicingGroup(i, i + " Pic"));
        }
        return list;
    }
}
