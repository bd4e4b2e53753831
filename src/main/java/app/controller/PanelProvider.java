package app.controller;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/** The free collage's operate strip's way to the photo in hand (owner.currentLayer). */
public class PanelProvider {
    public final PhotoEditorActivity owner;

    public PanelProvider(PhotoEditorActivity owner) {
        this.owner = owner;
    }
}
