/*
 * Makes one HTTP request with java.net.HttpURLConnection and returns the whole reply body as a
 * UTF-8 string.
 */
package com.kx.androidsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    /**
     * GET the url, or POST params to it as a form body, and return the reply as text. The timeout
     * is in seconds. A reply status of 400 or more throws an IOException.
     */
    public static String getUrl(String url, int timeout, boolean isPost, String params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The timeout is given in seconds and set in milliseconds: 10 waits up to 10000 ms to
        // connect, then up to 10000 ms for each read.
        connection.setConnectTimeout(timeout * 1000);
        connection.setReadTimeout(timeout * 1000);
        try {
            // Without isPost the request stays a GET and params is not sent.
            if (isPost) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getInputStream throws an IOException when the status is 400 or more, so an error
            // body is never returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream and never returns 0 for a non-empty buffer,
            // so the loop stops only at the end.
            while ((n = in.read(buffer)) > 0) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded once after all reads, so a multi-byte character split across two
            // reads still decodes whole.
            return reply.toString("UTF-8");
        } finally {
            // disconnect runs on every path, including when writing or reading throws.
            connection.disconnect();
        }
    }
}
