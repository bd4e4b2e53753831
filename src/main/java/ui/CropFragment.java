package ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.galneza.EditorImageSource;
import app.pipeline.HistoryRecord;
import collage.collagemaker.photoeditor.R;

/**
 * The crop panel: a frame over the photo, free or of a fixed ratio. OK keeps the part of the
 * photo inside the frame (a step of the history); cancel leaves the photo as it was.
 */
public class CropFragment extends Fragment implements View.OnClickListener {
    /** The ratios of the panel's buttons, width / height; 0 is free. */
    public static final float[] RATIOS = {0f, 1f, 4f / 3f, 3f / 4f, 16f / 9f};
    private static final int[] RATIO_IDS = {R.id.editor_crop_free, R.id.editor_crop_1_1, R.id.editor_crop_4_3,
            R.id.editor_crop_3_4, R.id.editor_crop_16_9};

    public PhotoEditorActivity activity;
    /** The frame when the panel opened, and the one last applied. */
    public final RectF cropRect = new RectF(0, 0, 1, 1);
    public final RectF lastCropRect = new RectF(0, 0, 1, 1);
    public float cropRatio;
    public float lastCropRatio;
    public boolean hasCrop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof PhotoEditorActivity) {
            activity = (PhotoEditorActivity) getActivity();
        }
        if (getArguments() != null) {
            hasCrop = getArguments().getBoolean("key_has_crop");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        for (int id : RATIO_IDS) view.findViewById(id).setOnClickListener(this);
        view.findViewById(R.id.editor_cropOk).setOnClickListener(this);
        view.findViewById(R.id.editor_cropCancel).setOnClickListener(this);
        if (activity != null) {
            CropControllerView frame = activity.cropView;
            frame.cropRect.set(0, 0, 1, 1);
            fitBounds(frame);
            frame.select(0, cropRatio);
            frame.show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < RATIO_IDS.length; i++) {
            if (id == RATIO_IDS[i] && activity != null) {
                cropRatio = RATIOS[i];
                fitBounds(activity.cropView);
                activity.cropView.select(i, cropRatio);
                return;
            }
        }
        if (id == R.id.editor_cropOk && activity != null) {
            apply();
            close();
        } else if (id == R.id.editor_cropCancel) {
            close();
        }
    }

    /** The frame's bounds become the photo as shown; the crop view lies over the canvas view. */
    private void fitBounds(CropControllerView frame) {
        RectF image = activity.singleEditor == null ? null : activity.singleEditor.imageRect;
        if (image == null || image.isEmpty() || frame.getWidth() == 0 || frame.getHeight() == 0) return;
        float dx = activity.editorView.getLeft() - frame.getLeft();
        float dy = activity.editorView.getTop() - frame.getTop();
        frame.imageBounds.set((image.left + dx) / frame.getWidth(), (image.top + dy) / frame.getHeight(),
                (image.right + dx) / frame.getWidth(), (image.bottom + dy) / frame.getHeight());
    }

    /** The frame, turned into the part of the photo as opened, becomes a crop step. */
    private void apply() {
        EditorImageSource photo = activity.singleEditor;
        CropControllerView frame = activity.cropView;
        RectF image = photo == null ? null : photo.imageRect;
        if (image == null || image.isEmpty() || frame.getWidth() == 0) return;
        // The frame is kept as fractions of the crop view, which lies over the canvas view.
        float left = frame.getLeft() - activity.editorView.getLeft() + frame.cropRect.left * frame.getWidth();
        float top = frame.getTop() - activity.editorView.getTop() + frame.cropRect.top * frame.getHeight();
        float right = left + frame.cropRect.width() * frame.getWidth();
        float bottom = top + frame.cropRect.height() * frame.getHeight();
        RectF shown = new RectF(clamp((left - image.left) / image.width()), clamp((top - image.top) / image.height()),
                clamp((right - image.left) / image.width()), clamp((bottom - image.top) / image.height()));
        if (shown.width() <= 0 || shown.height() <= 0) return;
        RectF current = photo.crop;
        RectF crop = new RectF(current.left + shown.left * current.width(), current.top + shown.top * current.height(),
                current.left + shown.right * current.width(), current.top + shown.bottom * current.height());
        frame.commit();
        lastCropRect.set(crop);
        lastCropRatio = cropRatio;
        HistoryRecord record = new HistoryRecord();
        record.historyId = HistorySteps.HistoryIds.CROP;
        record.crop = crop;
        record.setEdits(photo.committedEdits);
        activity.addHistory(record);
        // The photo is rebuilt through the steps in force, the crop now last of them; the canvas
        // takes the shape of the part kept once it is shown.
        java.util.List<app.pipeline.EditStep> steps = photo.createSteps(activity.historySteps.getActiveRecords(), false);
        steps.get(0).setCallback(result -> activity.fitCanvasTo(photo.currentBitmap));
        activity.processSteps(steps);
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(1, v));
    }

    private void close() {
        if (activity != null) {
            activity.cropView.animatePanel(false);
            activity.setFilterViewsHidden(false);
            activity.removeFragment(this);
        }
    }
}
