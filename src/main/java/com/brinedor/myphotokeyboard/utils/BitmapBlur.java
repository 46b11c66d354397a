package com.brinedor.myphotokeyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gaussian-like blur done in Java on the pixel array: three box blur passes in each direction.
 * A radius means what it means to RenderScript's ScriptIntrinsicBlur (sigma = 0.4 * radius +
 * 0.6), so 25 is a strong blur and a radius below 1 leaves the picture as it is. The source
 * bitmap is never changed; every result is a new ARGB_8888 bitmap.
 */
public class BitmapBlur {

    /**
     * blurToViewCompat works on a copy scaled down by this factor, which old devices can blur
     * quickly; the view stretches the result back.
     */
    private static final int COMPAT_SCALE = 8;
    private static final float COMPAT_RADIUS = 2.0F;

    /**
     * Blurs the bitmap, shows the result as the view's background and returns it.
     */
    public static Bitmap blur(Bitmap source, View view, Context context, int radius) {
        Bitmap blurred = blurBitmap(source, radius);
        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurred));
        return blurred;
    }

    public static Drawable blur(Bitmap source, Context context, float radius) {
        return new BitmapDrawable(context.getResources(), blurBitmap(source, radius));
    }

    public static void blurToView(Bitmap source, View view, Context context, float radius) {
        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBitmap(source, radius)));
    }

    /**
     * The cheap form for old devices: the bitmap is scaled down before blurring, so a small
     * radius gives a strong blur and far fewer pixels are worked on.
     */
    public static void blurToViewCompat(Bitmap source, View view, Context context) {
        int width = Math.max(1, source.getWidth() / COMPAT_SCALE);
        int height = Math.max(1, source.getHeight() / COMPAT_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap blurred = blurBitmap(small, COMPAT_RADIUS);
        if (small != source) {
            small.recycle();
        }
        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurred));
    }

    /**
     * Returns a BitmapDrawable's own bitmap; any other drawable is drawn into a new bitmap of its
     * intrinsic size (1x1 when it has none).
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap blurBitmap(Bitmap source, float radius) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int box = boxRadius(radius);
        if (box == 0) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Colours are averaged premultiplied, so transparent pixels do not darken their
        // neighbours' edges.
        premultiply(pixels);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < height; y++) {
                blurLine(pixels, buffer, y * width, 1, width, box);
            }
            for (int x = 0; x < width; x++) {
                blurLine(buffer, pixels, x, width, height, box);
            }
        }
        unpremultiply(pixels);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Three box passes of width w have the variance (w * w - 1) / 4; this picks the half width
     * whose variance is nearest to sigma squared. 0 means no blur.
     */
    private static int boxRadius(float radius) {
        if (radius < 1) {
            return 0;
        }
        double sigma = 0.4 * radius + 0.6;
        double width = Math.sqrt(4 * sigma * sigma + 1);
        return Math.max(1, (int) Math.round((width - 1) / 2));
    }

    /**
     * Averages each pixel of one row or column over the window [i - box, i + box], with a
     * running sum per channel; pixels past either end repeat the end pixel.
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int length, int box) {
        int window = 2 * box + 1;
        int half = window / 2;
        int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
        for (int i = -box; i <= box; i++) {
            int pixel = in[start + Math.min(Math.max(i, 0), length - 1) * step];
            sumA += pixel >>> 24;
            sumR += (pixel >> 16) & 0xff;
            sumG += (pixel >> 8) & 0xff;
            sumB += pixel & 0xff;
        }
        for (int i = 0; i < length; i++) {
            out[start + i * step] = ((sumA + half) / window) << 24
                    | ((sumR + half) / window) << 16
                    | ((sumG + half) / window) << 8
                    | ((sumB + half) / window);
            int added = in[start + Math.min(i + box + 1, length - 1) * step];
            int removed = in[start + Math.max(i - box, 0) * step];
            sumA += (added >>> 24) - (removed >>> 24);
            sumR += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
            sumG += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
            sumB += (added & 0xff) - (removed & 0xff);
        }
    }

    private static void premultiply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int alpha = pixel >>> 24;
            if (alpha == 255) {
                continue;
            }
            int red = ((pixel >> 16) & 0xff) * alpha / 255;
            int green = ((pixel >> 8) & 0xff) * alpha / 255;
            int blue = (pixel & 0xff) * alpha / 255;
            pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
    }

    private static void unpremultiply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int alpha = pixel >>> 24;
            if (alpha == 255) {
                continue;
            }
            if (alpha == 0) {
                pixels[i] = 0;
                continue;
            }
            int red = Math.min(255, ((pixel >> 16) & 0xff) * 255 / alpha);
            int green = Math.min(255, ((pixel >> 8) & 0xff) * 255 / alpha);
            int blue = Math.min(255, (pixel & 0xff) * 255 / alpha);
            pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
