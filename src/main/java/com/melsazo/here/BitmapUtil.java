package com.melsazo.here;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    public static class DecodedBitmap {
        public final Bitmap bitmap;

        DecodedBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Decodes the image at the largest power-of-two reduction that still covers width x height,
     * so a big photo is never held at full size. The bitmap is null if the data is no image.
     */
    public static DecodedBitmap decodeSampledBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return new DecodedBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options));
    }
}
