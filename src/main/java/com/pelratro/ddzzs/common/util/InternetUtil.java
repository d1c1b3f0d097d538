/*
 * Fetches an image over HTTP with ten-second connect and read timeouts and decodes it into a
 * bitmap.
 */
package com.pelratro.ddzzs.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetUtil {

    /**
     * Downloads and decodes an image; blocks, so it runs off the main thread.
     */
    public static Bitmap getBitmapByUrl(String url) throws IOException {
        // openConnection does not connect yet, so the timeouts set next still take effect.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // An HTTP error status makes getInputStream throw; data that can't be decoded makes
        // decodeStream return null rather than throw.
        try (InputStream inputStream = connection.getInputStream()) {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            // Runs after the stream is closed, on success and on failure alike.
            connection.disconnect();
        }
    }
}
