package app.config;

import com.fenvaro.photos.imageprocs.PhotoParameter;

import app.pipeline.EditorConfig;

/** What a save needs besides the canvas: the output parameters and the largest bitmap allowed. */
public class SaveParams {
    public final PhotoParameter parameter;
    public int maxWidth;
    public int maxHeight;
    public EditorConfig config;

    public SaveParams(PhotoParameter parameter) {
        this.parameter = parameter;
    }
}
