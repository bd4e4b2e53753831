package free;

import com.fenvaro.layerlib.pipe.PipeType;

import app.pipeline.PipeResult;

/** Loads a free collage's background picture into its layer. */
public class CutoutResult extends PipeResult {
    public CutoutResult() {
        super(PipeType.Preview);
    }
}
