package config;

import cutout.CutoutHelper;

/** What the host app hands the editor: its photo picker and what to do once a save returns. */
public class ConfigHolder {
    /** Opens the gallery picker again from the save panel; null when the host has none. */
    public CutoutHelper cutoutHelper;
    /** Run when the editor gives control back to the host after a save. */
    public Runnable returnAction;

    public CutoutHelper getCutoutHelper() {
        return cutoutHelper;
    }

    public void onReturn() {
        if (returnAction != null) returnAction.run();
    }
}
