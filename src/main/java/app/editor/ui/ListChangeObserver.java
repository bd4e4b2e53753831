/*
 * Turns each non-empty list delivered to onChanged into a FilterGroup tagged with this observer's
 * tag, and appends it to the owner's groups. When the tag matches the owner's selectedTag, the
 * group takes the owner's selectedPosition and the item adapter is loaded with the list at that
 * position. Otherwise the group's selection is -1.
 */
package app.editor.ui;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import java.util.List;

import app.group.FilterGroup;

public final class ListChangeObserver implements Observer {

    public final EditorFragment owner;
    public final String tag;

    public ListChangeObserver(EditorFragment fragment, String tag) {
        this.owner = fragment;
        this.tag = tag;
    }

    @Override
    public void onChanged(Object obj) {
        List list = (List) obj;
        // A null or empty delivery adds nothing. Each non-empty delivery appends a new group, so
        // repeated emissions with the same tag add more than one group.
        if (list != null && list.size() > 0) {
            FilterGroup group = new FilterGroup();
            int currentType = owner.currentType;
            group.items = list;
            group.tag = tag;
            // An empty or null tag never matches, so such groups always get -1.
            if (!TextUtils.isEmpty(tag) && tag.equals(owner.selectedTag)) {
                group.selectedPosition = owner.selectedPosition;
                owner.itemAdapter.setData(list, group.selectedPosition);
            } else {
                group.selectedPosition = -1;
            }
            owner.groups.add(group);
        }
    }
}
