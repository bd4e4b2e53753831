/*
 * Implements two unrelated callbacks on one class, keeping their inputs as the untyped params and
 * owner. For the discard callback, params must be a TuneFragment and owner its CancelDialog. For
 * tab setup, params must be LinearLayout.LayoutParams and owner the LibFileManagerHomeActivity,
 * whose tabTitles and theme give each tab's title and colour. Each instance serves one role only;
 * calling the other callback fails its casts with ClassCastException.
 */
package app.editor.ui;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity;
import com.fenvaro.photos.gallery.widget.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.WeakHashMap;

/**
 * Two callbacks sharing one class; each instance carries only the fields it needs:
 * <ul>
 *   <li>Dialog “discard” → (fragment, dialog)</li>
 *   <li>Tab setup → (tabLayoutParams, activity)</li>
 * </ul>
 */
public final class TabSetupListener implements
        CancelDialog.DiscardListener,
        com.google.android.material.tabs.d_2.b_2 {

    public final Object params;
    public final Object owner;

    public TabSetupListener(Object params, Object owner) {
        this.params = params;
        this.owner = owner;
    }

    @Override
    public void onDiscard() {
        TuneFragment tuneFragment = (TuneFragment) params;
        Dialog dialog = (CancelDialog) owner;
        int unused = TuneFragment.INITIAL_INDEX;
        // The fragment's filters are applied before the dialog is dismissed.
        tuneFragment.applyFilters();
        dialog.dismiss();
    }

    @Override
    public void b(TabLayout.g_2 tab, int position) {
        LinearLayout.LayoutParams tabLayoutParams =
                new LinearLayout.LayoutParams((LinearLayout.LayoutParams) params);
        LibFileManagerHomeActivity activity = (LibFileManagerHomeActivity) owner;
        int defaultTabIndex = LibFileManagerHomeActivity.DEFAULT_TAB_INDEX;

        // Tab 0 gets a 10dp right margin and tab 1 a 10dp left margin, which leaves a 20dp gap
        // between them; other positions keep the copied margins.
        if (position != 0) {
            if (position == 1) {
                tabLayoutParams.leftMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10,
                        activity.getResources().getDisplayMetrics());
            }
        } else {
            tabLayoutParams.rightMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    activity.getResources().getDisplayMetrics());
        }

        TabItem tabItem = new TabItem(activity, null, 6, 0);
        tabItem.setLayoutParams(tabLayoutParams);
        // tabTitles holds string resource ids indexed by tab position, so position must be within
        // its size.
        tabItem.setText(activity.getString(((Number) activity.tabTitles.get(position)).intValue()));

        TypedArray themeAttrs = activity.obtainStyledAttributes(
                new int[]{R.attr.homeTitleColor});
        // A fixed colour is used when the theme does not define homeTitleColor.
        int titleColor = themeAttrs.getColor(0, -65281);
        themeAttrs.recycle();

        tabItem.setTextColor(titleColor);
        tab.e = tabItem;
        tab.b();
        TabLayout.TabView h = tab.h;
        WeakHashMap<View, o0.s0_2> animatorMap = o0.e0_2.a;
        o0.e0_2.e_2.k(h, 0, 0, 0, 0);
    }
}
