package theme;

import android.content.res.Configuration;

/** The night mode (Configuration.UI_MODE_NIGHT_*) the editor screens' theme is drawn for. */
public final class ThemeSettings {
    public static int nightMode = Configuration.UI_MODE_NIGHT_NO;

    private ThemeSettings() {
    }
}
