package app.editor.control;

import com.fenvaro.photos.imageprocs.AspectRatio;

/** Hears the canvas ratio picked in the ratio panel. */
public interface RatioChangeListener {
    void onRatioChanged(int position, AspectRatio ratio);
}
