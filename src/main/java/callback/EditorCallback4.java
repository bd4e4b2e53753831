package callback;

/** The tool strip's way to the editor's float panels: each call opens the panel, or closes it when open. */
public interface EditorCallback4 extends app.editor.callback.EditorCallback5, EditorCallback2 {
    void showLayoutPanel();

    void showAspectRatioPanel();

    void showBorderPanel();

    void showFreeLayout();

    /** show: bring the poster templates up (true) or send them down (false). */
    void showPosterPanel(boolean show);

    void showSplicingPanel(boolean show);

    void showMultipleLayoutPanel();
}
