/*
 * Runs a sticker picker panel: a horizontal strip of group tabs above a ViewPager of group pages,
 * with cancel, confirm, shop and stretch buttons. When the view is created it observes a Room live
 * query of downloaded sticker groups, puts a synthetic "custom" group at index 0, and gives that
 * one list to both the pager adapter and the inner TabAdapter, so tab i and page i always show the
 * same group. Swiping a page highlights its tab, and tapping a tab moves the pager, while
 * panelExpanded records whether the pager and tab layout are slid down by the pager's height. A
 * group name from the arguments or from the shop result waits in pendingGroupName until the list
 * has loaded, and is then selected.
 */
package app.poster.shop;

import androidx.room.RoomSQLiteQuery;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.DownloadPaths;
import androidx.viewpager.widget.ViewPager;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.mivarex.activity.MivaRexActivity;
import com.fenvaro.lib.photos.mivarex.view.StickerRecyclerView;

import java.util.List;

import app.sticker.StickerGroupPagerAdapter;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.StickerGroupRowsQuery;
import app.sticker.dao.StickerViewModel;
import app.sticker.listener.PanelToggleListener;
import app.sticker.listener.StickerListener;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import com.fenvaro.lib.photos.download.bean.Sticker;

public class StickerFragment extends Fragment implements View.OnClickListener, PanelToggleListener {

    public AppCompatImageButton cancelButton;
    public AppCompatImageButton shopButton;
    public AppCompatImageButton confirmButton;
    public AppCompatTextView titleText;
    public AppCompatImageView stretchButton;
    public RelativeLayout tabLayout;
    public ConstraintLayout bottomTab;
    public RecyclerView tabList;
    public ViewPager viewPager;

    public TabAdapter tabAdapter;
    public StickerGroupPagerAdapter stickerPagerAdapter;
    public StickerListener callback;
    /**
     * Read from the arguments in onCreate; when false, onViewCreated hides the stretch button.
     */
    public boolean stretchVisible = true;
    /**
     * True while the pager and tab layout sit at their resting position, false after hidePanel has
     * started sliding them down.
     */
    public boolean panelExpanded = true;
    /**
     * File name of a group to select once groups are available; it is set from the arguments or
     * the shop result and cleared by the observer after it is applied.
     */
    public String pendingGroupName;
    /**
     * Holds the custom entry at index 0 followed by the downloaded groups; the same list object is
     * handed to both adapters.
     */
    public List<StickerGroup> groups;

    /**
     * Any value other than "default" switches the panel, tabs and pager adapter to foregroundColor
     * and backgroundColor; it is read in onViewCreated and in the TabViewHolder constructor.
     */
    public String shopStyle = "default";
    public int foregroundColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;

    /**
     * Cleared once the first selection is made, so later emissions from the database move the
     * selection only when a name is pending.
     */
    public boolean firstLoad = true;
    /**
     * Positions use DEFAULT_INDEX + 1 because index 0 is the custom entry, so the default
     * selection is the first downloaded group, at position 1.
     */
    public static final int DEFAULT_INDEX = 0;
    public boolean immersiveStatusBar = false;
    public boolean fromEditor = false;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_layout, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        shopButton = view.findViewById(R.id.sticker_shop);
        shopButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.sticker_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.sticker_confirm);
        confirmButton.setOnClickListener(this);
        tabLayout = view.findViewById(R.id.sticker_tab_layout);
        titleText = view.findViewById(R.id.editor_sticker_title);
        bottomTab = view.findViewById(R.id.editor_sticker_bottom_tab);
        tabList = view.findViewById(R.id.sticker_tab_list);
        stretchButton = view.findViewById(R.id.sticker_stretch);
        stretchButton.setOnClickListener(this);
        StickerRecyclerView customRecycler = view.findViewById(R.id.sticker_custom_recycler);
        if (!stretchVisible) {
            stretchButton.setVisibility(View.GONE);
        }

        viewPager = view.findViewById(R.id.sticker_view_pager);
        // Keeps the tab strip in step with swipes by scrolling the chosen tab into view and
        // highlighting it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (tabList != null) {
                    tabList.scrollToPosition(position);
                }
                if (tabAdapter != null) {
                    tabAdapter.select(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        FragmentManager fragmentManager = getChildFragmentManager();
        stickerPagerAdapter = new StickerGroupPagerAdapter(fragmentManager);
        viewPager.setAdapter(stickerPagerAdapter);
        // Without change animations, the two notifyItemChanged calls made on every selection
        // rebind the old and new tabs without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = tabList.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tabList.setLayoutManager(layoutManager);

        Activity activity = getActivity();
        if (activity != null) {
            // The callback is set only when the host activity implements StickerListener;
            // otherwise cancel, confirm and added stickers do nothing.
            if (activity instanceof StickerListener) {
                callback = (StickerListener) activity;
            }
            // The view model's getDatabase result is cast to StickerDaoImpl so that its database
            // field can supply the invalidation tracker below.
            StickerDaoImpl dao = (StickerDaoImpl) ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(StickerViewModel.class).getDatabase();
            // The query has no bind arguments and returns only downloaded groups, ordered by type,
            // then position, then newest download first.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE downloaded = 1 ORDER BY type , position, downloadTime DESC", 0);
            // The live data reruns StickerGroupRowsQuery whenever the StickerGroup table is
            // invalidated, and observing with the view lifecycle owner stops delivery once the
            // view is destroyed.
            dao.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, new StickerGroupRowsQuery(dao, query)).observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object value) {
                    List<StickerGroup> groups = (List<StickerGroup>) value;
                    if (groups != null) {
                        StickerGroup customGroup = new StickerGroup(-1L, null, "custom");
                        StickerFragment.this.groups = groups;
                        // Inserting at 0 shifts every downloaded group up by one, so tab and page
                        // index i both map to groups.get(i).
                        groups.add(0, customGroup);
                        stickerPagerAdapter.groups = StickerFragment.this.groups;
                        stickerPagerAdapter.notifyDataSetChanged();

                        Context context = getContext();
                        // The first emission creates the tab adapter and later emissions only swap
                        // its list, so the adapter keeps its selectedIndex.
                        if (tabAdapter == null) {
                            tabAdapter = new TabAdapter(context, Glide.with(StickerFragment.this), StickerFragment.this.groups);
                            tabList.setAdapter(tabAdapter);
                        } else {
                            tabAdapter.groups = StickerFragment.this.groups;
                            tabAdapter.notifyDataSetChanged();
                        }
                        // Example: on the first emission with no pending name, the pager and tab
                        // jump to position 1 without animation; when a name is pending,
                        // selectGroup resolves it and the name is cleared, so a later emission
                        // with no new name leaves the selection alone.
                        if (firstLoad && TextUtils.isEmpty(pendingGroupName)) {
                            firstLoad = false;
                            viewPager.setCurrentItem(DEFAULT_INDEX + 1, false);
                            tabAdapter.select(DEFAULT_INDEX + 1);
                        } else {
                            if (pendingGroupName != null) {
                                firstLoad = false;
                                selectGroup(pendingGroupName);
                                pendingGroupName = null;
                            }
                        }
                    }
                }
            });
        }

        // Non-default styles tint the buttons and title with foregroundColor and apply fixed light
        // backgrounds to the tab area, pager and bottom bar.
        if (!"default".equals(shopStyle)) {
            int tabBgColor = getResources().getColor(R.color.sticker_default_white_bg);
            confirmButton.setColorFilter(foregroundColor);
            cancelButton.setColorFilter(foregroundColor);
            shopButton.setColorFilter(foregroundColor);
            shopButton.setBackgroundColor(backgroundColor);
            titleText.setTextColor(foregroundColor);
            stretchButton.setBackgroundColor(backgroundColor);
            stretchButton.setColorFilter(foregroundColor);
            tabLayout.setBackgroundColor(tabBgColor);
            viewPager.setBackgroundColor(tabBgColor);
            bottomTab.setBackgroundColor(getResources().getColor(R.color.sticker_top_page_white_default_color));
            tabList.setBackgroundColor(getResources().getColor(R.color.sticker_top_page_white_default_color));
        }
        stickerPagerAdapter.defaultStyle = shopStyle;
        stickerPagerAdapter.darkColor = foregroundColor;
        stickerPagerAdapter.brightColor = backgroundColor;
    }

    /**
     * Finds the first group whose fileName equals the name and shows it; if no group matches, it
     * falls back to position 1, so with [custom, a, b] and the name "x" the result is tab 1.
     */
    public final void selectGroup(String groupName) {
        // Returning while groups is null leaves pendingGroupName set, so the observer applies the
        // name once the list arrives.
        if (groups == null || groupName == null) {
            return;
        }
        int position = DEFAULT_INDEX + 1;
        for (int i = 0; i < groups.size(); i++) {
            StickerGroup group = groups.get(i);
            if (groupName.equals(group.fileName)) {
                position = i;
                break;
            }
        }
        // tabAdapter is non-null here because groups and tabAdapter are both assigned in the same
        // observer callback.
        viewPager.setCurrentItem(position, false);
        tabAdapter.select(position);
    }

    /**
     * Acts only while expanded: it clears the flag, swaps the stretch icon and slides the panel
     * down; when already collapsed it does nothing.
     */
    @Override
    public final void showPanel() {
        if (panelExpanded) {
            panelExpanded = false;
            updateStretchIcon();
            hidePanel();
        }
    }

    /**
     * Call this after panelExpanded has changed, since the icon is chosen from the current value
     * of the flag.
     */
    public final void updateStretchIcon() {
        if (stretchButton != null) {
            stretchButton.setImageResource(panelExpanded ? R.mipmap.sticker_ic_1 : R.mipmap.editor_ic_2);
        }
    }

    /**
     * Animates translationY from 0 to the pager's height over 500 ms and moves the tab layout by
     * the same amount, so a 600 px pager leaves both 600 px lower; the flag flips when the
     * animation starts, not when it ends.
     */
    public final void hidePanel() {
        if (viewPager != null) {
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1f * viewPager.getHeight());
            anim.setDuration(500);
            //	添加动画更新监听器
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    viewPager.setTranslationY(value);
                    tabLayout.setTranslationY(value);
                }
            });
            anim.start();
            panelExpanded = false;
        }
    }

    /**
     * Reverses hidePanel by animating from the pager's current height back to 0, then marks the
     * panel expanded straight away.
     */
    public final void showPanelAnimated() {
        if (viewPager != null) {
            ValueAnimator anim = ValueAnimator.ofFloat(1f * viewPager.getHeight(), 0);
            anim.setDuration(500);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    viewPager.setTranslationY(value);
                    tabLayout.setTranslationY(value);
                }
            });
            anim.start();
            panelExpanded = true;
        }
    }

    @Override
    public final void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.sticker_shop) {
            Context context = getContext();
            if (context != null) {
                // Request code 2 is matched in onActivityResult, which reads the group name chosen
                // in the shop.
                Intent intent = new Intent(context, MivaRexActivity.class);
                intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);

                // The background type is 0 when opened from the editor or with a non-default
                // style, and 1 only for the default style outside the editor.
                if (fromEditor) {
                    intent.putExtra("key-background-type", 0);
                } else {
                    if ("default".equals(shopStyle)) {
                        intent.putExtra("key-background-type", 1);
                    } else {
                        intent.putExtra("key-background-type", 0);
                    }
                }
                intent.putExtra("key_shop_style_type", shopStyle);
                intent.putExtra("key_is_from_editor", fromEditor);
                startActivityForResult(intent, 2);
            }
        } else if (resId == R.id.sticker_stretch) {
            // hidePanel and showPanelAnimated update panelExpanded before updateStretchIcon runs,
            // so the icon matches the new state.
            if (panelExpanded) {
                hidePanel();
            } else {
                showPanelAnimated();
            }
            updateStretchIcon();
        } else if (resId == R.id.sticker_cancel) {
            // Cancel and confirm both notify the listener first and then ask it to remove this
            // fragment.
            if (callback != null) {
                callback.onStickerCancel();
                callback.removeFragment(StickerFragment.this);
            }
        } else if (resId == R.id.sticker_confirm) {
            if (callback != null) {
                callback.onStickerConfirm();
                callback.removeFragment(StickerFragment.this);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only the first returned path is used; it becomes a type 2 sticker whose localPath is
            // that path, and it is passed to the listener.
            if (requestCode == 1) {
                List<String> paths = data.getStringArrayListExtra("key-select-paths");
                if (paths == null || paths.isEmpty()) {
                    return;
                }
                String path = paths.get(0);
                Sticker item = new Sticker(0L, "sticker", path);
                item.type = 2;
                item.localPath = path;
                if (callback != null) {
                    callback.addSticker(item, 0);
                }
            } else if (requestCode == 2) {
                // The name is stored before selectGroup runs, so if groups has not loaded the
                // observer applies it later; if groups has loaded, it is selected now and selected
                // again and cleared by the next database emission.
                pendingGroupName = data.getStringExtra("key-group-name");
                selectGroup(pendingGroupName);
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onViewCreated uses stretchVisible and pendingGroupName.
        Bundle args = this.getArguments();
        if (args != null) {
            stretchVisible = args.getBoolean("key-stretch-image-visible", true);
            pendingGroupName = args.getString("key-group-name");
            immersiveStatusBar = args.getBoolean("isImmersiveStatusBar", false);
            fromEditor = args.getBoolean("key_is_from_editor", false);
        }
    }

    /**
     * Builds the tab strip from the fragment's group list; selectedIndex marks the highlighted tab
     * and is changed both by select and by tab clicks.
     */
    public final class TabAdapter extends RecyclerView.Adapter {

        public Context context;
        public LayoutInflater inflater;
        public RequestBuilder glideRequests;
        public List<StickerGroup> groups;
        public int selectedIndex;

        public TabAdapter(Context context, RequestManager glideRequests, List<StickerGroup> groups) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.groups = groups;
            // One request builder is shared by every bind: it shows an error image on failure,
            // skips the disk cache and disables the transition animation.
            this.glideRequests = glideRequests.asDrawable().error(R.mipmap.icon_photo6).diskCacheStrategy(DiskCacheStrategy.NONE).apply(RequestOptions.noAnimation());
            // Starts on position 1 to match the default page chosen on first load.
            selectedIndex = DEFAULT_INDEX + 1;
        }

        /**
         * Returns early only when the index is unchanged and at or past the last item; otherwise
         * it rebinds the old and new rows, so with three items select(2) while on 2 returns, but
         * select(1) while on 1 rebinds row 1 twice.
         */
        public final void select(int index) {
            if (selectedIndex == index && index >= getItemCount() - 1) {
                return;
            }
            int oldIndex = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
        }

        @Override
        public final int getItemCount() {
            return groups != null ? groups.size() : 0;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // -DEFAULT_INDEX - 1 evaluates to -1, the value RecyclerView uses for no position.
            if (position == -DEFAULT_INDEX - 1) {
                return;
            }
            final TabViewHolder groupHolder = (TabViewHolder) holder;
            if (groups != null) {
                // Position 0 is the custom entry, which shows the photo button instead of loading
                // a group icon.
                if (position == 0) {
                    groupHolder.photoButton.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.photoButton.setVisibility(View.GONE);
                    StickerGroup group = groups.get(position);
                    if (group != null) {
                        // Type 1 loads the local file when localPath is set and otherwise the
                        // backup URL joined with thumbPath; type 0 loads thumbPath directly; other
                        // types load no icon.
                        if (group.type == 1) {
                            String photoPath = group.localPath;
                            if (!TextUtils.isEmpty(photoPath)) {
                                glideRequests.load(photoPath).into(groupHolder.tabIcon);
                            } else {
                                String path = DownloadPaths.backupUrl() + group.thumbPath;
                                glideRequests.load(path).into(groupHolder.tabIcon);
                            }
                        } else if (group.type == 0) {
                            glideRequests.load(group.thumbPath).into(groupHolder.tabIcon);
                        }
                    }
                }
                // The selected tab and the others get different backgrounds, and the color pair
                // depends on whether the style is "default".
                if ("default".equals(shopStyle)) {
                    if (selectedIndex == position) {
                        groupHolder.photoButton.setBackgroundColor(StickerFragment.this.getResources().getColor(R.color.sticker_color_tab_select_bg));
                        groupHolder.tabLayoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_color_tab_select_bg));
                    } else {
                        groupHolder.photoButton.setBackgroundColor(StickerFragment.this.getResources().getColor(R.color.sticker_color_tab_no_select_bg));
                        groupHolder.tabLayoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_color_tab_no_select_bg));
                    }
                } else {
                    if (selectedIndex == position) {
                        groupHolder.photoButton.setBackgroundColor(StickerFragment.this.getResources().getColor(R.color.sticker_default_white_bg));
                        groupHolder.tabLayoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_default_white_bg));
                    } else {
                        groupHolder.photoButton.setBackgroundColor(StickerFragment.this.getResources().getColor(R.color.sticker_top_page_white_default_color));
                        groupHolder.tabLayoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_top_page_white_default_color));
                    }
                }
            }
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.sticker_tab_item, parent, false);
            return new TabViewHolder(v);
        }

        /**
         * Holds one tab's views; a tap on the row or on its photo button goes to the same onClick.
         */
        public final class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public static final int DEFAULT_TYPE = 0;
            public AppCompatImageView tabIcon;
            public RelativeLayout tabLayoutItem;
            public AppCompatImageButton photoButton;

            public TabViewHolder(@NonNull View v) {
                super(v);
                tabIcon = v.findViewById(R.id.sticker_tab_item_img);
                tabLayoutItem = v.findViewById(R.id.sticker_tab_item_layout);
                photoButton = v.findViewById(R.id.sticker_tab_item_photo);
                v.setOnClickListener(this);
                photoButton.setOnClickListener(this);

                // For non-default styles the photo button is tinted here; the background set here
                // is replaced each time onBindViewHolder runs while groups is non-null.
                if (!"default".equals(shopStyle)) {
                    photoButton.setColorFilter(foregroundColor);
                    tabLayoutItem.setBackgroundColor(backgroundColor);
                }
            }

            @Override
            public final void onClick(View view) {
                int position = this.getAdapterPosition();
                // The tab strip scrolls to the tapped position before that position is checked
                // against -1.
                tabList.smoothScrollToPosition(position);

                if (position != -1) {
                    // Selecting a different tab rebinds the old and new rows and moves the pager
                    // with animation, which also triggers onPageSelected and its call to select.
                    if (selectedIndex != position) {
                        int oldIndex = selectedIndex;
                        selectedIndex = position;
                        TabAdapter.this.notifyItemChanged(oldIndex);
                        TabAdapter.this.notifyItemChanged(selectedIndex);
                        if (viewPager != null) {
                            viewPager.setCurrentItem(position, true);
                        }
                    }
                    // Tapping any tab while the panel is collapsed expands it again and updates
                    // the stretch icon.
                    if (!panelExpanded) {
                        panelExpanded = true;
                        updateStretchIcon();
                        showPanelAnimated();
                    }
                }
            }
        }
    }
}
