package app.listener;

import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;

/** Hears an IndicatorSeekBar: each progress change, and the end of a touch on it. */
public interface ActionListener {
    void onRosyChanged(IndicatorSeekBar.SeekParams params);

    void onSeekTouched(IndicatorSeekBar seekBar);

    default void onDone() {
    }
}
