/*
 * Builds the fixed list of poster categories for a shop screen: one "hot" entry titled by a string
 * resource, then one entry for each picture count from 1 to 9 with a text label. Each entry
 * carries its EditPosterType and picture count in public mutable fields.
 */
package com.fenvaro.lib.photos.mivarex.model;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;

public final class ShopPosterGroup {

    /**
     * Constants are declared in the same order buildGroupList adds them, and each countPic
     * constant pairs with the matching picCount there.
     */
    public enum EditPosterType{
        hot,
        onePic,
        twoPic,
        threePic,
        fourPic,
        fivePic,
        sixPic,
        sevenPic,
        eightPic,
        ninePic
    }

    public String label;
    public int titleResId;
    public EditPosterType posterType;
    public int picCount;

    /**
     * Used only for the hot entry, which takes its title from a string resource; label stays null
     * and picCount is 0.
     */
    public ShopPosterGroup(EditPosterType ept) {
        titleResId = R.string.cloud_tag_hot;
        posterType = ept;
        picCount = 0;
    }

    /**
     * Count entries carry a text label instead of a resource title, so titleResId keeps its
     * default 0.
     */
    public ShopPosterGroup(int xCount, EditPosterType ept, String label) {
        this.label = label;
        posterType = ept;
        picCount = xCount;
    }

    /**
     * Returns a raw ArrayList of ten entries, with hot at index 0 and index i holding picCount i
     * for i from 1 to 9, e.g. index 4 is "4 Pic".
     */
    public static ArrayList buildGroupList(){
        ArrayList list = new ArrayList();
        list.add(new ShopPosterGroup(EditPosterType.hot));
        list.add(new ShopPosterGroup(1, EditPosterType.onePic, "1 Pic"));
        list.add(new ShopPosterGroup(2, EditPosterType.twoPic, "2 Pic"));
        list.add(new ShopPosterGroup(3, EditPosterType.threePic, "3 Pic"));
        list.add(new ShopPosterGroup(4, EditPosterType.fourPic, "4 Pic"));
        list.add(new ShopPosterGroup(5, EditPosterType.fivePic, "5 Pic"));
        list.add(new ShopPosterGroup(6, EditPosterType.sixPic, "6 Pic"));
        list.add(new ShopPosterGroup(7, EditPosterType.sevenPic, "7 Pic"));
        list.add(new ShopPosterGroup(8, EditPosterType.eightPic, "8 Pic"));
        list.add(new ShopPosterGroup(9, EditPosterType.ninePic, "9 Pic"));
        return list;
    }
}
