/*
 * Runs on whatever thread calls run. It fetches the url synchronously with OkHttp, writes the body
 * to a .part file beside LocalizedNames' target, renames that file over the target, and then has
 * LocalizedNames reload. Any IOException along the way deletes the partial file and is only
 * logged, so the earlier strings stay in use.
 */
package f8;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.localization.LocalizedNames;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a country's strings file (the content groups' names in its language) to where
 * LocalizedNames reads it, then has LocalizedNames read it again. A failed download keeps the old
 * file.
 */
public final class CountryStringsLoader implements Runnable {
    private final Context context;
    private final String url;
    private final String country;

    public CountryStringsLoader(Context context, String url, String country) {
        this.context = context;
        this.url = url;
        this.country = country;
    }

    @Override
    public void run() {
        File target = LocalizedNames.stringsFile(context, country);
        // Writing to a sibling file first means a cut-off download never leaves a half-written
        // file where LocalizedNames reads.
        File part = new File(target.getPath() + ".part");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success code or a missing body takes the same failure path as a network error.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            target.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the body.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an IOException here.
            if (!part.renameTo(target)) throw new IOException("can't write " + target);
            // This is reached only after a complete rename, so the reload reads the new file.
            LocalizedNames.init(context, true);
        } catch (IOException e) {
            part.delete();
            Log.w("CountryStringsLoader", "strings of " + country + " not loaded", e);
        }
    }
}
