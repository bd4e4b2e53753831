/*
 * Implements PipeOperationListener with an empty handler, so every editor event passed to it is
 * dropped.
 */
package com.fenvaro.lib.photos.editor;

import app.pipeline.PipeOperation;
import app.pipeline.PipeOperationListener;

public final class EmptyEditorCallback implements PipeOperationListener {
    @Override
    public final void onEditorEvent(PipeOperation operation, int event) {
    }
}
