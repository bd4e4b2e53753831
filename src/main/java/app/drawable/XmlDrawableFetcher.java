/*
 * Fetches a Sticker's XML and parses it into a Drawable for Glide. loadData first checks for a
 * live Context and an XML sticker. It then opens the XML over HTTP or from the app assets, runs it
 * through XmlDrawableParser with a pull parser, and reports the result or a failure to Glide's
 * callback. cancel and cleanup are empty, so a started load runs to its end.
 */
package app.drawable;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.fenvaro.lib.photos.download.bean.Sticker;

import xml.XmlDrawableParser;

/**
 * Glide fetcher that turns a Sticker's XML into a Drawable. It holds the Context weakly so a
 * pending load does not keep it alive.
 */
public final class XmlDrawableFetcher implements DataFetcher<Drawable> {
    public final Sticker model;
    public WeakReference<Context> contextRef;

    public XmlDrawableFetcher(WeakReference<Context> contextRef, Sticker stickerItem) {
        this.model = stickerItem;
        this.contextRef = contextRef;
    }

    @Override
    public final void cleanup() {
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @Override
    public final DataSource getDataSource() {
        // Glide is told LOCAL whether the XML came from the assets or over HTTP.
        return DataSource.LOCAL;
    }

    @Override
    public final void loadData(Priority priority, DataFetcher.DataCallback<? super Drawable> callback) {
        // With no live Context it reports a load failure.
        if (this.contextRef == null) {
            callback.onLoadFailed(new IOException("Context is null"));
            return;
        }
        // The referent can be collected after the fetcher is built, so a cleared reference also
        // fails the load.
        Context context = contextRef.get();
        if (context == null) {
            callback.onLoadFailed(new IOException("Context is null"));
            return;
        }

        AssetManager assetManager = context.getAssets();
        // Items without XML also report a load failure.
        if (!model.isSvg) {
            callback.onLoadFailed(new IOException("Sticker is not XML"));
        } else {
            try {
                InputStream inputStream = null;
                // Source 1 is downloaded, anything else is read from the assets
                if (model.type == 1) {
                    // model.downloadPath is appended to the string returned by DownloadPaths.backupUrl().
                    final String absolutePath = com.fenvaro.lib.photos.download.DownloadPaths.backupUrl() + model.downloadPath;
                    // execute() blocks until the response arrives; each download builds its own
                    // OkHttpClient.
                    ResponseBody body = new OkHttpClient(new OkHttpClient.Builder()).newCall(new Request.Builder().url(absolutePath).build()).execute().body();
                    // A null body leads to the "InputStream is null" failure below.
                    if (body != null) {
                        inputStream = body.byteStream();
                    } else {
                        inputStream = null;
                    }
                } else {
                    // localPath is read relative to the assets root.
                    inputStream = assetManager.open(model.localPath);
                }
                if (inputStream != null) {
                    try {
                        XmlPullParser parser = Xml.newPullParser();
                        // A null encoding makes the parser detect it from the XML.
                        parser.setInput(inputStream, null);
                        // If parsing throws, onDataReady is skipped and, after the finally closes
                        // the stream, the catches below report the error.
                        callback.onDataReady(XmlDrawableParser.parse(parser));
                    } finally {
                        try {
                            // Close errors are swallowed so they cannot replace a delivered result
                            // or an exception already in flight.
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                } else {
                    callback.onLoadFailed(new IOException("InputStream is null"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.onLoadFailed(e);
            } catch (XmlPullParserException e2) {
                e2.printStackTrace();
                callback.onLoadFailed(e2);
            }
        }
    }
}
