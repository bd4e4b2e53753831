/*
 * Panel that edits the brush layer the editor hands in through the layer field. onViewCreated
 * wires the views and takes their starting colour and width from the layer's current brush. After
 * that, the colour list, the seek bar and the undo button write straight into that brush. Cancel
 * and OK act through the hosting activity, as IController, to drop the layer or close the panel.
 * Each action checks layer and controller for null, so a panel opened without them still shows but
 * changes nothing.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.controller.IController;

import app.brush.BrushElement;
import app.editor.adapter.ColorTabAdapter;
import app.galneza.BrushTouchController;
import collage.collagemaker.photoeditor.R;

/**
 * The draw panel: a finger draws strokes on the canvas in the colour and width chosen here. Undo
 * takes the last stroke away; OK keeps the drawing as a layer, cancel takes the layer away.
 */
public class BrushFragment extends Fragment implements View.OnClickListener, ColorTabAdapter.ColorItemListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * This is null when the hosting activity is not an IController; cancel and OK then cannot
     * close the panel.
     */
    public IController controller;
    /** The layer the strokes go to, given by the editor when it opens the panel. */
    public BrushTouchController layer;
    public ColorTabAdapter colorAdapter;
    public RecyclerView colorRecycler;
    public SeekBar sizeSeekBar;
    public View undoButton;
    public View confirmButton;
    public View cancelButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof IController) {
            controller = (IController) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_brush, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        colorRecycler = view.findViewById(R.id.editor_brush_color_recycler);
        sizeSeekBar = view.findViewById(R.id.editor_brush_size);
        undoButton = view.findViewById(R.id.editor_brush_undo);
        confirmButton = view.findViewById(R.id.editor_brushOk);
        cancelButton = view.findViewById(R.id.editor_brushCancel);
        colorAdapter = new ColorTabAdapter(getActivity());
        colorAdapter.listener = this;
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
        // layer must be set before the view is created for the controls to start at the brush's
        // values; if it is set later, they keep their defaults.
        BrushElement brush = brush();
        if (brush != null) {
            colorAdapter.setSelectedColor(brush.color);
            // This is set before the listener is attached below, so the starting width does not
            // come back through onProgressChanged.
            sizeSeekBar.setProgress(brush.brushSize);
        }
        sizeSeekBar.setOnSeekBarChangeListener(this);
        undoButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /** The strokes in hand, or null. */
    public BrushElement brush() {
        // Reads the layer's current element on each call, so the panel always acts on the brush
        // the layer holds now.
        return layer == null ? null : layer.current;
    }

    @Override
    public void onColorChanged(int color, int position) {
        BrushElement brush = brush();
        if (brush != null) brush.color = color;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        BrushElement brush = brush();
        // The bar's left end gives 0, which becomes 1, so a stroke is never zero wide.
        if (brush != null) brush.setBrushSize(Math.max(1, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_brush_undo) {
            BrushElement brush = brush();
            if (brush != null) brush.undo();
        } else if (id == R.id.editor_brushCancel) {
            // Cancel removes the whole layer from the manager, which drops every stroke drawn
            // while the panel was open, and then closes the panel.
            if (layer != null && controller != null) controller.getLayerManager().removeLayer(layer);
            if (controller != null) controller.removeFragment(this);
        } else if (id == R.id.editor_brushOk) {
            // OK keeps the layer with its strokes and only clears its selection before closing.
            if (layer != null) layer.clearSelection();
            if (controller != null) controller.removeFragment(this);
        }
    }
}
