package app.imageload;

import config.ConfigHolder;

/** The app-wide holder of what the host app configures for the editor. */
public final class AppConfig {
    private static final ConfigHolder HOLDER = new ConfigHolder();

    private AppConfig() {
    }

    public static ConfigHolder getHolder() {
        return HOLDER;
    }

    public static ConfigHolder getInstance() {
        return HOLDER;
    }

    public static ConfigHolder getConfigHolder() {
        return HOLDER;
    }
}
