package callback;

/** The multiple collage's layout panel, as the collage edit panel reports to it. */
public interface CollageFragmentHost extends editor.LayoutListener {
}
