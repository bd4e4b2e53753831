/*
 * A full-screen dialog for cutting a region out of a picture and saving it as a sticker.
 * onViewCreated binds the views, puts the editor in mode 0 and starts ShapeLoadTask. That task
 * parses the shape paths and, when no bitmap was supplied, loads imagePath off the main thread
 * before handing the result to the CutoutView2 and CutoutBgView. Clicks switch among operate modes
 * 0 to 3 and drive undo, redo, preview, reset and save, which start a BaseCutoutView2.CutoutTask.
 * The view reports back through DetailView.DetailListener to update the history buttons, hide the
 * spinner and push a saved result into the sticker list.
 */
package app.cutout.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ShapeAdapter;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.cutout.view.BaseCutoutView2;
import com.fenvaro.cutout.view.CutoutBgView;
import com.fenvaro.cutout.view.CutoutView2;
import com.fenvaro.cutout.view.DetailView;

import content.ResourceAccess;

import app.poster.shop.StickerColorFragment;

import entry.StickerEntry;

import graphics.PathDataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import listener.StickerListener;

import request.FutureTarget;
import request.RequestOptions;

import shape.CutoutItem;

import sticker.StickerItem;

import transform.CenterCropTransform;
import transform.RoundedCorners;

import transformation.MultiTransformation;

import util.DeviceUtils;
import util.SizeUtils;

public class CutoutFragment extends DialogFragment implements View.OnClickListener,
        DetailView.DetailListener, SeekBar.OnSeekBarChangeListener, ShapeAdapter.ShapeListener {
    /**
     * Undo/redo state reported by the cutout view and mapped to button states in updateNavButtons.
     * Starting at 3 leaves both buttons disabled until the first report.
     */
    public int stepIndex = 3;
    /**
     * Set only by the OK button. onImageSaved ignores results unless it is true, so a saved-image
     * callback arriving before OK adds no sticker.
     */
    public boolean saving = false;

    public int saveType = 0;
    /**
     * Device size level from DeviceUtils, fed to SizeUtils.getTargetSize to choose the decode
     * size. It is 3 until onViewCreated overwrites it.
     */
    public int sizeLevel = 3;
    /**
     * Filled from EXIF in ShapeLoadTask. Stays 0 when the tags are missing or unreadable on the
     * first run.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * May be set by the caller before the view exists. When it is null, ShapeLoadTask loads it
     * from imagePath.
     */
    public Bitmap bitmap;
    public String imagePath;
    public String saveName;
    /**
     * Read from the SaveSticker argument, default true, and passed to SizeUtils.getTargetSize.
     */
    public boolean saveSticker = true;

    public CutoutView2 cutoutView;
    public CutoutBgView bgView;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;
    public AppCompatSeekBar sizeSeekBar;
    public AppCompatSeekBar offsetSeekBar;
    public AppCompatImageView lastButton;
    public AppCompatImageView nextButton;
    public AppCompatImageView previewButton;
    public AppCompatImageView resetButton;
    public AppCompatImageView smearShutButton;
    public AppCompatImageView rubberButton;
    public AppCompatImageView smearButton;
    public AppCompatImageView shapeButton;
    public LinearLayout offsetLayout;
    public LinearLayout adjustLayout;
    public RecyclerView shapeRecycler;
    public ShapeAdapter shapeAdapter;
    public ProgressBar loadingBar;
    /**
     * 0 is smear-shut, 1 smear, 2 shape and 3 rubber, matching the button branches in onClick.
     * Each value is forwarded to cutoutView.setOperateMode.
     */
    public int operateMode = 0;
    public int selectedShape = 0;
    /**
     * Measured at the end of onViewCreated, before ShapeLoadTask starts, because the task uses it
     * to size the decoded bitmap.
     */
    public int screenWidth;

    /**
     * Built on the background thread by ShapeLoadTask and copied into the adapter in
     * onPostExecute.
     */
    public ArrayList shapeItems = new ArrayList();
    /**
     * Icons paired by index with the strings of R.array.cutout_shape. The task reads
     * shapeResIds[i] for each string, so this array needs at least as many entries as that
     * resource.
     */
    public int[] shapeResIds = new int[]{R.drawable.ic_cutout_shape1, R.drawable.ic_cutout_shape2, R.drawable.ic_cutout_shape3, R.drawable.ic_cutout_shape4,
            R.drawable.ic_cutout_shape5, R.drawable.ic_cutout_shape6, R.drawable.ic_cutout_shape7, R.drawable.ic_cutout_shape8,
            R.drawable.ic_cutout_shape9, R.drawable.ic_cutout_shape10, R.drawable.ic_cutout_shape11, R.drawable.ic_cutout_shape12};

    public ResultListener resultListener;

    @Override
    public final void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_FullScreen);
    }

    @Override
    public final void E1() {
        super.E1();
        // Everything below needs the dialog window. When the window is null, the method only runs
        // the superclass step.
        Window win = d1.getWindow();
        if (null != win) {
            View decorView = win.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            Drawable drawable = new ColorDrawable(Color.BLACK);
            win.setBackgroundDrawable(drawable);
            win.setNavigationBarColor(a1().getColor(R.color.cutout_colorPrimary));
            win.setStatusBarColor(a1().getColor(R.color.cutout_colorPrimary));

            android.view.WindowManager.LayoutParams winParams = win.getAttributes();
            // The window fills the screen, is anchored to the bottom and uses the input-method
            // slide animation.
            winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            winParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            winParams.gravity = Gravity.BOTTOM;
            winParams.windowAnimations = android.R.style.Animation_InputMethod;
            win.setAttributes(winParams);

            int color = ResourceAccess.ColorAccess.getColor(T0(), R.color.cutout_colorPrimary);
            Window window = d1.getWindow();
            // Lets content draw under the status and navigation bars, whose backgrounds are then
            // painted in the primary color.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_cutout, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Optional arguments. SaveType defaults to 0, SaveName to an empty string and SaveSticker
        // to true when the bundle or a key is absent.
        Bundle bundle = g;
        if (null != bundle) {
            saveType = bundle.getInt("SaveType", 0);
            saveName = bundle.getString("SaveName", "");
            saveSticker = bundle.getBoolean("SaveSticker", true);
        }

        cutoutView = (CutoutView2) view.findViewById(R.id.cutout);
        cancelButton = (AppCompatImageButton) view.findViewById(R.id.cutoutCancel);
        smearButton = (AppCompatImageView) view.findViewById(R.id.cutout_smear);
        shapeButton = (AppCompatImageView) view.findViewById(R.id.cutout_shape);
        rubberButton = (AppCompatImageView) view.findViewById(R.id.cutout_rubber);
        okButton = (AppCompatImageButton) view.findViewById(R.id.cutoutOk);
        bgView = (CutoutBgView) view.findViewById(R.id.cutout_bg);
        sizeSeekBar = (AppCompatSeekBar) view.findViewById(R.id.cutout_seekBar);
        lastButton = (AppCompatImageView) view.findViewById(R.id.cutout_last);
        nextButton = (AppCompatImageView) view.findViewById(R.id.cutout_next);
        previewButton = (AppCompatImageView) view.findViewById(R.id.cutout_preview);
        shapeRecycler = (RecyclerView) view.findViewById(R.id.cutout_recycler);
        adjustLayout = (LinearLayout) view.findViewById(R.id.ll_cutout_adjust);
        loadingBar = (ProgressBar) view.findViewById(R.id.cutout_loading);
        smearShutButton = (AppCompatImageView) view.findViewById(R.id.cutout_smear_shut);
        resetButton = (AppCompatImageView) view.findViewById(R.id.cutout_reset);
        offsetLayout = (LinearLayout) view.findViewById(R.id.ll_cutout_offset);
        AppCompatTextView offsetSize = (AppCompatTextView) view.findViewById(R.id.editor_cutout_offset_size);
        offsetSeekBar = (AppCompatSeekBar) view.findViewById(R.id.cutout_offset_seekBar);

        cancelButton.setOnClickListener(this);
        smearShutButton.setOnClickListener(this);
        smearButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        rubberButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cutoutView.setCutoutViewListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        offsetSeekBar.setOnSeekBarChangeListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelButton.setColorFilter(Color.WHITE);
        okButton.setColorFilter(Color.WHITE);

        // Must be read before ShapeLoadTask starts, since the task uses sizeLevel for its target
        // size.
        sizeLevel = DeviceUtils.getSizeLevel(T0());

        MultiTransformation multiTransformation = new MultiTransformation(new CenterCropTransform(), new RoundedCorners(20));
        RequestOptions requestOptions = new RequestOptions().K(multiTransformation, true);
        Glide.with(this).l().apply(requestOptions);

        FragmentActivity activity = T0();
        shapeAdapter = new ShapeAdapter(activity);
        FragmentActivity context = T0();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, 0, false);
        shapeRecycler.setLayoutManager(layoutManager);
        shapeRecycler.setAdapter(shapeAdapter);
        // The adapter reports shape taps back to this fragment through its listener field.
        shapeAdapter.listener = this;

        cutoutView.setSaveType(saveType);
        // A bitmap supplied up front is shown at once. The ratio is width over height, e.g. 1200
        // by 800 gives 1.5, and both views receive the same ratio and bitmap.
        if (null != bitmap) {
            float radio = 1.f * bitmap.getWidth() / bitmap.getHeight();
            cutoutView.setBitmapRadio(radio);
            cutoutView.setBitmap(bitmap);
            bgView.setBitmapRadio(radio);
            bgView.setBitmap(bitmap);
        }
        cutoutView.setSaveName(saveName);

        // Brush size is seek-bar progress plus 10, so progress 0 still gives size 10.
        // onProgressChanged uses the same offset.
        int size = sizeSeekBar.getProgress() + 10;
        cutoutView.setPaintSize(size);
        smearButton.setSelected(true);
        cutoutView.setDrawMode(true);
        cutoutView.setCutoutPreview(false);
        // Ends in the same state as the smear-shut branch of onClick (mode 0): size bar disabled,
        // shapes and adjust panel hidden, and offset panel shown with a 17.5 dp bottom margin.
        applyBottomMargin(offsetLayout, 17.5f);
        sizeSeekBar.setEnabled(false);
        smearShutButton.setSelected(true);
        smearButton.setSelected(false);
        shapeButton.setSelected(false);
        rubberButton.setSelected(false);
        shapeRecycler.setVisibility(View.GONE);
        adjustLayout.setVisibility(View.GONE);
        offsetLayout.setVisibility(View.VISIBLE);

        // stepIndex is still 3 here, so undo and redo both start disabled.
        updateNavButtons();

        // Thumbs and tracks are tinted white. Each drawable is null-checked because a seek bar may
        // lack one.
        Drawable sizeThumb = sizeSeekBar.getThumb();
        if (null != sizeThumb) {
            sizeThumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable sizeDrawable = sizeSeekBar.getProgressDrawable();
        if (null != sizeDrawable) {
            sizeDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable offsetThumb = offsetSeekBar.getThumb();
        if (null != offsetThumb) {
            offsetThumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable offsetDrawable = offsetSeekBar.getProgressDrawable();
        if (null != offsetDrawable) {
            offsetDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        // Stays visible until ShapeLoadTask.onPostExecute hides it.
        loadingBar.setVisibility(View.VISIBLE);

        Bitmap bgBitmap = BitmapFactory.decodeResource(a1(), R.drawable.editor_cutout_bg);
        bgView.setCutoutBackgroundBitmap(bgBitmap);

        WindowManager windowManager = (WindowManager) T0().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        // Started last, so screenWidth and sizeLevel are already known when the task sizes the
        // image.
        new ShapeLoadTask().execute(new String[0]);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cutoutCancel) {
            Y1(false, false);
        } else if (id == R.id.cutoutOk) {
            // Editing clicks are ignored until the cutout view reports it is initialized. Reset is
            // the one branch that skips this check.
            if (!cutoutView.initialized) {
                return;
            }
            // Marks this run as a save so onImageSaved acts on its result. The spinner is hidden
            // again in onLoadingChanged.
            saving = true;
            loadingBar.setVisibility(View.VISIBLE);
            cutoutView.setSave(true);
            cutoutView.prepareSave();
            // A new CutoutTask starts only when taskStatus is 0. Otherwise no second task is
            // queued and the current one is left to finish.
            if (cutoutView.taskStatus == 0) {
                new BaseCutoutView2.CutoutTask(cutoutView).execute(new String[0]);
            }
        } else if (id == R.id.cutout_smear_shut) {
            if (!cutoutView.initialized) {
                return;
            }
            // In mode 0 the adjust panel is hidden, so the offset panel gets a 17.5 dp bottom
            // margin. In modes 1 and 3 the adjust panel is shown and the margin drops to 0.
            applyBottomMargin(offsetLayout, 17.5f);
            shapeRecycler.setVisibility(View.GONE);
            adjustLayout.setVisibility(View.GONE);
            offsetLayout.setVisibility(View.VISIBLE);
            operateMode = 0;
            sizeSeekBar.setEnabled(false);
            smearShutButton.setSelected(true);
            rubberButton.setSelected(false);
            smearButton.setSelected(false);
            shapeButton.setSelected(false);
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
            cutoutView.setOperateMode(operateMode);
        } else if (id == R.id.cutout_smear) {
            if (!cutoutView.initialized) {
                return;
            }
            applyBottomMargin(offsetLayout, 0);
            operateMode = 1;
            shapeRecycler.setVisibility(View.GONE);
            adjustLayout.setVisibility(View.VISIBLE);
            offsetLayout.setVisibility(View.VISIBLE);
            // Only the smear and rubber modes enable the brush size bar.
            sizeSeekBar.setEnabled(true);
            smearShutButton.setSelected(false);
            rubberButton.setSelected(false);
            smearButton.setSelected(true);
            shapeButton.setSelected(false);
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
            cutoutView.setOperateMode(operateMode);
        } else if (id == R.id.cutout_shape) {
            if (!cutoutView.initialized) {
                return;
            }
            operateMode = 2;
            shapeRecycler.setVisibility(View.VISIBLE);
            adjustLayout.setVisibility(View.GONE);
            offsetLayout.setVisibility(View.GONE);
            smearShutButton.setSelected(false);
            rubberButton.setSelected(false);
            smearButton.setSelected(false);
            shapeButton.setSelected(true);
            previewButton.setSelected(false);
            cutoutView.setOperateMode(operateMode);
            // Entering shape mode clears any shape choice. The adapter's old selection is kept as
            // lastPosition and its selection becomes -1.
            selectedShape = -1;
            if (null != shapeItems && selectedShape < shapeItems.size()) {
                int lastPosition = shapeAdapter.lastPosition = shapeAdapter.selectedPosition;
                shapeAdapter.selectedPosition = selectedShape;
                shapeAdapter.t(lastPosition);
                shapeAdapter.t(shapeAdapter.selectedPosition);
            }
        } else if (id == R.id.cutout_rubber) {
            if (!cutoutView.initialized) {
                return;
            }
            applyBottomMargin(offsetLayout, 0);
            operateMode = 3;
            shapeRecycler.setVisibility(View.GONE);
            adjustLayout.setVisibility(View.VISIBLE);
            offsetLayout.setVisibility(View.VISIBLE);
            sizeSeekBar.setEnabled(true);
            smearShutButton.setSelected(false);
            smearButton.setSelected(false);
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
            shapeButton.setSelected(false);
            rubberButton.setSelected(true);
            cutoutView.setOperateMode(operateMode);
        } else if (id == R.id.cutout_last) {
            if (!cutoutView.initialized) {
                return;
            }
            // undo and redo return the new step state, which sets the enabled state of the two
            // history buttons. Either one also leaves preview and returns to drawing.
            stepIndex = cutoutView.undo();
            updateNavButtons();
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
        } else if (id == R.id.cutout_next) {
            if (!cutoutView.initialized) {
                return;
            }
            stepIndex = cutoutView.redo();
            updateNavButtons();
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
        } else if (id == R.id.cutout_preview) {
            if (!cutoutView.initialized) {
                return;
            }
            // The preview button toggles. A second tap returns to drawing; the first tap shows the
            // spinner and starts a CutoutTask under the same taskStatus rule as saving.
            if (previewButton.isSelected()) {
                previewButton.setSelected(false);
                cutoutView.setCutoutPreview(false);
                cutoutView.setDrawMode(true);
            } else {
                previewButton.setSelected(true);
                loadingBar.setVisibility(View.VISIBLE);
                if (cutoutView.taskStatus == 0) {
                    new BaseCutoutView2.CutoutTask(cutoutView).execute(new String[0]);
                }
            }
        } else if (id == R.id.cutout_reset) {
            // Both history buttons are disabled directly, since the undo and redo lists are
            // emptied below.
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
            cutoutView.setCutoutPreview(false);
            cutoutView.setDrawMode(true);
            previewButton.setSelected(false);
            // Clear the drawing and restore the view's initial position and scale
            cutoutView.step = 0;
            cutoutView.cutoutPath.reset();
            cutoutView.drawPath.reset();
            cutoutView.undoList.clear();
            cutoutView.redoList.clear();
            cutoutView.shapePath.reset();
            // Position returns to the stored initial point, offsets to zero and scale to 1 on both
            // axes before the view is rebuilt and redrawn.
            cutoutView.currentX = cutoutView.initialX;
            cutoutView.currentY = cutoutView.initialY;
            cutoutView.offsetX = 0.0F;
            cutoutView.offsetY = 0.0F;
            cutoutView.scale = 1.0F;
            cutoutView.setScaleX(1.0F);
            cutoutView.setScaleY(cutoutView.scale);
            cutoutView.refresh();
            cutoutView.invalidate();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.cutout_seekBar) {
            cutoutView.setShowPoint(true);
            // Progress 0 gives size 10 and progress 40 gives 50. The brush point is shown while
            // dragging and hidden again in onStopTrackingTouch.
            cutoutView.setPaintSize(progress + 10);
            cutoutView.invalidate();
        } else if (seekBar.getId() == R.id.cutout_offset_seekBar) {
            cutoutView.setShowPoint(true);
            // The offset is the negated progress passed through SizeUtils.dpToPx, e.g. progress 20
            // becomes dpToPx of -20.
            cutoutView.setOffset(SizeUtils.dpToPx(T0(), -seekBar.getProgress()));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Reapplies the final offset with the point hidden, only while T0() is non-null. The size
        // bar branch just hides the point and redraws.
        if (seekBar.getId() == R.id.cutout_offset_seekBar && null != T0()) {
            cutoutView.setShowPoint(false);
            cutoutView.setOffset(SizeUtils.dpToPx(T0(), -seekBar.getProgress()));
        } else if (seekBar.getId() == R.id.cutout_seekBar) {
            cutoutView.setShowPoint(false);
            cutoutView.invalidate();
        }
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        // Hides the spinner whatever the value. A true value also calls Y1(false, false), the same
        // call the cancel button makes.
        loadingBar.setVisibility(View.GONE);
        if (isLoading) {
            Y1(false, false);
        }
    }

    @Override
    public final void onRegionSelected(int stepIndex, int stepCount, int scaleXRatio) {
        // Takes the step state from the cutout view so the undo and redo buttons follow each
        // change it reports.
        this.stepIndex = stepIndex;
        updateNavButtons();
    }

    @Override
    public final void onMaskUpdated(Bitmap bitmap, Bitmap mask) {
    }

    @Override
    public final void onScaleChanged(float scale) {
    }

    @Override
    public final void onImageSaved(Bitmap bitmap, String saveName) {
        // Acts only after OK. resultListener must be a StickerColorFragment.CutoutCallback, or the
        // cast throws ClassCastException.
        if (saving) {
            if (null != resultListener) {
                // Add the saved cutout as a new sticker in the sticker fragment
                StickerColorFragment.CutoutCallback callback = (StickerColorFragment.CutoutCallback) resultListener;
                // A null saveName adds nothing. Otherwise the file becomes a type 2 sticker,
                // passed to the sticker listener when one is set. A new unselected entry is also
                // inserted at index 1 of the fragment's list, which is then handed back to its
                // adapter.
                if (saveName != null) {
                    StickerItem stickerItem = new StickerItem(0L, "sticker", saveName);
                    stickerItem.type = 2;
                    stickerItem.path = saveName;
                    StickerListener stickerListener = callback.fragment.stickerListener;
                    if (stickerListener != null) {
                        stickerListener.addSticker(stickerItem, 0);
                    }
                    StickerEntry stickerEntry = new StickerEntry();
                    stickerEntry.path = saveName;
                    stickerEntry.selected = false;
                    callback.fragment.entries.add(1, stickerEntry);
                    StickerColorFragment fragment = callback.fragment;
                    fragment.adapter.setItems(fragment.entries);
                }
            }
        }
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap, String imagePath) {
    }

    @Override
    public final void onReset() {
        // Clears the highlighted shape when the view resets. The previous position is kept in
        // lastPosition and the selection becomes -1.
        if (null != shapeAdapter) {
            int lastPosition = shapeAdapter.lastPosition = shapeAdapter.selectedPosition;
            shapeAdapter.selectedPosition = -1;
            shapeAdapter.t(lastPosition);
            shapeAdapter.t(shapeAdapter.selectedPosition);
        }
    }

    /**
     * Loads the shape presets and, when needed, the source bitmap off the main thread, then
     * applies both on the main thread.
     */
    public final class ShapeLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String path = imagePath;
            Bitmap bmp = null;
            // Each string is parsed into a Path and paired with the icon at the same index.
            // shapeItems is cleared first so a rerun does not duplicate entries.
            String[] shapeStrings = K1().getResources().getStringArray(R.array.cutout_shape);
            shapeItems.clear();
            for (int i = 0; i < shapeStrings.length; i++) {
                Path shapePath = PathDataParser.parse(shapeStrings[i]);
                CutoutItem cutoutItem = new CutoutItem();
                cutoutItem.path = shapePath;
                cutoutItem.iconRes = shapeResIds[i];
                shapeItems.add(cutoutItem);
            }

            if (null == bitmap) {
                if (!TextUtils.isEmpty(imagePath)) {
                    path = imagePath;
                }
                if (!TextUtils.isEmpty(path)) {
                    try {
                        // A missing EXIF tag yields null, which Integer.valueOf rejects with
                        // NumberFormatException. That error and IOException are only logged, so
                        // the size fields keep their previous values.
                        ExifInterface exifInterface = new ExifInterface(imagePath);
                        imageWidth = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                        imageHeight = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    int valueSize = 1080;
                    // The target edge comes from the image size, device level, screen width,
                    // sticker flag and the 1080 value. Glide is then asked for a size-by-size
                    // result.
                    int size = SizeUtils.getTargetSize(imageWidth, imageHeight, sizeLevel, screenWidth, saveSticker, valueSize);
                    RequestOptions requestOptions = RequestOptions.O();
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(T0()).k().apply(requestOptions);
                    RequestOptions sizeMultiplier = RequestOptions.O().x(size, size).n();
                    FutureTarget<Bitmap> futureTarget = requestBuilder.load(imagePath).apply(sizeMultiplier).b0();
                    try {
                        // Blocks this worker thread until Glide delivers. On failure or
                        // interruption the exception is logged and null is returned, leaving the
                        // views without a bitmap.
                        bmp = futureTarget.get();

                    } catch (ExecutionException e) {
                        e.printStackTrace();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bmp;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            super.onPostExecute(bmp);
            loadingBar.setVisibility(View.GONE);
            // Replaces the adapter's items wholesale with the parsed shapes.
            if (null != shapeItems) {
                shapeAdapter.items.clear();
                shapeAdapter.items.addAll(shapeItems);
                shapeAdapter.s();
            }
            // A loaded bitmap is stored and shown the same way as one supplied before the view was
            // created.
            if (null != bmp) {
                bitmap = bmp;
                float radio = 1.f * bitmap.getWidth() / bitmap.getHeight();
                cutoutView.setBitmapRadio(radio);
                cutoutView.setBitmap(bitmap);
                bgView.setBitmapRadio(radio);
                bgView.setBitmap(bitmap);
            }
        }
    }

    /**
     * Converts the dp value with SizeUtils.dpToPx and writes it as the bottom margin. The layout's
     * params must be LinearLayoutCompat.LayoutParams, or the cast fails.
     */
    public final void applyBottomMargin(LinearLayout offsetLayout, float dp) {
        LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) offsetLayout.getLayoutParams();
        layoutParams.bottomMargin = SizeUtils.dpToPx(T0(), dp);
        offsetLayout.setLayoutParams(layoutParams);
    }

    /**
     * Maps stepIndex to button states: 2 enables only undo, 1 enables only redo, 3 enables
     * neither, and any other value enables both.
     */
    public final void updateNavButtons() {
        if (stepIndex == 2) {
            nextButton.setEnabled(false);
            lastButton.setEnabled(true);
        } else if (stepIndex == 1) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(false);
        } else if (stepIndex == 3) {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
        } else {
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
    }

    public interface ResultListener {
    }
}
