/*
 * process runs the steps one after another on the worker thread and reports progress after each.
 * The list of results is handed to deliver, which passes each EditResult to its item.
 */
package app.pipeline;

import android.content.Context;

import com.fenvaro.layerlib.pipe.PipeType;

import java.util.ArrayList;
import java.util.List;

/** Several steps run as one job; the results come back together, in step order. */
public class PipeResult extends PipeOperation<PipeType, List<EditResult>, Void> {
    public final ArrayList<EditStep> steps = new ArrayList<>();

    public PipeResult(PipeType pipeType) {
        super(pipeType);
    }

    public void add(EditStep step) {
        steps.add(step);
    }

    public void addSteps(List<? extends EditStep> list) {
        steps.addAll(list);
    }

    @Override
    public List<EditResult> process(Context context) throws Exception {
        ArrayList<EditResult> results = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            EditStep step = steps.get(i);
            // A step's own nonzero maxSize wins; for example, a job maxSize of 2048 gives 2048 to
            // a step left at 0.
            if (step.maxSize == 0) step.maxSize = maxSize;
            results.add(step.process(context));
            // Integer percent, so 3 steps report 33, 66, 100. With no steps the loop never divides
            // and the list comes back empty; a throwing step ends the job with no results.
            setProgress((i + 1) * 100 / steps.size());
        }
        return results;
    }
}
