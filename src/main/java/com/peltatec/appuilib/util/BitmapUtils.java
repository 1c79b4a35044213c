/*
 * Decoding helpers over BitmapFactory. decodeScaledResource decodes twice: a bounds-only pass
 * gives the image size, and a second pass decodes at the chosen sample size.
 */
package com.peltatec.appuilib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Null when the file is missing or does not decode.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers width by height.
     */
    public static Bitmap decodeScaledResource(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubles the sample while one more halving still leaves both sides at least the target.
        // For a 1000x800 image and a 200x200 target, 2 gives 500x400 and 4 gives 250x200; 8 would
        // give 125x100, so the loop stops at 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        // This must be reset, or the second pass would again return only the bounds and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
