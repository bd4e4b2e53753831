/*
 * Checks that vector stickers fetched from a local content server load through Glide. The first
 * setUp starts that server once from a local content directory and points this process at it. load
 * builds an SVG sticker for a download path and submits it to Glide. It then spins the main looper
 * until the request finishes, keeping either the drawable or the exception for the test to assert
 * on.
 */
package app.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.fenvaro.lib.photos.download.bean.Sticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import contentserver.ContentServer;

/** Vector stickers downloaded from the content server stand-in become drawables through Glide's loader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateLoaderTest {
    /**
     * Static so that both tests share one server instead of each starting its own.
     */
    private static ContentServer server;
    private Drawable loaded;
    private Exception failure;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new ContentServer(new File("stubs/contentserver/content"), 0);
            server.useInThisProcess(File.createTempFile("content-trust", ".p12"));
        }
    }

    private void load(String downloadPath) {
        Sticker sticker = new Sticker(7001, "sticker", "square");
        sticker.isSvg = true;
        sticker.type = 1;
        sticker.downloadPath = downloadPath;
        // As the sticker lists load it: Glide finds the sticker loader through the app's Glide module.
        FutureTarget<Drawable> target = Glide.with(RuntimeEnvironment.getApplication()).load(sticker).submit();
        // Idles the main looper so that work Glide posts there can run. The loop has no limit, so
        // a request that never completes hangs the test.
        while (!target.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        try {
            // A failed load surfaces from Future.get as an exception. Its cause is what the
            // failing-load test inspects.
            loaded = target.get();
        } catch (Exception e) {
            failure = e;
        }
    }

    @Test
    public void downloadedSvgStickerDrawsItsShapesScaledToTheBounds() {
        load("STICKER/vector/square.svg");
        assertNull(failure);
        // The intrinsic width comes from the SVG's own size, not from the 40-pixel bounds set
        // below.
        assertEquals(20, loaded.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        loaded.setBounds(0, 0, 40, 40);
        loaded.draw(new Canvas(bitmap));
        // The square spans 5..15 of a 20-unit viewBox: 10..30 of the 40-pixel bounds.
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        // A point near the square's lower-left corner still falls inside the painted 10..30 range.
        assertEquals(Color.RED, bitmap.getPixel(11, 28));
        // Left of the square, no shape paints, so the bitmap keeps its transparent 0.
        assertEquals(0, bitmap.getPixel(5, 20));
        assertEquals(0, bitmap.getPixel(34, 34));
    }

    @Test
    public void stickerThatIsNotVectorXmlFailsTheLoad() {
        // A JSON file is not vector XML, so the parse fails and Glide reports the load as failed.
        load("STICKER/shapes/sticker.json");
        assertNull(loaded);
        assertTrue(failure.getCause() instanceof GlideException);
    }
}
