package app.pipeline;

import android.content.Context;

import layer.LayerController;

/** The canvas the editor's layers belong to; a layer is built with the group it draws in. */
public class ElementGroup extends LayerController implements app.options.LayerOptions {
    /** Where the layers send the steps they build themselves (a picked white balance, ...). */
    public PipeRunner runner;

    public ElementGroup(Context context) {
        super(context);
    }
}
