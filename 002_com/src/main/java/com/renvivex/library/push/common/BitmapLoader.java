/*
 * Downloads an image from a URL and decodes it into a Bitmap. It returns null when the URL is
 * malformed, the connection or read throws IOException, or BitmapFactory cannot decode the bytes.
 */
package com.renvivex.library.push.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapLoader {

    public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL mURL = new URL(url);
            connection = (HttpURLConnection) mURL.openConnection();
            // Only the connect timeout is set, at 5000 ms; reading uses the connection's default
            // timeout.
            connection.setConnectTimeout(5000);
            connection.connect();
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Stream and connection are released in finally, so a failed read or decode still
            // disconnects.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
}
