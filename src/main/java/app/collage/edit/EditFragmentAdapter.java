/*
 * Serves a fixed list of fragments as ViewPager pages. The behavior value 1 asks
 * FragmentPagerAdapter to resume only the current page.
 */
package app.collage.edit;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class EditFragmentAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public EditFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, 1);
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        // On an empty list getCount returns 0, so this null return covers a call the pager should
        // not make.
        if (this.fragments.isEmpty()) {
            return null;
        }
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    /**
     * Left empty, so pages that scroll out of range are never detached from the FragmentManager
     * and keep their fragments attached.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    }
}
