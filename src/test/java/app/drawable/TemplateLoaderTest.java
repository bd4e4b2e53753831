package app.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.fenvaro.lib.photos.download.bean.Sticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;

import contentserver.ContentServer;

/** Vector stickers downloaded from the content server stand-in become drawables through Glide's loader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateLoaderTest {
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
        ModelLoader<Sticker, Drawable> loader = new TemplateLoaderFactory(RuntimeEnvironment.getApplication()).build(null);
        loader.buildLoadData(sticker, 0, 0, new Options()).fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<Drawable>() {
            @Override
            public void onDataReady(Drawable data) {
                loaded = data;
            }

            @Override
            public void onLoadFailed(Exception e) {
                failure = e;
            }
        });
    }

    @Test
    public void downloadedSvgStickerDrawsItsShapesScaledToTheBounds() {
        load("STICKER/vector/square.svg");
        assertNull(failure);
        assertEquals(20, loaded.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        loaded.setBounds(0, 0, 40, 40);
        loaded.draw(new Canvas(bitmap));
        // The square spans 5..15 of a 20-unit viewBox: 10..30 of the 40-pixel bounds.
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        assertEquals(Color.RED, bitmap.getPixel(11, 28));
        assertEquals(0, bitmap.getPixel(5, 20));
        assertEquals(0, bitmap.getPixel(34, 34));
    }

    @Test
    public void stickerThatIsNotVectorXmlFailsTheLoad() {
        load("STICKER/shapes/sticker.json");
        assertNull(loaded);
        assertTrue(failure instanceof XmlPullParserException);
    }
}
