/*
 * Picasso transformation whose transform reads the shrunken pixels into one array, recycles both
 * the scaled copy and the source, then calls blurRows twice with swapped dimensions and packs the
 * result into a new ARGB_8888 bitmap. key includes radius and sampling so Picasso caches each
 * setting apart.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs the image in plain Java: the image is scaled down by SAMPLING and a box blur runs over
 * its pixels, horizontally and then vertically. The radius is 4 dp of the scaled image.
 */
public class BlurTransformation implements Transformation {

    private static final int SAMPLING = 4;

    private final int mRadius;

    public BlurTransformation(Context context) {
        // Rounded and kept at least 1: a density of 2.0 gives 8, and a density low enough to round
        // to 0 still gives 1.
        mRadius = Math.max(1, Math.round(4 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Integer division: a 100 x 30 source becomes 25 x 7, and max keeps a side under 4 pixels
        // from becoming 0.
        int width = Math.max(1, source.getWidth() / SAMPLING);
        int height = Math.max(1, source.getHeight() / SAMPLING);

        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // createScaledBitmap can hand back the source when the size already matches, so only a
        // distinct copy is recycled here.
        if (scaled != source) {
            scaled.recycle();
        }
        source.recycle();

        // Each pass blurs the rows and writes them transposed, so two passes blur both axes and
        // give back the original orientation.
        int[] transposed = new int[width * height];
        blurRows(pixels, transposed, width, height, mRadius);
        blurRows(transposed, pixels, height, width, mRadius);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Box blur of each row of in (w x h) with a running sum; edge pixels repeat past the borders.
     * The result is written transposed into out (h x w).
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        int div = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Primes the sum for x = 0 with clamped indices: radius 2 adds p0, p0, p0, p1, p2.
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);

                // Slides the window one pixel, adding the one entering at x + r + 1 and removing
                // the one leaving at x - r, so the cost per pixel does not grow with the radius.
                int pIn = in[row + Math.min(x + radius + 1, w - 1)];
                int pOut = in[row + Math.max(x - radius, 0)];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + mRadius + ", sampling=" + SAMPLING + ")";
    }
}
