/*
 * Edits the rosy and whiten skin filters with a live preview and can record the result as one
 * history step. onCreate loads the current history record's filter edits and any saved SkinState.
 * onViewCreated puts those levels on the two sliders. Each slider change replaces or adds its
 * filter in filterItems and sends only that filter through the editor session to the controller.
 * OK records a BEAUTY history entry when either level moved and commits the session results;
 * cancel, or leaving the view without a button, goes through applyChanges, which applies the
 * results and removes the fragment.
 */
package app.editor.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import app.pipeline.StepOptions;

import app.pipeline.EditorSession;
import app.listener.ActionListener;
import app.pipeline.FilterEdit;
import app.pipeline.FilterParamsBase;
import app.pipeline.EditStep;
import app.editor.util.ActionUtils;
import app.pipeline.EditResult;
import app.pipeline.HistoryRecord;
import app.history.SkinState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RosySkinFragment extends Fragment implements View.OnClickListener, ActionListener, SeekBar.OnSeekBarChangeListener {

    public float rosyValue = 0;
    public float whitenValue = 0;
    /**
     * Set by either button, so onDestroyView does not call applyChanges a second time.
     */
    public boolean confirmed = false;
    /**
     * Snapshots taken in onViewCreated from the loaded levels. hasChanges compares the live values
     * against them.
     */
    public float oldRosyValue = 0;
    public float oldWhitenValue = 0;

    public IController controller;
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;

    public ConstraintLayout mainLayout;
    public AppCompatTextView rosyLabel;
    public IndicatorSeekBar rosySeekBar;
    public AppCompatTextView whitenLabel;
    public AppCompatSeekBar whitenSeekBar;
    public AppCompatTextView whitenValueText;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;
    public AppCompatTextView whitenTitle;

    public int textColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int progressColor = Color.BLACK;

    /**
     * Holds FilterEdit entries, seeded from the current history record. Every element must be a
     * FilterEdit, because applyFilter casts each one it inspects.
     */
    public ArrayList filterItems = new ArrayList<>();
    /**
     * One object is reused for both sliders. Its id and intensity are overwritten before each
     * applyFilter call, and applyFilter copies it.
     */
    public FilterEdit filterParams = new FilterEdit();
    /**
     * Replaced in onCreate when a history is available. The slider handlers write their live
     * levels back into it, and onViewCreated reads them.
     */
    public SkinState skinState = new SkinState(0);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_rosy_whiten, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mainLayout = (ConstraintLayout) view.findViewById(R.id.editor_rosy_skin_main);
        rosyLabel = (AppCompatTextView) view.findViewById(R.id.editor_skin_white_rosy_text);
        rosySeekBar = (IndicatorSeekBar) view.findViewById(R.id.editor_skin_white_rosy_seekBar);
        whitenLabel = (AppCompatTextView) view.findViewById(R.id.editor_skin_whiten_rosy);
        whitenSeekBar = (AppCompatSeekBar) view.findViewById(R.id.editor_whiten_seekBar);
        whitenValueText = (AppCompatTextView) view.findViewById(R.id.editor_whiten_value);
        cancelButton = (AppCompatImageButton) view.findViewById(R.id.editor_skinCancel);
        okButton = (AppCompatImageButton) view.findViewById(R.id.editor_skinOk);
        whitenTitle = (AppCompatTextView) view.findViewById(R.id.editor_whiten_text);

        whitenSeekBar.setOnSeekBarChangeListener(this);
        rosySeekBar.setOnSeekChangeListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        if (skinState != null) {
            rosyValue = skinState.rosyLevel;
            oldRosyValue = rosyValue;
            whitenValue = skinState.whitenLevel;
            oldWhitenValue = whitenValue;
            // Whiten is stored as progress × 4 / 100, so 0.4 maps back to progress 10. Rosy is
            // stored negated, so -0.3 maps back to progress 30. The old values are taken before
            // setProgress, and setProgress can fire onProgressChanged, which reapplies the whiten
            // filter.
            int whitenProgress = Math.round((whitenValue * 100) / 4);
            whitenValueText.setText(String.valueOf(whitenProgress));
            whitenSeekBar.setProgress(whitenProgress);
            rosySeekBar.setProgress(Math.round(-rosyValue * 100));
        }

        // Only non-default styles recolour the background, the seek bar thumb and track, the
        // labels and the two buttons, using the colours chosen in onCreate.
        if (style != IController.TypeStyle.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);

            if (whitenSeekBar.getThumb() != null) {
                whitenSeekBar.getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (whitenSeekBar.getProgressDrawable() != null) {
                whitenSeekBar.getProgressDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
            }
            whitenValueText.setTextColor(textColor);
            cancelButton.setColorFilter(textColor);
            okButton.setColorFilter(textColor);
            rosyLabel.setTextColor(textColor);
            whitenTitle.setTextColor(textColor);
            whitenLabel.setTextColor(textColor);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Cancel marks the fragment confirmed and then hands the session's current results to
        // applyResults together with hasChanges(), through applyChanges.
        if (viewId == R.id.editor_skinCancel) {
            confirmed = true;
            applyChanges();

        } else if (viewId == R.id.editor_skinOk) {
            confirmed = true;
            if (controller != null) {
                EditorSession editHelper = controller.getEditorSession();
                if (editHelper != null) {
                    // A history entry is recorded only when a level differs from its snapshot. It
                    // stores the accumulated filterItems, the last used filterParams and a new
                    // SkinState with both levels, all under BEAUTY. The session results are then
                    // committed; without a change they go to applyResults with hasChanges() false.
                    if (hasChanges()) {
                        if (controller != null) {
                            HistoryRecord historyRecord = new HistoryRecord();
                            HistorySteps.HistoryIds historyId = HistorySteps.HistoryIds.BEAUTY;
                            historyRecord.historyId = historyId;
                            historyRecord.filterEdit = filterParams;
                            historyRecord.setEdits(filterItems);
                            SkinState skinRecord = new SkinState(0);
                            skinRecord.rosyLevel = rosyValue;
                            skinRecord.historyId = historyId;
                            skinRecord.whitenLevel = whitenValue;
                            historyRecord.settings = skinRecord;
                            controller.addHistory(historyRecord);
                        }

                        List<EditResult> results = editHelper.getResults();
                        controller.commitResults(results);
                    } else {
                        List<EditResult> results = editHelper.getResults();
                        controller.applyResults(results, hasChanges());
                    }
                }
                // The fragment is removed on both paths. confirmed is already true, so
                // applyChanges does not run again when the view is destroyed.
                controller.removeFragment(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof IController) {
            controller = (IController) activity;
        }

        if (controller != null) {
            style = controller.getTypeStyle();
            HistorySteps historySteps = controller.getHistorySteps();
            if (historySteps != null) {
                // Expects the history to have a current record. Its filterEdits seed filterItems,
                // so slider changes replace or join the filters already applied.
                HistoryRecord historyRecord = historySteps.getCurrentRecord();
                filterItems.addAll(historyRecord.filterEdits);
                skinState = new SkinState(0);
                // Only a SkinState in the record supplies starting levels. Any other settings type
                // leaves both levels at 0.
                if (historyRecord.settings instanceof SkinState) {
                    SkinState savedState = (SkinState) historyRecord.settings;
                    skinState.rosyLevel = savedState.rosyLevel;
                    skinState.whitenLevel = savedState.whitenLevel;
                }
            }
        }
        if (style == IController.TypeStyle.WHITE) {
            textColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // leaving without OK or cancel restores the previous state
        if (!confirmed) {
            applyChanges();
        }
    }

    /**
     * Shared by cancel and by onDestroyView. Without a controller it does nothing, and the
     * fragment is removed even if the session is null.
     */
    public void applyChanges() {
        if (controller != null) {
            EditorSession editHelper = controller.getEditorSession();
            if (editHelper != null) {
                List<EditResult> results = editHelper.getResults();
                controller.applyResults(results, hasChanges());
            }
            controller.removeFragment(this);
        }
    }

    @Override
    public void onDone() {

    }


    /**
     * Uses exact float comparison against the snapshots from onViewCreated, so any difference in
     * either level counts as a change.
     */
    public boolean hasChanges() {
        if (oldRosyValue != rosyValue || whitenValue != oldWhitenValue) {
            return true;
        }
        return false;
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // each whiten slider step stands for four filter steps
        whitenValue = (progress * 4) / 100f;
        // Progress 10 gives a whitenValue of 40 / 100 = 0.4, and the label shows 40 followed by a
        // space.
        whitenValueText.setText((progress * 4) + " ");
        // Keeping skinState current lets a recreated view start the slider from the live level.
        skinState.whitenLevel = whitenValue;
        filterParams.setFilterId(ImageProcess.FilterIds.SKIN_WHITEN);
        filterParams.intensity = whitenValue;
        applyFilter(filterItems, filterParams);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onRosyChanged(IndicatorSeekBar.SeekParams event) {
        // Sign is flipped: event.progress 30 becomes -0.3.
        rosyValue = -event.progress / 100f;
        // The same filterParams object that the whiten slider uses now carries the rosy id and
        // level. applyFilter copies it, so the stored whiten entry is not affected.
        filterParams.setFilterId(ImageProcess.FilterIds.SKIN_ROSY);
        filterParams.intensity = rosyValue;
        skinState.rosyLevel = rosyValue;
        applyFilter(filterItems, filterParams);
    }

    /**
     * Copies filterParams, so later slider moves don't change the entry stored in filterItems. If
     * ActionUtils finds the filter id in the list, the copy replaces the first entry with that id;
     * otherwise it is appended. Only this single filter is then turned into steps by buildSteps,
     * with all three options false, and the steps go to applySteps. filterItems is updated even
     * when the session is null.
     */
    public void applyFilter(ArrayList filterItems, FilterEdit filterParams) {
        if (controller != null) {
            if (filterParams != null) {
                FilterEdit apply = new FilterEdit();
                apply.setFilterId(filterParams.filterId);
                apply.intensity = filterParams.intensity;
                ImageProcess.FilterIds filterName = apply.filterId;
                if (ActionUtils.containsFilter(filterName, filterItems)) {
                    for (int i = 0; i < filterItems.size(); i++) {
                        FilterParamsBase item = (FilterEdit) filterItems.get(i);
                        if (item.filterId == filterName) {
                            filterItems.set(i, apply);
                            break;
                        }
                    }
                } else {
                    filterItems.add(apply);
                }
                EditorSession editHelper = controller.getEditorSession();
                if (editHelper != null) {
                    List<EditStep> results = editHelper.buildSteps(Collections.singletonList(apply), new StepOptions(false, false, false));
                    controller.applySteps(results);
                }
            }
        }
    }

    @Override
    public void onSeekTouched(IndicatorSeekBar seekBar) {

    }
}
