/*
 * Builds the horizontal row of editing tools shown under the photo editor and sends taps on them
 * to the hosting editor activity. onCreate reads the mode flags from the arguments and takes the
 * activity as the controller. It then sizes the cells from the screen width and builds the tool
 * list for the current editor type. onViewCreated binds that list to a RecyclerView through
 * CategoryAdapter, so onCreate must have run first. Each CategoryViewHolder paints its cell from
 * selectedPosition, selectedHighlight and multipleMode; on click it opens the matching tool
 * through PhotoEditorCallbacks and its activity, then updates selectedPosition so a panel-opening
 * tool stays marked until another tool is tapped.
 */
package app.editor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aicutout.AiCutoutProvider;

import callback.EditorCallback4;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.aicutoutlib.AiCutoutDialogFragment;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.PhotoEditorCallbacks;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.controller.IController.TypeOfEditor;
import com.fenvaro.lib.photos.editor.controller.IController.TypeStyle;
import com.fenvaro.lib.photos.editor.view.MultipleFoldLayout;

import androidx.core.content.ContextCompat;

import cutout.AiCutoutProviderImpl;
import cutout.CutoutResultListener;
import x6.CutoutSaveListener;

import app.galneza.EditorImageSource;

import listeners.FreeBackgroundAnimatorListener;

import app.color.CustomColorItem2;

import app.editor.util.ActionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment's public fields are the state shared between onCreate, the adapter and the view
 * holders, which all read them through the enclosing instance.
 */
public final class CategoryMainFragment extends Fragment {
    /**
     * Set in onCreate only when the host activity implements IController. onViewCreated and the
     * view holders dereference it without a null check, so the host must implement it.
     */
    public IController controller;
    /**
     * Obtained from the controller; onClick casts it to PhotoEditorCallbacks to reach the editor
     * activity. When it is null, taps only redraw the cell.
     */
    public EditorCallback4 editorCallback;
    public AppCompatRadioButton beautyButton;
    public CategoryAdapter categoryAdapter;
    /**
     * Pixel width applied to each cell, but only in Poster, Splicing or multiple mode (see
     * onCreateViewHolder). On a 1080 px wide screen, a fifth gives 216 px and a quarter gives 270
     * px. It stays 0 when there is no controller.
     */
    public int itemWidth;
    /**
     * Read from the key_go_beauty argument; it only decides the beauty button's visibility, and
     * only in the Single editor.
     */
    public boolean goBeauty = false;
    /**
     * Adapter position of the marked tool, or -1 when none is marked. In normal mode it marks the
     * tool whose panel is open; in multiple mode it is the tab drawn as active.
     */
    public int selectedPosition = -1;
    /**
     * Read from the key_new_multiple argument. It switches the tool list, the cell layout, the
     * cell width and how selection is painted.
     */
    public boolean multipleMode = false;
    /**
     * Used only in multiple mode, where it becomes the selected state of each cell's icon.
     */
    public boolean selectedHighlight = false;
    /**
     * Raw list of CategoryItem built once in onCreate. The adapter keeps the same object, so
     * onClick can index it by adapter position.
     */
    public ArrayList categoryItems;
    public RecyclerView categoryRecyclerView;
    public LinearLayoutCompat categoryLayout;

    /**
     * Does nothing before onViewCreated has created the adapter. RecyclerView rebinds on its next
     * layout pass, so clearing selectedPosition right after the notify still draws every cell
     * unmarked. In multiple mode the current selection and highlight are applied again instead of
     * being cleared.
     */
    public void refresh() {
        if (categoryAdapter != null) {
            if (!multipleMode) {
                categoryAdapter.notifyDataSetChanged();
                selectedPosition = -1;
            } else {
                setSelection(selectedPosition, selectedHighlight);
            }
        }
    }

    /**
     * Values passed before the adapter exists are dropped, not stored. Every visible cell is
     * redrawn because the highlight flag affects all of them.
     */
    public void setSelection(int position, boolean highlight) {
        if (categoryAdapter != null) {
            selectedHighlight = highlight;
            selectedPosition = position;
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.editor_fragment_category, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags stay false, which gives the normal single-row tool list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            goBeauty = bundle.getBoolean("key_go_beauty");
            multipleMode = bundle.getBoolean("key_new_multiple");
        }
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof IController) {
            controller = ((IController) activity);
            editorCallback = controller.getEditorCallback();
        }
        // The display's width in pixels is split evenly into cells below.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Without a controller itemWidth stays 0 and the tool list below stays empty.
        if (controller != null) {
            if (multipleMode) {
                itemWidth = screenWidth / 4;
            } else if (controller.getTypeOfEditor() == TypeOfEditor.Splicing) {
                // Splicing shows three tools on API 24 or lower (theme, adjust, filters) and five
                // above it (plus sticker and text), so each divisor makes the row fill the screen
                // exactly.
                if (Build.VERSION.SDK_INT <= 24) {
                    itemWidth = screenWidth / 3;
                } else {
                    itemWidth = screenWidth / 5;
                }
            } else {
                itemWidth = screenWidth / 5;
            }
        }
        // The first constructor argument is the id that onClick switches on, followed by the label
        // and the icon. Layout (1) and free layout (25) share a label and icon but open different
        // panels, and the same holds for background ids 19 and 32.
        categoryItems = new ArrayList();
        CategoryItem categoryItemLayout = new CategoryItem(1, R.string.layout_text, R.drawable.editor_ic_layouts);
        CategoryItem categoryItemAspectRatio = new CategoryItem(2, R.string.editor_aspectRatio, R.drawable.editor_ic_aspect_ratio);
        CategoryItem categoryItemBorder = new CategoryItem(3, R.string.editor_text_color_border, R.drawable.editor_ic_border);
        CategoryItem categoryItemBackground = new CategoryItem(19, R.string.editor_background, R.drawable.editor_ic_background);
        CategoryItem categoryItemSticker = new CategoryItem(5, R.string.fenvaro_stickers, R.drawable.pe_ic_sticker);
        CategoryItem categoryItemCrop = new CategoryItem(6, R.string.fenvaro_crop, R.drawable.pe_ic_clip);
        CategoryItem categoryItemDraw = new CategoryItem(7, R.string.imageDraw, R.drawable.pe_ic_draw);
        CategoryItem categoryItemText = new CategoryItem(8, R.string.fenvaro_text, R.drawable.pe_ic_text);
        CategoryItem categoryItemAdjust = new CategoryItem(9, R.string.fenvaro_adjust, R.drawable.photo_ic_adjust);
        CategoryItem categoryItemCurves = new CategoryItem(16, R.string.curvesRGB, R.drawable.pe_ic_curves);
        CategoryItem categoryItemFilters = new CategoryItem(17, R.string.fenvaro_filters, R.drawable.pe_ic_filters);
        CategoryItem categoryItemWhiteBalance = new CategoryItem(18, R.string.editor_wb, R.drawable.pe_ic_wb);
        CategoryItem categoryItemVignette = new CategoryItem(20, R.string.focus_text, R.drawable.pe_ic_vignette);
        CategoryItem categoryItemFocus = new CategoryItem(21, R.string.blur_text, R.drawable.pe_ic_focus);
        CategoryItem categoryItemSmoother = new CategoryItem(22, R.string.smoother, R.drawable.ic_beauty_smooth);
        CategoryItem categoryItemRosySkin = new CategoryItem(23, R.string.editor_skin_whiten_rosy, R.drawable.pe_ic_beauty);
        CategoryItem categoryItemDualExpose = new CategoryItem(24, R.string.editor_dual_exposure, R.drawable.pe_ic_dualexpose);
        CategoryItem categoryItemFreeLayout = new CategoryItem(25, R.string.layout_text, R.drawable.editor_ic_layouts);
        CategoryItem categoryItemFreeBackground = new CategoryItem(32, R.string.editor_background, R.drawable.editor_ic_background);
        CategoryItem categoryItemPosterTheme = new CategoryItem(33, R.string.editor_poster, R.drawable.editor_ic_poster_theme);
        CategoryItem categoryItemSplicingTheme = new CategoryItem(34, R.string.intl_function_name_filmstrip, R.drawable.editor_ic_splicing_theme);
        CategoryItem categoryItemCutout = new CategoryItem(35, R.string.editor_cutout, R.drawable.pe_ic_cutout);
        CategoryItem categoryItemMosaic = new CategoryItem(36, R.string.editor_mosaic, R.drawable.pe_mosaic);
        // The four multiple-mode items share one selector drawable, whose look follows the
        // selected state that bind sets on the icon.
        CategoryItem categoryItemMultiLayout = new CategoryItem(37, R.string.layout_text, R.drawable.editor_multiple_fold_selector);
        CategoryItem categoryItemMultiFilters = new CategoryItem(38, R.string.fenvaro_filters, R.drawable.editor_multiple_fold_selector);
        CategoryItem categoryItemMultiAdjust = new CategoryItem(39, R.string.fenvaro_adjust, R.drawable.editor_multiple_fold_selector);
        CategoryItem categoryItemMultiSticker = new CategoryItem(40, R.string.fenvaro_stickers, R.drawable.editor_multiple_fold_selector);
        // The order of the adds is the order on screen. For example, Collage gives layout, border,
        // background, adjust, filters, aspect ratio, sticker, draw and text, which is nine cells.
        // Single gives fifteen.
        if (controller != null) {
            // Four tabs, which matches the quarter-screen itemWidth chosen above.
            if (multipleMode) {
                categoryItems.add(categoryItemMultiLayout);
                categoryItems.add(categoryItemMultiFilters);
                categoryItems.add(categoryItemMultiAdjust);
                categoryItems.add(categoryItemMultiSticker);
            } else {
                if (controller.getTypeOfEditor() == TypeOfEditor.Collage) {
                    categoryItems.add(categoryItemLayout);
                    categoryItems.add(categoryItemBorder);
                    categoryItems.add(categoryItemBackground);
                } else if (controller.getTypeOfEditor() == TypeOfEditor.Free) {
                    categoryItems.add(categoryItemFreeLayout);
                    categoryItems.add(categoryItemFreeBackground);
                } else if (controller.getTypeOfEditor() == TypeOfEditor.Poster) {
                    categoryItems.add(categoryItemPosterTheme);
                } else if (controller.getTypeOfEditor() == TypeOfEditor.Splicing) {
                    categoryItems.add(categoryItemSplicingTheme);
                }
                // Adjust and filters follow the type-specific first items. In Poster and Splicing
                // this leaves the theme item at position 0, which is where onClick marks it.
                categoryItems.add(categoryItemAdjust);
                categoryItems.add(categoryItemFilters);
                if (controller.getTypeOfEditor() == TypeOfEditor.Single) {
                    categoryItems.add(categoryItemCrop);
                }
                if (controller.getTypeOfEditor() == TypeOfEditor.Collage) {
                    categoryItems.add(categoryItemAspectRatio);
                }
                // Splicing never gets draw, and on API 24 or lower it gets neither sticker nor
                // text.
                if (controller.getTypeOfEditor() == TypeOfEditor.Splicing) {
                    if (Build.VERSION.SDK_INT > 24) {
                        categoryItems.add(categoryItemSticker);
                        categoryItems.add(categoryItemText);
                    }
                } else {
                    categoryItems.add(categoryItemSticker);
                    categoryItems.add(categoryItemDraw);
                    categoryItems.add(categoryItemText);
                }
                // Tools offered only by the Single editor are appended after the shared ones.
                if (controller.getTypeOfEditor() == TypeOfEditor.Single) {
                    categoryItems.add(categoryItemCutout);
                    categoryItems.add(categoryItemMosaic);
                    categoryItems.add(categoryItemSmoother);
                    categoryItems.add(categoryItemRosySkin);
                    categoryItems.add(categoryItemDualExpose);
                    categoryItems.add(categoryItemFocus);
                    categoryItems.add(categoryItemVignette);
                    categoryItems.add(categoryItemCurves);
                    categoryItems.add(categoryItemWhiteBalance);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        categoryRecyclerView = view.findViewById(R.id.editor_categoryRecyclerView);
        beautyButton = view.findViewById(R.id.editor_go_beauty);
        categoryLayout = view.findViewById(R.id.ll_category_main);
        // The tools scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(layoutManager);
        // The white style replaces the row's background color; the cells apply their own tint in
        // CategoryViewHolder.
        if (controller.getTypeStyle() == TypeStyle.WHITE) {
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.editor_white));
        }
        // The adapter receives categoryItems itself, so the list must already be built, which
        // onCreate guarantees.
        categoryAdapter = new CategoryAdapter(getContext(), categoryItems);
        categoryRecyclerView.setAdapter(categoryAdapter);
        beautyButton.setOnClickListener(new listener.BackButtonClickListener(getActivity(), 0));
        // Only the Single editor changes the button's visibility; other editors keep whatever the
        // layout declares.
        if (controller.getTypeOfEditor() == TypeOfEditor.Single) {
            beautyButton.setVisibility(goBeauty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Immutable description of one tool. fallbackIcon is always the same resource as iconRes,
     * because the constructor sets both from one argument.
     */
    public final class CategoryItem {
        public final int itemId;
        public final int iconRes;
        public final int textRes;
        public final int fallbackIcon;

        public CategoryItem(int id, int text, int icon) {
            this.itemId = id;
            this.iconRes = icon;
            this.textRes = text;
            this.fallbackIcon = icon;
        }
    }

    public final class CategoryAdapter extends RecyclerView.Adapter {
        public final List<CategoryItem> items;
        public final LayoutInflater inflater;

        /**
         * The list is stored as given, so positions seen by the adapter and by onClick refer to
         * the same items.
         */
        public CategoryAdapter(Context context, ArrayList list) {
            this.inflater = LayoutInflater.from(context);
            this.items = list;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
            View view;
            // Multiple mode uses its own cell layout; both layouts must contain the label and icon
            // ids looked up in the view holder.
            if (multipleMode) {
                view = this.inflater.inflate(R.layout.editor_category_multiple_item, viewGroup, false);
            } else {
                view = this.inflater.inflate(R.layout.editor_category_item, viewGroup, false);
            }
            // A fixed width is forced only in these modes; elsewhere the width from the item
            // layout applies. The layout params exist because the view was inflated against the
            // parent.
            if (controller.getTypeOfEditor() == TypeOfEditor.Poster || controller.getTypeOfEditor() == TypeOfEditor.Splicing || multipleMode) {
                view.getLayoutParams().width = itemWidth;
            }
            return new CategoryViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int n) {
            // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            CategoryItem categoryItem = this.items.get(n);
            // Any exception while binding is logged and swallowed, so the cell keeps whatever an
            // earlier bind left in it.
            try {
                CategoryViewHolder.bind(viewHolder, categoryItem);
            } catch (Exception e) {
                Log.e("CategoryMainFragment", "resources not found");
            }
        }

        @Override
        public final int getItemCount() {
            // Returns 0 for a null list rather than throwing.
            List<?> list = this.items;
            return list != null ? list.size() : 0;
        }
    }

    /**
     * Holds one cell's label and icon and handles its taps. Through outer() it reads the
     * fragment's shared selection state.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;
        public ImageView icon;

        public CategoryViewHolder(View view) {
            super(view);
            // The same two ids are looked up in both cell layouts.
            label = view.findViewById(R.id.editor_categoryItemText);
            icon = view.findViewById(R.id.editor_categoryItemIcon);
            // The whole cell is the tap target, not only the icon.
            view.setOnClickListener(this);

            // The white-style tint is applied once when the holder is created; bind later
            // overrides it for selected or white-style cells.
            if (controller.getTypeStyle() == TypeStyle.WHITE) {
                icon.setColorFilter(getResources().getColor(R.color.editor_white_mode_icon_color));
                label.setTextColor(getResources().getColor(R.color.editor_white_mode_color));
            }
        }

        /**
         * Paints one cell from the item and the fragment's selection fields. onBindViewHolder
         * calls it for every bind, so each branch must set every visual property it depends on;
         * otherwise a recycled cell would show stale state.
         */
        public static void bind(CategoryViewHolder categoryViewHolder, CategoryItem categoryItem) {
            categoryViewHolder.label.setText(categoryItem.textRes);
            // If setting the image throws, the same resource is tried as the view's background
            // instead.
            try {
                categoryViewHolder.icon.setImageResource(categoryItem.iconRes);
            } catch (Exception e) {
                categoryViewHolder.icon.setBackgroundResource(categoryItem.fallbackIcon);
            }
            // During onBindViewHolder this is the position being bound, so it can be compared with
            // selectedPosition.
            int position = categoryViewHolder.getAdapterPosition();
            // In multiple mode only the marked tab shows its icon and uses the primary text color.
            // INVISIBLE keeps the icon's space, so labels do not shift when the mark moves.
            if (categoryViewHolder.outer().multipleMode) {
                if (categoryViewHolder.outer().selectedPosition == position) {
                    categoryViewHolder.icon.setVisibility(View.VISIBLE);
                    categoryViewHolder.label.setTextColor(ContextCompat.getColor(categoryViewHolder.outer().getContext(), R.color.editor_colorPrimaryText));
                } else {
                    categoryViewHolder.icon.setVisibility(View.INVISIBLE);
                    categoryViewHolder.label.setTextColor(ContextCompat.getColor(categoryViewHolder.outer().getContext(), R.color.editor_colorCategoryText));
                }
                // Every cell gets the same selected state, but it only shows on the marked tab
                // because the others hide their icon.
                categoryViewHolder.icon.setSelected(categoryViewHolder.outer().selectedHighlight);
            } else {
                // In normal mode the cell's own selected state mirrors the mark, whatever the
                // tool's id.
                categoryViewHolder.itemView.setSelected(categoryViewHolder.outer().selectedPosition == position);
                if (categoryViewHolder.outer().selectedPosition == position) {
                    // The early return below skips the default colors, so a marked panel tool
                    // keeps its highlight color. For example, with Border marked at position 1 in
                    // Collage, that cell gets the default-text color and every other cell gets the
                    // category color.
                    int itemId = categoryItem.itemId;
                    // Items that open a panel keep a highlighted look while selected
                    if (itemId == 1 || itemId == 3 || itemId == 2 || itemId == 25 || itemId == 33 || itemId == 34
                            || itemId == 37 || itemId == 38 || itemId == 39 || itemId == 40) {
                        categoryViewHolder.label.setTextColor(categoryViewHolder.outer().getResources().getColor(R.color.editor_colorDefaultText));
                        if (categoryViewHolder.outer().controller.getTypeStyle() == TypeStyle.WHITE) {
                            categoryViewHolder.icon.setColorFilter(categoryViewHolder.outer().getResources().getColor(R.color.editor_theme_color));
                        }
                        return;
                    }
                }
                // Unmarked cells, and marked cells whose id is not in the list above, end here. In
                // the white style this also overrides the icon tint set in the constructor.
                if (categoryViewHolder.outer().controller.getTypeStyle() == TypeStyle.WHITE) {
                    categoryViewHolder.icon.setColorFilter(categoryViewHolder.outer().getResources().getColor(R.color.editor_white_mode_color_two));
                    categoryViewHolder.label.setTextColor(categoryViewHolder.outer().getResources().getColor(R.color.editor_white_mode_color_two));
                } else {
                    categoryViewHolder.label.setTextColor(categoryViewHolder.outer().getResources().getColor(R.color.editor_colorCategoryText));
                }
            }
        }

        /**
         * The hint is hidden and categoryClicked is set before the throttle check, so even a tap
         * that is dropped below counts as a category tap.
         */
        @Override
        public final void onClick(View view) {
            if (editorCallback != null) {
                PhotoEditorActivity activity = ((PhotoEditorCallbacks) editorCallback).activity;
                activity.categoryClicked = true;
                activity.hintView.setVisibility(View.GONE);
            }
            // When canClick(200) refuses or the activity has asked to skip a click, nothing else
            // happens for this tap.
            if (!ActionUtils.canClick(200)
                    || (editorCallback != null && ((PhotoEditorCallbacks) editorCallback).activity.ignoreNextClick)) {
                // A throttled or intercepted click only clears the intercept flag
                if (editorCallback != null) {
                    ((PhotoEditorCallbacks) editorCallback).activity.ignoreNextClick = false;
                }
                return;
            }
            // RecyclerView reports -1 when the holder is not bound to a current position; such a
            // tap only asks for a redraw.
            int position = getAdapterPosition();
            if (position == -1 || editorCallback == null) {
                if (categoryAdapter != null) {
                    categoryAdapter.notifyItemChanged(position);
                }
                return;
            }
            // The cast assumes the editor callback is always a PhotoEditorCallbacks.
            PhotoEditorCallbacks callbacks = (PhotoEditorCallbacks) editorCallback;
            PhotoEditorActivity activity = callbacks.activity;
            // The tool is chosen by item id rather than by position, because the list differs for
            // each editor type.
            CategoryItem item = (CategoryItem) categoryItems.get(position);
            switch (item.itemId) {
                // The same call is made again further down when a different tool is tapped while
                // this one is marked.
                case 1:
                    callbacks.showLayoutPanel();
                    break;
                case 2:
                    callbacks.showAspectRatioPanel();
                    break;
                case 3:
                    callbacks.showBorderPanel();
                    break;
                case 4: {
                    AiCutoutProvider cutoutProvider = activity.aiCutoutProvider;
                    if (cutoutProvider != null) {
                        ((AiCutoutProviderImpl) cutoutProvider).startCutout(activity, null, 1);
                    }
                    break;
                }
                case 5: {
                    // The sticker screen opens only when checkSticker returns true. It receives
                    // the activity's current editing state.
                    boolean isSticker = ActionUtils.checkSticker(activity, activity.editorTag, activity.currentTag,
                            activity.intentFrom, activity.albumName, activity.defaultPath, activity.imageUris,
                            activity.jumpAppTipTitle, activity.selectedPosition, activity.editorType.toString(),
                            activity.exportTag, activity.isAutoSave);
                    if (isSticker) {
                        activity.showStickerFragment(null);
                    }
                    break;
                }
                case 6:
                    activity.showCropFragment();
                    break;
                case 7:
                    activity.showDrawFragment();
                    break;
                case 8:
                    PhotoEditorActivity.startTextInput(activity);
                    break;
                case 9:
                    activity.showAdjustFragment();
                    break;
                case 16:
                    // The assignment inside the argument stores the new fragment in
                    // currentFragment and shows that same instance.
                    activity.showCategoryFragment(activity.currentFragment = new CurvesFragment());
                    break;
                case 17: {
                    // The filter fragment is recorded as both filterFragment and currentFragment.
                    // In Poster it is also the overlay fragment.
                    FilterFragment filterFragment = new FilterFragment();
                    activity.filterFragment = filterFragment;
                    activity.currentFragment = filterFragment;
                    if (activity.editorType == TypeOfEditor.Poster) {
                        activity.overlayFragment = filterFragment;
                    }
                    activity.showCategoryFragment(filterFragment);
                    break;
                }
                case 18:
                    activity.showCategoryFragment(activity.currentFragment = new WhiteBalanceFragment());
                    break;
                case 19: {
                    // Any category fragment already on screen is removed before the background
                    // tool is shown.
                    if (activity.currentCategoryFragment != null) {
                        androidx.fragment.app.FragmentManager fragmentManager = activity.fragmentManager;
                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(activity.currentCategoryFragment);
                        transaction.commit();
                    }
                    activity.hideFragment(activity.bottomPanel);
                    // Records whether the footer was visible before it is hidden further down.
                    activity.footerWasVisible = activity.footerLayout.getVisibility() == View.VISIBLE;
                    BackgroundFragment backgroundFragment = new BackgroundFragment();
                    // The saved background state is passed as arguments so the new fragment
                    // reopens with the earlier choices. Without a backgroundController the
                    // fragment gets no arguments at all.
                    if (activity.backgroundController != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("blurRadius", activity.backgroundController.blurRadius);
                        bundle.putBoolean("isCustomImage", activity.backgroundController.isCustomImage);
                        bundle.putInt("selectPosition", activity.backgroundController.selectPosition);
                        bundle.putBoolean("isShowColor", activity.backgroundController.isShowColor);
                        bundle.putInt("pageSelectPosition", activity.backgroundController.pageSelectPosition);
                        bundle.putInt("colorPosition", activity.backgroundController.colorPosition);
                        bundle.putInt("selectColor", activity.backgroundController.selectColor);
                        bundle.putBoolean("isCustomColor", activity.backgroundController.isCustomColor);
                        CustomColorItem2 hueInfo = activity.backgroundController.hueInfo;
                        // The hue keys are added only when a custom hue has been recorded.
                        if (hueInfo != null) {
                            bundle.putFloat("moveX", hueInfo.moveX);
                            bundle.putFloat("moveY", hueInfo.moveY);
                            bundle.putFloat("hue", hueInfo.hue);
                        }
                        backgroundFragment.setArguments(bundle);
                    }
                    activity.backgroundFragment = backgroundFragment;
                    activity.currentFragment = backgroundFragment;
                    activity.showCategoryFragment(backgroundFragment);
                    activity.footerLayout.setVisibility(View.GONE);
                    break;
                }
                case 20: {
                    VignetteFragment vignetteFragment = new VignetteFragment();
                    activity.currentFragment = vignetteFragment;
                    activity.showCategoryFragment(vignetteFragment);
                    break;
                }
                case 21:
                    activity.showFocusFragment();
                    break;
                case 22:
                    activity.showSmootherFragment();
                    break;
                case 23:
                    activity.showCategoryFragment(activity.currentFragment = new RosySkinFragment());
                    break;
                case 24:
                    activity.showDualExposureFragment();
                    break;
                case 25:
                    callbacks.showFreeLayout();
                    break;
                case 32: {
                    // A new fragment is created on each tap; its arguments come from
                    // freeBackgroundInfo only when that exists.
                    activity.freeBackgroundFragment = new FreeBackgroundFragment();
                    activity.currentFragment = activity.freeBackgroundFragment;
                    if (activity.freeBackgroundInfo != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("freeBgPosition", activity.freeBackgroundInfo.selectPosition);
                        bundle.putInt("freeColorPosition", activity.freeBackgroundInfo.colorPosition);
                        bundle.putString("freePath", activity.freeBackgroundInfo.path);
                        bundle.putBoolean("isShowColor", activity.freeBackgroundInfo.isShowColor);
                        bundle.putBoolean("isCustomImage", activity.freeBackgroundInfo.isCustomImage);
                        bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
                        bundle.putInt("freeRadius", activity.freeBackgroundInfo.radius);
                        bundle.putBoolean("isCustomColor", activity.freeBackgroundInfo.isCustomColor);
                        bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
                        CustomColorItem2 hueInfo = activity.freeBackgroundInfo.hueInfo;
                        if (hueInfo != null) {
                            bundle.putFloat("moveX", hueInfo.moveX);
                            bundle.putFloat("moveY", hueInfo.moveY);
                            bundle.putFloat("hue", hueInfo.hue);
                        }
                        activity.freeBackgroundFragment.setArguments(bundle);
                    }
                    FreeBackgroundFragment freeBackgroundFragment = activity.freeBackgroundFragment;
                    activity.backgroundFragment = freeBackgroundFragment;
                    // Scaling of the editor view is turned off while the free background tool is
                    // open.
                    activity.editorView.setCanScale(false);
                    activity.overlayFragment = freeBackgroundFragment;
                    // The container starts fully transparent but visible, and the fragment is
                    // added directly into the free-layout container instead of going through
                    // showCategoryFragment.
                    activity.bottomContainer3.setAlpha(0.0F);
                    activity.bottomContainer3.setVisibility(View.VISIBLE);
                    androidx.fragment.app.FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                    transaction.add(R.id.editor_free_fragment_layout, freeBackgroundFragment);
                    transaction.commit();
                    activity.setBottomMenuVisible(false);
                    // The animator runs from 0 to the category layout's height, and its duration
                    // in ms equals that height. A 300 px layout, for example, gives a 300 ms
                    // animation.
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0F, activity.categoryFragmentLayout.getHeight() * 1.0F);
                    animator.setDuration(activity.categoryFragmentLayout.getHeight());
                    animator.addUpdateListener(new FreeBackgroundAnimatorListener(activity));
                    animator.start();
                    activity.headerLayout.setVisibility(View.GONE);
                    activity.toolLayout.setVisibility(View.GONE);
                    activity.footerLayout.setVisibility(View.GONE);
                    break;
                }
                case 33:
                    // Passing true opens the panel; the close path further down passes false.
                    callbacks.showPosterPanel(true);
                    break;
                case 34:
                    callbacks.showSplicingPanel(true);
                    break;
                case 35: {
                    // With AI cutout enabled, nothing happens unless both the provider and the
                    // single-image source exist. The break below also keeps this path from falling
                    // into the manual cutout.
                    if (activity.useAiCutout) {
                        AiCutoutProvider cutoutProvider = activity.aiCutoutProvider;
                        if (cutoutProvider != null) {
                            EditorImageSource imageLayer = activity.singleEditor;
                            if (imageLayer != null) {
                                Bitmap bitmap = imageLayer.getBitmap();
                                AiCutoutProviderImpl providerImpl = (AiCutoutProviderImpl) cutoutProvider;
                                providerImpl.cutoutDialog = new AiCutoutDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("SaveType", 3);
                                bundle.putBoolean("key_dismiss_cutout", false);
                                providerImpl.cutoutDialog.setArguments(bundle);
                                // show() commits a fragment transaction that runs later on the
                                // main thread, so the bitmap and listener assigned right after it
                                // are in place before the dialog starts.
                                providerImpl.cutoutDialog.show(activity.getSupportFragmentManager(), "AiCutoutDialogFragment");
                                AiCutoutDialogFragment cutoutDialog = providerImpl.cutoutDialog;
                                cutoutDialog.sourceBitmap = bitmap;
                                cutoutDialog.cutoutListener = new CutoutResultListener(activity);
                            }
                        }
                        break;
                    }
                    // Manual cutout path. The source bitmap is set only when a single-image source
                    // exists, and both paths pass SaveType 3.
                    CutoutFragment cutoutFragment = new CutoutFragment();
                    activity.cutoutFragment = cutoutFragment;
                    EditorImageSource imageLayer = activity.singleEditor;
                    if (imageLayer != null) {
                        Bitmap bitmap = imageLayer.getBitmap();
                        cutoutFragment.sourceBitmap = bitmap;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("SaveType", 3);
                    activity.cutoutFragment.setArguments(bundle);
                    activity.cutoutFragment.show(activity.getSupportFragmentManager(), "CutoutFragment");
                    activity.cutoutFragment.cutoutListener = new CutoutSaveListener(activity);
                    break;
                }
                case 36:
                    activity.showMosaic();
                    break;
                case 37:
                    callbacks.showMultipleLayoutPanel();
                    break;
                case 38: {
                    // Multiple-mode tabs 38, 39 and 40 map to fold-panel types 1, 2 and 3. Nothing
                    // happens without a fold panel.
                    MultipleFoldLayout multiplePanel = activity.multiplePanel;
                    if (multiplePanel != null) {
                        if (multiplePanel.currentType == 1) {
                            // Tapping the tab that is already current flips the expanded flag. The
                            // assignment happens before the call, so a panel that was expanded
                            // passes false and collapses, which also hides the header, tool and
                            // footer.
                            activity.setMultiplePanelExpanded(activity.multiplePanelExpanded ^= true);
                            if (!activity.multiplePanelExpanded) {
                                activity.editLayoutsShown = false;
                                activity.headerLayout.setVisibility(View.GONE);
                                activity.toolLayout.setVisibility(View.GONE);
                                activity.footerLayout.setVisibility(View.GONE);
                            } else {
                                activity.showEditLayouts();
                            }
                        } else {
                            // Switching from another tab shows this tab's layouts, posts message
                            // 10 after 200 ms, and expands the panel with a 500 ms animation if it
                            // was collapsed.
                            activity.showEditLayouts();
                            activity.uiHandler.sendEmptyMessageDelayed(10, 200L);
                            if (!activity.multiplePanelExpanded) {
                                activity.multiplePanelExpanded = true;
                                activity.multiplePanel.animateExpand(500, true);
                            }
                        }
                        // The bottom panel's tab mark and highlight follow the expanded state
                        // decided above, then the panel records this tab as current.
                        activity.bottomPanel.setSelection(1, activity.multiplePanelExpanded);
                        activity.multiplePanel.setCurrentType(1);
                    }
                    break;
                }
                case 39: {
                    // Same flow as tab 38, but for fold-panel type 2.
                    MultipleFoldLayout multiplePanel = activity.multiplePanel;
                    if (multiplePanel != null) {
                        if (multiplePanel.currentType == 2) {
                            activity.setMultiplePanelExpanded(activity.multiplePanelExpanded ^= true);
                            if (!activity.multiplePanelExpanded) {
                                activity.editLayoutsShown = false;
                                activity.headerLayout.setVisibility(View.GONE);
                                activity.toolLayout.setVisibility(View.GONE);
                                activity.footerLayout.setVisibility(View.GONE);
                            } else {
                                activity.showEditLayouts();
                            }
                        } else {
                            activity.showEditLayouts();
                            activity.uiHandler.sendEmptyMessageDelayed(10, 200L);
                            if (!activity.multiplePanelExpanded) {
                                activity.multiplePanelExpanded = true;
                                activity.multiplePanel.animateExpand(500, true);
                            }
                        }
                        activity.bottomPanel.setSelection(2, activity.multiplePanelExpanded);
                        activity.multiplePanel.setCurrentType(2);
                    }
                    break;
                }
                case 40: {
                    // The sticker tab hides the header and tool layout first in every case. Unlike
                    // the other tabs, it posts no delayed message and does not hide the footer
                    // when collapsing.
                    if (activity.multiplePanel != null) {
                        activity.headerLayout.setVisibility(View.GONE);
                        activity.toolLayout.setVisibility(View.GONE);
                        MultipleFoldLayout multiplePanel = activity.multiplePanel;
                        if (multiplePanel.currentType == 3) {
                            activity.setMultiplePanelExpanded(activity.multiplePanelExpanded ^= true);
                            if (!activity.multiplePanelExpanded) {
                                activity.editLayoutsShown = false;
                            } else {
                                activity.showStickerLayout();
                            }
                        } else {
                            if (!activity.multiplePanelExpanded) {
                                activity.multiplePanelExpanded = true;
                                multiplePanel.animateExpand(500, true);
                            }
                            activity.showStickerLayout();
                        }
                        activity.bottomPanel.setSelection(3, activity.multiplePanelExpanded);
                        activity.multiplePanel.setCurrentType(3);
                    }
                    break;
                }
                default:
                    break;
            }
            // After the action, the mark is updated. Panel tools 1, 2, 3 and 25 tapped while
            // nothing is marked simply become marked.
            int itemId = item.itemId;
            boolean isPanelItem = itemId == 2 || itemId == 3 || itemId == 1 || itemId == 25;
            if (isPanelItem && selectedPosition == -1) {
                selectedPosition = position;
                if (categoryAdapter != null) {
                    categoryAdapter.notifyItemChanged(position);
                }
                return;
            }
            // Poster, Splicing and multi-layout themes always mark position 0, and the previously
            // marked cell is redrawn if it was a different one.
            if (itemId == 34 || itemId == 33 || itemId == 37) {
                // Theme items always sit at the first position
                int previousPosition = selectedPosition;
                selectedPosition = 0;
                if (categoryAdapter != null) {
                    if (previousPosition != -1 && previousPosition != position) {
                        categoryAdapter.notifyItemChanged(previousPosition);
                    }
                    categoryAdapter.notifyItemChanged(position);
                }
                return;
            }
            // When another tool is already marked and a different one is tapped, the marked tool's
            // panel call is repeated to close it. In normal mode the mark then moves to the tapped
            // cell, whatever its id. For example, in Collage with Layout marked at 0, tapping
            // Border at 1 closes the layout panel and moves selectedPosition from 0 to -1 to 1.
            // Tapping Border again leaves it at -1.
            if (selectedPosition != -1) {
                CategoryItem categoryItem = (CategoryItem) categoryItems.get(selectedPosition);
                if (item.itemId != categoryItem.itemId) {
                    // Close the panel opened by the previously selected item
                    if (categoryItem.itemId == 2) {
                        callbacks.showAspectRatioPanel();
                    } else if (categoryItem.itemId == 3) {
                        callbacks.showBorderPanel();
                    } else if (categoryItem.itemId == 1) {
                        callbacks.showLayoutPanel();
                    } else if (categoryItem.itemId == 25) {
                        callbacks.showFreeLayout();
                    } else if (categoryItem.itemId == 33) {
                        callbacks.showPosterPanel(false);
                    } else if (categoryItem.itemId == 34) {
                        callbacks.showSplicingPanel(false);
                    } else if (categoryItem.itemId == 37) {
                        callbacks.showMultipleLayoutPanel();
                    }
                }
                // In multiple mode selectedPosition is left alone here; the tab mark is set
                // through bottomPanel.setSelection in the switch instead.
                if (!multipleMode) {
                    int oldSelectedPosition = selectedPosition;
                    selectedPosition = -1;
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyItemChanged(oldSelectedPosition);
                    }
                    if (item.itemId != categoryItem.itemId) {
                        selectedPosition = position;
                        if (categoryAdapter != null) {
                            categoryAdapter.notifyItemChanged(position);
                        }
                    }
                }
            }
        }

        /**
         * Lets the helper methods reach the enclosing fragment's fields and resources.
         */
        private CategoryMainFragment outer() {
            return CategoryMainFragment.this;
        }
    }
}
