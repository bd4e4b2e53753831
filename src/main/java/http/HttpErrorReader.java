/*
 * Builds a readable error message for an HTTP connection whose response is not in the 2xx range,
 * made of the URL, the status code and the text of the error body, and returns null when the
 * response succeeded. close disconnects the wrapped connection, so callers read the error first
 * and close afterwards.
 */
package http;

import com.airbnb.lottie.utils.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class HttpErrorReader implements Closeable {
    public final HttpURLConnection connection;

    public HttpErrorReader(HttpURLConnection httpURLConnection) {
        this.connection = httpURLConnection;
    }

    public final String readError() {
        boolean isOk = false;
        try {
            // Integer division keeps only the hundreds digit: 204 / 100 is 2 and counts as
            // success, while 404 / 100 is 4 and does not. If the code cannot be read, the response
            // is handled as a failure.
            isOk = this.connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            // treated as a failed response
        }
        if (!isOk) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Unable to fetch ");
                stringBuilder.append(this.connection.getURL());
                stringBuilder.append(". Failed with ");
                stringBuilder.append(this.connection.getResponseCode());
                stringBuilder.append('\n');
                InputStream errorStream = this.connection.getErrorStream();
                // Without an error body the message ends after the status line, for example
                // "Unable to fetch " plus the URL, then ". Failed with 500" and a newline.
                if (errorStream == null) {
                    return stringBuilder.toString();
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream));

                try {
                    StringBuilder errorStringBuilder = new StringBuilder();

                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            return stringBuilder.append(errorStringBuilder.toString()).toString();
                        }

                        errorStringBuilder.append(line);
                        errorStringBuilder.append('\n');
                    }
                } finally {
                    try {
                        bufferedReader.close();
                    } catch (Exception e2) {
                    }
                }
            } catch (IOException e3) {
                Logger.warning("get error failed ", e3);
                return e3.getMessage();
            }
        }
        return null;
    }

    @Override
    public final void close() {
        this.connection.disconnect();
    }
}
