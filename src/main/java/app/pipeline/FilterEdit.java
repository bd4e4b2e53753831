package app.pipeline;

import android.graphics.Bitmap;

import com.fenvaro.gpuimagefilter.ImageProcess;

import java.util.List;

/** One filter with its parameters, as the panels set it and the pipeline applies it. */
public class FilterEdit extends FilterParamsBase {

    public FilterEdit() {
    }

    public FilterEdit(ImageProcess.FilterIds filterId, float value) {
        this.filterId = filterId;
        this.value = value;
    }

    public FilterEdit copy() {
        FilterEdit c = new FilterEdit();
        c.filterId = filterId;
        c.value = value;
        c.intensity = intensity;
        c.strength = strength;
        c.radius = radius;
        c.grainFilm = grainFilm;
        c.grainRoughness = grainRoughness;
        c.centerX = centerX;
        c.centerY = centerY;
        c.position = position;
        return c;
    }

    /** The grain filter reads its film amount as value and its roughness as strength. */
    public Bitmap apply(Bitmap src) {
        if (filterId == null) return src;
        if (filterId == ImageProcess.FilterIds.GRAIN) {
            return ImageProcess.apply(src, filterId, grainFilm, grainRoughness, 0, 0, 0);
        }
        // The skin tones take the rosy panel's amount, which it keeps as intensity (the rosy one
        // negated), as their strength.
        if (filterId == ImageProcess.FilterIds.SKIN_WHITEN || filterId == ImageProcess.FilterIds.SKIN_ROSY) {
            return ImageProcess.apply(src, filterId, 0, Math.abs(intensity), 0, 0, 0);
        }
        return ImageProcess.apply(src, filterId, value * intensity, strength, radius, centerX, centerY);
    }

    /** Applies the edits in list order. */
    public static Bitmap applyAll(Bitmap src, List<? extends FilterEdit> edits) {
        Bitmap out = src;
        if (edits != null) {
            for (FilterEdit edit : edits) out = edit.apply(out);
        }
        return out;
    }

    /**
     * Puts copies of the changes into the list: an edit replaces the entry with its filter id in
     * place, a new filter id goes to the end.
     */
    public static void merge(List<FilterEdit> into, List<? extends FilterEdit> changes) {
        if (changes == null) return;
        outer:
        for (FilterEdit change : changes) {
            for (int i = 0; i < into.size(); i++) {
                if (into.get(i).filterId == change.filterId) {
                    into.set(i, change.copy());
                    continue outer;
                }
            }
            into.add(change.copy());
        }
    }
}
