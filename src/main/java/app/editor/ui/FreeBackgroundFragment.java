/*
 * Runs the bottom panel for choosing a background behind the edited photo: a list of downloaded
 * background images, a row of preset colours with a custom colour picker, and a blur mode with a
 * radius seek bar. onCreate finds the host IController and its style first, so onViewCreated can
 * read the arguments, build both adapters, tint the views and take a snapshot in freeState.
 * Choices go out through the EditorListener from the controller as colour, path and radius
 * notifications, and cancel sends the snapshot back. Shop results return through onActivityResult
 * with request code 33, and the drag button slides the list panel down and back.
 */
package app.editor.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.controller.IController;

import app.editor.adapter.BackgroundAdapter2;
import app.editor.adapter.ColorTabAdapter;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.StickerViewModel;
import com.fenvaro.lib.photos.download.bean.FreeSticker;
import app.imageload.AppConfig;
import listener.EditorListener;
import listener.ProgressOverlay;
import app.color.CustomColorItem2;
import model.FreeSettings;
import picker.ImagePicker;
import services.PhotoServices;

import java.io.File;
import java.util.ArrayList;

public class FreeBackgroundFragment extends Fragment implements View.OnClickListener,
        BackgroundAdapter2.FreeBackgroundListener, ColorTabAdapter.ColorItemListener,
        SeekBar.OnSeekBarChangeListener, ProgressOverlay {
    /**
     * Set in onCreate only when the activity implements IController; while it is null no
     * EditorListener is fetched, and the remove and reveal steps in onClick and onDestroyView are
     * skipped.
     */
    public IController controller;

    public LinearLayout freeMainLayout;
    public LinearLayout topLayout;
    public LinearLayout backgroundLayout;
    public LinearLayout bottomLayout;
    public LinearLayout blurLayout;
    public AppCompatImageView shopButton;
    public AppCompatImageView customButton;
    public RecyclerView colorListRecycler;
    public AppCompatImageView dragButton;
    /**
     * Holds the running slide animation so onDestroyView can cancel it; dragOpen is true while the
     * panel rests at translation 0, and each drag click flips it.
     */
    public ValueAnimator dragAnimator;
    public boolean dragOpen = true;
    public RecyclerView colorRecycler;
    public AppCompatTextView titleText;
    public AppCompatSeekBar seekBar;
    public AppCompatTextView labelText;
    public AppCompatTextView valueText;
    public AppCompatImageView blurButton;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;
    public LinearLayout colorLayout;
    public AppCompatImageView customColorButton;
    public AppCompatImageView customColorSelect;
    public AppCompatTextView customColorBorder;
    public BackgroundAdapter2 freeAdapter;
    public ColorTabAdapter colorAdapter;

    public String freePath;
    /**
     * Index of the highlighted preset in ColorTabAdapter; every fallback to the colour entry
     * resets it to 1, and -1 means a custom colour with no preset highlighted.
     */
    public int colorPosition = 1;
    /**
     * Colour value handed to onColorChanged, taken from colorAdapter.getColor or the picker;
     * fallbacks reset it to -1 unless a custom colour is active.
     */
    public int colorIndex = -1;
    public boolean showColor;
    /**
     * True while blur mode is on; when the arguments set it, freePath is dropped so the snapshot
     * records no image.
     */
    public boolean customImage = false;
    public int radius = 5;
    public boolean customColor = false;
    public CustomColorItem2 colorState;
    public String customPath;
    /**
     * Snapshot of the settings at opening, taken at the end of onViewCreated and sent back by the
     * cancel button.
     */
    public FreeSettings freeState;
    /**
     * The background adapter is built on this list, and its indexes are the selection positions
     * used throughout: position 0 is treated as the plain colour entry, and higher positions are
     * images with a localPath.
     */
    public ArrayList<FreeSticker> freeStickers = new ArrayList<>();
    /**
     * -1 for no match, 0 for the colour entry, above 0 for an image background.
     */
    public int selectedPosition = -1;
    /**
     * Set after a shop result that returns a path, so the onResume that follows skips the
     * missing-file sweep once; every early return in onResume clears it.
     */
    public boolean pendingSelect = false;
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;
    /**
     * Defaults are black foreground on white; onCreate replaces them from resources only for the
     * WHITE style, yet any style other than DEFAULT applies them in onViewCreated.
     */
    public int whiteModeColor = 0xFF000000;
    public int whiteModeBackground = 0xFFFFFFFF;
    public boolean immersiveStatusBar = false;

    /**
     * Only the cancel and OK buttons set this. It stops onDestroyView from removing the fragment
     * and revealing the effect panel a second time.
     */
    public boolean cancelled = false;
    /**
     * Cast to StickerDaoImpl in onResume to write back stickers whose files have gone.
     */
    public DownloadDao viewModel;
    public EditorListener editorListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_free_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        freeMainLayout = (LinearLayout) view.findViewById(R.id.free_main);
        topLayout = (LinearLayout) view.findViewById(R.id.ll_free_top);
        backgroundLayout = (LinearLayout) view.findViewById(R.id.ll_free_bg);
        shopButton = (AppCompatImageView) view.findViewById(R.id.editor_free_shop);
        customButton = (AppCompatImageView) view.findViewById(R.id.editor_free_custom);
        colorListRecycler = (RecyclerView) view.findViewById(R.id.editor_free_recycler);
        dragButton = (AppCompatImageView) view.findViewById(R.id.iv_free_drag);
        colorRecycler = (RecyclerView) view.findViewById(R.id.editor_free_color_recycler);
        bottomLayout = (LinearLayout) view.findViewById(R.id.editor_free_bottom);
        titleText = (AppCompatTextView) view.findViewById(R.id.editor_free_title);
        blurLayout = (LinearLayout) view.findViewById(R.id.ll_free_blur);
        seekBar = (AppCompatSeekBar) view.findViewById(R.id.editor_free_seekBar);
        labelText = (AppCompatTextView) view.findViewById(R.id.editor_free_text);
        valueText = (AppCompatTextView) view.findViewById(R.id.editor_free_value);
        blurButton = (AppCompatImageView) view.findViewById(R.id.editor_free_blur);
        RelativeLayout freeCoverLayout = (RelativeLayout) view.findViewById(R.id.rl_free_cover_top);
        cancelButton = (AppCompatImageButton) view.findViewById(R.id.editor_freeCancel);
        okButton = (AppCompatImageButton) view.findViewById(R.id.editor_freeOk);
        colorLayout = (LinearLayout) view.findViewById(R.id.editor_free_color_layout);
        customColorButton = (AppCompatImageView) view.findViewById(R.id.editor_free_custom_color);
        customColorSelect = (AppCompatImageView) view.findViewById(R.id.editor_free_custom_color_select);
        customColorBorder = (AppCompatTextView) view.findViewById(R.id.editor_free_custom_color_select_border);

        // Every click lands in onClick, which dispatches on the view id; the custom colour border
        // shares a branch with the custom colour button.
        shopButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dragButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        blurButton.setOnClickListener(this);
        customColorButton.setOnClickListener(this);
        customColorBorder.setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            freePath = args.getString("freePath");
            colorPosition = args.getInt("freeColorPosition");
            // Matches freePath against the current freeStickers list; -1 means no match, and any
            // value other than 0 hides the colour row further down.
            selectedPosition = findColorPosition(freePath);
            showColor = args.getBoolean("isShowColor");
            customImage = args.getBoolean("isCustomImage");
            radius = args.getInt("freeRadius", 5);
            immersiveStatusBar = args.getBoolean("isImmersiveStatusBar", false);
            if (customImage) {
                freePath = null;
            }

            customColor = args.getBoolean("isCustomColor", false);
            // Missing keys fall back to moveX 0, moveY 1 and hue 360; colorState then seeds the
            // colour picker popup.
            float moveX = args.getFloat("moveX", 0f);
            float moveY = args.getFloat("moveY", 1f);
            float hue = args.getFloat("hue", 360f);
            colorState = new CustomColorItem2();
            colorState.hue = hue;
            colorState.moveY = moveY;
            colorState.moveX = moveX;
        }

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        colorListRecycler.setLayoutManager(linearLayoutManager2);
        // Adapter callbacks arrive on this fragment through the listener field, and the adapter
        // takes the same style and theme colour as the rest of the panel.
        freeAdapter = new BackgroundAdapter2(getActivity(), freeStickers);
        freeAdapter.typeStyle = style;
        freeAdapter.themeColor = whiteModeColor;
        colorListRecycler.setAdapter(freeAdapter);
        freeAdapter.listener = this;
        // Without a controller editorListener stays null, and every later notification to the host
        // is skipped.
        if (controller != null) {
            editorListener = controller.getEditorListener();
        }

        // Bound to the view lifecycle owner, so updates stop reaching this fragment once its view
        // is destroyed.
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class).getFreeStickers().observe(getViewLifecycleOwner(), new LayoutListObserver(this));
        viewModel = DownloadDatabaseManager.getInstance(getActivity()).getDownloadDao();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(linearLayoutManager);
        colorAdapter = new ColorTabAdapter(getActivity());
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.listener = this;
        // The colour row shows only when the colour entry at position 0 is selected; -1 or an
        // image position hides it.
        freeAdapter.setSelectPosition(selectedPosition);
        if (selectedPosition != 0) {
            colorLayout.setVisibility(View.GONE);
        }
        // A custom colour means no preset is highlighted, so the preset position becomes -1 before
        // it is applied and stored in the snapshot.
        if (customColor) {
            colorPosition = -1;
        }

        colorAdapter.setSelectPosition(colorPosition);
        // The seek bar listener is already registered, so setProgress can call onProgressChanged,
        // which writes radius back; a radius beyond the bar's range comes back clamped to it.
        valueText.setText(radius + "");
        seekBar.setProgress(radius);
        if (customImage) {
            blurButton.setSelected(true);
            blurLayout.setVisibility(View.VISIBLE);
        }

        setCustomColorVisible(customColor);
        // Taken after the custom colour adjustment, so the snapshot holds -1 as colorPosition when
        // a custom colour was active.
        freeState = new FreeSettings();
        freeState.radius = radius;
        freeState.path = freePath;
        freeState.isCustomImage = customImage;
        freeState.selectPosition = selectedPosition;
        freeState.isShowColor = showColor;
        freeState.colorPosition = colorPosition;
        freeState.color = colorAdapter.getColor(freeState.colorPosition);

        // Styles other than DEFAULT recolour buttons, text, backgrounds and the seek bar
        // drawables; the thumb and progress drawables are null-checked before tinting.
        if (style != IController.TypeStyle.DEFAULT) {
            int whiteModeBgColor = getResources().getColor(R.color.editor_white_mode_free_bg_color);
            okButton.setColorFilter(whiteModeColor);
            cancelButton.setColorFilter(whiteModeColor);
            shopButton.setColorFilter(whiteModeBgColor);
            customButton.setColorFilter(whiteModeBgColor);

            bottomLayout.setBackgroundColor(whiteModeBackground);
            titleText.setTextColor(whiteModeColor);

            backgroundLayout.setBackgroundColor(whiteModeBackground);
            topLayout.setBackgroundColor(whiteModeBackground);
            colorRecycler.setBackgroundColor(whiteModeBackground);

            labelText.setTextColor(whiteModeColor);
            valueText.setTextColor(whiteModeColor);

            Drawable thumb = seekBar.getThumb();
            if (thumb != null) {
                thumb.setColorFilter(whiteModeColor, PorterDuff.Mode.SRC_ATOP);
            }

            Drawable progressDrawable = seekBar.getProgressDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(whiteModeColor, PorterDuff.Mode.SRC_ATOP);
            }

            // The blur button tint follows the current customImage flag, using the theme colour
            // when it is on.
            updateBlurTint(blurButton, customImage);
            dragButton.setImageResource(R.drawable.editor_drag_white);
        } else {
            dragButton.setImageResource(R.drawable.editor_drag_default);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before onViewCreated, so style and the white-mode colours are settled before any
        // view is tinted.
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof IController) {
            controller = (IController) activity;
        }

        if (controller != null) {
            style = controller.getTypeStyle();
        }

        if (style == IController.TypeStyle.WHITE) {
            whiteModeColor = getResources().getColor(R.color.editor_white_mode_color);
            whiteModeBackground = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK, and 33 is the request code the shop button passes to
        // startActivityForResult.
        if (resultCode == -1 && requestCode == 33) {
            freePath = intent.getStringExtra("freePath");
            int newPosition = intent.getIntExtra("freePosition", 0);
            // Position -1 with an empty path means no image came back, so the panel falls back to
            // the colour entry with preset 1 and shows the colour row.
            if (newPosition == -1 && TextUtils.isEmpty(freePath)) {
                pendingSelect = false;
                selectedPosition = 0;
                freeAdapter.setSelectPosition(selectedPosition);

                colorPosition = 1;
                // An active custom colour keeps its colour value; otherwise it is reset to -1
                // before the host is told.
                if (!customColor) {
                    colorIndex = -1;
                }
                colorAdapter.setSelectPosition(colorPosition);

                showColor = true;
                showColorLayout(showColor);
                if (editorListener != null) {
                    editorListener.onColorChanged(colorIndex, colorPosition);
                }
            } else {
                // A path came back, so blur mode is turned off and the flag stops the following
                // onResume from running its sweep.
                blurButton.setSelected(false);
                blurLayout.setVisibility(View.GONE);

                customImage = false;
                pendingSelect = true;
                selectedPosition = findColorPosition(freePath);
                // A path not in the list (-1) or matching position 0 is kept as customPath and
                // treated as position 0; for example an image outside the list gives -1, which
                // becomes 0.
                if (selectedPosition <= 0) {
                    customPath = freePath;
                    selectedPosition = 0;
                }

                // Bounds check: with an empty list, position 0 is not below size 0, so the adapter
                // selection and scroll are skipped.
                if (freeAdapter != null && selectedPosition < freeStickers.size()) {
                    freeAdapter.setSelectPosition(selectedPosition);
                    colorListRecycler.smoothScrollToPosition(selectedPosition);
                }

                showColor = false;
                // The preset colour resets only for the position 0 fallback, and the colour row
                // stays hidden because showColor is false.
                if (selectedPosition == 0) {
                    colorPosition = 1;
                    if (!customColor) {
                        colorIndex = -1;
                    }

                    if (colorAdapter != null) {
                        colorAdapter.setSelectPosition(colorPosition);
                    }
                }

                showColorLayout(showColor);
                if (editorListener != null) {
                    // The host receives the returned path even when the position fell back to 0.
                    editorListener.onPathChanged(selectedPosition, freePath);
                }
            }
        }
    }

    public void showColorLayout(boolean visible) {
        if (visible) {
            colorLayout.setVisibility(View.VISIBLE);
        } else {
            colorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search for an exact localPath match, where the first match wins among duplicates; a
     * null or empty path, or an empty list, gives -1.
     */
    public int findColorPosition(String path) {
        for (int i = 0; i < freeStickers.size(); i++) {
            if (!TextUtils.isEmpty(path)) {
                FreeSticker sticker = freeStickers.get(i);
                if (path.equals(sticker.localPath)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public void onCustomImageChanged(boolean enabled) {
        customImage = enabled;
        if (enabled) {
            blurButton.setSelected(true);
            blurLayout.setVisibility(View.VISIBLE);
            updateBlurTint(blurButton, true);
        } else {
            blurButton.setSelected(false);
            blurLayout.setVisibility(View.GONE);
            updateBlurTint(blurButton, false);
        }
    }

    public void updateBlurTint(AppCompatImageView view, boolean selected) {
        // The DEFAULT style keeps the drawable's own colours; other styles tint with the theme
        // colour when selected and the white-mode background colour when not.
        if (style == IController.TypeStyle.DEFAULT) return;

        if (selected) {
            int themeColor = getResources().getColor(R.color.editor_theme_color);
            view.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            int whiteModeBgColor = getResources().getColor(R.color.editor_white_mode_free_bg_color);
            view.setColorFilter(whiteModeBgColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onStickerChanged(int position, int exportType, String path) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the sweep only when an image (position above 0, within the list) is selected and no
        // shop result is pending; for example selectedPosition 0 returns at once, clearing
        // pendingSelect.
        if (freeStickers == null || selectedPosition >= freeStickers.size() || pendingSelect || selectedPosition <= 0) {
            pendingSelect = false;
            return;
        }

        boolean needDefaultSelect = false;
        // Checks every sticker, not only the selected one, and starts one background thread for
        // each downloaded sticker whose file is missing.
        for (int i = 0; i < freeStickers.size(); i++) {
            FreeSticker sticker = freeStickers.get(i);
            String filePath = sticker.localPath;
            // A downloaded background whose file is gone is written back off the main thread
            if (!TextUtils.isEmpty(filePath) && sticker.downloadState == 2) {
                File file = new File(filePath);
                if (!file.exists()) {
                    needDefaultSelect = true;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (FreeBackgroundFragment.this.viewModel != null) {
                                ((StickerDaoImpl) FreeBackgroundFragment.this.viewModel).updateFreeSticker(sticker);
                            }

                        }
                    });
                    thread.start();
                }
            }
        }

        // Falls back to the colour entry only outside blur mode; the colour reset, adapter updates
        // and host notice all sit inside the editorListener check, so without a listener only
        // selectedPosition changes.
        if (needDefaultSelect && !customImage) {
            selectedPosition = 0;
            if (editorListener != null) {
                if (!customColor) {
                    colorIndex = -1;
                }
                colorPosition = 1;
                editorListener.onColorChanged(colorIndex, colorPosition);
                if (colorAdapter != null) {
                    colorAdapter.setSelectPosition(colorPosition);
                }

                showColor = true;
                if (colorRecycler != null) {
                    showColorLayout(showColor);
                }
                if (freeAdapter != null) {
                    freeAdapter.setSelectPosition(selectedPosition);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a running slide so its update listener stops moving backgroundLayout once the
        // view is torn down.
        if (dragAnimator != null && dragAnimator.isRunning()) {
            dragAnimator.cancel();
            dragAnimator = null;
        }
        // Any close other than the cancel or OK button removes the fragment and reveals the effect
        // panel here.
        if (!cancelled) {
            if (controller != null) {
                controller.removeFragment(this);
            }

            if (editorListener != null) {
                PhotoEditorActivity activity = (PhotoEditorActivity) controller;
                activity.revealPanel(activity.freeBackgroundFragment);
                activity.isPanelRevealed = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_freeCancel) {
            // cancelled is set before removeFragment so that onDestroyView, which the removal can
            // trigger, does not remove and reveal again; freeState sends back the settings from
            // opening.
            cancelled = true;
            if (controller != null) {
                controller.removeFragment(this);
            }
            if (editorListener != null) {
                editorListener.onFreeStateChanged(freeState);
                PhotoEditorActivity activity = (PhotoEditorActivity) controller;
                activity.revealPanel(activity.freeBackgroundFragment);
                activity.isPanelRevealed = true;
            }
        } else if (id == R.id.editor_freeOk) {
            // Same close as cancel but without sending freeState, so the settings already sent
            // while editing stay in force.
            cancelled = true;
            if (controller != null) {
                controller.removeFragment(this);
            }
            if (editorListener != null) {
                PhotoEditorActivity activity = (PhotoEditorActivity) controller;
                activity.revealPanel(activity.freeBackgroundFragment);
                activity.isPanelRevealed = true;
            }
        } else if (id == R.id.editor_free_shop) {
            // Started from the fragment so the result returns to this fragment's onActivityResult
            // with code 33; the extras pass the current selection, the immersive flag and the
            // launcher's default shop style.
            if (getActivity() != null) {
                // The backgrounds shop comes with the shops.
                Intent intent = new Intent().setClassName(getActivity(), "com.fenvaro.lib.photos.mivarex.activity.FreeBackgroundActivity");
                intent.putExtra("selectPosition", selectedPosition);
                intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
                intent.putExtra("key_shop_style_type", PhotoEditorLauncher.defaultStyle);
                startActivityForResult(intent, 33);
                getActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
            }
        } else if (id == R.id.editor_free_custom) {
            // Hides the colour row and asks the app's image picker, through the host activity with
            // request code 7; customImage becomes true even when no picker is available.
            colorLayout.setVisibility(View.GONE);

            if (editorListener != null) {
                PhotoServices photoServices = AppConfig.getPhotoServices();
                if (photoServices != null) {
                    ImagePicker imagePicker = photoServices.getImagePicker();
                    if (imagePicker != null) {
                        imagePicker.pickImage((PhotoEditorActivity) controller, null, 7);
                    }
                }
            }

            customImage = true;
        } else if (id == R.id.iv_free_drag) {
            // The slide distance is the background list height plus whichever extra row is
            // visible, the colour row taking precedence; for example 300 px plus a visible 120 px
            // colour row slides from 0 to 420 over 500 ms.
            if (dragOpen) {
                if (backgroundLayout != null) {
                    int maxY;
                    if (colorLayout.getVisibility() == View.VISIBLE) {
                        maxY = backgroundLayout.getHeight() + colorLayout.getHeight();
                    } else if (blurLayout.getVisibility() == View.VISIBLE) {
                        maxY = backgroundLayout.getHeight() + blurLayout.getHeight();
                    } else {
                        maxY = backgroundLayout.getHeight();
                    }
                    // While the panel is collapsed both adapters and the shop and custom buttons
                    // ignore taps, until the reverse slide turns them back on.
                    colorAdapter.clickable = false;
                    freeAdapter.clickable = false;
                    shopButton.setClickable(false);
                    customButton.setClickable(false);
                    dragAnimator = ValueAnimator.ofFloat(0.0F, maxY * 1.0F);
                    dragAnimator.setDuration(500L);
                    dragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            backgroundLayout.setTranslationY(value);
                        }
                    });
                    dragAnimator.start();
                    dragOpen = false;
                }
            } else if (backgroundLayout != null) {
                // The return slide recomputes the distance from current heights and animates it
                // back to 0.
                int start;
                if (colorLayout.getVisibility() == View.VISIBLE) {
                    start = backgroundLayout.getHeight() + colorLayout.getHeight();
                } else if (blurLayout.getVisibility() == View.VISIBLE) {
                    start = backgroundLayout.getHeight() + blurLayout.getHeight();
                } else {
                    start = backgroundLayout.getHeight();
                }
                colorAdapter.clickable = true;
                freeAdapter.clickable = true;
                shopButton.setClickable(true);
                customButton.setClickable(true);
                dragAnimator = ValueAnimator.ofFloat(start * 1.0F, 0.0F);
                dragAnimator.setDuration(500L);
                dragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        backgroundLayout.setTranslationY(value);
                    }
                });
                dragAnimator.start();
                dragOpen = true;
            }
            // The drag button shows as selected while the panel is collapsed.
            dragButton.setSelected(!dragOpen);
        } else if (id == R.id.editor_free_blur) {
            // Turning blur on hides the colour row and clears the adapter highlight with -1,
            // leaving selectedPosition and customImage as they were; both directions send the
            // current radius to the host.
            if (blurButton.isSelected()) {
                blurButton.setSelected(false);
                blurLayout.setVisibility(View.GONE);
                updateBlurTint(blurButton, false);
            } else {
                blurButton.setSelected(true);
                updateBlurTint(blurButton, true);
                blurLayout.setVisibility(View.VISIBLE);

                colorLayout.setVisibility(View.GONE);
                freeAdapter.setSelectPosition(-1);
            }
            if (editorListener != null) {
                editorListener.onRadiusChanged(radius);
            }
        } else if (id == R.id.editor_free_custom_color || id == R.id.editor_free_custom_color_select_border) {
            // The popup opens on the last custom colour state; a pick is ignored without a
            // controller, and otherwise marks no preset and, when a listener exists, writes the
            // colour, custom flag, position -1 and hue straight into the activity's
            // backgroundController.
            ColorPickerPopup popup = new ColorPickerPopup(getActivity(), colorState, style);
            popup.colorPickListener = new ColorPickerPopup.ColorPickListener() {
                @Override
                public void onColorPicked(int colorIndex, CustomColorItem2 item) {
                    if (controller == null) return;
                    colorState = item;
                    colorPosition = -1;
                    FreeBackgroundFragment.this.colorIndex = colorIndex;
                    if (editorListener != null) {
                        PhotoEditorActivity activity = (PhotoEditorActivity) controller;
                        if (activity.backgroundController != null) {
                            activity.backgroundController.setColor(colorIndex);
                            activity.backgroundController.isCustomColor = true;
                            activity.backgroundController.colorPosition = -1;
                            activity.backgroundController.hueInfo = item;
                        }
                    }
                    colorAdapter.setSelectPosition(colorPosition);
                    customColor = true;
                    setCustomColorVisible(true);
                }

                @Override
                public void onDismiss() {}
            };
            // Shown at the bottom of the window, anchored on the popup's own root view.
            popup.showAtLocation(popup.rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * With a custom colour the add button gives way to the colour swatch and its border, and the
     * border opens the picker again.
     */
    public void setCustomColorVisible(boolean visible) {
        if (visible) {
            customColorButton.setVisibility(View.GONE);
            customColorSelect.setVisibility(View.VISIBLE);
            customColorBorder.setVisibility(View.VISIBLE);
        } else {
            customColorButton.setVisibility(View.VISIBLE);
            customColorSelect.setVisibility(View.GONE);
            customColorBorder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFreeItemSelected(int position) {
        customImage = false;
        selectedPosition = position;
        blurLayout.setVisibility(View.GONE);

        blurButton.setSelected(false);
        updateBlurTint(blurButton, false);

        if (freeStickers != null && freeStickers.size() > 0 && position < freeStickers.size()) {
            // Position 0 shows the colour row and resends the colour; for example colorPosition 3
            // without a custom colour sets colorIndex to getColor(3), highlights 3 and sends both,
            // while preset 1 resends the stored values unchanged.
            if (position == 0) {
                if (customColor) {
                    colorPosition = -1;
                }

                showColor = true;
                showColorLayout(showColor);
                if (colorPosition != 1) {
                    if (colorAdapter != null) {
                        if (!customColor) {
                            colorIndex = colorAdapter.getColor(colorPosition);
                        }
                        colorAdapter.setSelectPosition(colorPosition);
                    }
                }

                if (editorListener != null) {
                    editorListener.onColorChanged(colorIndex, colorPosition);
                }
            } else {
                // An image position hides the colour row; freePath is updated only when a listener
                // exists to receive it.
                showColor = false;
                showColorLayout(showColor);
                if (editorListener != null) {
                    freePath = freeStickers.get(position).localPath;
                    editorListener.onPathChanged(position, freePath);
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (editorListener != null) {
            editorListener.onRadiusChanged(radius);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        radius = progress;
        valueText.setText(progress + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onColorChanged(int colorIndex, int colorPosition) {
        this.colorPosition = colorPosition;
        this.colorIndex = colorIndex;
        if (editorListener != null) {
            editorListener.onColorChanged(colorIndex, colorPosition);
        }
        customColor = false;
        setCustomColorVisible(false);
    }
}
