/*
 * Reads the whole response body of one GET into memory and decodes it as UTF-8. Any IOException is
 * logged and turned into a null return, whether it comes from connecting, from an error status or
 * from reading. Callers must therefore treat null as a failed load.
 */
package com.welvevan.livetvindonesia.data;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes an HTTP request and returns the response body as text.
 */
public class ServiceHandler {

    /**
     * Requests url with method (GET is the only one) and returns the body, or null when the
     * server can't be reached or answers with an error.
     */
    public String makeServiceCall(String url, int method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // HttpURLConnection throws an IOException here for a status of 400 or above, which is
            // how an error answer reaches the catch.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, and each pass copies only the n bytes just
            // read, so a short last read adds no stale bytes from the buffer.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("ServiceHandler", "No answer from " + url, e);
            return null;
        } finally {
            // The connection stays null when new URL or openConnection throws, for example on a
            // malformed url, because MalformedURLException is an IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
