package app.pipeline;

import java.util.ArrayList;
import java.util.List;

/**
 * What an editor (single image, collage, free layout, poster, splicing) offers the panels: it
 * turns filter edits and history records into steps for the processing service, and reports the
 * state its items are in.
 */
public interface EditorSession {

    /** Steps that preview the given edits merged into the session's working set. */
    default List<EditStep> buildSteps(List<? extends FilterEdit> edits, StepOptions options) {
        ArrayList<FilterItem> items = new ArrayList<>();
        for (FilterEdit e : edits) {
            FilterItem item = new FilterItem();
            item.filterId = e.filterId;
            item.value = e.value;
            item.strength = e.strength;
            item.radius = e.radius;
            item.grainFilm = e.grainFilm;
            item.grainRoughness = e.grainRoughness;
            items.add(item);
        }
        return buildPipeline(items, options);
    }

    /** Steps that rebuild every item from its source through the history records, in order. */
    default List<EditStep> createSteps(List<HistoryRecord> records, boolean fromOrigin) {
        HistoryRecord last = records == null || records.isEmpty() ? null : records.get(records.size() - 1);
        return buildSteps(last == null || last.filterEdits == null ? new ArrayList<FilterEdit>() : last.filterEdits,
                new StepOptions(false, true, false));
    }

    default List<EditStep> createStepsWithOptions(List<? extends FilterEdit> edits, StepOptions options) {
        return buildSteps(edits, options);
    }

    default List<EditStep> rebuildSteps(List<? extends FilterEdit> edits, StepOptions options) {
        return buildSteps(edits, options);
    }

    default List<EditStep> restoreSteps(List<HistoryRecord> records, StepOptions options) {
        return createSteps(records, true);
    }

    /** The items' committed results. */
    default List<EditResult> getResults() {
        return getLayerItems();
    }

    /** One job that renders every item. */
    PipeOperation createRenderPipe();

    List<EditResult> getLayerItems();

    List getFilters(List list, boolean z);

    List<EditStep> buildPipeline(List<FilterItem> list, StepOptions options);
}
