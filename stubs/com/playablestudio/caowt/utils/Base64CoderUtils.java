/*
 * Stand-in for a Base64 helper library (not served): a bitmap as Base64 text of its JPEG encoding
 * (android.util.Base64, no line breaks). null in, null out; a bitmap that can't be encoded gives null.
 */
package com.playablestudio.caowt.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public final class Base64CoderUtils {

    private Base64CoderUtils() {
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
