/*
 * Tab listener for MivaRexFragment. The first time a cutout-type tab is selected, it hides that
 * tab's new-dot view, stores key_first_touch_tab_cutout in the host's preferences and sets
 * firstTouchCutout. Unselect and reselect do nothing.
 */
package app.mivarex;

import android.view.View;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.collage2.data.ShopCenterGroup;
import com.google.android.material.tabs.TabLayout;

public final class ShopTabListener implements TabLayout.OnTabSelectedListener {
    public final MivaRexFragment host;

    public ShopTabListener(MivaRexFragment host) {
        this.host = host;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab's position is used as an index into centerGroups and must stay within its range.
        int tabPosition = tab.getPosition();
        // 第一次点到抠图标签时隐藏红点并记录
        if (host.centerGroups.get(tabPosition).type == ShopCenterGroup.EditCenterType.cutout
            && !host.firstTouchCutout) {

            tab.view.findViewById(R.id.new_dot).setVisibility(View.GONE);
            host.preferences.edit().putBoolean("key_first_touch_tab_cutout", true).apply();
            // The condition above tests this in-memory flag, so without it every later cutout
            // selection would repeat the hide and the preference write.
            host.firstTouchCutout = true;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
