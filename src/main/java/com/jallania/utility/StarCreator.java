/*
 * Draws glow and star sprites in code. getCicle paints a disc with a radial gradient that fades
 * from white at the centre to transparent at the edge. getStarBitmap squeezes that disc into thin
 * vertical and horizontal streaks and adds a half-size centre glow on a 100x100 canvas.
 * getStarBitmap2 builds a larger 200x200 star, adding a small star turned 45 degrees and a faint
 * full-size halo.
 */
package com.jallania.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class StarCreator {
    /**
     * Paired with stops by index: opaque white at the centre, half-transparent white at 20% of the
     * radius, and fully transparent at the rim.
     */
    static int colors[] = {Color.WHITE, Color.parseColor("#80FFFFFF"), Color.parseColor("#000000FF")};
    static float stops[] = {0, 0.2f, 1};

    public static Bitmap getStarBitmap(int size) {
        Bitmap temp, bitmapCicle = getCicle(100, true);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Scaling by 0.1 turns the 100x100 disc into a 10x100 streak, and the shift of 45 centres
        // it horizontally at x 45 to 55.
        matrix.postScale(0.1f, 1.0f);
        matrix.postTranslate(45, 0);
        canvas.drawBitmap(bitmapCicle, matrix, paint);

        matrix.reset();
        matrix.postScale(1.0f, 0.1f);
        matrix.postTranslate(0, 45);
        canvas.drawBitmap(bitmapCicle, matrix, paint);

        matrix.reset();
        // A 50x50 copy placed at 25 to 75, so the glow shares the canvas centre at (50, 50).
        matrix.postScale(0.5f, 0.5f);
        matrix.postTranslate(25, 25);
        canvas.drawBitmap(bitmapCicle, matrix, paint);

        // Scales only when a different size is asked for; otherwise the drawn bitmap itself is
        // returned.
        if (size != 100)
            temp = Bitmap.createScaledBitmap(bitmap, size, size, true);
        else
            temp = bitmap;
        return temp;
    }

    public static Bitmap getStarBitmap2(int size) {
        Bitmap temp, bitmapCicle = getCicle(100, true);

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Matrix matrix = new Matrix();
        // Gives a streak 6 wide and 100 tall at x 97 to 103 and y 50 to 150, centred on (100,
        // 100).
        matrix.postScale(0.06f, 1.0f);
        matrix.postTranslate(97, 50);
        canvas.drawBitmap(bitmapCicle, matrix, paint);

        matrix.reset();
        matrix.postScale(1.0f, 0.06f);
        matrix.postTranslate(50, 97);
        canvas.drawBitmap(bitmapCicle, matrix, paint);

        matrix.reset();
        // The 50-pixel star sits at 75 to 125, centred on (100, 100), and is then rotated 45
        // degrees about that point, so its rays run diagonally.
        matrix.postTranslate(75, 75);
        matrix.postRotate(45, 100, 100);
        canvas.drawBitmap(getStarBitmap(50), matrix, paint);

        matrix.reset();
        // Alpha 80 of 255 dims this last draw. Doubling the disc to 200x200 spreads a faint halo
        // over the whole canvas, on top of the earlier shapes.
        paint.setAlpha(80);
        matrix.postScale(2, 2);
        canvas.drawBitmap(bitmapCicle, matrix, paint);

        if (size != 200)
            temp = Bitmap.createScaledBitmap(bitmap, size, size, true);
        else
            temp = bitmap;
        return temp;
    }

    public static Bitmap getCicle(int size, boolean hq) {
        Bitmap bitmap;
        // Used as both the centre and the radius, so a size of 100 gives a disc centred at (50,
        // 50) with radius 50. With hq off, ARGB_4444 uses less memory but gives coarser gradients.
        int sizeLess = size / 2;
        if (hq)
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        // Clears the new bitmap to fully transparent, so only the drawn disc is visible.
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setShader(new RadialGradient(sizeLess, sizeLess, sizeLess, colors, stops, Shader.TileMode.CLAMP));

        canvas.drawCircle(sizeLess, sizeLess, sizeLess, paint);

        return bitmap;
    }
}
