/*
 * Builds a shop screen with a tab row and a vertical pager of six pages, typed AI effect, cutout,
 * poster, filmstrip, background and sticker, plus three horizontal group strips for the cutout,
 * poster and filmstrip tabs. onCreate reads the arguments and any saved state and settles the
 * style. onCreateView inflates the layout, and onViewCreated wires the strips, builds or reuses
 * the page fragments and opens the first page. Picking a poster or splicing group in a strip
 * reloads the matching page fragment, which is found by its index in the pager adapter's list.
 * Page changes and the pager's scroll callbacks show, hide, collapse or expand the strips by
 * animating their heights, using heights measured in onFirstLayout.
 */
package app.mivarex;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.aieffect.AiEffectFragment;
import app.collage.edit.CutoutGroupAdapter;
import app.collage.edit.EditFragmentAdapter;
import app.cutout.ui2.ShopStencilBackgroundFragment;
import app.poster.shop.FreeShopFragment;
import app.poster.shop.PosterShopFragment;
import app.poster.shop.SplicingShopFragment;
import app.sticker.PosterGroupAdapter;
import app.sticker.SplicingGroupAdapter;
import o5.NetworkUtils;
import app.util.SpacingItemDecoration;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.collage2.data.ShopCenterGroup;
import com.fenvaro.collage2.data.ShopCutoutGroup;
import com.fenvaro.lib.photos.mivarex.model.ShopPosterGroup;
import com.fenvaro.lib.photos.mivarex.model.ShopSplicingGroup;
import com.fenvaro.lib.photos.mivarex.view.VerticalViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The adapters and the pager call back into this fragment through the listener interfaces it
 * implements, so all selection and scroll state lives in its fields.
 */
public class MivaRexFragment extends Fragment
        implements
        PosterGroupAdapter.PosterItemListener,
        SplicingGroupAdapter.SplicingItemListener,
        CutoutGroupAdapter.CutoutSelectListener,
        VerticalViewPager.OnScrollListener,
        ViewPager.OnPageChangeListener {

    public RecyclerView posterRecyclerView;
    public PosterGroupAdapter posterAdapter;
    public boolean isImmersiveStatusBar = false;
    /**
     * Tab descriptors in page order: index i labels tab i, and its type decides which strip page i
     * shows, so it must stay aligned with the fragments list built in onViewCreated.
     */
    public ArrayList<ShopCenterGroup> centerGroups;
    /**
     * Page last reported to onPageSelected; onScrollReset reads it to pick the strip to reopen.
     * Starts at 0.
     */
    public int currentPosition;

    /**
     * Full strip heights in pixels, measured in onFirstLayout. While a value is still 0, animating
     * to it changes nothing, because RecyclerHeightUpdater skips values that are not positive.
     */
    public int posterHeight, splicingHeight, cutoutHeight;
    public String styleType = "default";
    /**
     * 1 goes with the default style and 0 with white; the value is handed to every page fragment.
     */
    public int backgroundType = 1;
    public ConstraintLayout mainLayout, mivaRexLayout;
    public TabLayout tabLayout;
    public String posterGroupName = "";
    public int posterImageSize = 0;
    public EditFragmentAdapter pagerAdapter;
    public int splicingImageSize = 0;
    public RecyclerView splicingRecyclerView;
    public RecyclerView cutoutRecyclerView;
    /**
     * Selected filmstrip group index, saved under key_current_position.
     */
    public int splicingPosition = 0;

    public SharedPreferences preferences;

    public String splicingGroupName = "";
    /**
     * Starts true and turns false once a poster or splicing group is picked; it is saved and later
     * passed to PosterShopFragment.newInstance.
     */
    public boolean isHotPoster = true;
    /**
     * Last selected page, restored from saved state. It also becomes the pager's offscreen page
     * limit and picks which strip selection onViewCreated restores. Starts at 1, the cutout page.
     */
    public int pagerPosition = 1;
    public boolean isFollowSystem = false;
    /**
     * Selected poster group index, saved under key_last_position.
     */
    public int posterPosition = 0;
    /**
     * Page that onViewCreated opens, taken from the arguments or the saved state.
     */
    public int initSelectPosition = 0;

    /**
     * Set in onCreate when the fragment is recreated; while true, each adapter's current position
     * is forced to the restored index before its selection is marked.
     */
    public boolean hasSavedState = false;

    public CutoutGroupAdapter cutoutAdapter;
    /**
     * Passed to the stencil background page as key_intercept_Size.
     */
    public int interceptSize = 0;

    public int cutoutPosition = 0;
    /**
     * Mirrors the preference key_first_touch_tab_cutout, which also decides whether the cutout tab
     * shows its new dot.
     */
    public boolean firstTouchCutout = false;
    public SplicingGroupAdapter splicingAdapter;
    public VerticalViewPager viewPager;

    /**
     * Keys must match the ones onCreate reads back. The poster group name goes under
     * key-group-name, posterPosition under key_last_position and splicingPosition under
     * key_current_position.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("key-group-name", posterGroupName);
        outState.putInt("key_poster_image_size", posterImageSize);
        outState.putInt("key_splicing_image_size", splicingImageSize);
        outState.putString("key_splicing_group_name", splicingGroupName);
        outState.putBoolean("isHotPoster", isHotPoster);
        outState.putInt("key_pager_position", pagerPosition);
        outState.putBoolean("key_is_follow_system", isFollowSystem);
        outState.putInt("key_last_position", posterPosition);
        outState.putInt("key_current_position", splicingPosition);
        outState.putInt("key_init_select_position", initSelectPosition);
    }

    /**
     * Order matters here. The strips and their adapters must exist before the page fragments,
     * because the splicing group name comes from splicingAdapter's position. The pager must also
     * have its adapter before setupWithViewPager creates the tabs that the loop then decorates.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mainLayout = view.findViewById(R.id.main_layout);
        cutoutRecyclerView = view.findViewById(R.id.edit_cutout_recycle_view);
        posterRecyclerView = view.findViewById(R.id.edit_poster_recycle_view);
        splicingRecyclerView = view.findViewById(R.id.edit_splicing_recycle_view);
        tabLayout = view.findViewById(R.id.edit_center_tab_layout);
        viewPager = view.findViewById(R.id.edit_view_page);
        mivaRexLayout = view.findViewById(R.id.sticker_shop_layout);
        // Any style other than default or white leaves backgroundType and the layout's own
        // backgrounds unchanged.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
            mivaRexLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            mainLayout.setBackgroundResource(R.drawable.shape_edit_main_back_ground);
            tabLayout.setBackgroundResource(R.drawable.shape_edit_main_back_ground);
            mivaRexLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_color));
        }
        // requireContext throws IllegalStateException when the fragment is not attached, so each
        // block fails there rather than on a null getContext below.
        requireContext();
        LinearLayoutManager cutoutLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        int spacingCutout = (int) getContext().getResources().getDimension(R.dimen.sticer_poster_decoration);
        cutoutRecyclerView.addItemDecoration(new SpacingItemDecoration(spacingCutout));
        cutoutRecyclerView.setLayoutManager(cutoutLayoutManager);
        // Every strip gets the same spacing and a horizontal layout; the adapters report picks
        // back through this fragment's listener methods.
        ArrayList<ShopCutoutGroup> shopCutoutGroups = ShopCutoutGroup.createGroups();
        cutoutAdapter = new CutoutGroupAdapter(getContext(), shopCutoutGroups, this);
        cutoutRecyclerView.setAdapter(cutoutAdapter);

        requireContext();
        LinearLayoutManager posterLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        int spacingPoster = (int) getContext().getResources().getDimension(R.dimen.sticer_poster_decoration);
        posterRecyclerView.addItemDecoration(new SpacingItemDecoration(spacingPoster));
        posterRecyclerView.setLayoutManager(posterLayoutManager);
        ArrayList<ShopPosterGroup> posterGroups = ShopPosterGroup.buildGroupList();
        posterAdapter = new PosterGroupAdapter(getContext(), posterGroups, this, styleType);
        posterRecyclerView.setAdapter(posterAdapter);

        requireContext();
        LinearLayoutManager splicingLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        int spacingSplicing = (int) getContext().getResources().getDimension(R.dimen.sticer_poster_decoration);
        splicingRecyclerView.addItemDecoration(new SpacingItemDecoration(spacingSplicing));
        splicingRecyclerView.setLayoutManager(splicingLayoutManager);
        ArrayList<ShopSplicingGroup> splicingGroups = ShopSplicingGroup.buildGroupList();
        splicingAdapter = new SplicingGroupAdapter(getContext(), splicingGroups, this, styleType);
        splicingRecyclerView.setAdapter(splicingAdapter);

        // Order here is the page order: index 1 is cutout, 2 poster and 3 filmstrip. The switch
        // below, onPageSelected and the fixed indices in the selection callbacks all rely on it.
        ArrayList<ShopCenterGroup> data = new ArrayList<>();
        data.add(new ShopCenterGroup(R.string.ai_effect_text, ShopCenterGroup.EditCenterType.aieffect));
        data.add(new ShopCenterGroup(R.string.key_eraser_eraser, ShopCenterGroup.EditCenterType.cutout));
        data.add(new ShopCenterGroup(R.string.intl_function_name_poster, ShopCenterGroup.EditCenterType.poster));
        data.add(new ShopCenterGroup(R.string.intl_function_name_filmstrip, ShopCenterGroup.EditCenterType.filmstrip));
        data.add(new ShopCenterGroup(R.string.store_background, ShopCenterGroup.EditCenterType.background));
        data.add(new ShopCenterGroup(R.string.sticker_text, ShopCenterGroup.EditCenterType.sticker));
        centerGroups = data;
        ArrayList<Fragment> fragments = new ArrayList<>();

        AiEffectFragment aiEffectFragment = new AiEffectFragment();
        Log.e("AiEffectFragment", "AiEffectFragment.kt--backgroundType: " + backgroundType);
        Bundle aiEffectArguments = new Bundle();
        aiEffectArguments.putInt("key-background-type", backgroundType);
        aiEffectArguments.putBoolean("key-need-toolbar", false);
        aiEffectArguments.putBoolean("key_is_from_editor", false);
        aiEffectArguments.putBoolean("isImmersiveStatusBar", isImmersiveStatusBar);
        aiEffectArguments.putString("shop_style_type", styleType);
        aiEffectFragment.setArguments(aiEffectArguments);

        ShopStencilBackgroundFragment cutoutBackgroundFragment = new ShopStencilBackgroundFragment();
        Bundle cutoutBackgroundArguments = new Bundle();
        cutoutBackgroundArguments.putInt("key_background_position", 0);
        cutoutBackgroundArguments.putInt("key_background_type", 0);
        cutoutBackgroundArguments.putString("key_shop_style_type", styleType);
        cutoutBackgroundArguments.putInt("key_intercept_Size", interceptSize);
        cutoutBackgroundArguments.putBoolean("key_is_hot", true);
        cutoutBackgroundFragment.setArguments(cutoutBackgroundArguments);

        // Derives the filmstrip page's starting group from the new adapter's position. For
        // example, a group with picCount 3 gives splicingCollage3 and size 3. It overwrites any
        // name restored in onCreate.
        ArrayList<ShopSplicingGroup> shopSplicingGroups = ShopSplicingGroup.buildGroupList();
        int current = splicingAdapter.currentPosition;
        ShopSplicingGroup shopSplicingGroup = shopSplicingGroups.get(current);
        splicingGroupName = "splicingCollage" + shopSplicingGroup.picCount;
        splicingImageSize = shopSplicingGroups.get(current).picCount;

        // Fresh instances are built on every call, restored or not; the loop below may swap them
        // for restored ones.
        PosterShopFragment posterShopFragment = PosterShopFragment.newInstance(backgroundType, styleType, 4, isHotPoster, isImmersiveStatusBar, false, posterGroupName, posterImageSize, isFollowSystem);
        SplicingShopFragment splicingShopFragment = SplicingShopFragment.newInstance(backgroundType, splicingGroupName, false, splicingImageSize, styleType, 6, isImmersiveStatusBar);
        FreeShopFragment freeShopFragment = FreeShopFragment.newInstance(backgroundType, -1, false, 2, styleType, 5, isImmersiveStatusBar, isFollowSystem);
        app.poster.shop.MivaRexFragment backgroundShopFragment = app.poster.shop.MivaRexFragment.newInstance(backgroundType, false, false, isImmersiveStatusBar, styleType);

        // Reuse the page fragments the fragment manager has already restored
        if (savedInstanceState != null) {
            List<Fragment> allFragments = getChildFragmentManager().getFragments();
            // Each branch matches one page class, so every restored child replaces the slot of its
            // class; if two children share a class, the later one wins.
            for (Fragment fragment : allFragments) {
                if (fragment instanceof PosterShopFragment) {
                    posterShopFragment = (PosterShopFragment) fragment;
                } else if (fragment instanceof SplicingShopFragment) {
                    splicingShopFragment = (SplicingShopFragment) fragment;
                } else if (fragment instanceof FreeShopFragment) {
                    freeShopFragment = (FreeShopFragment) fragment;
                } else if (fragment instanceof app.poster.shop.MivaRexFragment) {
                    backgroundShopFragment = (app.poster.shop.MivaRexFragment) fragment;
                } else if (fragment instanceof AiEffectFragment) {
                    aiEffectFragment = (AiEffectFragment) fragment;
                } else if (fragment instanceof ShopStencilBackgroundFragment) {
                    cutoutBackgroundFragment = (ShopStencilBackgroundFragment) fragment;
                }
            }
        }

        // The add order fixes the page indices. onPosterSelected casts index 2 and
        // onSplicingSelected casts index 3.
        fragments.add(aiEffectFragment);
        fragments.add(cutoutBackgroundFragment);
        fragments.add(posterShopFragment);
        fragments.add(splicingShopFragment);
        fragments.add(freeShopFragment);
        fragments.add(backgroundShopFragment);

        // Uses the child fragment manager, so the pages are nested in this fragment and come back
        // through it after recreation.
        pagerAdapter = new EditFragmentAdapter(getChildFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Routes the pager's onFirstLayout and onScrollReset calls to this fragment.
        viewPager.scrollListener = this;
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new ShopTabListener(this));
        // setupWithViewPager creates one tab per page, so tab i pairs with centerGroups i and the
        // index stays in range while both lists hold six entries.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view1 = null;
            if ("default".equals(styleType)) {
                view1 = LayoutInflater.from(getContext()).inflate(R.layout.sticker_edit_center_tab_item_view_default, null);
            } else {
                view1 = LayoutInflater.from(getContext()).inflate(R.layout.sticker_edit_center_tab_item_view, null);
            }

            TextView textView = view1.findViewById(R.id.edit_tab_item_tx);
            ImageView redPoint = view1.findViewById(R.id.new_dot);
            // The cutout tab shows a "new" dot until it has been touched once
            if (!preferences.getBoolean("key_first_touch_tab_cutout", false)) {
                ShopCenterGroup shopCenterGroup = centerGroups.get(i);
                if (shopCenterGroup.type == ShopCenterGroup.EditCenterType.cutout) {
                    redPoint.setVisibility(View.VISIBLE);
                }
            } else {
                // Once the preference is set, every tab hides its dot and the flag is copied into
                // firstTouchCutout.
                redPoint.setVisibility(View.GONE);
                firstTouchCutout = true;
            }

            textView.setText(centerGroups.get(i).textRes);

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Throws if the tab is missing instead of failing later on a null.
            Objects.requireNonNull(tab).setCustomView(view1);
            // A transparent tab view lets the tab row background set above show behind the custom
            // view.
            tab.view.setBackgroundColor(Color.TRANSPARENT);
        }
        // With the default pagerPosition of 1, one page is kept on each side; a restored value of
        // 4 keeps four. ViewPager raises values below 1 to 1.
        viewPager.setOffscreenPageLimit(pagerPosition);

        // Restores the strip selection of the restored page, where 1, 2 and 3 are the cutout,
        // poster and filmstrip pages. With saved state, lastPosition and currentPosition both end
        // at the restored index, for example 3 and 3. Without it, lastPosition keeps the adapter's
        // earlier index.
        switch (pagerPosition) {
            case 1:
                if (hasSavedState) {
                    cutoutAdapter.currentPosition = cutoutPosition;
                }
                cutoutAdapter.lastPosition = cutoutAdapter.currentPosition;
                cutoutAdapter.currentPosition = cutoutPosition;
                cutoutAdapter.notifyDataSetChanged();
                break;
            case 2:
                if (hasSavedState) {
                    posterAdapter.currentPosition = posterPosition;
                }
                posterAdapter.lastPosition = posterAdapter.currentPosition;
                posterAdapter.currentPosition = posterPosition;
                posterAdapter.notifyDataSetChanged();
                break;
            case 3:
                if (hasSavedState) {
                    splicingAdapter.currentPosition = splicingPosition;
                }
                splicingAdapter.lastPosition = splicingAdapter.currentPosition;
                splicingAdapter.currentPosition = splicingPosition;
                splicingAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // Opens the page from the arguments or the saved state. When neither gives one, it is 0,
        // the AI effect page.
        viewPager.setCurrentItem(initSelectPosition);
    }

    /**
     * Reopens the strip of the tab in currentPosition and hides the other two. For the cutout tab
     * the others become GONE rather than INVISIBLE, so they free their space. Tabs of any other
     * type change nothing.
     */
    @Override
    public final void onScrollReset() {
        // Shows the strip of the current tab again, as DeferredActionRunnable's kind 0 does.
        getActivity().runOnUiThread(() -> {
            ShopCenterGroup.EditCenterType type = centerGroups.get(currentPosition).type;
            if (type == ShopCenterGroup.EditCenterType.poster) {
                animateRecyclerHeight(posterRecyclerView, posterHeight, View.VISIBLE);
                animateRecyclerHeight(splicingRecyclerView, splicingHeight, View.INVISIBLE);
                animateRecyclerHeight(cutoutRecyclerView, cutoutHeight, View.INVISIBLE);
            } else if (type == ShopCenterGroup.EditCenterType.filmstrip) {
                animateRecyclerHeight(posterRecyclerView, posterHeight, View.INVISIBLE);
                animateRecyclerHeight(splicingRecyclerView, splicingHeight, View.VISIBLE);
                animateRecyclerHeight(cutoutRecyclerView, cutoutHeight, View.INVISIBLE);
            } else if (type == ShopCenterGroup.EditCenterType.cutout) {
                animateRecyclerHeight(cutoutRecyclerView, cutoutHeight, View.VISIBLE);
                animateRecyclerHeight(posterRecyclerView, posterHeight, View.GONE);
                animateRecyclerHeight(splicingRecyclerView, splicingHeight, View.GONE);
            }
        });
    }

    /**
     * Redraws the old and new items so the selection mark moves, then loads the chosen group into
     * the filmstrip page. For example, picCount 4 gives loadSplicingGroup(4, splicingCollage4,
     * true). The list is rebuilt and indexed by newPosition, so it must come in the same order as
     * the list the adapter was given.
     */
    @Override
    public final void onSplicingSelected(int oldPosition, int newPosition) {
        splicingAdapter.notifyItemChanged(oldPosition);
        splicingAdapter.notifyItemChanged(newPosition);
        splicingPosition = newPosition;
        isHotPoster = false;

        ArrayList<ShopSplicingGroup> shopSplicingGroups = ShopSplicingGroup.buildGroupList();
        ShopSplicingGroup shopSplicingGroup = shopSplicingGroups.get(newPosition);
        splicingGroupName = "splicingCollage" + shopSplicingGroup.picCount;
        int imageItem = shopSplicingGroups.get(newPosition).picCount;
        splicingImageSize = imageItem;

        EditFragmentAdapter editFragmentAdapter = pagerAdapter;
        String groupName = splicingGroupName;
        // Index 3 is the filmstrip page in the fragments list; a different add order in
        // onViewCreated would make this cast fail.
        SplicingShopFragment splicingShopFragment = (SplicingShopFragment) editFragmentAdapter.fragments.get(3);
        splicingShopFragment.loadSplicingGroup(imageItem, groupName, true);
    }

    /**
     * Acts only when the visibility actually changes, so repeated calls from page changes and
     * scroll resets don't restart the animation. The new visibility applies at once, then the
     * height grows from 0 to height, for example up to 120. With an unmeasured height of 0 the
     * params stay as they are. The height also grows for INVISIBLE and GONE, so a hidden strip
     * regains its full size.
     */
    public final void animateRecyclerHeight(final RecyclerView recyclerView, int height, int visibility) {
        if (recyclerView.getVisibility() != visibility) {
            recyclerView.setVisibility(visibility);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, height);
            valueAnimator.addUpdateListener(new RecyclerHeightUpdater(recyclerView));
            valueAnimator.start();
        }
    }

    /**
     * Holds only the view it resizes, so one instance per animator is enough and nothing refers
     * back to the fragment.
     */
    public static final class RecyclerHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
        public RecyclerView recyclerView;

        public RecyclerHeightUpdater(RecyclerView recyclerViews) {
            recyclerView = recyclerViews;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            if (value > 0) {
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                layoutParams.height = value;
                recyclerView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Shrinks a strip from height toward 0 unless it is already GONE. HideOnAnimationEndListener
     * is attached for the end of the animation. With height 0, the animation runs but writes no
     * height.
     */
    public final void collapseRecyclerView(int height, final RecyclerView recyclerView) {
        if (recyclerView.getVisibility() != View.GONE) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(height, 0);
            valueAnimator.addUpdateListener(new RecyclerHeightUpdater(recyclerView));
            valueAnimator.addListener(new HideOnAnimationEndListener(recyclerView));
            valueAnimator.start();
        }
    }

    /**
     * Only selection matters to this fragment, so the scroll progress reported here is ignored.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Stores the page in pagerPosition, which is saved and reused as the offscreen limit, and in
     * currentPosition, which onScrollReset reads. For the cutout, poster and filmstrip tabs it
     * restores that strip's selection, shows that strip and makes the other two INVISIBLE. Every
     * other tab sets all three strips GONE at once, without animation. A later switch back then
     * passes the visibility check in animateRecyclerHeight and animates again.
     */
    @Override
    public final void onPageSelected(int position) {
        pagerPosition = position;
        viewPager.resetScroll();
        currentPosition = position;
        posterRecyclerView.clearAnimation();
        splicingRecyclerView.clearAnimation();
        cutoutRecyclerView.clearAnimation();

        if (centerGroups.get(position).type == ShopCenterGroup.EditCenterType.poster) {
            if (hasSavedState) {
                // With saved state, lastPosition ends equal to posterPosition; otherwise it keeps
                // the index the adapter held before this page was selected.
                posterAdapter.currentPosition = posterPosition;
            }
            posterAdapter.lastPosition = posterAdapter.currentPosition;
            posterAdapter.currentPosition = posterPosition;
            posterAdapter.notifyDataSetChanged();
            animateRecyclerHeight(posterRecyclerView, posterHeight, View.VISIBLE);
            animateRecyclerHeight(cutoutRecyclerView, cutoutHeight, View.INVISIBLE);
            animateRecyclerHeight(splicingRecyclerView, splicingHeight, View.INVISIBLE);
        } else if (centerGroups.get(position).type == ShopCenterGroup.EditCenterType.filmstrip) {
            if (hasSavedState) {
                splicingAdapter.currentPosition = splicingPosition;
            }
            splicingAdapter.lastPosition = splicingAdapter.currentPosition;
            splicingAdapter.currentPosition = splicingPosition;
            splicingAdapter.notifyDataSetChanged();
            animateRecyclerHeight(posterRecyclerView, posterHeight, View.INVISIBLE);
            animateRecyclerHeight(splicingRecyclerView, splicingHeight, View.VISIBLE);
            animateRecyclerHeight(cutoutRecyclerView, cutoutHeight, View.INVISIBLE);
        } else if (centerGroups.get(position).type == ShopCenterGroup.EditCenterType.cutout) {
            if (hasSavedState) {
                cutoutAdapter.currentPosition = cutoutPosition;
            }
            cutoutAdapter.lastPosition = cutoutAdapter.currentPosition;
            cutoutAdapter.currentPosition = cutoutPosition;
            cutoutAdapter.notifyDataSetChanged();
            animateRecyclerHeight(posterRecyclerView, posterHeight, View.INVISIBLE);
            animateRecyclerHeight(splicingRecyclerView, splicingHeight, View.INVISIBLE);
            animateRecyclerHeight(cutoutRecyclerView, cutoutHeight, View.VISIBLE);
        } else {
            posterRecyclerView.setVisibility(View.GONE);
            splicingRecyclerView.setVisibility(View.GONE);
            cutoutRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Runs before onViewCreated and settles styleType, backgroundType and the restored positions
     * it uses. Without saved state, styleType is simply NetworkUtils.themeStyle, and
     * isFollowSystem from the arguments doesn't change it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isImmersiveStatusBar = arguments.getBoolean("isImmersiveStatusBar", false);
            // A missing key reads as false, so the system theme is not followed unless the caller
            // asks.
            isFollowSystem = arguments.getBoolean("key_is_follow_system");
            initSelectPosition = arguments.getInt("key_init_select_position");
        }
        styleType = NetworkUtils.themeStyle;
        Context context = requireContext();
        // Kept in a field because onViewCreated reads the cutout tab flag from it again.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        firstTouchCutout = preferences.getBoolean("key_first_touch_tab_cutout", false);
        if (savedInstanceState != null) {
            hasSavedState = true;
            // A missing key yields the current interceptSize, which is 0 at this point.
            interceptSize = savedInstanceState.getInt("key_intercept_Size", interceptSize);
            posterImageSize = savedInstanceState.getInt("key_poster_image_size");
            savedInstanceState.getString("key_poster_group_name");
            splicingImageSize = savedInstanceState.getInt("key_splicing_image_size");
            splicingGroupName = savedInstanceState.getString("key_splicing_group_name");
            posterGroupName = savedInstanceState.getString("key-group-name");
            isHotPoster = savedInstanceState.getBoolean("isHotPoster");
            pagerPosition = savedInstanceState.getInt("key_pager_position");
            isFollowSystem = savedInstanceState.getBoolean("key_is_follow_system");
            posterPosition = savedInstanceState.getInt("key_last_position");
            splicingPosition = savedInstanceState.getInt("key_current_position");
            initSelectPosition = savedInstanceState.getInt("key_init_select_position");
            styleType = NetworkUtils.themeStyle;
            // The night bits of the current configuration decide: UI_MODE_NIGHT_YES selects
            // default, and every other value, including undefined, selects white.
            if (isFollowSystem) {
                int currentUiModel = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentUiModel == Configuration.UI_MODE_NIGHT_YES) {
                    styleType = "default";
                } else {
                    styleType = "white";
                }
            } else {
                styleType = NetworkUtils.themeStyle;
            }
            // white maps to 0 and default to 1, the same pairing onViewCreated uses when it sets
            // backgroundType again for these two styles.
            if (styleType == "white") {
                backgroundType = 0;
            } else if (styleType == "default") {
                backgroundType = 1;
            }
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment system adds the view, and
        // onViewCreated looks up every child in it.
        View view = inflater.inflate(R.layout.fragment_main_shop, container, false);
        return view;
    }

    /**
     * Moves the selection mark, records the group and reloads the poster page at index 2. For
     * example, picCount 2 gives posterCollage2 and size 2, which loadGroup receives. A hot-type
     * group calls observeAllStickers instead, though its name and size are still recorded for
     * saving. isHotPoster turns false for the next recreation.
     */
    @Override
    public final void onPosterSelected(int oldPosition, int newPosition, ShopPosterGroup.EditPosterType editPosterType) {
        posterAdapter.notifyItemChanged(oldPosition);
        posterAdapter.notifyItemChanged(newPosition);
        posterPosition = newPosition;
        ArrayList<ShopPosterGroup> shopPosterGroups = ShopPosterGroup.buildGroupList();
        ShopPosterGroup shopPosterGroup = shopPosterGroups.get(newPosition);
        posterGroupName = "posterCollage" + shopPosterGroup.picCount;
        int imageItem = shopPosterGroups.get(newPosition).picCount;
        posterImageSize = imageItem;
        isHotPoster = false;

        EditFragmentAdapter editFragmentAdapter = pagerAdapter;
        String groupName = posterGroupName;

        PosterShopFragment posterShopFragment1 = (PosterShopFragment) editFragmentAdapter.fragments.get(2);
        if (editPosterType == ShopPosterGroup.EditPosterType.hot) {
            posterShopFragment1.observeAllStickers();
        } else {
            posterShopFragment1.loadGroup(imageItem, groupName);
        }
    }

    /**
     * Heights are taken only while a field is still 0, so a later call cannot replace them with a
     * collapsed size. A strip that measured 0 is measured again on the next call.
     */
    @Override
    public final void onFirstLayout() {
        // Remember the full list heights before they get animated
        if (posterHeight == 0) {
            posterHeight = posterRecyclerView.getHeight();
        }
        if (cutoutHeight == 0) {
            cutoutHeight = cutoutRecyclerView.getHeight();
        }
        if (splicingHeight == 0) {
            splicingHeight = splicingRecyclerView.getHeight();
        }
        // Folds the strips away, each from its measured height.
        getActivity().runOnUiThread(() -> {
            collapseRecyclerView(posterHeight, posterRecyclerView);
            collapseRecyclerView(splicingHeight, splicingRecyclerView);
            collapseRecyclerView(cutoutHeight, cutoutRecyclerView);
        });
    }

}
