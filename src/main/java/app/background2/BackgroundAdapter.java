/*
 * Shows background choices in a RecyclerView and turns a tap on one into a change of the editor's
 * background. Each entry is a BackgroundItem from the raw items list. getItemViewType sends
 * stencils (type 5) and image backgrounds (type 6) to ItemViewHolder, which can show a download
 * icon and a percentage, and sends every other type to ColorViewHolder. Both holders pass clicks
 * to the static handleItemClick. That method reaches the BackgroundFragment through a chain of
 * listener casts and, by itemType, applies a plain background, colour absorption, a colour, a
 * gradient, a stencil or an image, or starts a download. Selection lives in each item's selected
 * flag, which the fragment's adapter sets through selectItem.
 */
package app.background2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutbackgroud.view.BackgroundCircleImageView;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import app.background2.model.BackgroundGroup;
import com.fenvaro.lib.photos.download.DownloadPaths;
import app.background2.model.BackgroundItem;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import o5.NetworkUtils;

import app.cutout.listeners.ColorSelectListener;
import app.cutout.listeners.EditorFragment;

import app.cutout.gradient.GradientParams;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;

import app.cutout.ui2.BackgroundFragment;
import app.cutout.ui2.ColorPickerPopup;
import app.cutout.ui2.DownloadObserver;
import app.cutout.ui2.MultiDownloadObserver;

import app.cutout.draw.CutoutLayerView;
import app.cutout.draw.TileBackgroundLayer;
import layer.CutoutController;
import layer.Layer;
import sticker.absorb.AbsorbSticker;

public final class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Centre-crop followed by rounded corners of bg_radius pixels, shared by thumbRequest and
     * backgroundRequest so both kinds of cell get the same rounded look.
     */
    public com.bumptech.glide.request.RequestOptions transformOptions;
    public Context context;
    /**
     * Bitmap request sized to itemSize on both sides, with the shape drawable as placeholder and
     * error image; onBindViewHolder uses it for stencil and image-background thumbnails.
     */
    public com.bumptech.glide.RequestBuilder thumbRequest;
    /**
     * Raw list whose elements are cast to BackgroundItem at every read, so anything else stored
     * here fails at bind or click time.
     */
    public ArrayList items = new ArrayList();
    public LayoutInflater inflater;
    public int selectedIndex = 0;
    /**
     * Same transforms as thumbRequest but sized to bg_background_size; it fills the colorShow
     * image of ColorViewHolder.
     */
    public com.bumptech.glide.RequestBuilder backgroundRequest;
    /**
     * handleItemClick does nothing while this is null; when set, it must be a
     * BackgroundAdapter2.BackgroundGroupHolder.ClickHandler, because it is cast to that type
     * without a check.
     */
    public OnBackgroundClickListener listener;
    public int selectedPosition = -1;
    public int previousPosition;
    public int itemSize;
    /**
     * Request builder supplied by the caller, used in ItemViewHolder only for item types other
     * than 5 and 6, without the rounded-corner options.
     */
    public com.bumptech.glide.RequestBuilder glideManager;

    /**
     * getItemViewType returns TYPE_OTHER for item types 5 and 6 and TYPE_COLOR for all others;
     * onCreateViewHolder compares only against TYPE_COLOR, so any other value gets the
     * download-capable layout.
     */
    private static final int TYPE_COLOR = 1;
    public static final int TYPE_OTHER = 2;

    public interface OnBackgroundClickListener {
    }

    /**
     * Builds the two Glide request templates once, so binding only needs to call
     * load(...).into(...) on them.
     */
    public BackgroundAdapter(Context context, com.bumptech.glide.RequestBuilder glideManager) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int columnWidth = metrics.widthPixels / 6;
        this.glideManager = glideManager;
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.bg_background_item_size);
        int radius = context.getResources().getDimensionPixelSize(R.dimen.bg_radius);
        // The crop runs before the rounding, so the corners are cut on the already cropped bitmap
        // and stay visible at the cell edges.
        transformOptions = new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)));
        thumbRequest = (com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
                .asBitmap().apply(transformOptions).override(itemSize)).placeholder(R.drawable.ic_background_shape)).error(R.drawable.ic_background_shape);
        backgroundRequest = (com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
                .asBitmap().apply(transformOptions).override(context.getResources().getDimensionPixelSize(R.dimen.bg_background_size)))
                .placeholder(R.drawable.ic_background_shape)).error(R.drawable.ic_background_shape);
    }

    // Routes a click on a background item to the hosting fragment, depending on the item type.
    public static void handleItemClick(BackgroundAdapter adapter, int position, BackgroundItem item) {
        // The click reaches the fragment through three links: listener, then the click handler's
        // holder and its adapter, then that adapter's listener cast to BackgroundFragment. A null
        // at either listener stops the click silently.
        if (adapter.listener != null) {
            BackgroundAdapter2.BackgroundListener backgroundListener = ((BackgroundAdapter2.BackgroundGroupHolder.ClickHandler) adapter.listener).holder.adapter.listener;
            if (backgroundListener != null) {
                BackgroundFragment frg = (BackgroundFragment) backgroundListener;
                // groupType serves as the category index. The fragment's current backgroundType is
                // saved into mStencilBgPosition before it is overwritten, so the later
                // onRadioChanged calls can tell whether the previous type was 5.
                int categoryIndex = item.groupType;
                frg.mStencilBgPosition = frg.backgroundType;
                frg.backgroundPosition = categoryIndex;
                frg.mTitlePosition = position;
                // Type 2 leaves backgroundType unchanged, so updateViewVisibility keeps the panel
                // of the previously chosen type.
                if (item.itemType != 2) {
                    frg.backgroundType = item.itemType;
                }
                frg.updateViewVisibility(frg.backgroundType);
                switch (item.itemType) {
                    // Plain background: tile layer mode 0 with the tile override cleared, then
                    // notifyChanged so the layer redraws. onRadioChanged is called before the null
                    // check on callback, so this case needs callback to be set.
                    case 0: {
                        ((EditorFragment.BackgroundCallbackImpl) frg.callback).onRadioChanged(frg.ratioSize, frg.mStencilBgPosition == 5);
                        if (frg.callback != null) {
                            EditorFragment.BackgroundCallbackImpl callbackImpl = (EditorFragment.BackgroundCallbackImpl) frg.callback;
                            callbackImpl.editor.prepareBackground();
                            callbackImpl.editor.setCutoutActive(false);
                            TileBackgroundLayer tileLayer = callbackImpl.editor.tileLayer;
                            if (tileLayer != null) {
                                tileLayer.mode = 0;
                                tileLayer.hasTileOverride = false;
                                tileLayer.notifyChanged();
                            }
                            callbackImpl.editor.enableViewPager(false);
                        }
                        frg.adapter.selectItem(position, categoryIndex);
                        frg.applyBackgroundParams();
                        break;
                    }
                    // Colour absorption: the current layer becomes the cutout layer and is pushed
                    // onto the layer stack. Its controller is hidden, and its sticker enters
                    // absorb mode and samples a colour. The tile layer is then filled with the
                    // editor's absorbedColor.
                    case 1: {
                        if (frg.callback != null) {
                            ((EditorFragment.BackgroundCallbackImpl) frg.callback).onRadioChanged(frg.ratioSize, frg.mStencilBgPosition == 5);
                            EditorFragment.BackgroundCallbackImpl callbackImpl = (EditorFragment.BackgroundCallbackImpl) frg.callback;
                            EditorFragment editor = callbackImpl.editor;
                            editor.absorbTarget = 1;
                            editor.updateLayerState(false);
                            Layer currentLayer = callbackImpl.editor.getCurrentLayer();
                            if (currentLayer instanceof CutoutLayerView) {
                                EditorFragment host = callbackImpl.editor;
                                CutoutLayerView newLayer = host.cutoutLayerView = (CutoutLayerView) currentLayer;
                                host.layerStack.addLayer(newLayer);
                                CutoutController controller = callbackImpl.editor.cutoutLayerView;
                                if (controller != null) {
                                    controller.setVisibility(View.GONE);
                                    AbsorbSticker sticker = callbackImpl.editor.cutoutLayerView.currentItem;
                                    if (sticker != null) {
                                        sticker.setVisibility(View.GONE);
                                        sticker.enterAbsorbMode();
                                        sticker.showIndicator = true;
                                        // A touch point of exactly (0, 0) counts as unset and is
                                        // moved to the centre of the display rect. For example, a
                                        // rect from 100 to 300 horizontally gives touchX 200.
                                        if (sticker.touchX == 0.0f && sticker.touchY == 0.0f) {
                                            sticker.touchX = sticker.getDisplayRect().centerX();
                                            sticker.touchY = sticker.getDisplayRect().centerY();
                                        }
                                        sticker.absorbColorAt(sticker.touchX, sticker.touchY);
                                    }
                                    CutoutLayerView cutoutLayer = callbackImpl.editor.cutoutLayerView;
                                    // These three flags are set only when a controller exists;
                                    // with no cutout layer view, the flags and the sticker are
                                    // left untouched.
                                    cutoutLayer.allowed = false;
                                    cutoutLayer.active = true;
                                    cutoutLayer.pending = true;
                                }
                                callbackImpl.editor.setCutoutActive(false);
                                EditorFragment owner = callbackImpl.editor;
                                TileBackgroundLayer tileLayer = owner.tileLayer;
                                if (tileLayer != null) {
                                    tileLayer.setSolidColor(owner.absorbedColor);
                                }
                            }
                        }
                        frg.adapter.selectItem(position, categoryIndex);
                        // After selection, the absorb entry's state is refreshed with the
                        // fragment's absorbColor, which feeds the circle colour that
                        // onBindViewHolder draws for type 1.
                        frg.adapter.setItemState(frg.absorbColor, position, categoryIndex, false);
                        frg.applyBackgroundParams();
                        break;
                    }
                    // Unlike the other cases, this one does not call selectItem, so the
                    // highlighted item stays the same; it only switches the editor's panel mode
                    // and applies the parameters.
                    case 2: {
                        if (frg.callback != null) {
                            EditorFragment.BackgroundCallbackImpl callbackImpl = (EditorFragment.BackgroundCallbackImpl) frg.callback;
                            callbackImpl.editor.setPanelMode(171);
                            callbackImpl.editor.enableViewPager(false);
                        }
                        frg.applyBackgroundParams();
                        break;
                    }
                    case 3: {
                        ((EditorFragment.BackgroundCallbackImpl) frg.callback).onRadioChanged(frg.ratioSize, frg.mStencilBgPosition == 5);
                        // A checked colour item opens a colour picker seeded with the tile layer's
                        // current solidColor and colorItem, then starts absorption. An unchecked
                        // item uses its own colorName, and Color.parseColor throws
                        // IllegalArgumentException for a string it cannot parse.
                        if (item.checked) {
                            if (frg.callback != null) {
                                EditorFragment.BackgroundCallbackImpl callbackImpl = (EditorFragment.BackgroundCallbackImpl) frg.callback;
                                callbackImpl.editor.prepareBackground();
                                callbackImpl.editor.setCutoutActive(false);
                                if (callbackImpl.editor.tileLayer != null) {
                                    EditorFragment editor = callbackImpl.editor;
                                    TileBackgroundLayer tileLayer = editor.tileLayer;
                                    // The popup is created only when a tile layer exists, but
                                    // enableViewPager and startAbsorb still run without one.
                                    ColorPickerPopup popup = new ColorPickerPopup(editor, tileLayer.solidColor, tileLayer.colorItem);
                                    popup.listener = new ColorSelectListener(callbackImpl);
                                    popup.showAtLocation(popup.contentView, 80, 0, 0);
                                }
                                callbackImpl.editor.enableViewPager(false);
                                frg.startAbsorb();
                            }
                        } else if (frg.callback != null) {
                            int color = Color.parseColor(item.colorName);
                            EditorFragment.BackgroundCallbackImpl callbackImpl = (EditorFragment.BackgroundCallbackImpl) frg.callback;
                            callbackImpl.editor.prepareBackground();
                            callbackImpl.editor.setCutoutActive(false);
                            TileBackgroundLayer tileLayer = callbackImpl.editor.tileLayer;
                            if (tileLayer != null) {
                                tileLayer.setSolidColor(color);
                            }
                            callbackImpl.editor.enableViewPager(false);
                        }
                        frg.adapter.selectItem(position, categoryIndex);
                        frg.applyBackgroundParams();
                        break;
                    }
                    // Gradient: the tile layer switches to mode 3 and its paint gets a
                    // LinearGradient built from the item's colour and position arrays, mirrored
                    // beyond the ends.
                    case 4: {
                        if (frg.callback != null) {
                            ((EditorFragment.BackgroundCallbackImpl) frg.callback).onRadioChanged(frg.ratioSize, frg.mStencilBgPosition == 5);
                            GradientParams gradientParams = item.gradient;
                            EditorFragment.BackgroundCallbackImpl callbackImpl = (EditorFragment.BackgroundCallbackImpl) frg.callback;
                            callbackImpl.editor.prepareBackground();
                            callbackImpl.editor.setCutoutActive(false);
                            TileBackgroundLayer tileLayer = callbackImpl.editor.tileLayer;
                            if (tileLayer != null) {
                                tileLayer.mode = 3;
                                String direction = (String) gradientParams.alignment;
                                // The direction picks the gradient axis; unknown values fall back to a vertical one.
                                LinearGradient gradient;
                                switch (direction) {
                                    case "center":
                                        // "center" and unknown values both run top-centre to
                                        // bottom-centre. For a 200 by 400 layer, that is (100, 0)
                                        // to (100, 400).
                                        gradient = new LinearGradient(tileLayer.getWidth() / 2.0f, 0.0f, tileLayer.getWidth() / 2.0f, tileLayer.getHeight(),
                                                (int[]) gradientParams.colors, (float[]) gradientParams.positions, Shader.TileMode.MIRROR);
                                        break;
                                    case "left":
                                        // Diagonal from the top-left to the bottom-right corner.
                                        // For a 200 by 400 layer, that is (0, 0) to (200, 400).
                                        gradient = new LinearGradient(0.0f, 0.0f, tileLayer.getWidth(), tileLayer.getHeight(),
                                                (int[]) gradientParams.colors, (float[]) gradientParams.positions, Shader.TileMode.MIRROR);
                                        break;
                                    case "right":
                                        // Diagonal from the top-right to the bottom-left corner.
                                        // For a 200 by 400 layer, that is (200, 0) to (0, 400).
                                        gradient = new LinearGradient(tileLayer.getWidth(), 0.0f, 0.0f, tileLayer.getHeight(),
                                                (int[]) gradientParams.colors, (float[]) gradientParams.positions, Shader.TileMode.MIRROR);
                                        break;
                                    default:
                                        gradient = new LinearGradient(tileLayer.getWidth() / 2.0f, 0.0f, tileLayer.getWidth() / 2.0f, tileLayer.getHeight(),
                                                (int[]) gradientParams.colors, (float[]) gradientParams.positions, Shader.TileMode.MIRROR);
                                        break;
                                }
                                // The layer only redraws with the new shader after notifyChanged.
                                tileLayer.tilePaint.setShader(gradient);
                                tileLayer.notifyChanged();
                            }
                            callbackImpl.editor.enableViewPager(false);
                        }
                        frg.adapter.selectItem(position, categoryIndex);
                        frg.applyBackgroundParams();
                        break;
                    }
                    // Stencil: its cutout size is copied to the fragment's canvas size before the
                    // download check, so the canvas size changes even when a download starts or
                    // the network is missing.
                    case 5: {
                        CutoutStencil material = item.stencil;
                        if (material != null) {
                            frg.mCanvasWidth = material.cutoutWidth;
                            frg.mCanvasHeight = material.cutoutHeight;
                            // Type 1 (not downloaded) is the state that shows the download icon when
                            // bound. Here it starts a download instead of applying the stencil.
                            if (material.cutoutStencilType == 1) {
                                if (NetworkUtils.isNetworkAvailable(frg.getActivity())) {
                                    frg.loaded = true;
                                    // The item is selected before the range checks, so it stays
                                    // highlighted even if the checks skip the download.
                                    frg.adapter.selectItem(position, categoryIndex);
                                    List<BackgroundGroup> categories = frg.categories;
                                    // The download is enqueued only when both the category index
                                    // and the position fall inside the fragment's lists.
                                    // MultiDownloadObserver receives that list, the position and
                                    // the category to report progress. The break skips applying
                                    // the stencil until it is downloaded.
                                    if (categories != null && categories.size() > 0 && categoryIndex < frg.categories.size()) {
                                        List<BackgroundItem> data = frg.categories.get(categoryIndex).items;
                                        if (data != null && position < data.size()) {
                                            // showProgress 1 makes onBindViewHolder show the
                                            // percentage text over this item.
                                            material.showProgress = 1;
                                            DownLoadMultipleFileWork.enqueueDownload(frg.getActivity(), material)
                                                    .observe(frg.getViewLifecycleOwner(), new MultiDownloadObserver(frg, data, position, categoryIndex));
                                        }
                                    }
                                    break;
                                }
                                // With no network, only a toast appears; neither the selection nor
                                // the applied background changes.
                                Toast.makeText(frg.getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // A stencil that is already downloaded is applied at once, and the
                            // item is selected only after that.
                            if (frg.callback != null) {
                                EditorFragment.BackgroundCallbackImpl callbackImpl = (EditorFragment.BackgroundCallbackImpl) frg.callback;
                                callbackImpl.editor.applyStencil(material, false);
                                callbackImpl.editor.enableViewPager(false);
                            }
                            frg.adapter.selectItem(position, categoryIndex);
                            frg.applyBackgroundParams();
                        }
                        break;
                    }
                    // Image background: type 1 starts a single-file download observed by
                    // DownloadObserver. Here only the category index is range-checked, and the
                    // position is passed on as it is.
                    case 6: {
                        CutoutBackground background = item.background;
                        if (background.cutoutBackgroundType == 1) {
                            if (NetworkUtils.isNetworkAvailable(frg.getActivity())) {
                                frg.loaded = true;
                                frg.adapter.selectItem(position, categoryIndex);
                                List<BackgroundGroup> categories = frg.categories;
                                if (categories != null && categoryIndex < categories.size() && categoryIndex >= 0) {
                                    List<BackgroundItem> data = frg.categories.get(categoryIndex).items;
                                    background.showProgress = 1;
                                    DownLoadSingleFileWork.enqueueDownload(frg.getActivity(), background).observe(frg.getViewLifecycleOwner(), new DownloadObserver(frg, data, position, categoryIndex));
                                }
                                break;
                            }
                            Toast.makeText(frg.getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (frg.callback != null) {
                            ((EditorFragment.BackgroundCallbackImpl) frg.callback).onRadioChanged(0.5625f, frg.mStencilBgPosition == 5);
                            EditorFragment.BackgroundCallbackImpl callbackImpl = (EditorFragment.BackgroundCallbackImpl) frg.callback;
                            callbackImpl.editor.applyBackgroundImage(background, false);
                            callbackImpl.editor.enableViewPager(false);
                        }
                        frg.adapter.selectItem(position, categoryIndex);
                        frg.applyBackgroundParams();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    // ============================ 视图持有者 ============================
    public final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views of a colour entry: the selection border, the loaded image, and the circle view
         * used for the absorb entry.
         */
        public AppCompatImageView colorBorder;
        public AppCompatImageView colorShow;
        public BackgroundCircleImageView colorImage;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.colorImage = itemView.findViewById(R.id.cutout_adapter_color_img);
            this.colorShow = itemView.findViewById(R.id.cutout_adapter_color_show);
            this.colorBorder = itemView.findViewById(R.id.cutout_adapter_color_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped when the holder has no adapter position (-1) or when
            // NetworkUtils.isValidClick(399) returns false.
            int pos = getAdapterPosition();
            if (pos != -1 && NetworkUtils.isValidClick(399)) {
                BackgroundAdapter adapter = BackgroundAdapter.this;
                handleItemClick(adapter, pos, (BackgroundItem) adapter.items.get(pos));
            }
        }
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * itemImage shows the thumbnail, itemBorder marks the selection, downloadIcon marks a
         * missing download, and displayBorder shows the percentage text.
         */
        public AppCompatImageView itemImage;
        public AppCompatImageView itemBorder;
        public AppCompatImageView downloadIcon;
        public AppCompatTextView displayBorder;

        public ItemViewHolder(View itemView) {
            super(itemView);
            AppCompatImageView cutoutImage = itemView.findViewById(R.id.cutout_adapter_img);
            this.itemImage = itemView.findViewById(R.id.cutout_adapter_show);
            this.itemBorder = itemView.findViewById(R.id.cutout_adapter_border);
            RelativeLayout view = itemView.findViewById(R.id.rl_cutout_shape_adapter);
            this.downloadIcon = itemView.findViewById(R.id.iv_background_download);
            this.displayBorder = itemView.findViewById(R.id.circle_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same guard as the colour holder: a position of -1 or a failed isValidClick(399)
            // drops the click.
            int pos = getAdapterPosition();
            if (pos != -1 && NetworkUtils.isValidClick(399)) {
                BackgroundAdapter adapter = BackgroundAdapter.this;
                handleItemClick(adapter, pos, (BackgroundItem) adapter.items.get(pos));
            }
        }
    }

    // ============================ 适配器方法 ============================
    @Override
    public int getItemCount() {
        // A null or empty list both give 0, so RecyclerView never asks for a position in a null
        // list.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read again on every call, so changing an item's itemType without a notify
        // call leaves its holder of the old kind in place.
        int type = ((BackgroundItem) items.get(position)).itemType;
        return (type == 5 || type == 6) ? TYPE_OTHER : TYPE_COLOR;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ColorViewHolder) {
            ColorViewHolder holderItem = (ColorViewHolder) holder;
            BackgroundItem item = (BackgroundItem) items.get(position);
            // The image is loaded on every bind, even when colorShow is then hidden for the absorb
            // entry.
            backgroundRequest.load(item.iconRes).into(holderItem.colorShow);
            if (item.selected) {
                holderItem.colorBorder.setVisibility(View.VISIBLE);
                // This compares item.itemType with the value 1, so only the type 1 absorb entry shows
                // the circle icon. Other types show the loaded image.
                if (item.itemType == TYPE_COLOR) {
                    holderItem.colorImage.setCircleBackgroundColor(item.color);
                    holderItem.colorImage.setVisibility(View.VISIBLE);
                    holderItem.colorShow.setVisibility(View.GONE);
                    // While absorbing, the selected absorb entry shows the absorption icon;
                    // otherwise it shows the finished icon over the circle colour.
                    if (item.isAbsorbing) {
                        holderItem.colorImage.setImageResource(R.drawable.ic_color_absorption);
                    } else {
                        holderItem.colorImage.setImageResource(R.drawable.ic_color_absorption_finish);
                    }
                } else {
                    holderItem.colorImage.setVisibility(View.GONE);
                    holderItem.colorShow.setVisibility(View.VISIBLE);
                }
            } else {
                holderItem.colorBorder.setVisibility(View.GONE);
                // An unselected absorb entry always shows the plain absorption icon, whatever
                // isAbsorbing holds.
                if (item.itemType == TYPE_COLOR) {
                    holderItem.colorImage.setCircleBackgroundColor(item.color);
                    holderItem.colorImage.setVisibility(View.VISIBLE);
                    holderItem.colorShow.setVisibility(View.GONE);
                    holderItem.colorImage.setImageResource(R.drawable.ic_color_absorption);
                } else {
                    holderItem.colorImage.setVisibility(View.GONE);
                    holderItem.colorShow.setVisibility(View.VISIBLE);
                }
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder holderItemImg = (ItemViewHolder) holder;
            BackgroundItem item = (BackgroundItem) items.get(position);
            // Both overlays are hidden first because recycled holders keep the visibility left by
            // the item they showed before.
            holderItemImg.downloadIcon.setVisibility(View.GONE);
            holderItemImg.displayBorder.setVisibility(View.GONE);
            if (item.itemType == 6) {
                CutoutBackground background = item.background;
                if (background != null) {
                    if (background.cutoutBackgroundType == 1) {
                        // The percentage text is only the number with a "%" suffix; a progress of
                        // 42 shows "42%".
                        int progress = background.progress;
                        if (background.showProgress == 1) {
                            holderItemImg.displayBorder.setText(progress + "%");
                            holderItemImg.displayBorder.setVisibility(View.VISIBLE);
                        }
                        holderItemImg.downloadIcon.setVisibility(View.VISIBLE);
                        // Undownloaded items load their thumbnail from the content server.
                        String path = DownloadPaths.primaryUrl() + background.thumbPath;
                        thumbRequest.load(path).into(holderItemImg.itemImage);
                    } else if (!TextUtils.isEmpty(background.localPath) && !NetworkUtils.isNetworkAvailable(context)) {
                        thumbRequest.load(background.localPath).into(holderItemImg.itemImage);
                    } else {
                        String path = DownloadPaths.primaryUrl() + background.thumbPath;
                        thumbRequest.load(path).into(holderItemImg.itemImage);
                    }
                }
            } else if (item.itemType == 5) {
                CutoutStencil material = ((BackgroundItem) items.get(position)).stencil;
                if (material != null) {
                    // Unlike image backgrounds, a stencil with a non-empty local path always loads
                    // from that file, whatever the network state.
                    if (material.cutoutStencilType == 1) {
                        int progress = material.progress;
                        if (material.showProgress == 1) {
                            holderItemImg.displayBorder.setText(progress + "%");
                            holderItemImg.displayBorder.setVisibility(View.VISIBLE);
                        }
                        holderItemImg.downloadIcon.setVisibility(View.VISIBLE);
                        String path = DownloadPaths.primaryUrl() + material.thumbPath;
                        thumbRequest.load(path).into(holderItemImg.itemImage);
                    } else if (TextUtils.isEmpty(material.localPath)) {
                        String path = DownloadPaths.primaryUrl() + material.thumbPath;
                        thumbRequest.load(path).into(holderItemImg.itemImage);
                    } else {
                        thumbRequest.load(material.localPath).into(holderItemImg.itemImage);
                    }
                }
            } else {
                // For other item types, the icon resource is loaded through the caller's builder.
                glideManager.load(((BackgroundItem) items.get(position)).iconRes).into(holderItemImg.itemImage);
            }
            // The border follows the selected flag on every bind, so a change of selection needs a
            // rebind of both the old and the new item.
            if (item.selected) {
                holderItemImg.itemBorder.setVisibility(View.VISIBLE);
            } else {
                holderItemImg.itemBorder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_COLOR) {
            view = inflater.inflate(R.layout.adapter_background_color_detail, parent, false);
            return new ColorViewHolder(view);
        }
        view = inflater.inflate(R.layout.adapter_background_detail, parent, false);
        return new ItemViewHolder(view);
    }
}
