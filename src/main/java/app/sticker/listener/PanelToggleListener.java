package app.sticker.listener;

/** A panel that can be folded away. */
public interface PanelToggleListener {
    void showPanel();
}
