/*
 * Runs white-balance picking through the parent IController. When the view is created, it puts the
 * image source into edit mode 4 for WB and turns the colour picker on. OK commits the session
 * results, leaves the mode with true, and records a WB history entry built from the renderer's
 * committed edits. Cancel, and destroying the view without OK or cancel, re-apply the session
 * results, leave the mode with false, turn the picker off and remove the fragment. The confirmed
 * flag stops onDestroyView from running that cleanup again after a button has already done it.
 */
package app.editor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.galneza.EditorImageSource;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.pipeline.EditorSession;
import app.pipeline.EditResult;
import app.pipeline.HistoryRecord;

import java.util.List;

public class WhiteBalanceFragment extends Fragment implements View.OnClickListener {
    public ImageButton autoButton, colorPickerButton, okButton, cancelButton;
    public IController editorController;
    /**
     * Set by OK and cancel, so onDestroyView does not repeat the cleanup that removal triggers.
     */
    public boolean confirmed = false;
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;
    public AppCompatTextView titleText;
    public int tint, backgroundColor;
    public ConstraintLayout rootLayout;

    public WhiteBalanceFragment() {
        tint = Color.BLACK;
        backgroundColor = Color.WHITE;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.editor_fragment_white_balance, container, false);

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity parent = getActivity();
        if (parent instanceof IController) {
            editorController = (IController) parent;
        }

        if (editorController != null) {
            style = editorController.getTypeStyle();
        }
        // Only the WHITE style replaces the black tint and white background set in the
        // constructor.
        if (style == IController.TypeStyle.WHITE) {
            tint = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);

        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(R.id.editor_wb_main);
        cancelButton = view.findViewById(R.id.editor_wbCancel);
        okButton = view.findViewById(R.id.editor_wbOk);
        autoButton = view.findViewById(R.id.editor_wbAuto);
        colorPickerButton = view.findViewById(R.id.editor_wbColorPicker);
        titleText = view.findViewById(R.id.editor_wb_title);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        // The picker button starts out selected, matching the picker being enabled below.
        colorPickerButton.setSelected(true);


        if (editorController != null) {

            EditorImageSource renderer = editorController.getEditorImageSource();

            if (renderer != null && colorPickerButton != null) {
                // Mode 4 is entered here. Every exit path sets mode 0 to leave it.
                renderer.setEditMode(4, HistorySteps.HistoryIds.WB, false);
            }
            // The picker is enabled even when no image source exists. All three exit paths disable
            // it again.
            editorController.setPickerEnabled(true);
        }

        // Non-default styles recolour the background, all four buttons and the title.
        if (style != IController.TypeStyle.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(tint);
            okButton.setColorFilter(tint);
            autoButton.setColorFilter(tint);
            colorPickerButton.setColorFilter(tint);
            titleText.setTextColor(tint);
        }


    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_wbCancel) {
            confirmed = true;
            if (editorController != null) {
                if (editorController != null) {
                    EditorSession editorState = editorController.getEditorSession();
                    if (editorState != null) {
                        List<EditResult> result = editorState.getResults();
                        // Cancel passes true for the second argument unconditionally, unlike the
                        // vignette panel, which passes its hasChanged result.
                        editorController.applyResults(result, true);
                    }
                }
                EditorImageSource renderer = editorController.getEditorImageSource();
                if (renderer != null) {
                    // Cancel leaves WB mode with false; OK leaves it with true.
                    renderer.setEditMode(0, HistorySteps.HistoryIds.WB, false);
                }
                editorController.setPickerEnabled(false);
                editorController.removeFragment(this);
            }
        } else if (id == R.id.editor_wbOk) {
            confirmed = true;
            if (editorController != null) {
                EditorSession editorState = editorController.getEditorSession();
                if (editorState != null ) {
                    List<EditResult> result = editorState.getResults();
                    // Results are committed before the edit mode ends and before the history
                    // record is added.
                    editorController.commitResults(result);
                }
                EditorImageSource renderer = editorController.getEditorImageSource();
                if (renderer != null) {
                    renderer.setEditMode(0, HistorySteps.HistoryIds.WB, true);
                    // The picked balance goes into the history with the filters in force.
                    HistoryRecord record = new HistoryRecord();
                    // The record is built only when a renderer exists. Without one, OK still
                    // commits the results but adds no history.
                    record.historyId = HistorySteps.HistoryIds.WB;
                    // committedEdits is read after setEditMode has returned, so any update that
                    // call makes is included.
                    record.setEdits(renderer.committedEdits);
                    editorController.addHistory(record);
                }
                editorController.setPickerEnabled(false);
                // The picker is disabled before removal, so it is off once the panel closes.
                editorController.removeFragment(this);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // This path mirrors the cancel branch. A change to either one needs the same change in the
        // other.
        if (!confirmed) {
            if (editorController != null) {
                if (editorController != null) {
                    EditorSession editorState = editorController.getEditorSession();
                    if (editorState != null) {
                        List<EditResult> result = editorState.getResults();
                        editorController.applyResults(result, true);
                    }
                }
                EditorImageSource renderer = editorController.getEditorImageSource();
                if (renderer != null) {
                    renderer.setEditMode(0, HistorySteps.HistoryIds.WB, false);
                }
                editorController.setPickerEnabled(false);
                editorController.removeFragment(this);
            }
        }
    }
}
