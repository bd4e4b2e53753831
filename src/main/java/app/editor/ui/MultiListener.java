/*
 * One listener object serving several callback interfaces, each casting target to the type it
 * needs. kind chooses the route only for menu clicks; the bitmap and touch exploration callbacks
 * ignore it. A target of the wrong type makes the cast fail.
 */
package app.editor.ui;

import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaro.lib.photos.editor.widget.EditorColorPickerView;
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment;
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailFragment;
import com.google.android.material.search.SearchBar;

import net.fenvaro.android.xmlparser.widget.dialog.PickerDialog;

import popup.MenuPopup;

public final class MultiListener implements EditorColorPickerView.OnBitmapListener,
        androidx.appcompat.widget.u0_2.a_2,
        p0.d_2,
        MenuPopup.OnItemClickListener {

    /**
     * 1 sends menu clicks to the gallery detail fragment; any other value sends them to the cutout
     * fragment.
     */
    public final int kind;

    public final Object target;

    public MultiListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onBitmap(Bitmap bitmap) {
        AppCompatImageView imageView = (AppCompatImageView) this.target;
        String tag = PickerDialog.TAG;
        // A null bitmap leaves the current image in place.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        View searchBar = (SearchBar) this.target;
        int i = SearchBar.i1;
        // The search bar is focusable in touch mode only while touch exploration is on.
        searchBar.setFocusableInTouchMode(z);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Reports the click as handled only for kind 1.
        switch (kind) {
            case 1: {
                BaseGalleryDetailFragment.handleMenuItemClick((BaseGalleryDetailFragment) this.target, menuItem);
                return true;
            }
            default: {
                CutoutDetailFragment.handleMenuItemClick((CutoutDetailFragment) this.target, menuItem);
                return false;
            }
        }
    }
}
