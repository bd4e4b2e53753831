package app.editor.ui;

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

import app.color.CustomColorItem2;
import app.editor.adapter.ColorTabAdapter;
import collage.collagemaker.photoeditor.R;
import listener.EditorListener;
import model.FreeSettings;

/**
 * The collage's background panel: a colour of the row, or the first photo blurred behind the
 * cells. Each choice shows at once; OK keeps it, cancel puts back the background the panel
 * opened with.
 */
public class BackgroundFragment extends Fragment implements View.OnClickListener, ColorTabAdapter.ColorItemListener,
        SeekBar.OnSeekBarChangeListener {
    public IController controller;
    public EditorListener editorListener;
    public ColorTabAdapter colorAdapter;
    public RecyclerView colorRecycler;
    public View blurButton;
    public SeekBar blurSeekBar;
    public View okButton;
    public View cancelButton;
    public int blurRadius = 5;
    public boolean isCustomImage;
    public int colorPosition = 0;
    public boolean isCustomColor;
    public CustomColorItem2 hueInfo;
    /** The background as the panel found it, put back on cancel. */
    public final FreeSettings openState = new FreeSettings();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof IController) {
            controller = (IController) getActivity();
            editorListener = controller.getEditorListener();
        }
        Bundle args = getArguments();
        if (args != null) {
            blurRadius = args.getInt("blurRadius", blurRadius);
            isCustomImage = args.getBoolean("isCustomImage");
            colorPosition = args.getInt("colorPosition", colorPosition);
            isCustomColor = args.getBoolean("isCustomColor");
            if (args.containsKey("hue")) {
                hueInfo = new CustomColorItem2(args.getInt("selectColor"));
                hueInfo.hue = args.getFloat("hue");
                hueInfo.moveX = args.getFloat("moveX");
                hueInfo.moveY = args.getFloat("moveY");
            }
            openState.color = args.getInt("selectColor", -1);
        }
        openState.radius = blurRadius;
        openState.isCustomImage = isCustomImage;
        openState.colorPosition = colorPosition;
        openState.isCustomColor = isCustomColor;
        openState.hueInfo = hueInfo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        colorRecycler = view.findViewById(R.id.editor_background_color_recycler);
        blurButton = view.findViewById(R.id.editor_background_blur);
        blurSeekBar = view.findViewById(R.id.editor_background_blur_seek);
        okButton = view.findViewById(R.id.editor_backgroundOk);
        cancelButton = view.findViewById(R.id.editor_backgroundCancel);
        colorAdapter = new ColorTabAdapter(getActivity());
        colorAdapter.listener = this;
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setSelectPosition(isCustomImage || isCustomColor ? -1 : colorPosition);
        blurButton.setSelected(isCustomImage);
        blurSeekBar.setProgress(blurRadius);
        blurSeekBar.setEnabled(isCustomImage);
        blurSeekBar.setOnSeekBarChangeListener(this);
        blurButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onColorChanged(int color, int position) {
        colorPosition = position;
        isCustomImage = false;
        isCustomColor = false;
        blurButton.setSelected(false);
        blurSeekBar.setEnabled(false);
        if (editorListener != null) editorListener.onColorChanged(color, position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_background_blur) {
            // The first photo, blurred, fills the background.
            isCustomImage = true;
            blurButton.setSelected(true);
            blurSeekBar.setEnabled(true);
            colorAdapter.setSelectPosition(-1);
            if (editorListener != null) {
                editorListener.onRadiusChanged(blurRadius);
                editorListener.onPathChanged(-1, null);
            }
        } else if (id == R.id.editor_backgroundCancel) {
            if (editorListener != null) editorListener.onFreeStateChanged(openState);
            if (controller != null) controller.removeFragment(this);
        } else if (id == R.id.editor_backgroundOk) {
            if (controller != null) controller.removeFragment(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        blurRadius = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (editorListener != null && isCustomImage) {
            editorListener.onRadiusChanged(blurRadius);
            editorListener.onPathChanged(-1, null);
        }
    }
}
