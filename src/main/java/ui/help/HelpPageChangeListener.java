package ui.help;

import androidx.viewpager.widget.ViewPager;

import adapter.HelpImageAdapter;

public final class HelpPageChangeListener implements ViewPager.OnPageChangeListener {
    public final HelpDialog dialog;

    public HelpPageChangeListener(HelpDialog helpDialog) {
        this.dialog = helpDialog;
    }

    @Override
    public final void e1(int i) {
    }

    @Override
    public final void g0(int i, float f) {
    }

    @Override
    public final void j1(int i) {
        HelpImageAdapter helpImageAdapter = this.dialog.helpAdapter;
        // The old position is read before it is overwritten, so both the previously and the newly
        // selected items are refreshed.
        int lastSelectedPosition = helpImageAdapter.selectedPosition;
        helpImageAdapter.selectedPosition = i;
        helpImageAdapter.refreshPosition(lastSelectedPosition);
        helpImageAdapter.refreshPosition(helpImageAdapter.selectedPosition);
    }
}
