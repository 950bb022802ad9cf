/*
 * Picasso transformation for round images: a BitmapShader over the source, shifted to its centre
 * square, fills a circle drawn on a new transparent bitmap, and the source is recycled afterwards.
 */
package com.zentabex.musicarelajante.extras;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of the image and draws it as a circle on a transparent background.
 */
public class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Offsets of the centre square: a 200 x 120 source gives size 120, x = 40 and y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // The shader is moved so that the centre square of the source lies under the circle.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);

        // Recycled only after drawCircle, because the shader reads the source while the circle is
        // drawn; Picasso expects the source recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "CropCircleTransformation()";
    }
}
