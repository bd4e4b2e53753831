/*
 * Lets the user adjust a vignette's radius and strength with two seek bars. onCreate copies the
 * filter edits of the current history record into appliedFilters. onViewCreated looks for a
 * vignette among them and seeds the bars and originalFilter from it. Each user drag rebuilds
 * currentFilter, puts it into appliedFilters, and sends steps for it to the controller as a
 * preview. OK adds a history record and commits results when hasChanged is true. Cancel, or
 * leaving without OK or cancel, re-applies the session results and removes the fragment. The
 * confirmed flag stops onDestroyView from repeating that work.
 */
package app.editor.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

import collage.collagemaker.photoeditor.R;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import app.pipeline.StepOptions;

import app.pipeline.EditorSession;
import app.pipeline.FilterEdit;
import app.pipeline.EditStep;
import app.pipeline.EditResult;
import app.pipeline.HistoryRecord;
import app.editor.util.ActionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VignetteFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public AppCompatImageButton okButton, cancelButton, resetButton;
    public AppCompatSeekBar vignetteSeekBar, strengthSeekBar;
    public IController controller;
    public EditorSession editorState;
    public AppCompatTextView vignetteValue, strengthValueText, titleText, strengthNameText
            , radiusNameText;
    /**
     * strength and radius run from 0 to 100. The strength bar uses half that scale (value = 2 ×
     * progress) and the radius bar a quarter (value = 4 × progress).
     */
    public int strength = 50, tint, backgroundColor, thumbColor, progressColor, radius = 0;
    public FilterEdit originalFilter, currentFilter;
    public ArrayList<FilterEdit> appliedFilters;
    /**
     * Set by OK and cancel, so the onDestroyView that follows removal does not call refreshEditor
     * a second time.
     */
    public boolean confirmed = false;
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;
    public ConstraintLayout mainLayout;

    public VignetteFragment() {
        tint = Color.BLACK;
        backgroundColor = Color.WHITE;
        thumbColor = Color.BLACK;
        progressColor = Color.BLACK;
        // appliedFilters is a separate list, so replacing its vignette entry does not change the
        // record's own filterEdits list.
        appliedFilters = new ArrayList<>();
        currentFilter = new FilterEdit();
        // originalFilter keeps these constructor defaults unless a stored vignette is found.
        // hasChanged compares against it.
        originalFilter = new FilterEdit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity parent = getActivity();
        if (parent instanceof IController) {
            controller = (IController) parent;
        }
        if (controller != null) {
            style = controller.getTypeStyle();

            editorState = controller.getEditorSession();

            HistorySteps history = controller.getHistorySteps();
            if (history != null) {
                HistoryRecord record = history.getCurrentRecord();

                // Only references are copied. The FilterEdit objects stay shared with the history
                // record.
                appliedFilters.addAll(record.filterEdits);
            }
        }
        if (style == IController.TypeStyle.WHITE) {
            tint = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_vignette, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        vignetteSeekBar = view.findViewById(R.id.editor_vignette_seek_bar);
        cancelButton = view.findViewById(R.id.editor_vignetteCancel);
        okButton = view.findViewById(R.id.editor_vignetteOk);
        resetButton = view.findViewById(R.id.editor_vignette_reset);
        vignetteValue = view.findViewById(R.id.editor_vignette_value);
        mainLayout = view.findViewById(R.id.editor_vignette_main);
        titleText = view.findViewById(R.id.editor_vignette_title);
        strengthNameText = view.findViewById(R.id.editor_vignette_strength_name);
        strengthSeekBar = view.findViewById(R.id.editor_vignette_strength_seek_bar);
        strengthValueText = view.findViewById(R.id.editor_vignette_strength_value);
        radiusNameText = view.findViewById(R.id.editor_vignette_radius_name);


        // One listener serves both bars. onProgressChanged tells them apart by view id.
        vignetteSeekBar.setOnSeekBarChangeListener(this);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        strengthSeekBar.setOnSeekBarChangeListener(this);

        // Without a controller, currentFilter stays the FilterEdit built in the constructor.
        if (controller != null) {

            // look for a vignette already applied in the current history step
            ImageProcess.FilterIds vignetteId = ImageProcess.FilterIds.VIGNETTE;
            FilterEdit vignette = null;
            for (FilterEdit edit : appliedFilters) {
                if (vignetteId == edit.filterId) {
                    vignette = edit;
                    break;
                }
            }

            // Null when no vignette is found; it is replaced by a fresh FilterEdit below.
            currentFilter = vignette;

            if (currentFilter != null) {
                // Maps the stored values back to seek-bar scale values. For example, radius 0.25
                // gives 25 and strength 0.1 gives 10.
                radius = (int) Math.round(100 * currentFilter.radius);
                strength = (int) Math.round(100 * currentFilter.strength);
                // Matching originalFilter to the stored values makes hasChanged false until a bar
                // moves.
                originalFilter.strength = currentFilter.strength;
                originalFilter.radius = currentFilter.radius;
                strengthValueText.setText(strength + " ");
                vignetteValue.setText(radius + "");
                // These reverse the drag scale with integer division. For example, strength 10
                // gives progress 5, but radius 25 gives progress 6, which a later drag maps back
                // to 24.
                strengthSeekBar.setProgress(strength / 2);
                vignetteSeekBar.setProgress(radius / 4);

            } else {
                // With no stored vignette, originalFilter keeps its defaults and the bars keep
                // their layout values.
                currentFilter = new FilterEdit();
            }
        }

        // Only non-default styles repaint the panel, buttons, labels and both seek bars.
        if (style != IController.TypeStyle.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
            resetButton.setColorFilter(tint);
            vignetteValue.setTextColor(tint);
            cancelButton.setColorFilter(tint);
            okButton.setColorFilter(tint);
            titleText.setTextColor(tint);
            strengthNameText.setTextColor(tint);
            strengthValueText.setTextColor(tint);
            radiusNameText.setTextColor(tint);

            Drawable thumb = vignetteSeekBar.getThumb();
            if (thumb != null)
                thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);

            Drawable progress = vignetteSeekBar.getProgressDrawable();
            if (progress != null)
                progress.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);

            Drawable thumb2 = strengthSeekBar.getThumb();
            if (thumb2 != null)
                thumb2.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);

            Drawable progress2 = strengthSeekBar.getProgressDrawable();
            if (progress2 != null)
                progress2.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        }


    }

    /**
     * Re-applies the session's results, passing whether the vignette differs from originalFilter,
     * then removes this fragment. Cancel and onDestroyView reach it. removeFragment runs even when
     * the session is null.
     */
    public final void refreshEditor() {
        if (controller != null) {
            EditorSession editorState = controller.getEditorSession();
            if (editorState != null) {
                List<EditResult> result = editorState.getResults();
                controller.applyResults(result, hasChanged());
            }
            controller.removeFragment(this);
        }
    }

    /**
     * Builds a new currentFilter from the seek-bar values on every call. For example, strength 80
     * and radius 40 give 0.8 and 0.4. The new filter replaces the vignette entry of
     * appliedFilters, or is added if absent.
     */
    public final void applyVignette() {

        // editorState is only set from the controller in onCreate, so inside this block the
        // controller is non-null. With no session, nothing happens and appliedFilters is left as
        // it was.
        if (editorState != null) {
            currentFilter = new FilterEdit();

            float strength = (float) this.strength / (float) 100;

            float radius = (float) this.radius / (float) 100;
            currentFilter.strength = strength;
            currentFilter.radius = radius;

            ImageProcess.FilterIds filterId = ImageProcess.FilterIds.VIGNETTE;

            currentFilter.setFilterId(filterId);

            FilterEdit filter = currentFilter;

            // Only the first entry with the vignette id is replaced, so appliedFilters keeps at
            // most one vignette added by this method.
            if (ActionUtils.containsFilter(filterId, appliedFilters)) {

                for (int i = 0; i < appliedFilters.size(); i++) {
                    if (appliedFilters.get(i).filterId == filterId) {
                        appliedFilters.set(i, filter);
                        break;
                    }
                }

            } else {
                appliedFilters.add(filter);
            }

            if (appliedFilters.size() > 0) {
                StepOptions postOrder = new StepOptions(false, false, false);

                // Only the new vignette is turned into steps, not the whole appliedFilters list.
                // All three StepOptions flags are false.
                List<EditStep> result = editorState.buildSteps(Collections.singletonList(currentFilter), postOrder);

                controller.applySteps(result);
            } else {
                List<EditResult> result = editorState.getResults();
                controller.applyResults(result, hasChanged());
            }

        }


    }

    /**
     * Compares the float values exactly and is false when either filter is null. For example,
     * moving the radius from 0.25 to 0.24 makes it true, and moving it back to 0.25 makes it false
     * again.
     */
    public final boolean hasChanged() {
        boolean changed;
        if (originalFilter != null && currentFilter != null) {
            changed = currentFilter.strength != originalFilter.strength
                    || currentFilter.radius != originalFilter.radius;
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // confirmed is set before removal, so the onDestroyView that removal triggers skips
        // refreshEditor.
        if (id == R.id.editor_vignetteCancel) {
            confirmed = true;
            refreshEditor();

        } else if (id == R.id.editor_vignetteOk) {
            confirmed = true;
            if (controller != null) {
                EditorSession editorState = controller.getEditorSession();
                if (editorState != null) {
                    // With no change, no history is added and the results are only re-applied.
                    if (hasChanged()) {
                        if (controller != null) {
                            // The record stores the new vignette along with the full
                            // appliedFilters list as they stand when OK is pressed.
                            HistoryRecord history = new HistoryRecord();
                            history.historyId = HistorySteps.HistoryIds.VIGNETTE;
                            history.filterEdit = currentFilter;
                            history.setFilters(appliedFilters);
                            controller.addHistory(history);
                        }
                        List<EditResult> result = editorState.getResults();
                        controller.commitResults(result);
                    } else {
                        List<EditResult> result = editorState.getResults();
                        controller.applyResults(result, hasChanged());
                    }
                }

                // Runs even when the session is null, so OK always closes the panel when a
                // controller exists.
                controller.removeFragment(this);
            }

        } else if (id == R.id.editor_vignette_reset) {
            // Reset sets strength to 100, which puts the bar at 50, and leaves radius as it is. It
            // stays disabled until the user drags a bar again.
            strength = 100;
            resetButton.setEnabled(false);
            strengthSeekBar.setProgress(strength / 2);
            strengthValueText.setText(strength + "");
            applyVignette();
        }

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from onViewCreated and reset arrive with fromUser false, so they do
        // not trigger applyVignette.
        if (fromUser) {
            resetButton.setEnabled(true);

            if (seekBar.getId() == R.id.editor_vignette_strength_seek_bar) {
                // Example: progress 40 gives strength 80, sent to the filter as 0.8.
                strength = 2 * progress;
                strengthValueText.setText(strength + "");
                applyVignette();
            } else if (seekBar.getId() == R.id.editor_vignette_seek_bar) {
                // Example: progress 10 gives radius 40, sent to the filter as 0.4.
                radius = 4 * progress;
                vignetteValue.setText(radius + "");
                applyVignette();
            }


        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Leaving any other way re-applies the session results and removes the fragment.
        if (!confirmed) {
            refreshEditor();
        }
    }
}
