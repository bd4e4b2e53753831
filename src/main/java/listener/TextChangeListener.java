package listener;

/** Hears of the text on the canvas: redrawn, reset, touched, or its text changed. */
public interface TextChangeListener {
    void onRefresh();

    void onReset();

    void onTouchStarted();

    void onTextChanged(int start, int count, String text);
}
