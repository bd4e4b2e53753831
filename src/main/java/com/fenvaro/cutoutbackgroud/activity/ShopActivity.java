/*
 * Shows a pager of stencil and background pages under a horizontal row of category titles, and
 * sends the user's pick back to the caller. Two streams from StickerViewModel feed the pages. Each
 * non-null delivery bumps loadCount and calls loadAdapters, which rebuilds the page list only when
 * the count reaches 2. Page fragments report picks through the selection callbacks, which store
 * file name, title, position and ratio in fields. Those fields go out only when onActivityResult
 * brings back a path for the request code from the launching intent. Taps on titles or pages while
 * the data is empty schedule at most three delayed re-observations through ActivityHandler.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.h0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.background2.ShopFragmentPagerAdapter;
import app.background2.ShopTitleAdapter;
import app.cutout.CallbackFactory;
import app.cutout.CallbackProvider;
import app.cutout.ui2.MultiShopFragment;
import app.cutout.ui2.ShopFragment;
import app.cutout.ui2.SingleShopFragment;
import app.sticker.dao.StickerViewModel;

import bean.ShopEntry;
import bean.TitleItem;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;

import data.BackgroundItem;
import data.CutoutBackgroundGroup;
import data.CutoutStencil;
import data.CutoutStencilGroup;

import editor.EditorLauncher;

import gift.GiftListener;
import gift.GiftUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import ui.CutoutConfigHolder;

/*
 * Full shop entry screen: selects or imports a background image and/or stencil.
 * Hosts MultiShopFragment (stencil selection) and SingleShopFragment (bundled
 * image selection) as page fragments inside a ViewPager. Returns the selected
 * image path, file name, background title, stencil position and ratio to the
 * caller via setResult.
 */

public class ShopActivity extends AppCompatActivity implements ViewPager.j_2 , ShopTitleAdapter.ShopTitleListener, View.OnClickListener, MultiShopFragment.ShopSelectionListener, SingleShopFragment.ShopItemListener, ShopFragment.ShopSelectionListener, GiftListener {
    public AppCompatImageView backButton;
    public FrameLayout fragmentContainer;
    public ConstraintLayout mainLayout;
    public ViewPager viewPager;
    public RecyclerView titleRecycler;
    public AppCompatTextView titleText;

    public ShopFragmentPagerAdapter pagerAdapter;
    /**
     * Holds ShopEntry objects. It stays empty until loadAdapters first rebuilds, then holds one
     * ShopFragment entry followed by the stencil entries and the image entries.
     */
    public ArrayList pageItems = new ArrayList(); // stores the page items
    /**
     * Counts deliveries since the last rebuild; loadAdapters rebuilds when it equals 2 and sets it
     * back to 0.
     */
    public int loadCount = 0; // tracks completion of both data sources

    public ShopTitleAdapter titleAdapter;
    public ArrayList titleItems = new ArrayList(); // stores title row items
    public int[] titleResIds; // backing string resource IDs for titles
    public String backgroundTitle = ""; // display title of the currently selected background
    /**
     * Defaults to 9/16 = 0.5625. Each pick whose height is non-zero replaces it with width/height,
     * and it is returned under key_radio_size.
     */
    public float radioSize = 9f/16f;  // width:height ratio of the selected item
    public boolean dataReady = false;    // set once the pages are built; gates the reload retry
    /**
     * Counts the delayed re-observations scheduled so far. It is capped at 3 by both tap handlers
     * and nothing in this class lowers it.
     */
    public int retryCount = 0;

    /**
     * Read from key_shop_request_code, or -1 when the extra is absent. Every ShopEntry is built
     * with it, and onActivityResult matches incoming results against it.
     */
    public int requestCode;
    public String fileName;
    public int stencilPosition;

    public AppCompatImageView editorButton;
    public EditorLauncher editorLauncher;
    public boolean showEditorButton = false;
    public String styleType = "default"; // default, white
    public String titleStyle = "Dark";
    public StickerViewModel viewModel;
    public List<CutoutStencilGroup> stencils;
    public List<CutoutBackgroundGroup> backgroundImages;

    /**
     * Read from key_intercept_Size and handed unchanged to every ShopEntry.
     */
    public int interceptSize = 0;

    /**
     * Runs on the main looper and holds the activity through a WeakReference, so a delayed retry
     * message does not keep a finished activity reachable. Only messages with what == 1 act: they
     * call observeViewModel, and any exception is logged and dropped.
     */
    public static final class ActivityHandler extends Handler {
        public final WeakReference<ShopActivity> activityRef;

        public ActivityHandler(ShopActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            ShopActivity activity = activityRef.get();
            if (null == activity || msg.what != 1) {
                return;
            }

            try {
                activity.observeViewModel();
            } catch (Exception e) {
                Log.e("TAG", "handleMessage service conn e=" + e.getMessage());
            }
        }
    }

    public ActivityHandler handler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        Intent intent = getIntent();
        if (intent != null) {
            requestCode = intent.getIntExtra("key_shop_request_code", -1);
            showEditorButton = intent.getBooleanExtra("key_shop_show_editor_button",false);
            styleType = intent.getStringExtra("key_shop_style_type");
            titleStyle = intent.getStringExtra("key_title_style");
            interceptSize = intent.getIntExtra("key_intercept_Size", interceptSize);
        }

        backButton = findViewById(R.id.iv_shop_back);
        fragmentContainer = findViewById(R.id.shop_fragment);
        viewPager = findViewById(R.id.shop_view_pager);
        titleRecycler = findViewById(R.id.shop_title_recycler);
        GiftSwitchView giftSwitchView = findViewById(R.id.cutout_setting_gif);
        editorButton = findViewById(R.id.shop_editor);
        mainLayout = findViewById(R.id.shop_main);
        titleText = findViewById(R.id.tv_shop_title);

        backButton.setOnClickListener(this);
        editorButton.setOnClickListener(this);
        editorButton.setVisibility(showEditorButton ? View.VISIBLE : View.GONE);
        // Only "default" and "white" restyle the bars, background, back icon and title. Any other
        // style value leaves the layout's own colors.
        if ("default".equals(styleType)) {
            int statusColor = getResources().getColor(R.color.bg_background_bg_color);
            Window window = getWindow();
            window.setStatusBarColor(statusColor);
            window.setNavigationBarColor(statusColor);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_background_bg_black_color));
            backButton.clearColorFilter();
            titleText.setTextColor(Color.WHITE);
        } else if ("white".equals(styleType)) {
            CutoutConfigHolder.statusBarColor(this, Color.WHITE,Color.WHITE);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_shop_background_color));
            backButton.setColorFilter(Color.BLACK);
            titleText.setTextColor(Color.BLACK);
        }

        handler = new ShopActivity.ActivityHandler(this);

        // editorLauncher stays null when no provider is registered. The editor button then does
        // nothing, and a 153 result is ignored.
        CallbackProvider provider = CallbackFactory.getProvider();
        if (provider != null) {
            editorLauncher = provider.getCallback();
        }

        // Category titles shown in the ShopTitleAdapter RecyclerView
        titleResIds = new int[]{
                R.string.background_hot,
                R.string.background_poster,
                R.string.background_neon,
                R.string.background_sky,
                R.string.background_pip,
                R.string.background_drip,
                R.string.background_travel,
                R.string.background_taste,
                R.string.background_scenery,
                R.string.background_spring,
                R.string.background_architecture,
                R.string.background_room,
                R.string.background_snowy,
                R.string.background_cute,
                R.string.background_shiny,
                R.string.background_paper,
                R.string.background_texture};
        // One TitleItem per string resource, in array order. onTitleSelected uses the title index
        // directly as the pager position.
        titleItems.clear();
        for (int resId : titleResIds) {
            TitleItem item = new TitleItem();
            item.titleResId = resId;
            titleItems.add(item);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        titleRecycler.setLayoutManager(manager);
        titleAdapter = new ShopTitleAdapter(this,styleType,titleStyle);
        titleRecycler.setAdapter(titleAdapter);
        titleAdapter.listener = this;
        if (titleItems != null) {
            titleAdapter.items.clear();
            titleAdapter.items.addAll(titleItems);
            titleAdapter.s();
        }
        // pageItems is still empty here; loadAdapters fills it and pushes it into this adapter
        // once both sources have delivered.
        pagerAdapter = new ShopFragmentPagerAdapter(getSupportFragmentManager(),pageItems,styleType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageItems.size());
        viewPager.b(this);
        viewModel = new h0_2(this, h0_2.a_2.a_3.a(getApplication())).a(StickerViewModel.class);
        // First registration of the observers. Later retries call this again from ActivityHandler.
        observeViewModel();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_shop_back) {
            finish();
        } else if (vId == R.id.shop_editor)  {
            // The gallery selector opens with request code 153 only when an editor launcher
            // exists. onActivityResult handles that code separately from the shop's own request
            // code.
            if (editorLauncher != null) {
                SimpleGalleryLauncher.Companion.launchSelector(this, 153,1,1,null,true,true,
                        6144);
            }
        }
    }

    /*
     * Builds the ViewPager page list from the freshly loaded data.
     * Called by both data observers; the pages are only rebuilt when loadCount == 2.
     */
    public static void loadAdapters(ShopActivity activity) {
        // Example: stencils arrive first, loadCount becomes 1, and nothing is rebuilt. Backgrounds
        // arrive next, loadCount becomes 2, the pages are rebuilt and the count returns to 0.
        if (activity.loadCount == 2) {
            activity.loadCount = 0;
            activity.pageItems.clear();

            // The first page always contains a ShopFragment
            ShopFragment shopFragment = new ShopFragment();
            shopFragment.selectionListener = activity;
            activity.pageItems.add(new ShopEntry(activity.requestCode,activity.interceptSize,shopFragment,null));

            // There is one MultiShopFragment page per backgroundStencilTitle entry, or seven
            // untitled pages when stencils is null. The image pages follow the same rule with
            // backgroundImageTitle. For example, 5 and 6 titles give 1 + 5 + 6 = 12 pages.
            if (activity.stencils != null) {
                String[] stencilTitles = activity.getResources().getStringArray(R.array.backgroundStencilTitle);
                for (String title : stencilTitles) {
                    MultiShopFragment multiShopFragment = new MultiShopFragment();
                    multiShopFragment.selectionListener = activity;
                    activity.pageItems.add(new ShopEntry(activity.requestCode,activity.interceptSize,multiShopFragment,title));
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    MultiShopFragment multiShopFragment = new MultiShopFragment();
                    multiShopFragment.selectionListener = activity;
                    activity.pageItems.add(new ShopEntry(activity.requestCode,activity.interceptSize,multiShopFragment,""));
                }
            }

            if (activity.backgroundImages != null) {
                String[] imageTitles = activity.getResources().getStringArray(R.array.backgroundImageTitle);
                for (String title : imageTitles) {
                    SingleShopFragment singleShopFragment = new SingleShopFragment();
                    singleShopFragment.itemListener = activity;
                    activity.pageItems.add(new ShopEntry(activity.requestCode,activity.interceptSize,singleShopFragment,title));
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    SingleShopFragment singleShopFragment = new SingleShopFragment();
                    singleShopFragment.itemListener = activity;
                    activity.pageItems.add(new ShopEntry(activity.requestCode,activity.interceptSize,singleShopFragment,""));
                }
            }
            // Marks the pages as built, which re-arms the retry branch in j1 and onTitleSelected.
            activity.dataReady = true;
        }
        // Runs on every call, not only after a rebuild. The adapter's list is replaced with the
        // current pageItems, which after a single delivery is still the previous list, or empty.
        ShopFragmentPagerAdapter adapter = activity.pagerAdapter;
        ArrayList list = activity.pageItems;
        if (list != null) {
            adapter.items.clear();
            adapter.items.addAll(list);
            adapter.h();
        }
    }


    @Override
    public final void g0(int position, float positionOffset) {

    }

    @Override
    public final void j1(int position) {
        // Navigation happens only when both lists are non-empty. It then moves the pager,
        // highlights the title at the same index and passes the position to titleRecycler.N0.
        if (backgroundImages != null && backgroundImages.size() > 0 && stencils != null && stencils.size() > 0) {
            viewPager.setCurrentItem(position);
            titleAdapter.setSelectedIndex(position);
            titleRecycler.N0(position);
        } else if (handler != null && dataReady) {
            if (retryCount < 3) {
                retryCount += 1;
                dataReady = false;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1,5000);
            }
        }
    }

    @Override
    public final void e1(int state) {

    }

    @Override
    public final void onTitleSelected(int position) {
        if (backgroundImages != null && backgroundImages.size() > 0 && stencils != null && stencils.size() > 0) {
            viewPager.setCurrentItem(position);
            titleAdapter.setSelectedIndex(position);
        } else if (handler != null && dataReady) {
            if (retryCount < 3) {
                retryCount += 1;
                dataReady = false;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1,2000);
            }
        }
    }

    @Override
    public final void onBackgroundSelected(BackgroundItem backgroundItem) {
        // A null item leaves the previous selection untouched. For example, a 1080 by 1920 item
        // gives radioSize 0.5625, while a height of 0 keeps the earlier ratio.
        if (backgroundItem != null) {
            fileName = backgroundItem.fileName;
            backgroundTitle = backgroundItem.title;
            stencilPosition = backgroundItem.position;
            if (backgroundItem.height != 0) {
                radioSize = (float) backgroundItem.width / (float)backgroundItem.height;
            }
        }
    }

    @Override
    public final void onBackgroundItemSelected(BackgroundItem backgroundItem) {
        // Fills the same four fields as onBackgroundSelected, but reads the item without a null
        // check, so the item must be non-null.
        fileName = backgroundItem.fileName;
        backgroundTitle = backgroundItem.title;
        stencilPosition = backgroundItem.position;
        if (backgroundItem.height != 0) {
            radioSize = (float) backgroundItem.width / (float)backgroundItem.height;
        }
    }

    @Override
    public final void onTemplateSelected(CutoutStencil data) {
        // Stencil picks write the same fields as background picks, so whichever callback ran last
        // decides what onActivityResult returns.
        fileName = data.fileName;
        backgroundTitle = data.title;
        stencilPosition = data.position;
        if (data.height != 0) {
            radioSize = (float) data.width / (float)data.height;

        }
    }

    @Override
    public final void onItemSelected(CutoutStencil data) {
        fileName = data.fileName;
        backgroundTitle = data.title;
        stencilPosition = data.position;
        if (data.height != 0) {
            radioSize = (float) data.width / (float)data.height;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == this.requestCode) {
            // The result must carry key-select-uris, and the first entry of key-select-paths
            // becomes the image path. A missing or empty path list leaves the screen open.
            if (data.hasExtra("key-select-uris")) {
                List savedPathList = data.getStringArrayListExtra("key-select-paths");
                if (null != savedPathList && savedPathList.size() > 0) {
                    String path = (String) savedPathList.get(0);
                    // The extras are written onto the launching intent itself and returned with
                    // RESULT_OK, along with the last stored selection fields.
                    Intent intent = getIntent();
                    intent.putExtra("key_shop_image_uri", path);
                    intent.putExtra("key_shop_fileName",fileName);
                    intent.putExtra("key_background_title",backgroundTitle);
                    intent.putExtra("key_stencil_background_position",stencilPosition);
                    intent.putExtra("key_radio_size",radioSize);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if (requestCode == 153) {
            // The raw result intent from the 153 gallery launch is passed to
            // EditorLauncher.openEditor; nothing is returned to the caller on this path.
            if (editorLauncher != null) {
                EditorLauncher.openEditor(this, null, null, data,
                        getSupportFragmentManager(), false);
            }
        }
    }

    // Observes background images and stencil templates from the ViewModel,
    // each update increments the loadCount and triggers adapter rebuild.
    public final void observeViewModel() {
        // Registered from onCreate and again by each handler retry, bound to this activity so that
        // they end with it. Every non-null delivery adds to loadCount.
        viewModel.getStencilGroups().d(this, new androidx.lifecycle.t_2<List<CutoutStencilGroup>>() {
            @Override
            public void onChanged(List<CutoutStencilGroup> cutoutCategories) {
                // Null deliveries are skipped and do not count toward the rebuild.
                if (cutoutCategories != null) {
                    loadCount += 1;
                    stencils = cutoutCategories;
                    loadAdapters(ShopActivity.this);
                }
            }
        });

        viewModel.getBackgroundGroups().d(this, new androidx.lifecycle.t_2<List<CutoutBackgroundGroup>>() {
            @Override
            public void onChanged(List<CutoutBackgroundGroup> cutoutCategories) {
                if (cutoutCategories != null) {
                    loadCount +=1 ;
                    backgroundImages = cutoutCategories;
                    loadAdapters(ShopActivity.this);
                }

            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping pending retry messages and nulling the handler makes j1 and onTitleSelected
        // skip their retry branch from then on.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public final void onGiftsLoaded(ArrayList list) {
        // The new gift list is stored before the refresh, then the options menu is rebuilt.
        GiftUtils.setGiftList(list);
        GiftUtils.refreshGifts(this);
        invalidateOptionsMenu();
    }

    @Override
    public final void onResume() {
        super.onResume();
        GiftUtils.onActivityResume(this);
    }
}
