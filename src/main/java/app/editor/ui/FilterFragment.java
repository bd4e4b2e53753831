/*
 * A filters panel of colour presets, each made of five tone edits scaled by an intensity. Tapping
 * a preset in the horizontal list calls select, which sets selectedIndex and changed, redraws the
 * list and previews the preset: presetEdits scales the preset's row by intensity, the session
 * turns the edits into steps, and the controller applies them. OK after a change adds a FILTER
 * history record and commits the session's results; any other tap applies the results with the
 * changed flag. In both cases the panel is then removed.
 */
package app.editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.gpuimagefilter.ImageProcess.FilterIds;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import java.util.ArrayList;
import java.util.List;

import app.pipeline.EditorSession;
import app.pipeline.FilterEdit;
import app.pipeline.HistoryRecord;
import app.pipeline.StepOptions;
import collage.collagemaker.photoeditor.R;

/**
 * The filters panel: colour presets, each a set of tone edits, applied at the intensity of the
 * editor's intensity bar. OK keeps the preset as a history step; cancel shows the photo as it was.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {
    /** Preset names and their edits: {brightness, contrast, saturation, temperature, tint}. */
    static final int[] NAMES = {R.string.editor_filter_none, R.string.editor_filter_warm, R.string.editor_filter_cool,
            R.string.editor_filter_mono, R.string.editor_filter_vivid, R.string.editor_filter_fade};
    /**
     * Rows line up with NAMES and columns with IDS; the None row is all zeros, so it previews an
     * unchanged photo.
     */
    static final float[][] PRESETS = {{0, 0, 0, 0, 0}, {0.05f, 0.1f, 0.1f, 0.5f, 0}, {0, 0.1f, 0, -0.5f, 0.1f},
            {0, 0.2f, -1f, 0, 0}, {0.05f, 0.3f, 0.6f, 0, 0}, {0.15f, -0.35f, -0.3f, 0.1f, 0}};
    /**
     * The column order of PRESETS: brightness, contrast, saturation, temperature, tint.
     */
    static final FilterIds[] IDS = {FilterIds.BRIGHTNESS, FilterIds.CONTRAST, FilterIds.SATURATION, FilterIds.TEMPERATURE, FilterIds.TINT};

    /**
     * Null when the host is not an IController; onClick then returns before removing the panel.
     */
    public IController controller;
    public RecyclerView presetList;
    public View restoreView;
    public View animatedView;
    public View targetView;
    public boolean isAnimating;
    /** The intensity bar's value, 0 to 1. */
    public float intensity = 1f;
    /** True while the intensity bar edits a target view rather than the photo. */
    public boolean isActive;
    public boolean isCustom;
    public boolean skipUpdate;
    public Object listener;
    /**
     * -1 until a preset is tapped: presetEdits then gives five zero edits and refreshPreview shows
     * nothing.
     */
    public int selectedIndex = -1;
    /**
     * Set by select and never cleared; OK records history only when it is true.
     */
    public boolean changed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof IController) controller = (IController) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        restoreView = view.findViewById(R.id.editor_filter_bottom);
        // The list is both the preset list and the view kept as animatedView.
        animatedView = presetList = view.findViewById(R.id.editor_filter_list);
        presetList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        presetList.setAdapter(new PresetAdapter());
        view.findViewById(R.id.editor_filterCancel).setOnClickListener(this);
        view.findViewById(R.id.editor_filterOk).setOnClickListener(this);
    }

    /** The edits of the preset picked, at the current intensity. */
    public List<FilterEdit> presetEdits() {
        ArrayList<FilterEdit> edits = new ArrayList<>();
        for (int i = 0; i < IDS.length; i++) {
            // Each edit is the preset value times intensity: Warm at intensity 0.5 gives
            // temperature 0.25 and contrast 0.05, and Mono at 1 gives saturation -1.
            edits.add(new FilterEdit(IDS[i], selectedIndex < 0 ? 0 : PRESETS[selectedIndex][i] * intensity));
        }
        return edits;
    }

    /** Shows the preset at the current intensity. */
    public void refreshPreview() {
        EditorSession session = controller == null ? null : controller.getEditorSession();
        if (session != null && selectedIndex >= 0) {
            controller.applySteps(session.buildSteps(presetEdits(), new StepOptions(false, false, false)));
        }
    }

    public void applyValue(View view) {
        // Because intensity runs from 0 to 1, it can be used directly as an alpha value.
        if (view != null) view.setAlpha(intensity);
    }

    public void select(int index) {
        selectedIndex = index;
        changed = true;
        refreshPreview();
        // The whole list is redrawn so the selected state moves from the old item to the new one.
        presetList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (controller == null) return;
        EditorSession session = controller.getEditorSession();
        if (v.getId() == R.id.editor_filterOk && changed && session != null) {
            HistoryRecord record = new HistoryRecord();
            record.historyId = HistorySteps.HistoryIds.FILTER;
            // The record keeps the preset index, but its edits come from the session's filters,
            // not from presetEdits.
            record.index = selectedIndex;
            record.setEdits(session.getFilters(null, false));
            controller.addHistory(record);
            controller.commitResults(session.getResults());
        } else if (session != null) {
            // Cancel, or OK without a change, applies the session's results, and the changed flag
            // tells the controller whether a preview was shown.
            controller.applyResults(session.getResults(), changed);
        }
        controller.removeFragment(this);
    }

    final class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_filter_item, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView label = (TextView) holder.itemView;
            label.setText(NAMES[position]);
            label.setSelected(position == selectedIndex);
            // The position is read when the tap happens, not when the item was bound.
            label.setOnClickListener(v -> select(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // The count comes from NAMES, so PRESETS needs at least as many rows.
            return NAMES.length;
        }
    }
}
