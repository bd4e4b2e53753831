/*
 * Final pipeline operation that carries the photo parameters and the result bitmap that
 * FinalImageProcessor reads when saving. Its inherited callback receives the saved file's Uri, and
 * serialize writes nothing.
 */
package app.editor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.JsonWriter;

import com.fenvaro.layerlib.EditorView;
import com.fenvaro.photos.imageprocs.PhotoParameter;
import com.fenvaro.layerlib.pipe.PipeType;

import app.pipeline.PipeOperation;

public final class FinalProcessTask extends PipeOperation<PipeType, Uri, Void> {

    public final PhotoParameter parameter;
    public Bitmap bitmap;

    public FinalProcessTask(EditorView view, PhotoParameter parameter, Bitmap bitmap) {
        super(PipeType.Final);
        this.parameter = parameter;
        this.bitmap = bitmap;
    }

    @Override
    public final void serialize(JsonWriter json) {
    }

}
