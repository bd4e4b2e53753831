package filter;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import com.fenvaro.cutoutfilterlib.filter.FilterManager;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

import sticker.absorb.AbsorbSticker;
import util.TypedPair;

/**
 * A filtering of a sticker's picture: the source (bitmap and name), the engine, the filter and
 * the edge to run (either may be null), and the sticker that takes the result.
 */
public final class FilterRequest {
    public final Pair<Bitmap, String> source;
    public final FilterManager engine;
    public final TypedPair<?, ? extends ImageFilter> pair;
    public TypedPair<?, ? extends ImageFilter> edgeFilterPair;
    public AbsorbSticker sticker;

    public FilterRequest(Pair<Bitmap, String> source, FilterManager engine, TypedPair<?, ? extends ImageFilter> pair) {
        this.source = source;
        this.engine = engine;
        this.pair = pair;
    }
}
