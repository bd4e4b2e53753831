package listener;

/** What the sticker panel hands the editor's mode back through when it closes. */
public interface StickerStateObserver {
}
