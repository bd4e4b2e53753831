/*
 * Shows a bottom sheet that lists editor backgrounds (plain colours, gradients, a gallery entry, a
 * colour-picking entry, stencils and downloaded images) in grouped rows and passes the chosen one
 * to the host editor. onViewCreated reads the arguments that hold the remembered group, item, type
 * and colour, and registers two LiveData observers. LoadBackgroundTask then turns mStencilItems
 * and imageItems into the categories list off the main thread. Back on the main thread it hands
 * that list to BackgroundAdapter2 and may re-apply the remembered item to the editor. All editor
 * work goes through the host's BackgroundCallback cast to EditorFragment.BackgroundCallbackImpl,
 * and onDestroyView gives backgroundParams to the editor and restores its toolbars.
 */
package app.cutout.ui2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background2.BackgroundAdapter2;
import app.background2.model.BackgroundGroup;
import app.background2.model.BackgroundItem;
import app.background2.model.BackgroundParams;
import android.graphics.Bitmap;
import app.cutout.config.CutoutConfigHolder;
import app.cutout.listeners.EditorFragment;
import app.cutout.listeners.EditorFragment.BackgroundCallbackImpl;
import app.cutout.gradient.GradientParams;
import app.cutout.host.BackgroundCallback;
import app.cutout.host.CutoutHost;
import sticker.absorb.AbsorbSticker;
import app.cutout.layer.GalleryLayer;
import sticker.BaseSticker;
import com.bumptech.glide.request.RequestOptions;
import androidx.lifecycle.ViewModelProvider;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerViewModel;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import o5.NetworkUtils;

import collage.collagemaker.photoeditor.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Click, seek bar and adapter callbacks all arrive at this one instance; onViewCreated sets
 * adapter.listener to it.
 */
public class BackgroundFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements View.OnClickListener,
        BackgroundAdapter2.BackgroundListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Group title from the arguments. findTitlePosition looks it up in the backgroundTitle string
     * array, and findImagePosition searches only the category whose title equals it.
     */
    public String backgroundTitle;
    /**
     * When this is true and shopFileName is set, the next onPostExecute recomputes
     * backgroundPosition and mTitlePosition from the shop file once and then clears the flag.
     */
    public boolean firstFromBackground = false;
    /**
     * Kind of the current background. Groups use 0, 5 for stencil groups and 6 for image groups.
     * Type 2 shows the blur seek bar, and type 6 resets the canvas to 720 by 1280 in
     * applyBackgroundParams and onDestroyView.
     */
    public int backgroundType = 0;
    /**
     * Colour given to the picking entry of group 0. applyBackgroundParams and onDestroyView write
     * it back to backgroundParams.color as hex text.
     */
    public int absorbColor = Color.BLACK;
    /**
     * Index of the selected group in categories. findTitlePosition yields the same index because,
     * when all groups are built, group i takes background_titles[i] as its title.
     */
    public int backgroundPosition = 0;
    /**
     * Name of a file chosen outside this sheet. findImagePosition matches it against stencil and
     * image file names to produce mTitlePosition.
     */
    public String shopFileName;
    public BackgroundAdapter2 adapter;
    /**
     * Raw list whose entries doInBackground casts to CutoutStencil, so any other element type
     * fails with ClassCastException during the load.
     */
    public ArrayList mStencilItems = new ArrayList<>();
    /**
     * Groups built by LoadBackgroundTask. After a load, group 0 holds the fixed colour entries,
     * and the other sixteen groups exist only when both stencils and images are present.
     */
    public List<BackgroundGroup> categories = new ArrayList<>();
    public int selectedItem = 0;
    public CutoutHost cutoutPage;
    public DownloadDao dao;
    public AppCompatImageView iv_cancel;
    public AppCompatImageView iv_ok;
    public RecyclerView rv;
    public BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    public FrameLayout design_bottom_sheet;
    public AppCompatSeekBar background_seek_bar;
    public AppCompatTextView tv_background_title;
    public AppCompatTextView tv_background_seek_bar_value;
    /**
     * Taken from the host activity in onCreate and null when that activity is not a CutoutHost.
     * Every editor call in this class casts it to BackgroundCallbackImpl.
     */
    public BackgroundCallback callback;
    /**
     * Asks onPostExecute to select and apply the shop file's item. The flag clears only once
     * backgroundPosition falls inside categories, so a load without that group leaves it set for
     * the next load.
     */
    public boolean showBackgroundFragment = false;
    /**
     * Passed to onCanvasRatioChanged as the boolean mStencilBgPosition == 5.
     */
    public int mStencilBgPosition = 0;
    /**
     * When true, the next onPostExecute re-applies the item at backgroundPosition and
     * mTitlePosition to the editor and then clears the flag, whether or not that item was applied.
     */
    public boolean needsSelection = false;
    /**
     * Blur radius from the arguments. onViewCreated puts it into the seek bar, and it is updated
     * when a drag on that bar ends.
     */
    public int blurValue = 0;
    /**
     * Width over height; the default 0.5625 equals 720 / 1280, the default canvas size below.
     */
    public float ratioSize = 0.5625F;
    public ConnectivityReceiver mNetworkReceiver;
    /**
     * Last connectivity state seen by ConnectivityReceiver. It starts true, so no missing network
     * is reported before the first broadcast.
     */
    public boolean mNetWorkAvailable = true;
    /**
     * Canvas size copied into backgroundParams. A chosen stencil sets it to the stencil's own
     * size, while type 6 resets it to 720 by 1280.
     */
    public int mCanvasHeight = 1280;
    public int mCanvasWidth = 720;
    public int pageIndex = 0;
    /**
     * onViewCreated replaces this with twice the value NetworkUtils.dpToPx returns for 56.
     */
    public int mBottomMargin = 56;
    /**
     * Index of the selected item inside its group. It starts at -1, but onViewCreated reads it
     * with a default of 0 whenever arguments exist.
     */
    public int mTitlePosition = -1;
    /**
     * True when the last load found both lists empty. It makes getHeightPercent divide by 3 and
     * turns setRecyclerBottomMargin into a no-op.
     */
    public boolean noData = false;
    /**
     * Made visible only when, after a load, noData is true and hasImages is false.
     */
    public View background_view;
    /**
     * Parallel arrays with one entry per group, 17 each: group i gets title resource
     * titles_background_end[i] and type types_background_end[i]. doInBackground also reads
     * background_titles[i] for the same i, so the backgroundTitle string array needs at least 17
     * entries.
     */
    public int[] titles_background_end;
    public int[] types_background_end;
    /**
     * Alignment per gradient entry, read at the same index as gradientColors, so the two arrays
     * must have the same six entries.
     */
    public String[] gradient_alignments;
    /**
     * Handed to the editor in onDestroyView; applyBackgroundParams keeps it in step with the
     * selection fields.
     */
    public BackgroundParams backgroundParams = new BackgroundParams();
    /**
     * Glide bitmap request builder passed to BackgroundAdapter2 for loading thumbnails.
     */
    public com.bumptech.glide.RequestBuilder requestManager;
    public BottomSheetDialog bottomSheetDialog;

    @Override
    public final void onStart() {
        super.onStart();
        // The sheet is half the screen height, or a third when noData is true. For a 1920 px
        // screen that is 960 px, or 640 px.
        int height = (int) getHeightPercent(2);
        // getDialog returns the BottomSheetDialog built in onCreateDialog, so the cast holds.
        bottomSheetDialog = (BottomSheetDialog) getDialog();
        design_bottom_sheet = (FrameLayout) bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        Window window = bottomSheetDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the sheet reach the window behind it. Together
        // with a dimAmount of 0, this keeps the editor visible and usable while the sheet is open.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.height = height;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        // Touching outside does not close the sheet; it closes through its OK and cancel buttons.
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        window.findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (design_bottom_sheet != null) {
            // The container's params are CoordinatorLayout params that carry the behaviour. A new
            // BottomSheetBehavior is attached with a peek height of a third of the screen, which
            // is 640 px on a 1920 px screen.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) design_bottom_sheet.getLayoutParams();
            layoutParams.height = height;
            layoutParams.gravity = Gravity.BOTTOM;
            design_bottom_sheet.setLayoutParams(layoutParams);
            bottomSheetBehavior = new BottomSheetBehavior<>();
            layoutParams.setBehavior(bottomSheetBehavior);
            int peekHeight = (int) (getHeightPercent(3));
            bottomSheetBehavior.setPeekHeight(peekHeight);
        }
        // The callback is added to the behaviour created in the block above, so this step relies
        // on design_bottom_sheet having been found.
        bottomSheetBehavior.addBottomSheetCallback(new SheetStateCallback(this));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        iv_cancel = view.findViewById(R.id.iv_background_cancel);
        iv_ok = view.findViewById(R.id.iv_background_ok);
        rv = view.findViewById(R.id.background_recycler);
        LinearLayout ll_background_main = view.findViewById(R.id.ll_background_main);
        background_seek_bar = view.findViewById(R.id.background_seek_bar);
        tv_background_title = view.findViewById(R.id.tv_background_title);
        tv_background_seek_bar_value = view.findViewById(R.id.tv_background_seek_bar_value);
        background_view = view.findViewById(R.id.background_view);
        iv_cancel.setOnClickListener(this);
        iv_ok.setOnClickListener(this);
        background_seek_bar.setOnSeekBarChangeListener(this);
        // The arguments carry the state of the last selection. Without them, the field defaults
        // stand and backgroundParams keeps its no-argument instance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            backgroundType = bundle.getInt("key_background_type", 0);
            backgroundPosition = bundle.getInt("key_background_position", 0);
            mTitlePosition = bundle.getInt("key_background_title_position", 0);
            ratioSize = bundle.getFloat("key_radio_size", ratioSize);
            shopFileName = bundle.getString("key_shop_fileName");
            backgroundTitle = bundle.getString("key_background_title");
            showBackgroundFragment = bundle.getBoolean("key_is_show_background_fragment", false);
            mStencilBgPosition = bundle.getInt("key_stencil_background_position", 0);
            blurValue = bundle.getInt("key_gallery_blur_value", 0);
            firstFromBackground = bundle.getBoolean("key_is_firstFromBackground", false);
            // Bundle.getString returns the default when the key is absent or maps to null, so the
            // resource colour is used only for a stored empty string. Color.parseColor throws
            // IllegalArgumentException on text it cannot parse.
            String colorBackground = bundle.getString("key_absorb_color", "#e7e7e7");
            if (TextUtils.isEmpty(colorBackground) && getActivity() != null) {
                colorBackground = getActivity().getResources().getString(R.string.background_absorb_default_color);
            }
            absorbColor = Color.parseColor(colorBackground);
            // Built with the canvas size as it stands at this point, 720 by 1280 unless something
            // changed it.
            backgroundParams = new BackgroundParams(backgroundPosition, mTitlePosition, backgroundType, mCanvasWidth, mCanvasHeight, colorBackground);
        }
        // Reset before setRecyclerBottomMargin runs at the end of this method, so the margin is
        // applied.
        noData = false;
        // Setting the progress from code triggers only onProgressChanged, which does nothing, so
        // opening the sheet does not re-blur the gallery layer.
        background_seek_bar.setProgress(blurValue);
        // If dpToPx returns 168 for 56, the recycler's bottom margin becomes 336 px.
        mBottomMargin = 2 * NetworkUtils.dpToPx(getActivity(), 56.0f);
        requestManager = com.bumptech.glide.Glide.with(this).asBitmap()
                .apply(new RequestOptions());
        dao = DownloadDatabaseManager.getInstance(getActivity()).getDownloadDao();

        titles_background_end = new int[]{R.string.background_null,
                R.string.background_poster, R.string.background_snowy,
                R.string.background_spring, R.string.background_neon,
                R.string.background_sky, R.string.background_architecture,
                R.string.background_scenery, R.string.background_pip,
                R.string.background_room, R.string.background_travel,
                R.string.background_drip, R.string.background_taste,
                R.string.background_cute, R.string.background_shiny,
                R.string.background_paper, R.string.background_texture};
        types_background_end = new int[]{0,
                5, 6,
                6, 5,
                5, 6,
                6, 5,
                6, 5,
                5, 5,
                6, 6,
                6, 6};
        gradient_alignments = new String[]{"left",
                "center",
                "center",
                "left",
                "center",
                "right"};
        // One icon per gradient entry, read at the same index as gradientColors.
        gradientIcons = new int[]{R.drawable.ic_color_gradient_1,
                R.drawable.ic_color_gradient_2,
                R.drawable.ic_color_gradient_3,
                R.drawable.ic_color_gradient_4,
                R.drawable.ic_color_gradient_5,
                R.drawable.ic_color_gradient_6
        };
        // Each row is one gradient: the first row has three colours and the others have two.
        gradientColors = new int[][]{{Color.parseColor("#FFD8B5FF"), Color.parseColor("#FFFF9BD6"), Color.parseColor("#FFE27FF1")},
                {Color.parseColor("#FFF2709C"), Color.parseColor("#FFFF9472")},
                {Color.parseColor("#FFD8B5FF"), Color.parseColor("#FF5096FF")},
                {Color.parseColor("#FF64B3F4"), Color.parseColor("#FFC2E59C")},
                {Color.parseColor("#FF3DA6FF"), Color.parseColor("#FFFF10DA")},
                {Color.parseColor("#FFFD1D1D"), Color.parseColor("#FF833AB4")}
        };
        // Stops per gradient, each row as long as the matching gradientColors row: 0, 0.5 and 1
        // for the three-colour first row, and 0 and 1 for the rest.
        gradientStops = new float[][]{{0.0f, 0.5f, 1.0f},
                {0.0f, 1.0f},
                {0.0f, 1.0f},
                {0.0f, 1.0f},
                {0.0f, 1.0f},
                {0.0f, 1.0f}};
        // Eight colour swatches. doInBackground reads background_color_titles[i] for each one, so
        // the backgroundColor string array needs at least eight entries.
        colorIcons = new int[]{
                R.drawable.ic_op_color,
                R.drawable.ic_background_color1,
                R.drawable.ic_background_color2,
                R.drawable.ic_background_color3,
                R.drawable.ic_background_color4,
                R.drawable.ic_background_color5,
                R.drawable.ic_background_color6,
                R.drawable.ic_background_color7};
        // Orientation 1 is LinearLayoutManager.VERTICAL, so groups stack from top to bottom.
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        adapter = new BackgroundAdapter2(getActivity(), requestManager);
        rv.setAdapter(adapter);
        adapter.listener = this;
        // AndroidViewModelFactory.create builds a new StickerViewModel on each call instead of one
        // kept by a ViewModelProvider. Both observers are bound to the view lifecycle, so they
        // stop when the view is destroyed.
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class)
                .getAllCutoutBackgrounds().observe(getViewLifecycleOwner(), new DownloadListObserver(this));
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class)
                .getAllCutoutStencils().observe(getViewLifecycleOwner(), new MultiItemListObserver(this));

        // The filter's action string equals ConnectivityManager.CONNECTIVITY_ACTION, the case
        // ConnectivityReceiver handles. The receiver is unregistered in onDestroy.
        if (getActivity() != null) {
            mNetworkReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(mNetworkReceiver, filter);
        }
        setRecyclerBottomMargin(rv, mBottomMargin);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), 0);
        TypedArray edgeToEdgeAttrs = dialog.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.enableEdgeToEdge});
        boolean edgeToEdgeEnabled = edgeToEdgeAttrs.getBoolean(0, false);
        edgeToEdgeAttrs.recycle();
        Window window = dialog.getWindow();
        if (window != null) {
            // The window background is a two-layer drawable. Its second, transparent layer is
            // inset from the top by the full display height, so it starts at the bottom edge of
            // the screen. The first layer is a GradientDrawable with no colour set.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final GradientDrawable border = new GradientDrawable();
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.TRANSPARENT);
            Drawable[] layers = {border, background};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInsetTop(1, displaymetrics.heightPixels);
            window.setBackgroundDrawable(layerDrawable);
        }
        return dialog;
    }


    @Override
    public final void show(FragmentManager manager, String tag) {
        // The tag argument is ignored, because every show uses the fixed tag
        // mNewBackgroundFragment. When a fragment with that tag is already added, a removal of
        // this instance is committed, with state loss allowed, before showing.
        try {
            String NEW_PIP_BACKGROUND_BAR = "mNewBackgroundFragment";
            if (manager.findFragmentByTag(NEW_PIP_BACKGROUND_BAR) != null) {
                androidx.fragment.app.FragmentTransaction ft = manager.beginTransaction();
                ft.remove(this);
                ft.commitAllowingStateLoss();
            }
            super.show(manager, NEW_PIP_BACKGROUND_BAR);
        } catch (IllegalStateException e) {
            Log.e("NewBackgroundFragment", "show IllegalStateException e=" + e.getMessage());
        } catch (Exception e) {
            Log.e("NewBackgroundFragment", "show e=" + e.getMessage());
        }
    }

    /**
     * Skipped when the last load found no data. The cast requires rv to sit inside a LinearLayout;
     * any other parent throws ClassCastException.
     */
    public final void setRecyclerBottomMargin(RecyclerView rv, int bottomMargin) {
        if (noData) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rv.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        rv.setLayoutParams(layoutParams);
    }

    /**
     * Returns the index of the first item, inside the first category titled backgroundTitle, whose
     * stencil or image file name equals fileName. It returns -1 when fileName or backgroundTitle
     * is empty or nothing matches. The index counts every item of that group, so it serves
     * directly as mTitlePosition.
     */
    public final int findImagePosition(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            for (BackgroundGroup backgroundGroup : categories) {
                String categoryTitle = backgroundGroup.title;
                List<BackgroundItem> items = backgroundGroup.items;
                if (!TextUtils.isEmpty(backgroundTitle) && backgroundTitle.equals(categoryTitle) && items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        CutoutStencil cutoutStencil = items.get(i).stencil;
                        if (cutoutStencil != null && fileName.equals(cutoutStencil.fileName)) {
                            return i;
                        }
                        CutoutBackground cutoutBackground = items.get(i).background;
                        if (cutoutBackground != null && fileName.equals(cutoutBackground.fileName)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Index of backgroundTitle in the backgroundTitle string array. It returns 0, the colour
     * group, when the title is empty or unknown or the fragment is detached. With all groups
     * built, this index equals the category index.
     */
    public final int findTitlePosition(String backgroundTitle) {
        if (getActivity() != null && !TextUtils.isEmpty(backgroundTitle)) {
            String[] backgroundTitleArray = getActivity().getResources().getStringArray(R.array.backgroundTitle);
            for (int i = 0; i < backgroundTitleArray.length; i++) {
                if (backgroundTitleArray[i].equals(backgroundTitle)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Integer division first, then widened to float: 2340 px divided by 2 gives 1170. noData
     * overrides the divisor with 3, and a detached fragment gets 200.
     */
    public final float getHeightPercent(int divisionNum) {
        divisionNum = noData ? 3 : divisionNum;
        if (getActivity() != null) {
            return (int) (getActivity().getResources().getDisplayMetrics().heightPixels / divisionNum);
        }
        return 200;
    }

    /**
     * Copies the selection fields into backgroundParams so onDestroyView hands the editor the
     * latest choice. For type 6 the canvas is first reset to 720 by 1280, which also replaces any
     * size a stencil had set.
     */
    public final void applyBackgroundParams() {
        if (backgroundParams == null) return;

        if (backgroundType == 6) {
            mCanvasHeight = 1280;
            mCanvasWidth = 720;
        }

        backgroundParams.type = backgroundType;
        backgroundParams.titlePosition = mTitlePosition;
        backgroundParams.position = backgroundPosition;
        backgroundParams.height = mCanvasHeight;
        backgroundParams.width = mCanvasWidth;
        backgroundParams.color = CutoutConfigHolder.toHexColor(absorbColor);
    }

    /**
     * Updates mNetWorkAvailable on each connectivity broadcast and shows a short toast when the
     * network is gone. It changes only that field and never reloads the list.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Switches on the action string; only the connectivity action is handled, and any
            // other action falls through and is ignored.
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    mNetWorkAvailable = NetworkUtils.isNetworkAvailable(context);
                    Log.e("NewBackgroundFragment", "onReceive =" + mNetWorkAvailable);
                    if (!mNetWorkAvailable) {
                        Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    }

    public List<CutoutBackground> imageItems;
    public int[] colorIcons;
    public int[] gradientIcons;
    public int[][] gradientColors;
    public float[][] gradientStops;
    public String[] gradientAlignmentsUnused;
    public boolean loaded = false;
    /**
     * Set by doInBackground: true only when both stencils and images were found and all 17 groups
     * were built.
     */
    public boolean hasImages = true;

    /**
     * doInBackground ignores its arguments and works only on this fragment's fields. onPostExecute
     * then reads those same fields on the main thread.
     */
    public final class LoadBackgroundTask extends AsyncTask<List, Integer, String> {

        @Override
        public final String doInBackground(List... params) {
            // A detached fragment returns at once, so categories keeps its previous contents, and
            // onPostExecute shows those again.
            if (getActivity() == null || getActivity().getResources() == null) {
                return null;
            }
            // noData is true only when both lists exist and are empty; a null list leaves it
            // false.
            if (imageItems != null && imageItems.size() == 0 && mStencilItems != null && mStencilItems.size() == 0) {
                noData = true;
            } else {
                noData = false;
            }
            if (categories == null) {
                categories = new ArrayList<>();
            }
            // Cleared in place each run, so a reload does not append to the previous groups.
            categories.clear();
            String[] background_titles = getActivity().getResources().getStringArray(R.array.backgroundTitle);
            String[] background_color_titles = getActivity().getResources().getStringArray(R.array.backgroundColor);
            // Fixed entries of group 0, in order: index 0 is none (selected), 1 is gallery, 2 is
            // colour picking, then eight swatches and six gradients, 17 entries in all.
            // startAbsorb depends on the picking entry staying at index 2.
            List<BackgroundItem> end = new ArrayList<>();
            BackgroundItem prohibitItem = new BackgroundItem();
            prohibitItem.itemType = 0;
            prohibitItem.iconRes = R.drawable.ic_prohibit;
            prohibitItem.selected = true;
            prohibitItem.groupType = 0;
            end.add(prohibitItem);
            BackgroundItem bi = new BackgroundItem();
            bi.itemType = 2;
            bi.iconRes = R.drawable.ic_op_gallery;
            bi.groupType = 0;
            end.add(bi);
            bi = new BackgroundItem();
            bi.itemType = 1;
            bi.iconRes = R.drawable.ic_absorb_selector;
            // The picking entry is marked selected when the remembered selection is group 0, item
            // 2, which is its own position.
            if (backgroundPosition == 0 && mTitlePosition == 2) {
                bi.selected = true;
            } else {
                bi.selected = false;
            }
            bi.groupType = 0;
            bi.color = absorbColor;
            end.add(bi);
            // Only the first swatch ends up checked; the if/else overwrites the true set just
            // before it.
            for (int i = 0; i < colorIcons.length; i++) {
                bi = new BackgroundItem();
                bi.itemType = 3;
                bi.checked = true;
                bi.iconRes = colorIcons[i];
                bi.colorName = background_color_titles[i];
                prohibitItem.groupType = 0;
                if (i == 0) {
                    bi.checked = true;
                } else {
                    bi.checked = false;
                }
                end.add(bi);
            }
            for (int i = 0; i < gradientColors.length; i++) {
                bi = new BackgroundItem();
                bi.itemType = 4;
                bi.iconRes = gradientIcons[i];
                // Each gradient takes its colours, stops and alignment from the three arrays at
                // the same index i.
                GradientParams gradientParams = new GradientParams(1);
                gradientParams.colors = gradientColors[i];
                gradientParams.positions = gradientStops[i];
                gradientParams.alignment = gradient_alignments[i];
                prohibitItem.groupType = 0;
                bi.gradient = gradientParams;
                end.add(bi);
            }
            List<BackgroundItem> item_background_poster = new ArrayList<>();
            List<BackgroundItem> item_background_snowy = new ArrayList<>();
            List<BackgroundItem> item_background_spring = new ArrayList<>();
            List<BackgroundItem> item_background_neon = new ArrayList<>();
            List<BackgroundItem> item_background_sky = new ArrayList<>();
            List<BackgroundItem> item_background_architecture = new ArrayList<>();
            List<BackgroundItem> item_background_scenery = new ArrayList<>();
            List<BackgroundItem> item_background_pip = new ArrayList<>();
            List<BackgroundItem> item_background_room = new ArrayList<>();
            List<BackgroundItem> item_background_travel = new ArrayList<>();
            List<BackgroundItem> item_background_drip = new ArrayList<>();
            List<BackgroundItem> item_background_taste = new ArrayList<>();
            List<BackgroundItem> item_background_cute = new ArrayList<>();
            List<BackgroundItem> item_background_shiny = new ArrayList<>();
            List<BackgroundItem> item_background_paper = new ArrayList<>();
            List<BackgroundItem> item_background_texture = new ArrayList<>();
            // Each stencil goes to the group whose name matches one of the first seven
            // backgroundStencilTitle entries. groupType is set to that group's index in
            // titles_background_end: poster 1, neon 4, sky 5, pip 8, travel 10, drip 11, taste 12.
            // A stencil with any other group name is dropped.
            if (mStencilItems != null && mStencilItems.size() > 0 && getActivity() != null) {
                String[] background_titles_s = getActivity().getResources().getStringArray(R.array.backgroundStencilTitle);
                for (int i = 0; i < mStencilItems.size(); i++) {
                    CutoutStencil stencil = (CutoutStencil) mStencilItems.get(i);
                    bi = new BackgroundItem();
                    bi.itemType = 5;
                    bi.stencil = stencil;
                    String mStencilTitle = stencil.cutoutGroupName;
                    if (background_titles_s[0].equals(mStencilTitle)) {
                        bi.groupType = 1;
                        item_background_poster.add(bi);
                    } else if (background_titles_s[1].equals(stencil.cutoutGroupName)) {
                        bi.groupType = 4;
                        item_background_neon.add(bi);
                    } else if (background_titles_s[2].equals(stencil.cutoutGroupName)) {
                        bi.groupType = 5;
                        item_background_sky.add(bi);
                    } else if (background_titles_s[3].equals(stencil.cutoutGroupName)) {
                        bi.groupType = 8;
                        item_background_pip.add(bi);
                    } else if (background_titles_s[4].equals(stencil.cutoutGroupName)) {
                        bi.groupType = 11;
                        item_background_drip.add(bi);
                    } else if (background_titles_s[5].equals(stencil.cutoutGroupName)) {
                        bi.groupType = 10;
                        item_background_travel.add(bi);
                    } else if (background_titles_s[6].equals(stencil.cutoutGroupName)) {
                        bi.groupType = 12;
                        item_background_taste.add(bi);
                    }
                }
            }
            // Images are sorted the same way, using the first nine backgroundImageTitle entries,
            // into snowy 2, spring 3, architecture 6, scenery 7, room 9, cute 13, shiny 14, paper
            // 15 and texture 16. Unmatched images are dropped.
            if (imageItems != null && imageItems.size() > 0 && getActivity() != null) {
                String[] background_titles_geometric = getActivity().getResources().getStringArray(R.array.backgroundImageTitle);
                for (int i = 0; i < imageItems.size(); i++) {
                    CutoutBackground item = imageItems.get(i);
                    bi = new BackgroundItem();
                    bi.itemType = 6;
                    String filePath = item.localPath;
                    bi.background = item;
                    String mBackgroundTitle = item.cutoutGroupName;
                    if (background_titles_geometric[0].equals(mBackgroundTitle)) {
                        bi.groupType = 7;
                        item_background_scenery.add(bi);
                    } else if (background_titles_geometric[1].equals(mBackgroundTitle)) {
                        bi.groupType = 3;
                        item_background_spring.add(bi);
                    } else if (background_titles_geometric[2].equals(mBackgroundTitle)) {
                        bi.groupType = 6;
                        item_background_architecture.add(bi);
                    } else if (background_titles_geometric[3].equals(mBackgroundTitle)) {
                        bi.groupType = 9;
                        item_background_room.add(bi);
                    } else if (background_titles_geometric[4].equals(mBackgroundTitle)) {
                        bi.groupType = 2;
                        item_background_snowy.add(bi);
                    } else if (background_titles_geometric[5].equals(mBackgroundTitle)) {
                        bi.groupType = 13;
                        item_background_cute.add(bi);
                    } else if (background_titles_geometric[6].equals(mBackgroundTitle)) {
                        bi.groupType = 14;
                        item_background_shiny.add(bi);
                    } else if (background_titles_geometric[7].equals(mBackgroundTitle)) {
                        bi.groupType = 15;
                        item_background_paper.add(bi);
                    } else if (background_titles_geometric[8].equals(mBackgroundTitle)) {
                        bi.groupType = 16;
                        item_background_texture.add(bi);
                    }
                }
            }
            // All 17 groups are built only when both stencils and images exist; otherwise the
            // sheet shows just the fixed colour group.
            if (mStencilItems.size() > 0 && imageItems.size() > 0) {
                hasImages = true;
                for (int i = 0; i < titles_background_end.length; i++) {
                    BackgroundGroup backgroundGroup = new BackgroundGroup();
                    backgroundGroup.titleRes = titles_background_end[i];
                    backgroundGroup.type = types_background_end[i];
                    backgroundGroup.title = background_titles[i];
                    backgroundGroup.items = new ArrayList<>();
                    categories.add(backgroundGroup);
                }
                // Group i is titled background_titles[i], so each comparison picks the list for
                // that same index. If two titles were equal, the first matching branch would win.
                for (int i = 0; i < categories.size(); i++) {
                    BackgroundGroup backgroundGroup = categories.get(i);
                    if (background_titles[0].equals(backgroundGroup.title)) {
                        backgroundGroup.items = end;
                    } else if (background_titles[1].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_poster;
                    } else if (background_titles[4].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_neon;
                    } else if (background_titles[5].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_sky;
                    } else if (background_titles[8].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_pip;
                    } else if (background_titles[11].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_drip;
                    } else if (background_titles[10].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_travel;
                    } else if (background_titles[12].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_taste;
                    } else if (background_titles[7].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_scenery;
                    } else if (background_titles[3].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_spring;
                    } else if (background_titles[6].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_architecture;
                    } else if (background_titles[9].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_room;
                    } else if (background_titles[2].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_snowy;
                    } else if (background_titles[13].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_cute;
                    } else if (background_titles[14].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_shiny;
                    } else if (background_titles[15].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_paper;
                    } else if (background_titles[16].equals(backgroundGroup.title)) {
                        backgroundGroup.items = item_background_texture;
                    }
                }
            } else {
                // A single group of fixed entries. Any findTitlePosition result above 0 then falls
                // outside categories and is ignored by the range checks in onPostExecute.
                hasImages = false;
                BackgroundGroup backgroundGroup = new BackgroundGroup();
                backgroundGroup.titleRes = titles_background_end[0];
                backgroundGroup.type = types_background_end[0];
                backgroundGroup.title = background_titles[0];
                backgroundGroup.items = end;
                categories.add(backgroundGroup);
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // The empty-state view appears only when both lists were empty. When hasImages alone
            // is false, as with stencils but no images, it stays hidden.
            if (noData && !hasImages) {
                background_view.setVisibility(View.VISIBLE);
            } else {
                background_view.setVisibility(View.GONE);
            }
            // The adapter's groups are replaced by the current contents of categories and then
            // fully redrawn.
            if (categories != null) {
                adapter.groups.clear();
                adapter.groups.addAll(categories);
                adapter.notifyDataSetChanged();
            }
            // Re-applies the remembered item to the editor. For a stencil, its cutoutStencilType
            // must not be 1. For an image, its cutoutBackgroundType must not be 1, and the canvas
            // ratio becomes the image's width over height, for example 1080 / 1920 = 0.5625. The
            // flag clears even when an index is out of range or callback is null.
            if (needsSelection) {
                if (callback != null && backgroundPosition < categories.size() && backgroundPosition >= 0) {
                    BackgroundGroup backgroundGroup = categories.get(backgroundPosition);
                    List<BackgroundItem> mItems = backgroundGroup.items;
                    if (backgroundType == 5 && mTitlePosition >= 0 && mTitlePosition < mItems.size()) {
                        CutoutStencil stencil = mItems.get(mTitlePosition).stencil;
                        if (stencil != null && stencil.cutoutStencilType != 1) {
                            BackgroundCallbackImpl impl = (BackgroundCallbackImpl) callback;
                            impl.editor.applyStencil(stencil, false);
                            impl.editor.refreshPreview(false);
                        }
                    } else if (backgroundType == 6) {
                        if (mTitlePosition >= 0 && mTitlePosition < mItems.size()) {
                            CutoutBackground item = backgroundGroup.items.get(mTitlePosition).background;
                            if (item != null && item.cutoutBackgroundType != 1) {
                                float rate = (float) item.width * 1.0f / (float) item.height;
                                ((BackgroundCallbackImpl) callback).onCanvasRatioChanged(rate, mStencilBgPosition == 5);
                                BackgroundCallbackImpl impl = (BackgroundCallbackImpl) callback;
                                impl.editor.applyBackgroundImage(item, false);
                                impl.editor.refreshPreview(false);
                            }
                        }
                    }
                    applyBackgroundParams();
                }
                needsSelection = false;
            }

            // On the first load after opening from the shop, the shop file is mapped to group and
            // item indices once.
            if (!TextUtils.isEmpty(shopFileName) && firstFromBackground) {
                backgroundPosition = findTitlePosition(backgroundTitle);
                mTitlePosition = findImagePosition(shopFileName);
                firstFromBackground = false;
            }
            // Selects the shop file's item and applies it. A stencil needs a non-empty local file,
            // and its width and height become the canvas size. An image always sets the ratio to
            // 0.5625 instead of using its own size.
            if (showBackgroundFragment) {
                if (!TextUtils.isEmpty(shopFileName)) {
                    backgroundPosition = findTitlePosition(backgroundTitle);
                    mTitlePosition = findImagePosition(shopFileName);
                    if (categories != null && backgroundPosition < categories.size() && backgroundPosition >= 0) {
                        backgroundType = categories.get(backgroundPosition).type;
                        List<BackgroundItem> mItems = categories.get(backgroundPosition).items;
                        if (backgroundType == 5 && mTitlePosition >= 0 && mTitlePosition < mItems.size()) {
                            CutoutStencil stencil = mItems.get(mTitlePosition).stencil;
                            if (callback != null && stencil != null && !TextUtils.isEmpty(stencil.cutoutBackgroundLocalPath)) {
                                File file = new File(stencil.cutoutBackgroundLocalPath);
                                if (file.exists() && file.length() > 0) {
                                    mCanvasWidth = stencil.cutoutWidth;
                                    mCanvasHeight = stencil.cutoutHeight;
                                    BackgroundCallbackImpl impl = (BackgroundCallbackImpl) callback;
                                    impl.editor.applyStencil(stencil, false);
                                    impl.editor.refreshPreview(false);
                                }
                            }
                            applyBackgroundParams();
                        } else if (backgroundType == 6) {
                            if (mTitlePosition >= 0 && mTitlePosition < mItems.size()) {
                                CutoutBackground item = categories.get(backgroundPosition).items.get(mTitlePosition).background;
                                if (item != null && item.cutoutBackgroundType != 1) {
                                    ((BackgroundCallbackImpl) callback).onCanvasRatioChanged(0.5625f, mStencilBgPosition == 5);
                                    BackgroundCallbackImpl impl = (BackgroundCallbackImpl) callback;
                                    impl.editor.applyBackgroundImage(item, false);
                                    impl.editor.refreshPreview(false);
                                }
                            }
                            applyBackgroundParams();
                        }
                        showBackgroundFragment = false;
                    }
                }
            }

            // Seek bar visibility follows the final type, and the adapter receives the item index
            // first, then the group index.
            updateViewVisibility(backgroundType);
            adapter.selectItem(mTitlePosition, backgroundPosition);

        }
    }

    /** The entry that picks the colour from the cutout shows that it is picking. */
    public final void startAbsorb() {
        // Index 2 of group 0 is the picking entry built in doInBackground. Only adapter position
        // 0, which shows that group, is redrawn.
        if (categories != null && !categories.isEmpty() && categories.get(0).items.size() > 2) {
            categories.get(0).items.get(2).isAbsorbing = true;
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Type 2 shows the blur seek bar and its value in place of the title; every other type shows
     * the title.
     */
    public final void updateViewVisibility(int backgroundType) {
        if (backgroundType == 2) {
            background_seek_bar.setVisibility(View.VISIBLE);
            tv_background_title.setVisibility(View.GONE);
            tv_background_seek_bar_value.setVisibility(View.VISIBLE);
        } else {
            background_seek_bar.setVisibility(View.GONE);
            tv_background_title.setVisibility(View.VISIBLE);
            tv_background_seek_bar_value.setVisibility(View.GONE);
        }
    }

    /**
     * OK and cancel act the same here: both report the current type through onBackgroundClose and
     * dismiss the sheet. Neither one undoes changes already applied to the editor.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.iv_background_ok) {
            if (callback != null) {
                ((BackgroundCallbackImpl) callback).onBackgroundClose(backgroundType);
            }
            dismiss();
        } else if (v.getId() == R.id.iv_background_cancel) {
            if (callback != null) {
                ((BackgroundCallbackImpl) callback).onBackgroundClose(backgroundType);
            }
            dismiss();
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // blurValue is stored only when a callback exists. When a gallery image is loaded,
        // blurRadius is set to the released progress and the blur is recomputed from layer.source
        // before the result goes to the editor.
        if (callback != null) {
            blurValue = seekBar.getProgress();
            int progress = seekBar.getProgress();
            BackgroundCallbackImpl impl = (BackgroundCallbackImpl) callback;
            GalleryLayer galleryLayer = impl.editor.galleryLayer;
            // Re-blur the gallery background only when one is loaded
            if (galleryLayer != null && !TextUtils.isEmpty(galleryLayer.imagePath)) {
                GalleryLayer layer = impl.editor.galleryLayer;
                layer.blurRadius = progress;
                Bitmap blurResult = layer.createBlur(layer.source);
                impl.editor.applyGalleryBackground(blurResult);
            }
        }

    }

    /**
     * Style 0 is STYLE_NORMAL, used with the transparent sheet style. The callback comes only from
     * a host activity implementing CutoutHost; otherwise it stays null and every callback-guarded
     * path does nothing.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.BackgroundTransBottomSheetDialogStyle);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof CutoutHost) {
            cutoutPage = (CutoutHost) activity;
        }
        if (cutoutPage != null) {
            callback = cutoutPage.getBackgroundCallback();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_background, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, and is skipped when the fragment is
        // detached.
        if (mNetworkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mNetworkReceiver);
        }

    }

    @Override
    public final void onDestroyView() {
        // Hands the selection to the editor and restores its controls whenever the sheet's view
        // goes away, which covers both buttons because both dismiss. Only the colour is refreshed
        // in backgroundParams here. The other fields hold what the last applyBackgroundParams
        // wrote, and the canvas reset for type 6 is not copied into them.
        super.onDestroyView();
        if (callback != null) {
            if (backgroundType == 6) {
                mCanvasHeight = 1280;
                mCanvasWidth = 720;
            }

            backgroundParams.color = CutoutConfigHolder.toHexColor(absorbColor);
            BackgroundParams params = backgroundParams;
            BackgroundCallbackImpl impl = (BackgroundCallbackImpl) callback;
            EditorFragment editor = impl.editor;
            AbsorbSticker previousSticker = editor.cutoutSticker;
            editor.backgroundParams = params;
            if (params != null) {
                // Types 5 and above, stencils and images, hide the editor's background tools;
                // lower types show them.
                if (params.type >= 5) {
                    editor.backgroundToolsView.setVisibility(View.GONE);
                } else {
                    editor.backgroundToolsView.setVisibility(View.VISIBLE);
                }
            }
            impl.editor.bottomBar.setVisibility(View.VISIBLE);
            // The preview container goes back to full width and wrapped height, and the editor
            // drops its reference to this sheet.
            View view = impl.editor.previewContainer;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);
            impl.editor.backgroundFragment = null;
            BackgroundCallbackImpl restoreImpl = (BackgroundCallbackImpl) callback;
            restoreImpl.editor.headerView.setVisibility(View.VISIBLE);
            restoreImpl.editor.toolbarView.setVisibility(View.VISIBLE);
            restoreImpl.editor.optionsView.setVisibility(View.VISIBLE);
            EditorFragment host = restoreImpl.editor;
            // If the editor's current item is an AbsorbSticker, it becomes the cutout sticker and
            // the background counts as applied. State 8 locks the shape and makes it not editable;
            // any other state unlocks it.
            BaseSticker sticker = host.cutoutLayerView.currentItem;
            if (sticker instanceof AbsorbSticker) {
                host.cutoutSticker = (AbsorbSticker) sticker;
                BaseSticker shape = host.cutoutSticker;
                host.backgroundApplied = true;
                if (shape != null) {
                    int mode = shape.state;
                    host.shapeEditable = mode != 8;
                    host.setShapeLocked(mode == 8);
                } else {
                    host.setShapeLocked(false);
                }
            }
        }
    }

}
