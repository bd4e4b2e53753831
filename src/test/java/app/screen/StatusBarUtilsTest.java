package app.screen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilsTest {

    @Test
    public void noCutoutGivesNoExtraTopSpace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, StatusBarUtils.getStatusBarHeight(activity));
    }
}
