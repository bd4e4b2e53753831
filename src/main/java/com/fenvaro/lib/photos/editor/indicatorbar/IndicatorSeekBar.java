/*
 * Wraps a seek bar so that a single ActionListener hears both progress changes and the end of a
 * drag. The bar registers itself as its own change listener in the constructor. Each progress
 * change is packed into an immutable SeekParams and passed to onRosyChanged, and releasing the
 * thumb calls onSeekTouched. Both calls are skipped while no listener is set.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.listener.ActionListener;

/** A seek bar that reports its progress as SeekParams to an ActionListener. */
public class IndicatorSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /** The progress as the listener receives it. */
    public static final class SeekParams {
        public final IndicatorSeekBar seekBar;
        public final int progress;
        public final boolean fromUser;

        public SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
            this.seekBar = seekBar;
            this.progress = progress;
            this.fromUser = fromUser;
        }
    }

    public ActionListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because the bar is its own OnSeekBarChangeListener, a later setOnSeekBarChangeListener
        // call would replace these callbacks and stop the forwarding; setOnSeekChangeListener is
        // the one to use.
        setOnSeekBarChangeListener(this);
    }

    public void setOnSeekChangeListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) listener.onRosyChanged(new SeekParams(this, progress, fromUser));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onSeekTouched(this);
    }
}
