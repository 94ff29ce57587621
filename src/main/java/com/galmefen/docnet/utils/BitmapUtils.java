package com.galmefen.docnet.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Bitmap helpers for the action forms.
 */
public class BitmapUtils {

    /**
     * A blurred snapshot of the view: drawn at a quarter of its size and scaled up again.
     */
    public static Bitmap blurView(View view) {
        int width = Math.max(1, view.getWidth() / 4);
        int height = Math.max(1, view.getHeight() / 4);
        Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
        view.draw(canvas);
        return Bitmap.createScaledBitmap(small, view.getWidth(), view.getHeight(), true);
    }

    /**
     * A copy of the bitmap drawn with the given alpha, 0 to 255.
     */
    public static Bitmap adjustBitmapOpacity(Bitmap bitmap, int alpha) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
