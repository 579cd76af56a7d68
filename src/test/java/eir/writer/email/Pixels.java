package eir.writer.email;

import android.graphics.Bitmap;

/** Test helper: looks at the screens the watch got. */
final class Pixels {
    /** How many pixels of the rectangle have the colour. */
    static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        // Counts exact ARGB matches over columns left..right-1 and rows top..bottom-1. The
        // rectangle must lie inside the bitmap, or getPixel throws.
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }
}
