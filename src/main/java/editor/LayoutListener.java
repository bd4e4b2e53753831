package editor;

/** The editor as a layout list reaches it to apply the layout picked. */
public interface LayoutListener {
}
