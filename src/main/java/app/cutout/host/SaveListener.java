package app.cutout.host;

/** Where the save page sends its buttons. */
public interface SaveListener {
}
