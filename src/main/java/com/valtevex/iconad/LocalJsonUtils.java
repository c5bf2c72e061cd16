/*
 * Copies an asset through a 4 KB buffer into memory, then decodes the bytes as UTF-8 text.
 */
package com.valtevex.iconad;

import android.content.Context;

import com.valtevex.sdk.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a text file from the app's assets. */
public class LocalJsonUtils {

    /** The asset's content as UTF-8 text, or "" when it cannot be read. */
    public static String getJson(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // An open or read failure is logged and gives an empty string, so callers cannot tell
            // a missing asset from an empty one.
            LogUtils.e("LocalJsonUtils", "cannot read asset " + fileName, e.getMessage());
            return "";
        } finally {
            // in stays null when open itself failed; a failed close is ignored so the text already
            // read is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
