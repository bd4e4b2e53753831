package app.cutout.ui2;

import androidx.viewpager.widget.ViewPager;

import com.fenvaro.cutoutbackgroud.fragment.StickerFragment;

/** Keeps the sticker panel's tab strip on the group the pager was swiped to. */
public final class StickerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final StickerFragment fragment;

    public StickerPageChangeListener(StickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.onPageSelected(position);
    }
}
