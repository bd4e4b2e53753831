/*
 * Applies a ratio and item list that were captured when the task was built to the editor activity,
 * so the update can be posted and run later. It sets the editor view's ratio, refreshes the
 * splicing controller's data from the splicing editor, and passes the items to the mosaic
 * controller. Each of these steps is skipped when its target is null.
 */
package com.fenvaro.lib.photos.editor;

import java.util.ArrayList;
import java.util.List;

public final class RadioUpdateTask implements Runnable {
    public final RatioLoadCallback owner;
    public final float current;
    public final float total;
    public final List items;

    public RadioUpdateTask(RatioLoadCallback owner, float current, float total, ArrayList items) {
        this.owner = owner;
        this.current = current;
        this.total = total;
        this.items = items;
    }

    @Override
    public final void run() {
        PhotoEditorActivity activity = this.owner.activity;
        float current = this.current;
        float total = this.total;
        List items = this.items;
        if (activity.editorView != null) {
            // The ratio is current over total; for example, 3 and 4 give 0.75.
            activity.editorView.setRadio(current * 1.0F / total);
        }

        if (activity.splicingController != null && activity.splicingEditor != null) {
            // Runs only when both the controller and the editor exist.
            activity.splicingController.splicingData = activity.splicingEditor.getSplicingData();
        }

        if (activity.mosaicController != null) {
            activity.mosaicController.itemList = items;
        }

    }
}
