package editor;

/** The editor an image sticker belongs to: double taps on the sticker open its item editor there. */
public interface ItemOwner {
}
