/*
 * Keeps the thumbnail strip's selection in step with the pager by reacting only to page selection.
 */
package ui.help;

import androidx.viewpager.widget.ViewPager;

import adapter.HelpImageAdapter;

public final class HelpPageChangeListener implements ViewPager.OnPageChangeListener {
    public final HelpDialog dialog;

    public HelpPageChangeListener(HelpDialog helpDialog) {
        this.dialog = helpDialog;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int pixels) {
    }

    @Override
    public final void onPageSelected(int i) {
        HelpImageAdapter helpImageAdapter = this.dialog.helpAdapter;
        int lastSelectedPosition = helpImageAdapter.selectedPosition;
        helpImageAdapter.selectedPosition = i;
        // Refreshes the previously selected position and then the new one. For example, moving
        // from page 0 to page 2 refreshes positions 0 and then 2.
        helpImageAdapter.refreshPosition(lastSelectedPosition);
        helpImageAdapter.refreshPosition(helpImageAdapter.selectedPosition);
    }
}
