/*
 * Describes the top-level entries of an edit menu. Each EditTopGroup pairs an icon resource and a
 * title resource with an EditTopType, and createGroups builds the fixed list of entries.
 */
package com.fenvaro.collage2.data;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;

public final class EditTopGroup {

    public int iconRes;
    public int titleRes;
    public EditTopType type;

    public enum EditTopType {
        edit,
        collage,
        gallery,
        free_collage,
        poster,
        flimstrip,
        recommend,
        cutout,
    }


    public EditTopGroup(int iconRes, int titleRes, EditTopType type) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.type = type;
    }

    public static ArrayList<EditTopGroup> createGroups() {
        // Only four of the eight EditTopType values get an entry, in the order collage, edit,
        // cutout, gallery. The raw list is returned as ArrayList<EditTopGroup>, which compiles
        // with an unchecked warning.
        ArrayList list = new ArrayList();
        list.add(new EditTopGroup(R.drawable.btn_1_collage,R.string.fenvaro_collage, EditTopType.collage));
        list.add(new EditTopGroup(R.drawable.btn_2_edit,R.string.fenvaro_whichEdit, EditTopType.edit));
        list.add(new EditTopGroup(R.drawable.btn_3_cutout, R.string.editor_cutout, EditTopType.cutout));
        list.add(new EditTopGroup(R.drawable.btn_4_gallery, R.string.fenvaro_gallery, EditTopType.gallery));

        return list;
    }
}
