package app.pipeline;

import com.fenvaro.gpuimagefilter.ImageProcess;

/**
 * The parameters of one filter. value is the tone amount (-1 to 1); strength, radius and the
 * centre (centerX, centerY, fractions of the image) serve the filters that read them; grainFilm
 * and grainRoughness serve GRAIN.
 */
public class FilterParamsBase {
    public ImageProcess.FilterIds filterId;
    public float value;
    public float intensity = 1f;
    public float strength;
    public float radius;
    public float grainFilm;
    public float grainRoughness;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public int position;

    public void setFilterId(ImageProcess.FilterIds filterId) {
        this.filterId = filterId;
    }

    public void setFilter(ImageProcess.FilterIds filterId) {
        this.filterId = filterId;
    }

    public ImageProcess.FilterIds getFilterId() {
        return filterId;
    }
}
