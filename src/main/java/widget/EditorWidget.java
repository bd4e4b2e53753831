package widget;

/** The canvas as the template panels see it: busy while it may not take a new template. */
public class EditorWidget {
    public boolean busy;
}
