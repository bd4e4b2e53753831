/*
 * Skin-smoothing panel with two modes. Auto mode applies a SKIN_SMOOTH filter to the whole image
 * through the controller's editor session. Manual mode lets the user paint smoothing with a brush
 * on the activity's single editor. onCreate finds the IController host and restores settings and
 * the pending filter from the latest smooth history record; onViewCreated binds views, theme
 * colours and brush size; onClick handles mode switching, brush undo/redo, cancel and confirm.
 * Confirm records a new history entry when level or mode changed and then reapplies the active
 * history; cancel, or destroying the view unconfirmed, reapplies the session results and removes
 * the fragment.
 */
package app.editor.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.widget.PointSeekBar;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import app.pipeline.StepOptions;

import app.galneza.EditorImageSource;

import callback.EditorCallback;
import app.pipeline.EditorSession;
import callback.StartTouchListener;

import app.pipeline.FilterEdit;
import app.pipeline.FilterParamsBase;

import app.pipeline.EditStep;

import app.editor.util.ActionUtils;

import app.pipeline.EditResult;
import app.pipeline.HistoryRecord;
import app.history.SmoothSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SkinSmoothFragment extends Fragment implements View.OnClickListener, PointSeekBar.PointListener, StartTouchListener {
    /**
     * Defaults used unless the fragment arguments supply key_image_width and key_image_height;
     * both end up in the SmoothSettings saved on confirm.
     */
    public int imageWidth = 720;
    public int imageHeight = 1080;
    public static final int ZERO_VALUE = 0;
    public EditorCallback editorListener;
    public ConstraintLayout skinMainLayout;
    public AppCompatTextView skinText;
    public AppCompatTextView smoothText;
    public AppCompatSeekBar whiteSeekBar;
    public AppCompatTextView whitenFilterText;
    public AppCompatImageView autoImage;
    public AppCompatImageView manualImage;
    public PointSeekBar paintSizeSeekBar;
    public AppCompatImageButton lastButton;
    public AppCompatImageButton nextButton;
    public AppCompatImageButton smoothCancelButton;
    public AppCompatImageButton smoothOkButton;
    public LinearLayout handSwitchLayout;
    /**
     * Created in onViewCreated and cleared in onDestroy.
     */
    public RefreshHandler handler;
    public IController controller;
    /**
     * Any style other than DEFAULT turns on the custom tinting in onViewCreated, setButtonTint and
     * setImageTint.
     */
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    /**
     * These black and white defaults are replaced in onCreate only for the WHITE style.
     */
    public int activeColor = 0xFF000000;
    public int backgroundColor = 0xFFFFFFFF;
    public int thumbColor = 0xFF000000;
    public int progressColor = 0xFF000000;
    /**
     * Set by both OK and Cancel; onDestroyView rolls the session back only while this is still
     * false.
     */
    public boolean confirmed = false;
    /**
     * Compared with historyStep.level on confirm to decide whether a new history record is needed.
     */
    public float smoothLevel = 0.8F;

    //-----------------自动0，手动1---------------
    public int mode = 0;
    /**
     * Holds FilterEdit entries. applyFilter replaces the first entry with a matching filter id or
     * appends a new one, and any element that is not a FilterEdit makes its cast fail.
     */
    public ArrayList pointList = new ArrayList();
    /**
     * onCreate overwrites this with the history record's pendingEdit, which may be null;
     * onViewCreated then builds the default edit.
     */
    public FilterEdit filterParam = new FilterEdit();
    /**
     * Settings of the latest smooth record before the current history position; confirm compares
     * level and mode against it.
     */
    public SmoothSettings historyStep = new SmoothSettings(null);
    public ArrayList<HistoryRecord> historyList = new ArrayList<>();
    /**
     * State code read by updateButtons; it is set from the brush editor's undo/redo indices and
     * set to 2 by onStartTouch.
     */
    public int stepState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_smooth_white, container, false);
    }


    /**
     * Binds views and listeners, reads the image size, sets the default brush size, applies theme
     * colours, then restores or creates the smoothing filter. It always ends with the controls in
     * the auto-mode layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        skinMainLayout = view.findViewById(R.id.editor_skin_main);
        skinText = view.findViewById(R.id.editor_skin_text);
        smoothText = view.findViewById(R.id.editor_smooth_text);
        whiteSeekBar = view.findViewById(R.id.editor_smooth_white_filter_seekBar);
        whitenFilterText = view.findViewById(R.id.editor_smooth_whiten_filter);
        handSwitchLayout = view.findViewById(R.id.ll_skin_auto_hand_switch);
        autoImage = view.findViewById(R.id.editor_smooth_white_auto);
        autoImage.setOnClickListener(this);
        manualImage = view.findViewById(R.id.editor_smooth_white_manual);
        manualImage.setOnClickListener(this);
        paintSizeSeekBar = view.findViewById(R.id.editor_smooth_paint_size);
        paintSizeSeekBar.setPointSeekBar(this);
        lastButton = view.findViewById(R.id.editor_smooth_last);
        lastButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.editor_smooth_next);
        nextButton.setOnClickListener(this);
        smoothCancelButton = view.findViewById(R.id.editor_smoothCancel);
        smoothOkButton = view.findViewById(R.id.editor_smoothOk);
        smoothCancelButton.setOnClickListener(this);
        smoothOkButton.setOnClickListener(this);

        //设置图片大小
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without these keys set both
            // sizes to 0.
            imageWidth = getArguments().getInt("key_image_width");
            imageHeight = getArguments().getInt("key_image_height");
        }
        handler = new RefreshHandler(this);
        paintSizeSeekBar.setSelectPosition(2);
        // The radius is half the stroke width, e.g. a 20 px dimension gives a 20 px stroke and a
        // 10 px radius.
        float defaultPaintSize = requireActivity().getResources().getDimensionPixelSize(R.dimen.editor_default_paint_size);
        if (editorListener != null) {
            EditorImageSource editorImageSource = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.singleEditor;
            if (editorImageSource != null) {
                editorImageSource.strokeWidth = defaultPaintSize;
                editorImageSource.strokeRadius = defaultPaintSize / 2.0F;
                editorImageSource.paint.setStrokeWidth(defaultPaintSize);
            }
        }
        // Only non-default styles are recoloured. SRC_ATOP tints the seek bar thumb and progress
        // while keeping their shapes.
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            skinMainLayout.setBackgroundColor(backgroundColor);
            Drawable drawableThumb = whiteSeekBar.getThumb();
            if (drawableThumb != null) {
                drawableThumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            }
            Drawable drawableProgress = whiteSeekBar.getProgressDrawable();
            if (drawableProgress != null) {
                drawableProgress.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
            }
            smoothText.setTextColor(activeColor);
            whitenFilterText.setTextColor(activeColor);
            smoothCancelButton.setColorFilter(activeColor);
            smoothOkButton.setColorFilter(activeColor);
            skinText.setTextColor(activeColor);
            paintSizeSeekBar.setSelectColor(activeColor);
            handSwitchLayout.setBackgroundResource(R.drawable.editor_skin_auto_hand_bg_white);
            setImageTint(autoImage, true);
            setImageTint(manualImage, false);
        }
        whiteSeekBar.setOnSeekBarChangeListener(new SkinSmoothSeekListener(this));
        // A restored edit only moves the slider, e.g. strength 0.8 gives progress 80. With no
        // pending edit, a fresh SKIN_SMOOTH edit at 0.8 is built and applied at once.
        if (filterParam != null) {
            int progress = (int) (filterParam.strength * 100);
            whiteSeekBar.setProgress(progress);
        } else {
            smoothLevel = 0.8F;
            filterParam = new FilterEdit();
            filterParam.setFilterId(ImageProcess.FilterIds.SKIN_SMOOTH);
            filterParam.strength = smoothLevel;
            applyFilter(pointList, filterParam);
        }

        // The auto layout is shown here whatever mode onCreate restored from history.
        paintSizeSeekBar.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.GONE);
        lastButton.setVisibility(View.GONE);
        autoImage.setSelected(true);
        manualImage.setSelected(false);
    }

    /**
     * Returns early without a controller or edit. Copies the id and strength into a new
     * FilterEdit, so later changes to the passed edit (such as filterParam's strength) do not
     * reach the stored entry. It then replaces or appends that copy in pointList and applies steps
     * built from this single edit.
     */
    public final void applyFilter(ArrayList pointList, FilterEdit mFilterEdit) {
        if (controller == null || mFilterEdit == null) {
            return;
        }
        FilterParamsBase editResult = new FilterEdit();
        editResult.setFilterId(mFilterEdit.filterId);
        editResult.strength = mFilterEdit.strength;
        ImageProcess.FilterIds filterIds = editResult.filterId;
        if (ActionUtils.containsFilter(filterIds, pointList)) {
            for (int i = 0; i < pointList.size(); i++) {
                FilterEdit filterEdit = (FilterEdit) pointList.get(i);
                if (filterEdit.filterId == filterIds) {
                    pointList.set(i, editResult);
                    break;
                }
            }
        } else {
            pointList.add(editResult);
        }
        EditorSession session = controller.getEditorSession();
        if (session != null) {
            // Only the new edit is turned into steps, not the whole pointList.
            List<EditStep> edits = session.buildSteps(Collections.singletonList((FilterEdit) editResult), new StepOptions(false, false, false));
            controller.applySteps(edits);
        }
    }

    /**
     * 设置手和自动的切换
     */
    public final void setMode(int mType) {
        // Mode 0 hides the brush size bar and the undo/redo buttons; mode 1 shows them. Any other
        // value changes nothing.
        switch (mType) {
            case 0:
                paintSizeSeekBar.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.GONE);
                lastButton.setVisibility(View.GONE);
                autoImage.setSelected(true);
                manualImage.setSelected(false);
                setImageTint(autoImage, true);
                setImageTint(manualImage, false);
                break;
            case 1:
                paintSizeSeekBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                lastButton.setVisibility(View.VISIBLE);
                autoImage.setSelected(false);
                manualImage.setSelected(true);
                setImageTint(autoImage, false);
                setImageTint(manualImage, true);
                break;
        }
    }


    /**
     * In the default style the button keeps its own colours. Otherwise the enabled state uses
     * activeColor and the disabled state uses the point seek bar colour.
     */
    public final void setButtonTint(AppCompatImageButton imageButton, boolean isEnabled) {
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            if (isEnabled) {
                imageButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                imageButton.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Same tint rule as setButtonTint, applied to the auto/manual mode icons.
     */
    public final void setImageTint(AppCompatImageView imageView, boolean isEnabled) {
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            if (isEnabled) {
                imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * 2 disables next only, 1 disables last only, 3 disables both, and any other value (including
     * 0) enables both. Tints follow the enabled state.
     */
    public final void updateButtons() {
        if (stepState == 2) {
            nextButton.setEnabled(false);
            lastButton.setEnabled(true);
            setButtonTint(nextButton, false);
            setButtonTint(lastButton, true);
        } else if (stepState == 1) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(false);
            setButtonTint(nextButton, true);
            setButtonTint(lastButton, false);
        } else if (stepState == 3) {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
            setButtonTint(lastButton, false);
            setButtonTint(nextButton, false);
        } else {
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
            setButtonTint(lastButton, true);
            setButtonTint(nextButton, true);
        }
    }

    @Override
    public void onClick(View view) {
        //---------------取消-------------------------------
        if (view.getId() == R.id.editor_smoothCancel) {
            // Set first so onDestroyView does not roll back a second time. Everything below needs
            // a controller; without one only this flag changes.
            confirmed = true;
            if (controller != null) {
                if (editorListener != null) {
                    PhotoEditorActivity.EditorCallbackImpl editorCallback = (PhotoEditorActivity.EditorCallbackImpl) editorListener;
                    PhotoEditorActivity activity = editorCallback.activity;
                    activity.editExited = true;
                    activity.setEditView(false);
                    EditorImageSource editorImageSource = editorCallback.activity.singleEditor;
                    if (editorImageSource != null) {
                        // Resets the brush paint and redraws, then the session's results are
                        // reapplied with true and the fragment is removed.
                        editorImageSource.resetPaint(true);
                        editorCallback.activity.singleEditor.refresh();
                    }
                }
                EditorSession session = controller.getEditorSession();
                if (session != null) {
                    List<EditResult> records = session.getResults();
                    controller.applyResults(records, true);
                }
                controller.removeFragment(SkinSmoothFragment.this);
            }
        } else if (view.getId() == R.id.editor_smoothOk) {
            //---------------确定-------------------------------
            confirmed = true;
            if (editorListener != null) {
                EditorImageSource editorImageSource = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.singleEditor;
                if (editorImageSource != null) {
                    editorImageSource.smoothConfirmed = true;
                }
            }
            // Compares against the restored settings. For example, level 0.8 and mode 0, unchanged
            // from the stored record, add no record, but the steps below are still rebuilt and the
            // results committed.
            boolean isChange = (smoothLevel != historyStep.level || (mode != historyStep.mode));
            if (controller != null && isChange) {
                if (editorListener != null) {
                    HistoryRecord historyRecord = new HistoryRecord();
                    //构建历史状态
                    // Auto smoothing is one more filter of the whole photo; brushed smoothing is
                    // the filter painted along the brush points.
                    EditorImageSource brushSource = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.singleEditor;
                    // A brush record is taken from the editor only in manual mode, so auto mode
                    // always gets null here.
                    HistoryRecord brush = mode == 1 && brushSource != null ? brushSource.takeBrushRecord() : null;
                    // The auto record stores the session's current filters; the manual record
                    // stores the brush points, or an empty list when no brush record was taken.
                    if (mode == 0) {
                        historyRecord.historyId = HistorySteps.HistoryIds.SMOOTH;
                        historyRecord.setEdits(controller.getEditorSession().getFilters(null, false));
                    } else {
                        historyRecord.historyId = HistorySteps.HistoryIds.SMOOTH_HAND;
                        historyRecord.points = brush != null ? brush.points : new ArrayList<>();
                    }
                    // Falls back to filterParam when there is no brush record, which is always the
                    // case in auto mode.
                    historyRecord.filterEdit = brush != null ? brush.filterEdit : filterParam;
                    historyRecord.pendingEdit = filterParam;
                    //设置自定义参数
                    SmoothSettings mCustomEdit = new SmoothSettings(null);
                    historyRecord.settings = mCustomEdit;
                    mCustomEdit.mode = mode;
                    mCustomEdit.level = smoothLevel;
                    mCustomEdit.imageWidth = imageWidth;
                    mCustomEdit.imageHeight = imageHeight;
                    EditorImageSource editorImageSource = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.singleEditor;
                    mCustomEdit.setPoints(editorImageSource != null ? editorImageSource.points : null);
                    mCustomEdit.radius = ActionUtils.dpToPx(requireActivity(), 10.0F);
                    historyList.add(historyRecord);
                    controller.addHistory(historyRecord);
                }
            }
            // Runs whether or not a record was added: steps are rebuilt from every active history
            // record and applied.
            EditorSession session = controller.getEditorSession();
            if (session != null) {
                List editList = session.createSteps(controller.getHistorySteps().getActiveRecords(), false);
                controller.applySteps(editList);
            }
            if (editorListener != null) {
                PhotoEditorActivity activity = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity;
                activity.editExited = true;
                activity.setEditView(false);
            }
            // Commits the session results as final, unlike cancel, which reapplies them, and then
            // removes the fragment.
            if (controller != null) {
                EditorSession recordSession = controller.getEditorSession();
                if (recordSession != null) {
                    List<EditResult> records = recordSession.getResults();
                    controller.commitResults(records);
                }
                controller.removeFragment(SkinSmoothFragment.this);
            }
        } else if (view.getId() == R.id.editor_smooth_white_auto) {
            //---------------自动-------------------------------
            mode = 0;
            setMode(0);
            // Reapplies the pending edit to the whole image; a null filterParam makes applyFilter
            // do nothing.
            applyFilter(pointList, filterParam);
            if (editorListener != null) {
                ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setFilterViewsHidden(false);
            }
        } else if (view.getId() == R.id.editor_smooth_white_manual) {
            //---------------手动-------------------------------
            mode = 1;
            setMode(1);
            if (editorListener != null) {
                ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setFilterViewsHidden(true);
                // The brush is loaded with the pending edit at the current level, passed with mode
                // argument 5. The gesture layout is reset and set so it cannot operate.
                filterParam.strength = smoothLevel;
                filterParam.setFilterId(ImageProcess.FilterIds.SKIN_SMOOTH);
                PhotoEditorActivity.EditorCallbackImpl editorCallback = (PhotoEditorActivity.EditorCallbackImpl) editorListener;
                EditorImageSource editorImageSource = editorCallback.activity.singleEditor;
                if (editorImageSource != null) {
                    editorImageSource.applyFilter(filterParam, 5);
                    editorCallback.activity.gestureLayout.reset();
                    editorCallback.activity.gestureLayout.setCanOperate(false);
                }
                // A zero-strength SKIN_SMOOTH edit replaces the whole-image entry in pointList, so
                // the whole image is smoothed at strength 0 while painting.
                FilterEdit slideFilter = new FilterEdit();
                slideFilter.strength = 0F;
                slideFilter.filterId = ImageProcess.FilterIds.SKIN_SMOOTH;
                applyFilter(pointList, slideFilter);
            }
        } else if (view.getId() == R.id.editor_smooth_last) {
            if (editorListener != null) {
                EditorImageSource editorImageSource = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.singleEditor;
                // Falls back to 0 without a brush editor, which makes updateButtons enable both
                // buttons.
                stepState = editorImageSource != null ? editorImageSource.getPrevIndex() : 0;
            }
            updateButtons();
        } else if (view.getId() == R.id.editor_smooth_next) {
            if (editorListener != null) {
                EditorImageSource editorImageSource = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.singleEditor;
                stepState = (editorImageSource != null ? editorImageSource.getNextIndex() : 0);
            }
            updateButtons();
        }
    }

    @Override
    public void onStartTouch() {
        // State 2 after a new stroke: undo stays enabled and redo is disabled.
        stepState = 2;
        updateButtons();
    }

    @Override
    public void onPointChanged(int point) {
        // Stroke width is 2.5 px per seek bar point, e.g. point 4 gives a 10 px stroke and a 5 px
        // radius.
        float strokeWidth = point * 2.5F;
        if (editorListener != null) {
            EditorImageSource editorImageSource = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.singleEditor;
            if (editorImageSource != null) {
                editorImageSource.strokeWidth = strokeWidth;
                editorImageSource.strokeRadius = strokeWidth / 2.0F;
                editorImageSource.paint.setStrokeWidth(strokeWidth);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a host activity implementing IController is used; otherwise controller stays null
        // and the history restore below is skipped.
        final Object parent = requireActivity();
        if (parent instanceof IController) {
            controller = (IController) parent;
        }
        if (controller != null) {
            editorListener = controller.getCallback();
            typeStyle = controller.getTypeStyle();
            HistorySteps historySteps = controller.getHistorySteps();
            if (historySteps != null) {
                // latest smooth step before the current history position
                HistoryRecord historySmooth = null;
                if (historySteps.historyList.size() > 0) {
                    // Walks back from the current position, e.g. currentIndex 3 checks records 2,
                    // 1 and 0, so records past the current position are ignored.
                    for (int i = historySteps.currentIndex; i > 0; i--) {
                        HistoryRecord record = historySteps.historyList.get(i - 1);
                        if (record.historyId == HistorySteps.HistoryIds.SMOOTH || record.historyId == HistorySteps.HistoryIds.SMOOTH_HAND) {
                            historySmooth = record;
                            break;
                        }
                    }
                }
                // With no earlier smooth record an empty one is used, and settings that are not
                // SmoothSettings fall back to a fresh SmoothSettings.
                if (historySmooth == null) {
                    historySmooth = new HistoryRecord();
                }
                HistoryRecord lastHistory = historySteps.getLastHistory();
                if (lastHistory != null && lastHistory.filterEdits != null) {
                    // Seeds pointList with the latest record's filters, so applyFilter edits on
                    // top of the existing filters instead of replacing them.
                    pointList.addAll(lastHistory.filterEdits);
                }
                filterParam = historySmooth.pendingEdit;
                historyStep = historySmooth.settings instanceof SmoothSettings ? (SmoothSettings) historySmooth.settings : new SmoothSettings(null);
                mode = historyStep.mode;
            }
        }
        // WHITE is the only style with its own colours here; other non-default styles keep the
        // field defaults.
        if (typeStyle == IController.TypeStyle.WHITE) {
            activeColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no commit-and-remove runs after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Message 1 commits the
     * session results and removes the fragment; other codes are ignored.
     */
    public static final class RefreshHandler extends Handler {
        public final WeakReference<SkinSmoothFragment> fragmentRef;

        public RefreshHandler(SkinSmoothFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SkinSmoothFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    IController controller = fragment.controller;
                    if (controller != null) {
                        EditorSession session = controller.getEditorSession();
                        if (session != null) {
                            List<EditResult> records = session.getResults();
                            fragment.controller.commitResults(records);
                        }
                        fragment.controller.removeFragment(fragment);
                    }
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the filter views again when the fragment returns in manual mode.
        if (editorListener != null && mode == 1) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setFilterViewsHidden(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Filter views are shown again. If neither OK nor Cancel ran, the session results are
        // reapplied with true as Cancel does, and the fragment is removed.
        if (editorListener != null) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorListener).setFilterViewsHidden(false);
        }
        if (!confirmed) {
            if (controller != null) {
                EditorSession session = controller.getEditorSession();
                if (session != null) {
                    List<EditResult> records = session.getResults();
                    controller.applyResults(records, true);
                }
                controller.removeFragment(this);
            }
        }
    }
}
