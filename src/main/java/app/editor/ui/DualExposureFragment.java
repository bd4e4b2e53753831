/*
 * Blends a second photo, picked from the gallery, over the editor's photo, using the host
 * PhotoEditorActivity's controllers. onCreate takes the activity and its erase-mode listener and
 * makes one BlendModeItem per mode name. onViewCreated builds a text view for each mode, selects
 * the Blend tab and mode 0, and opens the picker at once. The picked Uri returns through
 * onActivityResult and is decoded on a background thread. take() then puts a BlendItem into the
 * activity's blend controller and an EraseItem wrapping it into the erase controller. Tab, mode,
 * erase and seek bar changes are passed to the listener, and onDestroyView clears both controllers
 * from the activity.
 */
package app.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import java.util.ArrayList;

import app.imageload.AppConfig;
import app.pipeline.EditStep;
import app.pipeline.HistoryRecord;
import callback.EraseModeListener;
import collage.collagemaker.photoeditor.R;
import config.ConfigHolder;
import controller.BlendController;
import item.BlendItem;
import item.EraseItem;
import state.BlendModeItem;

/**
 * The double exposure panel: a second photo, picked in the gallery, lies over the photo with a
 * blend mode and an alpha (Blend), and the finger erases parts of it or brings them back (Eraser).
 * OK keeps the blend as a step of the history; Cancel and Back leave the photo as it was.
 */
public class DualExposureFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** The request code of the gallery picker. */
    public static final int REQUEST_PHOTO = 12;
    /**
     * The position of each name is passed as the first argument of its BlendModeItem, and
     * selectMode uses that same index into modes and modeViews, so reordering these names changes
     * which item each view sends.
     */
    private static final int[] MODE_NAMES = {R.string.editor_blend_normal, R.string.editor_blend_screen,
            R.string.editor_blend_overlay, R.string.editor_blend_lighten, R.string.editor_blend_darken, R.string.editor_blend_add};

    /**
     * Set only when the host is a PhotoEditorActivity; onDestroyView checks it for null before
     * clearing the controllers.
     */
    public PhotoEditorActivity activity;
    /**
     * Taken from the activity once in onCreate; every tab, mode, alpha, width and erase change
     * goes through it.
     */
    public EraseModeListener listener;
    public AppCompatImageView photoView;
    public AppCompatSeekBar alphaSeekBar, widthSeekBar;
    public AppCompatTextView blendTab, eraserTab, eraseButton, restoreButton;
    public LinearLayout blendLayout, eraserLayout;
    /**
     * Filled in onCreate in the order of MODE_NAMES; modeViews is filled in the same order, so a
     * view's index in modeViews is its mode's index here.
     */
    public final ArrayList<BlendModeItem> modes = new ArrayList<>();
    public final ArrayList<AppCompatTextView> modeViews = new ArrayList<>();
    /**
     * Index into modes, set by selectMode; take() sends it again so a newly picked photo gets the
     * mode already chosen.
     */
    public int selectedMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof PhotoEditorActivity) {
            activity = (PhotoEditorActivity) getActivity();
            listener = activity.eraseModeListener;
        }
        // Six names give six items, ids 0 to 5.
        for (int i = 0; i < MODE_NAMES.length; i++) {
            modes.add(new BlendModeItem(i, MODE_NAMES[i]));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_dual_exposure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        photoView = view.findViewById(R.id.editor_dual_exposure_photo);
        alphaSeekBar = view.findViewById(R.id.editor_dual_exposure_alpha);
        widthSeekBar = view.findViewById(R.id.editor_dual_exposure_width);
        blendTab = view.findViewById(R.id.editor_dual_exposure_blend);
        eraserTab = view.findViewById(R.id.editor_dual_exposure_eraser);
        eraseButton = view.findViewById(R.id.editor_dual_exposure_erase);
        restoreButton = view.findViewById(R.id.editor_dual_exposure_restore);
        blendLayout = view.findViewById(R.id.editor_dual_exposure_blend_layout);
        eraserLayout = view.findViewById(R.id.editor_dual_exposure_eraser_layout);
        view.findViewById(R.id.editor_dual_exposure_cancel).setOnClickListener(this);
        view.findViewById(R.id.editor_dual_exposure_ok).setOnClickListener(this);
        view.findViewById(R.id.editor_dual_exposure_pick).setOnClickListener(this);
        blendTab.setOnClickListener(this);
        eraserTab.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        widthSeekBar.setOnSeekBarChangeListener(this);
        // Each mode view is inflated against modesLayout for its layout params but not attached,
        // then added by hand and recorded in modeViews.
        LinearLayout modesLayout = view.findViewById(R.id.editor_dual_exposure_modes);
        for (BlendModeItem mode : modes) {
            AppCompatTextView modeView = (AppCompatTextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.editor_dual_exposure_mode_item, modesLayout, false);
            modeView.setText(mode.nameRes);
            modeView.setOnClickListener(this);
            modesLayout.addView(modeView);
            modeViews.add(modeView);
        }
        // The Blend tab and the first mode are marked before the picker opens, so the panel
        // already shows a selection.
        showTab(true);
        selectMode(0);
        // The panel starts by asking for the photo to blend in.
        pickPhoto();
    }

    /**
     * Does nothing without a config holder or cutout helper; otherwise the fragment itself is
     * passed, so the result comes back to onActivityResult under REQUEST_PHOTO.
     */
    private void pickPhoto() {
        ConfigHolder configHolder = AppConfig.getInstance();
        if (configHolder != null && configHolder.getCutoutHelper() != null) {
            configHolder.getCutoutHelper().pickImage(requireActivity(), this, REQUEST_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first picked Uri is used; an empty or missing list leaves the panel as it
            // is.
            ArrayList<Uri> picked = data.getParcelableArrayListExtra("key-select-uris");
            if (picked != null && !picked.isEmpty()) {
                load(picked.get(0));
            }
        }
    }

    /** Decodes the picked photo off the main thread, about as large as the photo, then blends it in. */
    private void load(Uri uri) {
        // The thread holds the application context rather than the fragment's, because the
        // fragment may be gone before decoding ends.
        Context context = requireContext().getApplicationContext();
        Bitmap shown = activity.singleEditor.currentBitmap;
        // The decode size is the shown photo's long side: a 3000 by 2000 bitmap gives 3000, and no
        // bitmap gives 1280.
        int size = shown == null ? 1280 : Math.max(shown.getWidth(), shown.getHeight());
        new Thread(() -> {
            Bitmap picture;
            try {
                // Any decoding error yields null, and nothing is posted, so no blend item is made.
                picture = EditStep.load(context, uri, size);
            } catch (Exception e) {
                picture = null;
            }
            Bitmap decoded = picture;
            if (decoded != null) {
                // Posting through photoView runs take() on the main thread, where the controllers
                // and views are changed.
                photoView.post(() -> take(uri, decoded));
            }
        }).start();
    }

    /** The picture goes over the photo with the panel's blend mode and alpha. */
    private void take(Uri uri, Bitmap picture) {
        BlendController blendController = activity.blendController;
        // The decode may finish after the panel closed: isAdded is false by then, and
        // onDestroyView has set blendController to null.
        if (!isAdded() || blendController == null) {
            return;
        }
        BlendItem blendItem = new BlendItem(uri, picture);
        blendItem.owner = blendController;
        blendController.currentItem = blendItem;
        // The EraseItem wraps the same BlendItem, so erasing and restoring act on the photo just
        // picked; a second pick replaces both items.
        activity.eraseController.currentItem = new EraseItem(blendItem);
        // The thumbnail is center-cropped to a square of the dimen size with rounded corners.
        int radius = getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        int size = getResources().getDimensionPixelSize(R.dimen.editor_dual_exposure_size);
        Glide.with(this).load(uri).apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(),
                new RoundedCorners(radius))).override(size, size)).into(photoView);
        // After a new photo the panel returns to Blend, and the current mode and alpha are sent so
        // the new item starts with the panel's settings.
        showTab(true);
        listener.onModeChanged(0, 0);
        listener.onBlendModeChanged(modes.get(selectedMode));
        listener.onAlphaChanged(alphaSeekBar.getProgress());
    }

    private void showTab(boolean blend) {
        blendLayout.setVisibility(blend ? View.VISIBLE : View.GONE);
        eraserLayout.setVisibility(blend ? View.GONE : View.VISIBLE);
        mark(blendTab, blend);
        mark(eraserTab, !blend);
    }

    private void selectMode(int position) {
        selectedMode = position;
        for (int i = 0; i < modeViews.size(); i++) {
            mark(modeViews.get(i), i == position);
        }
    }

    private void mark(AppCompatTextView view, boolean selected) {
        view.setTextColor(getResources().getColor(selected ? R.color.editor_theme_color : R.color.editor_colorDefaultText));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Null before any photo is taken or after the controllers are cleared; the Eraser branch
        // then uses erase type 0.
        EraseItem eraseItem = activity.eraseController == null ? null : activity.eraseController.currentItem;
        if (id == R.id.editor_dual_exposure_cancel) {
            // Cancel only removes the panel; onDestroyView removes the layers.
            activity.removeFragment(this);
        } else if (id == R.id.editor_dual_exposure_ok) {
            // commit reads activity.blendController, which onDestroyView sets to null, so it runs
            // before the panel is removed.
            commit();
            activity.removeFragment(this);
        } else if (id == R.id.editor_dual_exposure_pick) {
            pickPhoto();
        } else if (id == R.id.editor_dual_exposure_blend) {
            showTab(true);
            listener.onModeChanged(0, 0);
        } else if (id == R.id.editor_dual_exposure_eraser) {
            showTab(false);
            // Mode 1 is sent with the item's current erase type, 0 when there is no item, and the
            // buttons below mark the same type.
            listener.onModeChanged(1, eraseItem == null ? 0 : eraseItem.eraseType);
            mark(eraseButton, eraseItem == null || eraseItem.eraseType == 0);
            mark(restoreButton, eraseItem != null && eraseItem.eraseType == 1);
        } else if (id == R.id.editor_dual_exposure_erase || id == R.id.editor_dual_exposure_restore) {
            // Restore sends type 1 and Erase sends type 0, the same values the Eraser tab reads
            // back from eraseType.
            int eraseType = id == R.id.editor_dual_exposure_restore ? 1 : 0;
            listener.onEraseStarted(eraseType);
            mark(eraseButton, eraseType == 0);
            mark(restoreButton, eraseType == 1);
        } else if (modeViews.contains(v)) {
            selectMode(modeViews.indexOf(v));
            listener.onBlendModeChanged(modes.get(selectedMode));
        }
    }

    /** The blend kept becomes a step of the history; the photo is rebuilt through the steps in force. */
    private void commit() {
        BlendController blendController = activity.blendController;
        // With no picked photo or no single editor, OK records nothing and only closes the panel.
        if (blendController == null || blendController.currentItem == null || activity.singleEditor == null) {
            return;
        }
        listener.onCommit(true);
        HistoryRecord record = new HistoryRecord();
        record.historyId = HistorySteps.HistoryIds.DOUBLE_EXPOSURE;
        // The settings are the last entry of blendController.items, not currentItem.
        record.settings = blendController.items.get(blendController.items.size() - 1);
        record.setEdits(activity.singleEditor.committedEdits);
        activity.addHistory(record);
        // The photo is rebuilt from all active history records, which now include the record just
        // added.
        activity.processSteps(activity.singleEditor.createSteps(activity.historySteps.getActiveRecords(), false));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code are ignored; only the user's drags reach the listener.
        if (!fromUser) {
            return;
        }
        if (seekBar == alphaSeekBar) {
            listener.onAlphaChanged(progress);
        } else {
            // The eraser width is at least 1: a progress of 0 sends 1.
            listener.onEraseWidthChanged(Math.max(1, progress));
        }
    }

    /**
     * Required by the seek bar interface; touches need no start or stop handling here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** However the panel closes, its layers go and the canvas takes touches as before. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activity == null) {
            return;
        }
        // The layers are removed and the controllers nulled after Cancel, OK or Back alike, and
        // the canvas leaves its edit mode.
        activity.controllerHost.removeLayer(activity.blendController);
        activity.controllerHost.removeLayer(activity.eraseController);
        activity.blendController = null;
        activity.eraseController = null;
        activity.editorView.setWBalanceMode(false);
        activity.setEditView(false);
        activity.setFilterViewsHidden(false);
    }
}
