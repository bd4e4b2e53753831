package editor;

/** Hears that the round focus was placed on the photo (its step can now be undone). */
public interface FocusModeListener {
    void setRoundFocusMode();
}
