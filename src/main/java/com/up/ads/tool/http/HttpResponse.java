/*
 * Wraps an open HttpURLConnection so callers can read the whole response as a string and then
 * release the connection.
 */
package com.up.ads.tool.http;

import com.up.ads.strings.HttpConstants;
import com.up.ads.tool.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {

    private HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        if (connection == null) {
            throw new IOException("HttpURLConnection is null");
        }
        this.connection = connection;
    }

    /**
     * Reads the stream in 1 KB chunks into memory and decodes them with HttpConstants.CHARSET. Any
     * failure is logged and gives an empty string, and that includes an error status where
     * getInputStream throws. It always disconnects in finally, so each response is read once.
     */
    public String getBody() {
        String result = "";
        InputStream is = null;
        ByteArrayOutputStream bytestream = null;
        try {
            is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int ch;
            bytestream = new ByteArrayOutputStream();
            while ((ch = is.read(buffer)) != -1) {
                bytestream.write(buffer, 0, ch);
            }
            result = bytestream.toString(HttpConstants.CHARSET);
        } catch (Throwable e) {
            LogHelper.e("getBody Exception: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (bytestream != null) {
                try {
                    bytestream.close();
                } catch (Exception e) {
                }
            }
            disconnect();
        }
        return result;
    }

    /**
     * Swallows every Throwable, so it can be called more than once or after getBody without
     * failing.
     */
    public void disconnect() {
        try {
            connection.disconnect();
        } catch (Throwable e) {
        }
    }
}
