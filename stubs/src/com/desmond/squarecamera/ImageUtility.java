// Stand-in for SquareCamera (com.desmond.squarecamera.ImageUtility): decodes a photo file at the
// largest power-of-two downsample that stays at least the requested size.
package com.desmond.squarecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {

    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
