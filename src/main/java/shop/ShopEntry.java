package shop;

import androidx.fragment.app.Fragment;

/** One page of the cutout shop pager: its fragment and the group it lists. */
public class ShopEntry {
    public final int requestCode;
    public final int interceptSize;
    public final Fragment fragment;
    public final String groupName;

    public ShopEntry(int requestCode, int interceptSize, Fragment fragment, String groupName) {
        this.requestCode = requestCode;
        this.interceptSize = interceptSize;
        this.fragment = fragment;
        this.groupName = groupName;
    }
}
