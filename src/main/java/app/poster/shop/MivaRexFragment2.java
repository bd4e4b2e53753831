/*
 * Runs a shop screen with a vertical pager of four page fragments (poster, filmstrip, background,
 * sticker) bound to a tab strip, plus two horizontal group lists that choose what the first two
 * pages show. onCreate takes theme, positions and selections from the arguments and from saved
 * state. onViewCreated builds the lists, tabs and pages, reusing page fragments the fragment
 * manager restored. The page and item callbacks then keep list selections, list visibility and
 * page content in step through shared fields. List heights captured in onLayoutMeasured drive
 * ValueAnimator expand and collapse, and onSaveInstanceState writes the keys that onCreate reads
 * back.
 */
package app.poster.shop;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.mivarex.model.ShopCenterGroup;
import com.fenvaro.lib.photos.mivarex.model.ShopPosterGroup;
import com.fenvaro.lib.photos.mivarex.model.ShopSplicingGroup;
import com.fenvaro.lib.photos.mivarex.view.VerticalViewPager;
import com.google.android.material.tabs.TabLayout;

import app.sticker.PosterGroupAdapter;
import app.sticker.ShopPagerAdapter;
import app.sticker.SplicingGroupAdapter;
import app.util.NetworkUtils;
import app.util.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as listener for both group adapters and both pager callback interfaces, so all item and
 * page callbacks read and change the same fields below.
 */
public class MivaRexFragment2 extends Fragment implements PosterGroupAdapter.PosterItemListener,
        SplicingGroupAdapter.SplicingItemListener, VerticalViewPager.OnPageChangeListener,
        ViewPager.OnPageChangeListener {
    public RecyclerView posterRecyclerView;
    public RecyclerView splicingRecyclerView;
    public PosterGroupAdapter posterAdapter;
    public SplicingGroupAdapter splicingAdapter;
    public TabLayout tabLayout;
    public VerticalViewPager viewPager;
    public ShopPagerAdapter pagerAdapter;
    public ArrayList centerTabs;
    /**
     * Heights of the two lists as first measured, with 0 meaning not yet captured. They are the
     * end height of each expand animation and the start height of each collapse.
     */
    public int posterRecyclerHeight;
    public int splicingRecyclerHeight;
    /**
     * Page index that onLayoutMeasured uses to decide which lists to show; only onPageSelected
     * sets it.
     */
    public int currentPage;
    public boolean isImmersiveStatusBar = false;
    /**
     * Either "default" or "white" in the branches below; themeMode mirrors it as 1 or 0 and is
     * passed to every page fragment.
     */
    public String themeName = "default";
    public int themeMode = 1;
    /**
     * Built as "posterCollage" plus the picked group's picture count, so a count of 3 gives
     * "posterCollage3" and posterImageSize 3.
     */
    public String posterGroupName = "";
    public int posterImageSize = 0;
    public int splicingImageSize = 0;
    /**
     * Index picked in the splicing list; saved under key_current_position.
     */
    public int splicingPosition = 0;
    public String splicingGroupName = "";
    /**
     * Starts true and becomes false once any poster or splicing group is picked; passed to the
     * PosterFragment.
     */
    public boolean isHotPoster = true;
    /**
     * Last selected page, default 1; also used as the offscreen page limit and to choose which
     * list selection to restore.
     */
    public int pagerPosition = 1;
    public boolean isFollowSystem = false;
    /**
     * Index picked in the poster list; saved under key_last_position.
     */
    public int posterPosition = 0;
    /**
     * True only when onCreate got a saved bundle; it makes the saved list positions overwrite each
     * adapter's selectPosition before a refresh.
     */
    public boolean isRestored = false;
    /**
     * Page shown at the end of onViewCreated, taken from the arguments or the saved bundle.
     */
    public int initSelectPosition = 0;
    public ConstraintLayout mainLayout, mivaRexLayout;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are read before saved state, so on recreation the saved values for
        // isFollowSystem and initSelectPosition win.
        Bundle args = this.mArguments;
        if (args != null) {
            this.isImmersiveStatusBar = args.getBoolean("isImmersiveStatusBar", false);
            this.isFollowSystem = args.getBoolean("key_is_follow_system");
            this.initSelectPosition = args.getInt("key_init_select_position");
        }
        // Without a saved bundle the theme always comes from NetworkUtils.defaultTheme; the
        // follow-system choice below runs only on recreation.
        this.themeName = NetworkUtils.defaultTheme;
        if (bundle != null) {
            this.isRestored = true;
            this.posterImageSize = bundle.getInt("key_poster_image_size");
            bundle.getString("key_poster_group_name");
            this.splicingImageSize = bundle.getInt("key_splicing_image_size");
            this.splicingGroupName = bundle.getString("key_splicing_group_name");
            this.posterGroupName = bundle.getString("key-group-name");
            this.isHotPoster = bundle.getBoolean("isHotPoster");
            this.pagerPosition = bundle.getInt("key_pager_position");
            this.isFollowSystem = bundle.getBoolean("key_is_follow_system");
            this.posterPosition = bundle.getInt("key_last_position");
            this.splicingPosition = bundle.getInt("key_current_position");
            this.initSelectPosition = bundle.getInt("key_init_select_position");
            this.themeName = NetworkUtils.defaultTheme;
            // uiMode masked with 48 keeps the night-mode bits, and 32 is the night-yes value.
            if (this.isFollowSystem) {
                // Night mode maps to the dark ("default") theme
                if ((getResources().getConfiguration().uiMode & 48) == 32) {
                    this.themeName = "default";
                } else {
                    this.themeName = "white";
                }
            }
            // Maps "white" to themeMode 0 and "default" to 1; on a fresh start themeMode keeps its
            // initial 1 until onViewCreated sets it from the name.
            String str = this.themeName;
            if (str == "white") {
                this.themeMode = 0;
            } else if (str == "default") {
                this.themeMode = 1;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.sticker_fragment_shop, viewGroup, false);
    }

    @Override
    public final void onPosterItemSelected(int lastPosition, int currentPosition, ShopPosterGroup.EditPosterType posterType) {
        // Both the old and new positions are marked so the adapter can redraw each row.
        this.posterAdapter.markSelected(lastPosition);
        this.posterAdapter.markSelected(currentPosition);
        this.posterPosition = currentPosition;
        // The group list is rebuilt only to read the picked group's picture count, so
        // currentPosition must be a valid index into it; a count of 4 gives "posterCollage4".
        ArrayList<ShopPosterGroup> posterGroups = ShopPosterGroup.buildGroupList();
        this.posterGroupName = "posterCollage" + posterGroups.get(currentPosition).picCount;
        this.posterImageSize = posterGroups.get(currentPosition).picCount;
        this.isHotPoster = false;
        ShopPagerAdapter pagerAdapter = this.pagerAdapter;
        String str = this.posterGroupName;
        // Index 0 holds a PosterFragment because onViewCreated adds it first; the cast fails if
        // that order changes.
        PosterFragment posterFragment = (PosterFragment) pagerAdapter.fragments.get(0);
        // A hot group makes the poster page observe all stickers, while any other type loads the
        // named group of the chosen size.
        if (posterType == ShopPosterGroup.EditPosterType.hot) {
            posterFragment.observeAllStickers();
        } else {
            posterFragment.loadGroup(posterImageSize, str);
        }
    }

    @Override
    public final void onCollapseRequested() {
        // View changes are posted to the UI thread. If a height is still 0 the animator runs from
        // 0 to 0, and the update listener's positive check leaves the layout unchanged.
        this.T0().runOnUiThread(() -> {
            collapseRecyclerView(posterRecyclerHeight, posterRecyclerView);
            collapseRecyclerView(splicingRecyclerHeight, splicingRecyclerView);
        });
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        mainLayout = view.findViewById(R.id.main_layout);
        this.posterRecyclerView = view.findViewById(R.id.edit_poster_recycle_view);
        this.splicingRecyclerView = view.findViewById(R.id.edit_splicing_recycle_view);
        this.tabLayout = view.findViewById(R.id.edit_center_tab_layout);
        this.viewPager = view.findViewById(R.id.edit_view_page);
        mivaRexLayout=view.findViewById(R.id.sticker_shop_layout);
        // Theme names other than "default" or "white" leave the backgrounds and themeMode
        // untouched.
        if ("default".equals(this.themeName)) {
            this.themeMode = 1;
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
            this.tabLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
            mivaRexLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
        } else if ("white".equals(this.themeName)) {
            this.themeMode = 0;
            mainLayout.setBackgroundResource(R.drawable.shape_edit_main_back_ground);
          this.tabLayout.setBackgroundResource(R.drawable.shape_edit_main_back_ground);
            mivaRexLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_color));
        }
        K1();
        LinearLayoutManager layoutManager = new LinearLayoutManager(0);
        int dimension = (int) this.V0().getResources().getDimension(R.dimen.sticer_poster_decoration);
        // Spacing between list items comes from a dimension resource, converted to whole pixels by
        // the int cast.
        this.posterRecyclerView.addItemDecoration(new SpacingItemDecoration(dimension));
        this.posterRecyclerView.setLayoutManager(layoutManager);
        this.posterAdapter = new PosterGroupAdapter(this.V0(), ShopPosterGroup.buildGroupList(), this, this.themeName);
        this.posterRecyclerView.setAdapter(this.posterAdapter);
        K1();
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(0);
        int dimension2 = (int) this.V0().getResources().getDimension(R.dimen.sticer_poster_decoration);
        this.splicingRecyclerView.addItemDecoration(new SpacingItemDecoration(dimension2));
        this.splicingRecyclerView.setLayoutManager(layoutManager2);
        this.splicingAdapter = new SplicingGroupAdapter(this.V0(), ShopSplicingGroup.buildGroupList(), this, this.themeName);
        this.splicingRecyclerView.setAdapter(this.splicingAdapter);
        // Order of these tab entries must match the page order added below, because tab index i
        // and page index both look up this list.
        this.centerTabs = new ArrayList();
        this.centerTabs.add(new ShopCenterGroup(R.string.intl_function_name_poster, ShopCenterGroup.EditCenterType.poster));
        this.centerTabs.add(new ShopCenterGroup(R.string.intl_function_name_filmstrip, ShopCenterGroup.EditCenterType.filmstrip));
        this.centerTabs.add(new ShopCenterGroup(R.string.store_background, ShopCenterGroup.EditCenterType.background));
        this.centerTabs.add(new ShopCenterGroup(R.string.sticker_text, ShopCenterGroup.EditCenterType.sticker));
        ArrayList<Fragment> arrayList = new ArrayList<>();
        ArrayList<ShopSplicingGroup> splicingGroups = ShopSplicingGroup.buildGroupList();
        // The splicing page starts on the group at the adapter's initial selectPosition; a group
        // with 2 pictures gives "splicingCollage2" and size 2.
        splicingGroupName = "splicingCollage" + splicingGroups.get(splicingAdapter.selectPosition).picCount;
        splicingImageSize = splicingGroups.get(splicingAdapter.selectPosition).picCount;
        PosterFragment posterFragment = PosterFragment.newInstance(this.themeMode, this.themeName, 4, this.isHotPoster, this.isImmersiveStatusBar, false, this.posterGroupName, this.posterImageSize, this.isFollowSystem);
        SplicingFragment splicingFragment = SplicingFragment.newInstance(this.themeMode, this.splicingGroupName, false, this.splicingImageSize, this.themeName, 6, this.isImmersiveStatusBar);
        FreeShopFragment freeShopFragment = FreeShopFragment.newInstance(this.themeMode, -1, false, 2, this.themeName, 5, this.isImmersiveStatusBar, this.isFollowSystem);
        MivaRexFragment mivaRexFragment = MivaRexFragment.newInstance(this.themeMode, false, false, this.isImmersiveStatusBar, this.themeName);
        if (bundle != null) {
            // Reuse the page fragments the fragment manager already restored
            for (Fragment fragment : U0().I()) {
                if (fragment instanceof PosterFragment) {
                    posterFragment = (PosterFragment) fragment;
                } else if (fragment instanceof SplicingFragment) {
                    splicingFragment = (SplicingFragment) fragment;
                } else if (fragment instanceof FreeShopFragment) {
                    freeShopFragment = (FreeShopFragment) fragment;
                } else if (fragment instanceof MivaRexFragment) {
                    mivaRexFragment = (MivaRexFragment) fragment;
                }
            }
        }
        // This order fixes page indexes 0 to 3, which the item callbacks rely on when they cast
        // fragments.get(0) and fragments.get(1).
        arrayList.add(posterFragment);
        arrayList.add(splicingFragment);
        arrayList.add(freeShopFragment);
        arrayList.add(mivaRexFragment);
        this.pagerAdapter = new ShopPagerAdapter(this.U0(), arrayList);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.b(this);
        // Creates one tab per page, so the loop below runs once for each of the four pages and
        // indexes centerTabs in step.
        this.tabLayout.setupWithViewPager(this.viewPager);


        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            View inflate;
            // The "default" theme uses its own tab item layout; every other theme uses the plain
            // one.
            if ("default".equals(this.themeName))
                inflate = LayoutInflater.from(this.V0()).inflate(R.layout.sticker_edit_center_tab_item_view_default, null);
            else
                inflate = LayoutInflater.from(this.V0()).inflate(R.layout.sticker_edit_center_tab_item_view, null);
            TextView tabTextView = inflate.findViewById(R.id.edit_tab_item_tx);
            tabTextView.setText(((ShopCenterGroup) this.centerTabs.get(i)).nameRes);
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            Objects.requireNonNull(tab);
            tab.customView = inflate;
            tab.b();
            // Color 0 is fully transparent, so only the custom view's look shows on each tab.
            tab.view.setBackgroundColor(0);
        }
        // With the default pagerPosition of 1, one page on each side of the current page is kept
        // alive.
        this.viewPager.setOffscreenPageLimit(this.pagerPosition);
        // Only pages 0 and 1 have a list selection to restore; other positions skip this.
        switch (this.pagerPosition) {
            case 0:
                if (this.isRestored) {
                    this.posterAdapter.selectPosition = this.posterPosition;
                }
                // After a restore, last and current selection end up equal; otherwise
                // lastSelectPosition keeps the adapter's earlier pick so refreshSelection can
                // redraw both.
                this.posterAdapter.lastSelectPosition = this.posterAdapter.selectPosition;
                this.posterAdapter.selectPosition = this.posterPosition;
                this.posterAdapter.refreshSelection();
                break;
            case 1:
                if (this.isRestored) {
                    this.splicingAdapter.selectPosition = this.splicingPosition;
                }
                this.splicingAdapter.lastSelectPosition = this.splicingAdapter.selectPosition;
                this.splicingAdapter.selectPosition = this.splicingPosition;
                this.splicingAdapter.refreshSelection();
                break;
        }
        this.viewPager.setCurrentItem(this.initSelectPosition);
    }

    @Override
    public final void onSplicingItemSelected(int lastPosition, int currentPosition) {
        this.splicingAdapter.markSelected(lastPosition);
        this.splicingAdapter.markSelected(currentPosition);
        this.splicingPosition = currentPosition;
        this.isHotPoster = false;
        ArrayList<ShopSplicingGroup> splicingGroups = ShopSplicingGroup.buildGroupList();
        this.splicingGroupName = "splicingCollage" + splicingGroups.get(currentPosition).picCount;
        this.splicingImageSize = splicingGroups.get(currentPosition).picCount;
        ShopPagerAdapter instance = this.pagerAdapter;
        String str = this.splicingGroupName;
        ((SplicingFragment) instance.fragments.get(1)).selectGroup(this.splicingImageSize, str, true);
    }

    /**
     * Animates a list by setting its layout height on each frame from an integer ValueAnimator.
     */
    public static final class RecyclerHeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        public RecyclerView recyclerView;

        public RecyclerHeightAnimatorListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            int intValue = (Integer) valueAnimator.getAnimatedValue();
            // Values of 0 or less are never applied, so a collapse from 300 to 0 leaves the last
            // positive frame's height in place rather than 0.
            if (intValue > 0) {
                ViewGroup.LayoutParams layoutParams = this.recyclerView.getLayoutParams();
                layoutParams.height = intValue;
                this.recyclerView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public final void onLayoutMeasured() {
        // Heights are captured only while still 0, so a list that measures 0 is measured again on
        // the next call.
        if (this.posterRecyclerHeight == 0) {
            this.posterRecyclerHeight = this.posterRecyclerView.getHeight();
        }
        if (this.splicingRecyclerHeight == 0) {
            this.splicingRecyclerHeight = this.splicingRecyclerView.getHeight();
        }
        this.T0().runOnUiThread(() -> {
            // Visibility 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE. On the filmstrip page the
            // poster list keeps its space while hidden, and other pages remove both lists.
            switch (currentPage) {
                case 0:
                    animateRecyclerView(posterRecyclerView, posterRecyclerHeight, 0);
                    break;
                case 1:
                    animateRecyclerView(posterRecyclerView, posterRecyclerHeight, 4);
                    animateRecyclerView(splicingRecyclerView, splicingRecyclerHeight, 0);
                    break;
                default:
                    posterRecyclerView.setVisibility(8);
                    splicingRecyclerView.setVisibility(8);
                    break;
            }
        });
    }


    @Override
    public final void g0(int i, float f) {
    }


    @Override
    public final void onPageSelected(int i) {
        this.pagerPosition = i;
        this.viewPager.z();
        this.currentPage = i;
        this.posterRecyclerView.clearAnimation();
        this.splicingRecyclerView.clearAnimation();
        if (((ShopCenterGroup) this.centerTabs.get(i)).type == ShopCenterGroup.EditCenterType.poster) {
            // Same restore-then-refresh step as in onViewCreated, so returning to the poster page
            // reselects the saved poster position.
            if (this.isRestored) {
                this.posterAdapter.selectPosition = this.posterPosition;
            }
            this.posterAdapter.lastSelectPosition = this.posterAdapter.selectPosition;
            this.posterAdapter.selectPosition = this.posterPosition;
            this.posterAdapter.refreshSelection();
            // Expands the poster list only if it was not already visible, and the splicing list is
            // removed from layout.
            animateRecyclerView(this.posterRecyclerView, this.posterRecyclerHeight, 0);
            this.splicingRecyclerView.setVisibility(8);
        } else if (((ShopCenterGroup) this.centerTabs.get(i)).type == ShopCenterGroup.EditCenterType.filmstrip) {
            if (this.isRestored) {
                this.splicingAdapter.selectPosition = this.splicingPosition;
            }
            this.splicingAdapter.lastSelectPosition = this.splicingAdapter.selectPosition;
            this.splicingAdapter.selectPosition = this.splicingPosition;
            this.splicingAdapter.refreshSelection();
            // The poster list turns invisible while keeping its space, and the splicing list
            // expands from 0 to its captured height.
            animateRecyclerView(this.posterRecyclerView, this.posterRecyclerHeight, 4);
            animateRecyclerView(this.splicingRecyclerView, this.splicingRecyclerHeight, 0);
        } else {
            this.posterRecyclerView.setVisibility(8);
            this.splicingRecyclerView.setVisibility(8);
        }
    }


    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putString("key-group-name", this.posterGroupName);
        bundle.putInt("key_poster_image_size", this.posterImageSize);
        bundle.putInt("key_splicing_image_size", this.splicingImageSize);
        bundle.putString("key_splicing_group_name", this.splicingGroupName);
        bundle.putBoolean("isHotPoster", this.isHotPoster);
        bundle.putInt("key_pager_position", this.pagerPosition);
        bundle.putBoolean("key_is_follow_system", this.isFollowSystem);
        bundle.putInt("key_last_position", this.posterPosition);
        bundle.putInt("key_current_position", this.splicingPosition);
        bundle.putInt("key_init_select_position", this.initSelectPosition);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Shows the list with the given visibility and grows its height from 0
    public final void animateRecyclerView(RecyclerView recyclerView, int i, int i2) {
        // Nothing happens when the list already has the requested visibility, so repeat calls do
        // not restart the animation. With i of 300 the height goes from the first positive frame
        // up to 300.
        if (recyclerView.getVisibility() != i2) {
            recyclerView.setVisibility(i2);
            ValueAnimator ofInt = ValueAnimator.ofInt(0, i);
            ofInt.addUpdateListener(new RecyclerHeightAnimatorListener(recyclerView));
            ofInt.start();
        }
    }

    // Shrinks the list's height to 0, then hides it
    public final void collapseRecyclerView(int i, RecyclerView recyclerView) {
        // A list that is already GONE is skipped; otherwise its height animates from i down toward
        // 0 and the end listener runs when the animator finishes.
        if (recyclerView.getVisibility() != 8) {
            ValueAnimator ofInt = ValueAnimator.ofInt(i, 0);
            ofInt.addUpdateListener(new RecyclerHeightAnimatorListener(recyclerView));
            ofInt.addListener(new HideOnAnimationEndListener(recyclerView));
            ofInt.start();
        }
    }
}
