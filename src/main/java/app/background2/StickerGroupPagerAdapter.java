/*
 * Feeds a ViewPager one StickerDetailFragment per sticker group, passing the group's fileName as
 * the "groupName" argument. setFragmentData swaps the list and notifies. getItemPosition reports
 * every StickerDetailFragment as POSITION_NONE, so the pager drops and recreates those pages
 * instead of keeping them. getItemId returns the group's id, so the fragment tag follows the group
 * rather than the page index.
 */
package app.background2;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvaro.lib.photos.download.bean.StickerGroup;

import com.fenvaro.cutoutbackgroud.fragment.StickerDetailFragment;

import java.util.List;

public final class StickerGroupPagerAdapter extends FragmentPagerAdapter {
    public List<StickerGroup> groups;

    public StickerGroupPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public final Fragment getItem(int position) {
        // An index outside the list, or a null list, gives no fragment.
        if (groups != null && position >= 0 & position < groups.size()) {
            String groupName = ((StickerGroup) this.groups.get(position)).fileName;
            Fragment fragment = new StickerDetailFragment();
            Bundle bundle = new Bundle();
            // The key is "groupName", but the value stored under it is the group's fileName.
            bundle.putString("groupName", groupName);
            fragment.setArguments(bundle);
            return fragment;
        } else {
            return null;
        }
    }

    /** A new list of groups: the pages are built again. */
    public final void setFragmentData(List<StickerGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE and -1 is POSITION_UNCHANGED.
        return object instanceof StickerDetailFragment ? -2 : -1;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Returns null when no list has been set.
        return this.groups != null ? ((StickerGroup) this.groups.get(position)).groupName : null;
    }

    @Override
    public final int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // Falls back to the position only when no list is set.
        return groups != null ? ((StickerGroup) groups.get(position)).id :
                (long) position;
    }

}
