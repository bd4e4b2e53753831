package device;

import com.fenvaro.collage2.activity.HomePageApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the program from its launcher activity as a device would and
 * plays the user's steps. Not a test (surefire runs it only when named):
 * mvn -B test -Dtest=StartCommand -Dphotos=FOLDER -Dsteps="tap:Agree; tap:Collage; back" [-Dout=DIR]
 * Steps are separated by ";" or new lines; -Dsteps=@FILE reads them from a file. The photos are
 * copied onto the device, so FOLDER stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomePageApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = Device.PopupWindows.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
    @Test
    public void run() throws Exception {
        String photos = System.getProperty("photos");
        Device.serveMedia(photos == null || photos.isEmpty() ? null : new File(photos));
        // The config downloads the program queued at its start wait for the network, which comes
        // up once the content server answers.
        new ContentServer(new File("stubs/contentserver/content"), 0).useInThisProcess(File.createTempFile("content-trust", ".p12"));
        Device device = new Device(new File(System.getProperty("out", "target/start")), System.out);
        device.connectNetwork();
        device.launch();
        String steps = System.getProperty("steps", "");
        if (steps.startsWith("@")) steps = new String(Files.readAllBytes(new File(steps.substring(1)).toPath()), StandardCharsets.UTF_8);
        for (String step : steps.split("[;\n]")) {
            if (!step.trim().isEmpty()) device.step(step);
        }
    }
}
