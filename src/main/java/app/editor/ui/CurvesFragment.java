/*
 * Lets the user move one control point of the curve with two seek bars and shows the result live.
 * Each move by the user updates the shared curve edit, draws the point on the editor's curves
 * view, and has the session build steps from that edit, which the controller applies. OK after a
 * change records a CURVES history entry from the session's filters and commits the results. Any
 * other close re-applies the session's results along with the changed flag. Both paths hide the
 * curves view and remove the fragment, so the curves view shows only while the panel is up.
 */
package app.editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import java.util.Collections;

import app.pipeline.EditorSession;
import app.pipeline.FilterEdit;
import app.pipeline.HistoryRecord;
import app.pipeline.StepOptions;
import collage.collagemaker.photoeditor.R;

/**
 * The tone curve panel: the curve runs through black, a control point and white; moving the
 * point's input and output reshapes the curve, shown over the canvas and on the photo.
 */
public class CurvesFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public IController controller;
    public SeekBar inputBar;
    public SeekBar outputBar;
    /**
     * One edit object is reused for every move; the session receives the same instance each time,
     * with new centre values.
     */
    public final FilterEdit curve = new FilterEdit(ImageProcess.FilterIds.CURVES, 0);
    /**
     * Set by the first move the user makes, and decides whether OK writes history.
     */
    public boolean changed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof IController) controller = (IController) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_curves, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        inputBar = view.findViewById(R.id.editor_curves_input);
        outputBar = view.findViewById(R.id.editor_curves_output);
        inputBar.setOnSeekBarChangeListener(this);
        outputBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.editor_curvesCancel).setOnClickListener(this);
        view.findViewById(R.id.editor_curvesOk).setOnClickListener(this);
        EditorCurvesView curves = curvesView();
        // Shown here and hidden again in onClick.
        if (curves != null) curves.setVisibility(View.VISIBLE);
    }

    private EditorCurvesView curvesView() {
        return controller == null ? null : controller.getEditorCurvesView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is ignored, and so is any move when no IController host was
        // found.
        if (!fromUser || controller == null) return;
        // The point stays off the corners, so the curve keeps black and white where they are.
        curve.centerX = 0.05f + 0.9f * inputBar.getProgress() / 100f;
        // The output maps straight across, so 0 to 100 becomes 0 to 1. Example: input 50 and
        // output 70 give the point (0.5, 0.7), and input 0 gives x 0.05.
        curve.centerY = outputBar.getProgress() / 100f;
        changed = true;
        EditorCurvesView curves = curvesView();
        if (curves != null) curves.setPoint(curve.centerX, curve.centerY);
        EditorSession session = controller.getEditorSession();
        if (session != null) {
            // Each move applies a step list built from this one edit alone.
            controller.applySteps(session.buildSteps(Collections.singletonList(curve), new StepOptions(false, false, false)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (controller == null) return;
        EditorSession session = controller.getEditorSession();
        // OK with no move takes the branch below, like cancel. With no session, nothing is
        // recorded or applied.
        if (v.getId() == R.id.editor_curvesOk && changed && session != null) {
            HistoryRecord record = new HistoryRecord();
            record.historyId = HistorySteps.HistoryIds.CURVES;
            // The history entry takes all of the session's current filters, not only the curve.
            record.setEdits(session.getFilters(null, false));
            controller.addHistory(record);
            controller.commitResults(session.getResults());
        } else if (session != null) {
            // Cancel, and OK with no move, re-apply the session's results and pass on whether any
            // move happened.
            controller.applyResults(session.getResults(), changed);
        }
        EditorCurvesView curves = curvesView();
        if (curves != null) curves.setVisibility(View.GONE);
        // Removed last, after the curves view is hidden.
        controller.removeFragment(this);
    }
}
