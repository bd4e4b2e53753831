/*
 * Adjusts the bottom margin of the fragment's recycler as its bottom sheet changes state. The
 * margin drops to 0 when the sheet is fully open and goes back to mBottomMargin when it collapses;
 * other states, and sliding, leave the margin unchanged.
 */
package app.cutout.ui2;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Bottom sheet listener that updates the fragment's recycler when the sheet is expanded (3) or collapsed (4). */
public final class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final BackgroundFragment fragment;

    public SheetStateCallback(BackgroundFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public final void onStateChanged(View bottomSheet, int newState) {
        BackgroundFragment f = this.fragment;
        if (newState == 3) {
            f.setRecyclerBottomMargin(f.rv, 0);
        } else if (newState == 4) {
            f.setRecyclerBottomMargin(f.rv, f.mBottomMargin);
        } else {
            f.getClass();
        }
    }
}
