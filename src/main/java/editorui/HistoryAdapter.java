/*
 * Shows the activity's history steps as a list and sends taps back to the activity. The row count
 * and each row's text are read from activity.historySteps on every call, so the adapter keeps no
 * copy of the history. It registers with the pipeline manager when built and redraws all rows
 * whenever the layers change. A tap passes the row's position to jumpToHistory.
 */
package editorui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.pipeline.HistoryRecord;
import app.pipeline.PipelineManager;
import collage.collagemaker.photoeditor.R;

/**
 * The editor's history list: one row a recorded step, the step in force marked. A tap goes back
 * (or forward) to that step. The rows follow the history and the canvas's layers.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.StepHolder> implements PipelineManager.Listener {
    public final PhotoEditorActivity activity;
    public final LayoutInflater inflater;

    public HistoryAdapter(PhotoEditorActivity activity, PipelineManager layers) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // Registering here is what lets onLayersChanged reach this list; without it the rows would
        // go stale after a step.
        layers.listeners.add(this);
    }

    @Override
    public void onLayersChanged() {
        // The whole list is rebound because the change is not reported row by row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        HistorySteps steps = activity.historySteps;
        // Before any history exists the list is empty instead of failing.
        return steps == null ? 0 : steps.historyList.size();
    }

    @Override
    public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StepHolder(inflater.inflate(R.layout.editor_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StepHolder holder, int position) {
        HistoryRecord record = activity.historySteps.historyList.get(position);
        // A step's label is its id's enum name in lower case with spaces for underscores, so a
        // name such as ADD_TEXT shows as "add text"; a null id shows an empty row.
        holder.name.setText(record.historyId == null ? "" : record.historyId.name().toLowerCase().replace('_', ' '));
        // currentIndex counts the steps applied, so the marked row is one before it: with
        // currentIndex 3, the row at position 2 is selected.
        holder.itemView.setSelected(position == activity.historySteps.currentIndex - 1);
    }

    public final class StepHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView name;

        public StepHolder(View view) {
            super(view);
            name = view.findViewById(R.id.editor_history_item_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes for a row being removed or while the list waits to be rebound;
            // such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                activity.jumpToHistory(position);
            }
        }
    }
}
