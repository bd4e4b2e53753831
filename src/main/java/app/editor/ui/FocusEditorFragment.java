/*
 * Runs the focus (blur) panel of the photo editor: a round lens-blur mode with strength and
 * gradient-radius sliders, and a hand mode where the user paints blur strokes with undo, redo,
 * reset and reverse. onCreate takes the host activity as controller, reads the theme colours and
 * copies the current history step's filter edits; onViewCreated binds the views, sets the starting
 * blur parameters and puts the shared image source into round mode. Clicks and slider moves write
 * into strengthParams or handParams and pass them through the image listener to the activity's
 * image source. OK records a history step and commits the session results. Cancel, or destroying
 * the view before either button is pressed, reapplies the session results and restores the image
 * source.
 */
package app.editor.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.ImageListener;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.lib.photos.editor.widget.PointSeekBar;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.galneza.EditorImageSource;
import app.pipeline.EditorSession;
import editor.FocusModeListener;
import app.pipeline.FilterEdit;
import app.pipeline.EditResult;
import history.HistoryDetail;
import app.pipeline.HistoryRecord;
import app.editor.util.ActionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FocusEditorFragment extends Fragment implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        FocusModeListener,
        PointSeekBar.OnPointChangeListener {

    /**
     * Set by OK and Cancel; onDestroyView reads it so that its rollback runs only when the panel
     * is left without pressing either button.
     */
    public boolean actionTaken = false;

    /**
     * The host activity when it implements IController, set in onCreate; while it is null every
     * controller step below is skipped.
     */
    public IController editorController;

    /**
     * Stays DEFAULT unless the controller reports another style; in DEFAULT both tint helpers
     * return without touching the views.
     */
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;

    /**
     * Fetched from the controller in onViewCreated, so it is null before that. Its this$0 is the
     * editor activity whose singleEditor, editorView, gestureLayout and zoom flag this fragment
     * changes.
     */
    public ImageListener editorCallback;
    /** The strokes painted in hand mode, taken when OK records them. */
    public HistoryRecord brushRecord;

    public AppCompatImageButton focusCancelButton;
    public AppCompatImageButton focusOkButton;
    public AppCompatImageView focusRoundView;
    public AppCompatImageView focusRectView;
    public AppCompatImageView focusHandView;
    public AppCompatImageView resetButton;
    public AppCompatImageView reverseButton;
    public AppCompatImageButton lastButton;
    public AppCompatImageButton nextButton;

    public AppCompatTextView strengthLabel;

    public AppCompatTextView strengthValueText;
    public AppCompatTextView gradientValueText;
    public AppCompatTextView titleView;
    public AppCompatTextView gradientLabelText;

    public LinearLayout gradientRadiusLayout;
    public RelativeLayout operateLayout;
    public ConstraintLayout mainLayout;
    public PointSeekBar paintSizeBar;
    public AppCompatSeekBar strengthSeekBar;
    public AppCompatSeekBar gradientSeekBar;

    /**
     * Theme colours; onCreate replaces them from resources only for the WHITE style, and
     * onViewCreated applies them only for that style.
     */
    public int foregroundColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int progressColor = Color.BLACK;
    public FocusHandler focusHandler;
    /**
     * strengthParams holds the lens-blur settings of round mode, and handParams the blur of hand
     * mode. Strength and radius run from 0 to 1 and map to slider progress 0 to 100.
     */
    public FilterEdit strengthParams;
    public FilterEdit handParams;
    /**
     * pendingSteps collects the hand-mode records added on OK. initialSteps is filled in onCreate
     * with the current history step's filter edits and becomes the filter list of the hand blur
     * record.
     */
    public ArrayList pendingSteps = new ArrayList<>();
    public ArrayList initialSteps = new ArrayList<>();

    public static final int defaultIndex = 0;
    /**
     * History state read by updateButtonStates: 1 disables undo, 2 disables redo, 3 disables undo,
     * redo and reset, and any other value enables all three. It starts at 3 because no strokes
     * exist yet.
     */
    public int historyPosition = 3;
    /**
     * 2 is round mode and 3 is hand mode; the value is also handed to setEditMode on the image
     * source.
     */
    public int focusType = 2;
    /**
     * Defaults used when no arguments bundle is supplied. onViewCreated overwrites them from
     * key_image_width and key_image_height, and OK stores them in the hand history detail.
     */
    public int imageWidth = 720;
    public int imageHeight = 1080;

    /**
     * Both parameter objects exist from construction, so clicks and slider callbacks never meet
     * null ones; their filter ids and starting values are set in onViewCreated.
     */
    public FocusEditorFragment() {
        strengthParams = new FilterEdit();
        handParams = new FilterEdit();
    }

    /**
     * Highlights a mode icon: accent colour when it is the selected mode, foreground colour
     * otherwise.
     */
    public final void tintImageView(AppCompatImageView appCompatImageView, boolean isColorAccent) {
        if (typeStyle == IController.TypeStyle.DEFAULT) {
            return;
        }
        if (isColorAccent) {
            appCompatImageView.setColorFilter(getResources().getColor(R.color.editor_theme_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            appCompatImageView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * z is true for an enabled undo or redo button, which gets the foreground colour; a disabled
     * one gets the point colour, so the tint follows the enabled states set in updateButtonStates.
     */
    public final void tintButton(AppCompatImageButton appCompatImageButton, boolean z) {
        if (typeStyle == IController.TypeStyle.DEFAULT) {
            return;
        }
        if (z) {
            appCompatImageButton.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            appCompatImageButton.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Example: after undo returns 1, redo becomes enabled and foreground-tinted while undo is
     * disabled and point-tinted; reset stays enabled.
     */
    public final void updateButtonStates() {
        if (historyPosition == 2) {
            resetButton.setEnabled(true);
            nextButton.setEnabled(false);
            lastButton.setEnabled(true);
            tintButton(nextButton, false);
            tintButton(lastButton, true);
        } else if (historyPosition == 1) {
            resetButton.setEnabled(true);
            nextButton.setEnabled(true);
            lastButton.setEnabled(false);
            tintButton(nextButton, true);
            tintButton(lastButton, false);
        } else if (historyPosition == 3) {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
            tintButton(lastButton, false);
            tintButton(nextButton, false);
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
            tintButton(lastButton, true);
            tintButton(nextButton, true);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onClick(View view) {
        // History position used when there is no image source to undo, redo or reset.
        int position = 0;
        if (view.getId() == R.id.editor_focusCancel) {
            // Cancel reapplies the session's current results with the flag true, removes this
            // fragment, turns zoom back on and leaves the edit view, then restores and redraws the
            // image source so the preview blur is dropped.
            actionTaken = true;
            if (editorController != null) {
                EditorSession editorSession = editorController.getEditorSession();
                if (editorSession != null) {
                    List<EditResult> editResults = editorSession.getResults();
                    editorController.applyResults(editResults, true);
                }
                editorController.removeFragment(this);
                if (editorCallback != null) {
                    ImageListener listener = (ImageListener) editorCallback;
                    PhotoEditorActivity activity = listener.this$0;
                    activity.zoomEnable = true;
                    activity.setEditView(false);
                    EditorImageSource singleEditor = listener.this$0.singleEditor;
                    if (singleEditor != null) {
                        singleEditor.restore(true);
                        listener.this$0.singleEditor.refresh();
                    }
                }
            }
        } else if (view.getId() == R.id.editor_focusOk) {
            actionTaken = true;

            if (editorCallback != null) {
                ImageListener listener = (ImageListener) editorCallback;
                // Round mode: the image source goes to edit mode 0 and a BLUR step holding its
                // committed edits joins the controller's history.
                if (focusType == 2) {
                    EditorImageSource singleEditor = listener.this$0.singleEditor;
                    if (singleEditor != null) {
                        singleEditor.setEditMode(0, HistorySteps.HistoryIds.BLUR, true);
                        // The round blur is one more filter of the whole photo: it goes into the
                        // history with the filters in force.
                        if (editorController != null) {
                            HistoryRecord roundRecord = new HistoryRecord();
                            roundRecord.historyId = HistorySteps.HistoryIds.BLUR;
                            roundRecord.setEdits(singleEditor.committedEdits);
                            editorController.addHistory(roundRecord);
                        }
                    }
                } else {
                    // Hand mode: the painted strokes are taken from the image source. When there
                    // is no stroke record, handParams and an empty point list are used in the
                    // history record instead.
                    EditorImageSource singleEditor = listener.this$0.singleEditor;
                    if (singleEditor != null) {
                        brushRecord = singleEditor.takeBrushRecord();
                    }
                    if (editorController != null) {
                        HistorySteps historySteps = editorController.getHistorySteps();
                        if (historySteps != null) {
                            HistoryRecord historyRecord = new HistoryRecord();
                            historyRecord.historyId = HistorySteps.HistoryIds.BLUR_HAND;
                            historyRecord.filterEdits = new ArrayList<>();
                            historyRecord.filterEdits = initialSteps;
                            historyRecord.filterEdit = brushRecord != null ? brushRecord.filterEdit : handParams;
                            historyRecord.points = brushRecord != null ? brushRecord.points : new ArrayList<>();
                            // The detail keeps the image size, the hand strength, a 10 dp brush
                            // path width converted to pixels and the stroke points, which is what
                            // the history step needs to redraw the strokes.
                            HistoryDetail historyDetail = new HistoryDetail(null);
                            historyDetail.width = imageWidth;
                            historyDetail.height = imageHeight;
                            historyDetail.blurStrength = handParams.strength;
                            historyDetail.brushPathWidth = ActionUtils.dpToPx(getActivity(), 10.0F);
                            EditorImageSource currentEditor = ((ImageListener) editorCallback).this$0.singleEditor;
                            historyDetail.setDrawResultInfo(historyRecord.points);
                            historyRecord.settings = historyDetail;
                            // The record goes both into pendingSteps and into the controller's
                            // shared history.
                            pendingSteps.add(historyRecord);
                            historySteps.addStep(historyRecord);
                        }
                    }

                    // Rebuilds edit results from every active history record, the hand step just
                    // added included, and applies them so the image shows the recorded blur before
                    // the commit below.
                    EditorSession editorSession3 = editorController.getEditorSession();
                    if (editorSession3 != null) {
                        List editResults = editorSession3.createSteps(editorController.getHistorySteps().getActiveRecords(), false);
                        editorController.applySteps(editResults);
                    }
                }
                // Both modes turn zoom back on and leave the edit view before the results are
                // committed.
                PhotoEditorActivity activity = ((ImageListener) editorCallback).this$0;
                activity.zoomEnable = true;
                activity.setEditView(false);
            }

            // Commits the session results and removes the fragment; this part runs even when
            // editorCallback is null.
            if (editorController != null) {
                EditorSession editorSession2 = editorController.getEditorSession();
                if (editorSession2 != null) {
                    List<EditResult> editResults = editorSession2.getResults();
                    editorController.commitResults(editResults);
                }
                editorController.removeFragment(this);
            }
        } else if (view.getId() == R.id.editor_focus_round) {
            // Round mode: the gradient panel is shown, hand controls are hidden, and the slider
            // shows the round strength, for example 0.5 becomes 50. The lens blur is reapplied and
            // the image source is switched to mode 2.
            focusType = 2;
            focusRoundView.setSelected(true);
            focusRectView.setSelected(false);
            focusHandView.setSelected(false);
            tintImageView(focusRoundView, true);
            tintImageView(focusRectView, false);
            tintImageView(focusHandView, false);
            operateLayout.setVisibility(View.GONE);
            gradientRadiusLayout.setVisibility(View.VISIBLE);

            int value = (int) (strengthParams.strength * 100.0f);
            strengthValueText.setText(value + "");
            strengthSeekBar.setProgress(value);

            if (editorCallback != null) {
                ((ImageListener) editorCallback).applyFilter(strengthParams);
                EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
                if (singleEditor != null) {
                    singleEditor.setEditMode(focusType, HistorySteps.HistoryIds.BLUR, false);
                }
            }
        } else if (view.getId() == R.id.editor_focus_rect) {
            // The rect button only changes selection, tint and hides the hand controls; focusType
            // and the gradient panel stay as they were.
            focusRoundView.setSelected(false);
            focusRectView.setSelected(true);
            focusHandView.setSelected(false);
            tintImageView(focusRoundView, false);
            tintImageView(focusRectView, true);
            tintImageView(focusHandView, false);
            operateLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.editor_focus_hand) {
            // Hand mode: the undo, redo, reset and reverse panel is shown, the gradient panel is
            // hidden and the slider shows handParams.strength.
            focusType = 3;
            focusRoundView.setSelected(false);
            focusRectView.setSelected(false);
            focusHandView.setSelected(true);
            operateLayout.setVisibility(View.VISIBLE);
            gradientRadiusLayout.setVisibility(View.GONE);
            tintImageView(focusRoundView, false);
            tintImageView(focusRectView, false);
            tintImageView(focusHandView, true);

            int value1 = (int) (handParams.strength * 100.0f);
            strengthValueText.setText(value1 + "");
            strengthSeekBar.setProgress(value1);

            if (editorCallback != null) {
                // Switch the lens blur off while painting by hand
                FilterEdit filterEdit = new FilterEdit();
                filterEdit.setFilterId(ImageProcess.FilterIds.LEN_BLUR);
                filterEdit.strength = 0f;
                filterEdit.radius = 0f;
                ImageListener listener = (ImageListener) editorCallback;
                listener.applyFilter(filterEdit);

                // The brush blur is applied in brush mode and the gesture layout is reset and
                // locked, so touches paint strokes instead of moving the image.
                EditorImageSource singleEditor = listener.this$0.singleEditor;
                if (singleEditor != null) {
                    singleEditor.applyFilter(handParams, EditorImageSource.MODE_BRUSH);
                    listener.this$0.gestureLayout.reset();
                    listener.this$0.gestureLayout.setCanOperate(false);
                }
            }

        } else if (view.getId() == R.id.editor_focus_last) {
            if (editorCallback != null) {
                EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
                // undo returns the new history state code that updateButtonStates maps to button
                // states.
                historyPosition = singleEditor != null ? singleEditor.undo() : position;
            }
            updateButtonStates();
        } else if (view.getId() == R.id.editor_focus_next) {
            if (editorCallback != null) {
                EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
                historyPosition = singleEditor != null ? singleEditor.redo() : position;
            }
            updateButtonStates();
        } else if (view.getId() == R.id.editor_focus_reset) {
            if (editorCallback != null) {
                EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
                if (singleEditor != null) {
                    // Reset clears the painting, the stroke points, the stroke start markers and
                    // the redo stack, then redraws. historyPosition ends at 3, so undo, redo and
                    // reset are all disabled afterwards.
                    singleEditor.resetPaint(true);
                    ArrayList resultInfoList = singleEditor.points;
                    if (resultInfoList != null) {
                        resultInfoList.clear();
                    }
                    singleEditor.strokeStarts.clear();
                    singleEditor.redoStrokes.clear();
                    singleEditor.refresh();
                    position = singleEditor.getHistoryPosition();
                }
                historyPosition = position;
            }
            historyPosition = 3;
            updateButtonStates();
        } else if (view.getId() == R.id.editor_focus_reverse) {
            if (editorCallback != null) {
                EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
                if (singleEditor != null) {
                    singleEditor.reverse();
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Strength slider: in round mode the value is applied live, for example progress 75
        // becomes strength 0.75. In hand mode only the label changes here; the value is applied in
        // onStopTrackingTouch.
        if (seekBar.getId() == R.id.editor_focus_seek_bar) {
            if (editorCallback != null) {
                float val = progress / 100.0f;
                if (focusType == 2) {
                    strengthParams.strength = val;
                    ((ImageListener) editorCallback).applyFilter(strengthParams);
                }
            }
            strengthValueText.setText(progress + "");
        } else if (seekBar.getId() == R.id.editor_focus_gradient_seek_bar) {
            if (editorCallback != null) {
                strengthParams.radius = progress / 100.0f;
                ((ImageListener) editorCallback).applyFilter(strengthParams);
            }
            gradientValueText.setText(progress + "");
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The hand strength is applied once, when the finger leaves the slider, so the brush blur
        // is not redone for each step of a drag.
        if (seekBar.getId() == R.id.editor_focus_seek_bar) {
            if (editorCallback != null) {
                if (focusType == 3) {
                    float val = seekBar.getProgress() / 100.0f;
                    handParams.strength = val;
                    EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
                    if (singleEditor != null) {
                        singleEditor.applyFilter(handParams, EditorImageSource.MODE_BRUSH);
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (editorCallback != null) {
            ImageListener listener = (ImageListener) editorCallback;
            EditorView editorView = listener.this$0.editorView;
            if (editorView != null) {
                editorView.setWBalanceMode(true);
            }
            listener.this$0.zoomEnable = false;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        focusCancelButton = (AppCompatImageButton) view.findViewById(R.id.editor_focusCancel);
        focusOkButton = (AppCompatImageButton) view.findViewById(R.id.editor_focusOk);
        focusRoundView = (AppCompatImageView) view.findViewById(R.id.editor_focus_round);
        focusRectView = (AppCompatImageView) view.findViewById(R.id.editor_focus_rect);
        strengthSeekBar = (AppCompatSeekBar) view.findViewById(R.id.editor_focus_seek_bar);
        strengthValueText = (AppCompatTextView) view.findViewById(R.id.editor_focus_strength);
        strengthLabel = (AppCompatTextView) view.findViewById(R.id.editor_focus_strength_text);
        mainLayout = (ConstraintLayout) view.findViewById(R.id.editor_focus_main);
        focusHandView = (AppCompatImageView) view.findViewById(R.id.editor_focus_hand);
        operateLayout = (RelativeLayout) view.findViewById(R.id.editor_focus_operate);
        lastButton = (AppCompatImageButton) view.findViewById(R.id.editor_focus_last);
        nextButton = (AppCompatImageButton) view.findViewById(R.id.editor_focus_next);
        resetButton = (AppCompatImageView) view.findViewById(R.id.editor_focus_reset);
        reverseButton = (AppCompatImageView) view.findViewById(R.id.editor_focus_reverse);
        paintSizeBar = (PointSeekBar) view.findViewById(R.id.editor_focus_paint_size);
        gradientSeekBar = (AppCompatSeekBar) view.findViewById(R.id.editor_focus_gradient_seek_bar);
        gradientValueText = (AppCompatTextView) view.findViewById(R.id.editor_focus_gradient_value);
        gradientRadiusLayout = (LinearLayout) view.findViewById(R.id.editor_focus_gradient_radius);
        gradientLabelText = (AppCompatTextView) view.findViewById(R.id.editor_focus_gradient_text);
        titleView = (AppCompatTextView) view.findViewById(R.id.editor_focus_title);

        // This fragment handles both sliders, the paint size bar and every button, and dispatches
        // on the view id.
        gradientSeekBar.setOnSeekBarChangeListener(this);
        paintSizeBar.setPointSeekBar(this);

        focusCancelButton.setOnClickListener(this);
        focusOkButton.setOnClickListener(this);
        focusRoundView.setOnClickListener(this);
        focusRectView.setOnClickListener(this);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        focusHandView.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            imageWidth = args.getInt("key_image_width");
            imageHeight = args.getInt("key_image_height");
        }

        // Round mode uses LEN_BLUR and hand mode BLUR; each starts at 0.5, which the slider shows
        // as 50.
        strengthParams.setFilterId(ImageProcess.FilterIds.LEN_BLUR);
        strengthParams.strength = 0.5F;
        strengthParams.radius = 0.5F;

        handParams.setFilterId(ImageProcess.FilterIds.BLUR);
        handParams.strength = 0.5F;

        // editorCallback becomes available only here; the image source steps below need it.
        if (editorController != null) {
            editorCallback = editorController.getImageListener();
        }

        // The image source starts in round mode, matching focusType 2 and the selected round icon.
        if (editorCallback != null) {
            EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
            if (singleEditor != null) {
                singleEditor.setEditMode(focusType, HistorySteps.HistoryIds.BLUR, false);
            }
        }
        // The paint size bar starts at position 2 while the stroke width comes from a dimension
        // resource; the stroke radius is always half the width.
        paintSizeBar.setSelectPosition(2);
        Resources resources = requireActivity().getResources();
        float pss = resources.getDimensionPixelSize(R.dimen.editor_default_paint_size);
        if (editorCallback != null) {
            EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
            if (singleEditor != null) {
                singleEditor.strokeWidth = pss;
                singleEditor.strokeRadius = pss / 2.0F;
                singleEditor.paint.setStrokeWidth(pss);
            }
        }

        focusRoundView.setSelected(true);

        // historyPosition is 3 here, so all history buttons start disabled.
        updateButtonStates();
        // The handler runs on the main looper; onDestroy clears its queue.
        focusHandler = new FocusHandler(this);

        // WHITE style recolours buttons, labels, the background and both sliders' thumb and track.
        if (typeStyle == IController.TypeStyle.WHITE) {
            focusCancelButton.setColorFilter(foregroundColor);
            focusOkButton.setColorFilter(foregroundColor);
            mainLayout.setBackgroundColor(backgroundColor);
            strengthLabel.setTextColor(foregroundColor);
            strengthValueText.setTextColor(foregroundColor);
            focusRoundView.setColorFilter(foregroundColor);
            focusRectView.setColorFilter(foregroundColor);
            focusHandView.setColorFilter(foregroundColor);
            resetButton.setColorFilter(foregroundColor);

            Drawable thumbDrawable = strengthSeekBar.getThumb();
            if (thumbDrawable != null) {
                thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            }
            Drawable progressDrawable = strengthSeekBar.getProgressDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
            }
            tintImageView(focusRoundView, true);
            paintSizeBar.setSelectColor(thumbColor);

            Drawable thumbDrawable2 = gradientSeekBar.getThumb();
            if (thumbDrawable2 != null) {
                thumbDrawable2.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            }
            Drawable progressDrawable2 = gradientSeekBar.getProgressDrawable();
            if (progressDrawable2 != null) {
                progressDrawable2.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
            }
            gradientValueText.setTextColor(foregroundColor);
            gradientLabelText.setTextColor(foregroundColor);
            titleView.setTextColor(foregroundColor);
        }
    }

    @Override
    public final void setRoundFocusMode() {
        historyPosition = 2;
        updateButtonStates();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.editor_fragment_focus, viewGroup, false);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity baseActivity = this.getActivity();

        if (baseActivity instanceof IController) {
            editorController = (IController) baseActivity;
        }

        if (editorController != null) {
            typeStyle = editorController.getTypeStyle();
            HistorySteps historySteps = editorController.getHistorySteps();
            HistoryRecord historyRecord;
            if (historySteps != null) {
                // The current step's filter edits are copied into initialSteps, which OK later
                // stores in the hand blur record.
                historyRecord = historySteps.getCurrentStep();
                initialSteps.addAll(historyRecord.filterEdits);
            }
        }

        if (typeStyle == IController.TypeStyle.WHITE) {
            foregroundColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public final void onPointChanged(int paintSize) {
        float size = paintSize * 2.5f;
        if (editorCallback != null) {
            EditorImageSource singleEditor = ((ImageListener) editorCallback).this$0.singleEditor;
            if (singleEditor != null) {
                singleEditor.strokeWidth = size;
                singleEditor.strokeRadius = size / 2.0F;
                singleEditor.paint.setStrokeWidth(size);
            }
        }
    }

    /**
     * Main-looper handler that holds the fragment only weakly so queued messages do not keep it
     * alive. Message 1 commits the session results and removes the fragment, without recording a
     * history step; other messages are ignored.
     */
    public static final class FocusHandler extends Handler {
        public final WeakReference<FocusEditorFragment> fragmentRef;

        public FocusHandler(FocusEditorFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            FocusEditorFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (msg.what == 1) {
                int index = FocusEditorFragment.defaultIndex;
                if (fragment.editorController != null) {
                    EditorSession editorSession = fragment.editorController.getEditorSession();
                    if (editorSession != null) {
                        List<EditResult> editResults = editorSession.getResults();
                        fragment.editorController.commitResults(editResults);
                    }
                    fragment.editorController.removeFragment(fragment);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (focusHandler != null) {
            focusHandler.removeCallbacksAndMessages(null);
            focusHandler = null;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (editorCallback != null) {
            ImageListener listener = (ImageListener) editorCallback;
            EditorView editorView = listener.this$0.editorView;
            if (editorView != null) {
                editorView.setWBalanceMode(false);
            }
            listener.this$0.zoomEnable = true;
        }

        if (!actionTaken && editorController != null) {
            if (editorController != null) {
                EditorSession editorSession = editorController.getEditorSession();
                if (editorSession != null) {
                    List<EditResult> editResults = editorSession.getResults();
                    editorController.applyResults(editResults, true);
                }
                editorController.removeFragment(this);
                if (editorCallback != null) {
                    ImageListener listener = (ImageListener) editorCallback;
                    PhotoEditorActivity activity = listener.this$0;
                    activity.zoomEnable = true;
                    activity.setEditView(false);
                    EditorImageSource singleEditor = listener.this$0.singleEditor;
                    if (singleEditor != null) {
                        singleEditor.restore(true);
                        listener.this$0.singleEditor.refresh();
                    }
                }
            }

        }
    }
}
