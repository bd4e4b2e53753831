package callback;

/**
 * What the cutout background screens (save page, background shops) get from CallbackFactory's
 * provider: the host app's side of the background editor. The save page offers a new cutout only
 * while one is there.
 */
public class BackgroundCallback {
}
