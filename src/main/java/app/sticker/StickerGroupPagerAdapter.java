/*
 * Builds one pager page per sticker group, using the group's fileName as the page title and its id
 * as the item id. The first page is always a StickerColorFragment that also receives the style and
 * the dark and bright colors. Later pages get a StickerShowFragment carrying only the group name.
 * When the data changes, show fragments are reported as gone so the pager rebuilds them, while the
 * color page keeps its fragment.
 */
package app.sticker;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import com.fenvaro.lib.photos.download.bean.StickerGroup;

import app.poster.shop.StickerColorFragment;
import app.poster.shop.StickerShowFragment;

public class StickerGroupPagerAdapter extends FragmentPagerAdapter {

    public List<StickerGroup> groups;
    /**
     * Style and colors are copied only into the first page's arguments, so changes made after that
     * page exists do not reach it.
     */
    public String defaultStyle;
    public int darkColor;
    public int brightColor;

    public StickerGroupPagerAdapter(FragmentManager fm) {
        super(fm);

        defaultStyle = "DEFAULT";
        darkColor = Color.BLACK;
        brightColor = Color.WHITE;
    }

    @Override
    public int getCount() {
        if (groups != null) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (groups != null) {
            return groups.get(position).fileName;
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {

        // A null list counts as size 0, so every position is rejected; with three groups, position
        // 3 fails the check and no fragment is built.
        boolean validIndex = (position >= 0) & (position < (groups != null ? groups.size() : 0));
        if (validIndex) {
            String groupName = groups.get(position).fileName;
            Fragment fragment;

            if (position == 0) {
                fragment = new StickerColorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("groupName", groupName);
                bundle.putString("key_type_style", defaultStyle);
                bundle.putInt("key_dark_color", darkColor);
                bundle.putInt("key_bright_color", brightColor);
                fragment.setArguments(bundle);
            } else {
                fragment = new StickerShowFragment();
                Bundle bundle = new Bundle();
                bundle.putString("groupName", groupName);
                fragment.setArguments(bundle);
            }

            return fragment;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (groups != null) {
            return groups.get(position).id;
        }
        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Show fragments are always recreated; the rest keep their position
        if (object instanceof StickerShowFragment) {
            // In PagerAdapter, -2 is POSITION_NONE and -1 is POSITION_UNCHANGED.
            return -2;
        }
        return -1;
    }
}
