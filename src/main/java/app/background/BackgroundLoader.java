/*
 * Loads the editor's background groups from the backgrounds.xml asset. run() SAX-parses the asset
 * with a BackgroundsXmlHandler that holds this loader as its LoadCallback. At document end the
 * handler clears loading and hands the group list to the callback's preloadBackgrounds.
 * handleMessage is a second route that forwards a group list carried in a Message to the same
 * method.
 */
package app.background;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class BackgroundLoader implements BackgroundsXmlHandler.LoadCallback, Runnable, Handler.Callback {
    public Context context;
    public boolean loading;
    /**
     * Cast to PhotoEditorActivity wherever it is used, so any callback given must be one.
     */
    public BackgroundsCallback callback;

    public BackgroundLoader(Context context, BackgroundsCallback backgroundsCallback) {
        this.context = context;
        this.callback = backgroundsCallback;
        new Handler(this);
    }

    /**
     * msg.obj must be a List of BackgroundGroup; with no callback this returns false and leaves
     * the message unhandled.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        BackgroundsCallback backgroundsCallback = this.callback;
        if (backgroundsCallback != null) {
            List<BackgroundGroup> groups = (List<BackgroundGroup>) msg.obj;
            ((PhotoEditorActivity) backgroundsCallback).preloadBackgrounds(groups);
            return true;
        }
        return false;
    }

    @Override
    public final void run() {
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open("editor_backgrounds/backgrounds.xml")) {
            javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
            // The handler matches local names, which a parser gives only when namespace aware.
            factory.setNamespaceAware(true);
            javax.xml.parsers.SAXParser parser = factory.newSAXParser();
            // Nothing is returned here; the handler delivers the groups itself from endDocument.
            parser.parse(inputStream, new BackgroundsXmlHandler(this));
        } catch (IOException e) {
            Log.e("BackgroundLoader", e.getMessage());
        } catch (SAXException e) {
            Log.e("BackgroundLoader", e.getMessage());
        } catch (ParserConfigurationException e) {
            Log.e("BackgroundLoader", e.getMessage());
        }
    }


    public interface BackgroundsCallback{

    }
}
