/*
 * Shows a shop screen with a horizontal row of title tabs above a ViewPager of shop pages.
 * onViewCreated reads the fragment arguments, styles the layout, fills the title adapter from
 * fixed string resources, and then starts observing two lists of groups from a StickerViewModel.
 * Each non-null emission from either list raises a shared counter. When the counter reaches 2,
 * loadPagerItems rebuilds the pages and pushes them into the pager adapter. If a tab is chosen
 * while either list is still empty, RefreshHandler re-subscribes to the view model after a delay,
 * at most three times. w1 cancels any pending retry.
 */
package app.cutout.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import collage.collagemaker.photoeditor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import app.background2.ShopFragmentPagerAdapter;
import app.background2.ShopTitleAdapter;

import app.sticker.dao.StickerViewModel;

import app.cutout.CallbackFactory;
import app.cutout.CallbackProvider;

import shop.ShopEntry;
import shop.TitleItem;

import model.BackgroundItem;
import model.CutoutBackgroundGroup;
import model.CutoutStencil;
import model.CutoutStencilGroup;

import app.cutout.ui2.MultiShopFragment;
import app.cutout.ui2.ShopFragment;
import app.cutout.ui2.SingleShopFragment;

public class CutoutShopFragment extends Fragment implements ViewPager.j_2,
        ShopTitleAdapter.ShopTitleListener, View.OnClickListener,
        MultiShopFragment.ShopSelectionListener, SingleShopFragment.ShopItemListener,
        ShopFragment.ShopSelectionListener {

    /**
     * Pages for the pager. loadPagerItems rebuilds this list and then copies it into
     * pagerAdapter.items.
     */
    public ArrayList<ShopEntry> pageItems = new ArrayList<>();
    /**
     * Counts non-null emissions from the two observers together. loadPagerItems acts only when the
     * count equals 2, then resets it to 0.
     */
    public int pendingLoads = 0;
    public ArrayList<TitleItem> titleItems = new ArrayList<>();
    public RecyclerView titleRecycler;
    public ShopTitleAdapter titleAdapter;
    public ViewPager viewPager;
    public ShopFragmentPagerAdapter pagerAdapter;
    public LinearLayoutCompat mainLayout;
    public List<CutoutStencilGroup> styleItems;
    public List<CutoutBackgroundGroup> groupItems;
    public StickerViewModel viewModel;
    public RefreshHandler refreshHandler;
    /**
     * Becomes true only after a page rebuild, and a retry needs it to be true. Scheduling a retry
     * sets it back to false, so only one retry is pending until the next rebuild.
     */
    public boolean readyFlag = false;
    public int[] titleResIds;
    /**
     * Retries scheduled so far, shared by onTitleSelected and j1 and never reset, which caps the
     * retries at three for this fragment instance.
     */
    public int autoScrollCount = 0;
    /**
     * Passed unchanged into every ShopEntry that is built. It defaults to 0 when the argument is
     * absent.
     */
    public int interceptSize = 0;
    public static final int DEFAULT_TYPE = 0;

    /**
     * Picks the background colour in onViewCreated and is also passed to both adapters.
     */
    public String styleType = "default";
    public String titleStyle = "Default";

    /**
     * Passed into every ShopEntry. It is -1 when the argument is missing.
     */
    public int shopRequestCode;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments, every field keeps its initializer value.
        if (g != null) {
            shopRequestCode = g.getInt("key_shop_request_code", -1);
            g.getBoolean("key_shop_show_editor_button", false);
            // getString with no default can give null. In that case neither colour branch below
            // runs and the layout keeps its own background.
            styleType = g.getString("key_shop_style_type");
            titleStyle = g.getString("key_title_style", titleStyle);
            interceptSize = g.getInt("key_intercept_Size", 0);
        }
        titleRecycler = view.findViewById(R.id.shop_cutout_title_recycler);
        viewPager = view.findViewById(R.id.shop_cutout_view_pager);
        mainLayout = view.findViewById(R.id.shop_cutout_main);
        // Calling equals on the literal keeps a null styleType from throwing.
        if ("default".equals(styleType)) {
            mainLayout.setBackgroundColor(a1().getColor(R.color.bg_background_bg_black_color));
        } else if ("white".equals(styleType)) {
            mainLayout.setBackgroundColor(a1().getColor(R.color.bg_shop_background_color));
        }
        // The handler must exist before any tab selection, because the retry paths skip scheduling
        // when it is null.
        refreshHandler = new RefreshHandler(this);
        CallbackProvider callbackProvider = CallbackFactory.create();
        if (callbackProvider != null) {
            callbackProvider.getCallback();
        }

        // Seventeen tab titles; their order here is the order of the tabs.
        titleResIds = new int[]{
                R.string.background_hot,
                R.string.background_poster,
                R.string.background_snowy,
                R.string.background_spring,
                R.string.background_neon,
                R.string.background_sky,
                R.string.background_architecture,
                R.string.background_scenery,
                R.string.background_pip,
                R.string.background_room,
                R.string.background_travel,
                R.string.background_drip,
                R.string.background_taste,
                R.string.background_cute,
                R.string.background_shiny,
                R.string.background_paper,
                R.string.background_texture
        };
        // The fragment object can outlive its view, so the list is cleared before refilling.
        // Without this, a recreated view would show each title twice.
        titleItems.clear();
        for (int resId : titleResIds) {
            TitleItem titleItem = new TitleItem();
            titleItem.resId = resId;
            titleItems.add(titleItem);
        }

        K1();
        LinearLayoutManager manager = new LinearLayoutManager(0);
        titleRecycler.setLayoutManager(manager);
        titleAdapter = new ShopTitleAdapter(K1(), styleType, titleStyle);
        titleRecycler.setAdapter(titleAdapter);

        titleAdapter.shopTitleListener = this;
        if (titleItems != null) {
            // The adapter's item list is replaced, not appended to, before s() is called.
            titleAdapter.items.clear();
            titleAdapter.items.addAll(titleItems);
            titleAdapter.s();
        }

        FragmentManager fragmentManager = K1().I1();
        K1();
        pagerAdapter = new ShopFragmentPagerAdapter(fragmentManager, pageItems, styleType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageItems.size());
        viewPager.b(this);
        ViewModelProvider.AndroidViewModelFactory factory =
                ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(AbstractApplication.getApplication());
        // The view model is scoped to this fragment and built through the application-level
        // AndroidViewModelFactory.
        viewModel = new ViewModelProvider(CutoutShopFragment.this, factory).get(StickerViewModel.class);
        // Observing starts last, because the callbacks write into pagerAdapter, which must already
        // exist.
        observeViewModel();
    }

    /**
     * Existing observers are removed before new ones are added, so repeated calls from
     * RefreshHandler never stack duplicates. A newly added LiveData observer receives the current
     * value if one is set, so each call can raise pendingLoads again and trigger a rebuild.
     */
    public final void observeViewModel() {
        viewModel.getCutoutStencilGroups().removeObservers(getViewLifecycleOwner());
        viewModel.getCutoutBackgroundGroups().removeObservers(getViewLifecycleOwner());
        viewModel.getCutoutStencilGroups().observe(getViewLifecycleOwner(), new Observer<List<CutoutStencilGroup>>() {
            @Override
            public void onChanged(List<CutoutStencilGroup> stencilGroups) {
                // A null list is ignored and does not count toward pendingLoads.
                if (stencilGroups != null) {
                    pendingLoads++;
                    styleItems = stencilGroups;
                    loadPagerItems(CutoutShopFragment.this);
                }
            }
        });
        viewModel.getCutoutBackgroundGroups().observe(getViewLifecycleOwner(), new Observer<List<CutoutBackgroundGroup>>() {
            @Override
            public void onChanged(List<CutoutBackgroundGroup> backgroundGroups) {
                if (backgroundGroups != null) {
                    pendingLoads++;
                    groupItems = backgroundGroups;
                    loadPagerItems(CutoutShopFragment.this);
                }
            }
        });
    }

    // Builds the pages once both the stencil and the background groups have arrived.
    public static void loadPagerItems(CutoutShopFragment fragment) {
        // For example, if the stencil list emits (count 1) and then the background list emits
        // (count 2), the pages are rebuilt and the count returns to 0. Any other count skips
        // straight to the adapter copy below.
        if (fragment.pendingLoads == 2) {
            fragment.pendingLoads = 0;
            fragment.pageItems.clear();
            ShopFragment shopFragment = new ShopFragment();
            shopFragment.selectionListener = fragment;
            // The first page is always a ShopFragment with a null title.
            fragment.pageItems.add(new ShopEntry(fragment.shopRequestCode, fragment.interceptSize, shopFragment, null));
            // Resource-driven pages are built only when both lists are set and T0() is non-null.
            // Otherwise the fixed fallback below is used.
            if (fragment.styleItems != null && fragment.groupItems != null && fragment.T0() != null) {
                String[] nameGroup = fragment.T0().getResources().getStringArray(R.array.backgroundGroupName);
                String[] typeGroup = fragment.T0().getResources().getStringArray(R.array.backgroundType);
                // typeGroup and nameGroup are read as parallel arrays by the same index, so
                // nameGroup needs at least as many entries as typeGroup. A type other than
                // "stencil" or "background" adds no page.
                for (int i = 0; i < typeGroup.length; i++) {
                    String type = typeGroup[i];
                    if ("stencil".equals(type)) {
                        MultiShopFragment multiFragment = new MultiShopFragment();
                        multiFragment.listener = fragment;
                        fragment.pageItems.add(new ShopEntry(fragment.shopRequestCode, fragment.interceptSize, multiFragment, nameGroup[i]));
                    } else if ("background".equals(type)) {
                        SingleShopFragment singleFragment = new SingleShopFragment();
                        singleFragment.listener = fragment;
                        fragment.pageItems.add(new ShopEntry(fragment.shopRequestCode, fragment.interceptSize, singleFragment, nameGroup[i]));
                    }
                }


            } else {
                // Fallback of seven multi pages and then seven single pages, all with empty
                // titles, giving 15 pages including the first.
                for (int i = 0; i < 7; i++) {
                    MultiShopFragment multiFragment = new MultiShopFragment();
                    multiFragment.listener = fragment;
                    fragment.pageItems.add(new ShopEntry(fragment.shopRequestCode, fragment.interceptSize, multiFragment, ""));
                }
                for (int i = 0; i < 7; i++) {
                    SingleShopFragment singleFragment = new SingleShopFragment();
                    singleFragment.listener = fragment;
                    fragment.pageItems.add(new ShopEntry(fragment.shopRequestCode, fragment.interceptSize, singleFragment, ""));
                }
            }
            fragment.readyFlag = true;
        }
        // This copy runs on every call, including a first emission that leaves the count at 1. In
        // that case the adapter simply receives whatever pageItems already holds.
        ShopFragmentPagerAdapter adapter = fragment.pagerAdapter;
        ArrayList<ShopEntry> shopItems = fragment.pageItems;
        if (shopItems != null) {
            adapter.items.clear();
            adapter.items.addAll(shopItems);
            adapter.h();
        }
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTitleSelected(int position) {
        // Navigation needs both lists to be non-empty. Otherwise a retry may be scheduled instead
        // of moving the pager.
        if ((groupItems != null && groupItems.size() > 0) && (styleItems != null && styleItems.size() > 0)) {
            viewPager.setCurrentItem(position);
            titleAdapter.setSelectedIndex(position);
        } else {
            if (refreshHandler != null && readyFlag) {
                // Example: the first three selections that find empty data after a rebuild each
                // schedule a retry. After that, no further retries are ever scheduled, whether
                // from here or from j1.
                if (autoScrollCount < 3) {
                    autoScrollCount++;
                    readyFlag = false;
                    // Dropping any queued message first keeps at most one pending retry.
                    refreshHandler.removeMessages(1);
                    refreshHandler.sendEmptyMessageDelayed(1, 2000);
                }
            }
        }
    }

    @Override
    public void j1(int position) {
        // Same rule as onTitleSelected, except that it also calls titleRecycler.N0 and waits 5000
        // ms before a retry instead of 2000 ms.
        if ((groupItems != null && groupItems.size() > 0) && (styleItems != null && styleItems.size() > 0)) {
            viewPager.setCurrentItem(position);
            titleAdapter.setSelectedIndex(position);
            titleRecycler.N0(position);
        } else {
            if (refreshHandler != null && readyFlag) {
                if (autoScrollCount < 3) {
                    autoScrollCount++;
                    readyFlag = false;
                    refreshHandler.removeMessages(1);
                    refreshHandler.sendEmptyMessageDelayed(1, 5000);
                }
            }
        }
    }

    @Override
    public void g0(int position, float positionOffset) {
    }

    @Override
    public void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cutout_shop, container, false);
    }


    @Override
    public void w1() {
        // Pending retry messages are removed so observeViewModel is not called afterwards. Nulling
        // the handler makes both retry paths skip scheduling.
        D = true;
        if (this.refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
    }

    @Override
    public void e1(int index) {

    }

    @Override
    public void onItemSelected(CutoutStencil item) {

    }

    @Override
    public void onItemSelected(BackgroundItem item) {

    }

    @Override
    public void onBackgroundSelected(BackgroundItem item) {

    }

    @Override
    public void onStyleDeselected(CutoutStencil item) {

    }

    /**
     * Runs retries on the main looper, where LiveData.observe must be called. It holds the
     * fragment only through a WeakReference.
     */
    public static final class RefreshHandler extends Handler {
        public final WeakReference<CutoutShopFragment> fragmentRef;

        public RefreshHandler(CutoutShopFragment fragment) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        // Retries observing the view model when the data was not ready.
        @Override
        public void handleMessage(Message msg) {
            // The fragment may already be collected, in which case the message is dropped.
            CutoutShopFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == 1) {
                    // Exceptions are logged, not thrown. For example, getViewLifecycleOwner throws
                    // IllegalStateException when the fragment has no view.
                    try {
                        fragment.observeViewModel();
                    } catch (Exception e) {
                        Log.e("TAG", "handleMessage service conn e=" + e.getMessage());
                    }
                }
            }
        }
    }
}
