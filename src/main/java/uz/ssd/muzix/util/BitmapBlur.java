/*
 * Blurs a bitmap in two separable passes. A horizontal pass over each row fills per-channel
 * arrays, and a vertical pass over each column writes back into the pixel buffer. Each pass slides
 * a triangle-weighted window of 2*radius+1 taps, held in a circular stack, so each step adds one
 * entry and drops one rather than re-summing the window. Edge taps are clamped to the border
 * pixel, alpha is kept from the source, and a radius below 1 returns null.
 */
package uz.ssd.muzix.util;

import android.graphics.Bitmap;

public class BitmapBlur {

    public static Bitmap blur(Bitmap bitmap, int blurRadius, boolean canReuseInputBitmap) {

        // When reuse is allowed, the input's own pixels are overwritten at the end, so it must be
        // mutable. Otherwise a mutable copy is blurred.
        Bitmap blurredBitmap = canReuseInputBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);

        // Stop here if the radius is lower than 1
        if (blurRadius < 1) return null;

        int w = blurredBitmap.getWidth();
        int h = blurredBitmap.getHeight();

        int[] pix = new int[w * h];
        blurredBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int div = blurRadius + blurRadius + 1;
        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        int i, p, x, y, yi, yp, yw;
        int[] vmin = new int[Math.max(w, h)];

        // Weights run 1..r+1..1, so they sum to (r+1)^2. For radius 2, div is 5, (5+1)>>1 is 3 and
        // 3*3 is 9, which equals 1+2+3+2+1. dv maps any weighted sum up to 255*divsum to its
        // average, which avoids a division per pixel.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        yw = yi = 0;

        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sp;
        int rsum, gsum, bsum, rinsum, ginsum, binsum, routsum, goutsum, boutsum;
        int rbs;
        int r1 = blurRadius + 1;

        for (y = 0; y < h; y++) {

            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;

            // Primes the window for this row. Negative offsets clamp to the first pixel. Taps at
            // or left of centre go into the out-sums and those right of centre go into the
            // in-sums.
            for (i = -blurRadius; i <= blurRadius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sp = stack[i + blurRadius];
                sp[0] = (p & 0xff0000) >> 16;
                sp[1] = (p & 0x00ff00) >> 8;
                sp[2] = (p & 0x0000ff) ;
                rbs = r1 - Math.abs(i);
                rsum += sp[0] * rbs;
                gsum += sp[1] * rbs;
                bsum += sp[2] * rbs;

                if (i > 0) {
                    rinsum += sp[0];
                    ginsum += sp[1];
                    binsum += sp[2];
                } else {
                    routsum += sp[0];
                    goutsum += sp[1];
                    boutsum += sp[2];
                }
            }
            stackpointer = blurRadius;

            for (x = 0; x < w; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Slides one step. The leaving half's sum is subtracted, the oldest stack slot is
                // refilled with the pixel r+1 to the right (clamped to wm), and the new centre
                // then moves from the in-sums to the out-sums.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - blurRadius + div;
                sp = stack[stackstart % div];

                routsum -= sp[0];
                goutsum -= sp[1];
                boutsum -= sp[2];

                // Clamped look-ahead offsets are the same for every row, so they are computed only
                // while y is 0.
                if (y == 0) vmin[x] = Math.min(x + blurRadius + 1, wm);
                p = pix[yw + vmin[x]];

                sp[0] = (p & 0xff0000) >> 16;
                sp[1] = (p & 0x00ff00) >> 8;
                sp[2] = (p & 0x0000ff);

                rinsum += sp[0];
                ginsum += sp[1];
                binsum += sp[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sp = stack[(stackpointer) % div];

                routsum += sp[0];
                goutsum += sp[1];
                boutsum += sp[2];

                rinsum -= sp[0];
                ginsum -= sp[1];
                binsum -= sp[2];

                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            yp = -blurRadius * w;

            for (i = -blurRadius; i <= blurRadius; i++) {

                yi = Math.max(0, yp) + x;

                sp = stack[i + blurRadius];

                sp[0] = r[yi];
                sp[1] = g[yi];
                sp[2] = b[yi];
                rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rinsum += sp[0];
                    ginsum += sp[1];
                    binsum += sp[2];
                } else {
                    routsum += sp[0];
                    goutsum += sp[1];
                    boutsum += sp[2];
                }
                // Stops advancing once i reaches hm, so priming rereads the last row instead of
                // going past it when the radius exceeds the height.
                if (i < hm) yp += w;
            }

            stackpointer = blurRadius;

            yi = x;
            for (y = 0; y < h; y++) {
                // The original alpha byte is kept and only the RGB channels are replaced.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                stackstart = stackpointer - blurRadius + div;
                sp = stack[stackstart % div];
                routsum -= sp[0];
                goutsum -= sp[1];
                boutsum -= sp[2];
                // Here vmin holds row starts premultiplied by w and is filled only in the first
                // column.
                if (x == 0) vmin[y] = Math.min(y + r1, hm) * w;

                p = x + vmin[y];
                sp[0] = r[p];
                sp[1] = g[p];
                sp[2] = b[p];

                rinsum += sp[0];
                ginsum += sp[1];
                binsum += sp[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sp = stack[stackpointer];

                routsum += sp[0];
                goutsum += sp[1];
                boutsum += sp[2];

                rinsum -= sp[0];
                ginsum -= sp[1];
                binsum -= sp[2];

                yi += w;
            }
        }
        blurredBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return blurredBitmap;
    }
}
