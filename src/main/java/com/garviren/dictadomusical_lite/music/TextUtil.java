/*
 * Holds static helpers that scale a text size so measured text fits a width, round a value down to
 * an even number, and convert boolean arrays to and from dash-separated strings.
 */
package com.garviren.dictadomusical_lite.music;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public class TextUtil {
    public static float fitTextSize (float width, float scale, String text, float textSize, Typeface typeface) {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length() , bounds);
        // Text width grows roughly in proportion to size, so the size is scaled by
        // target/measured. For width 200 and scale 0.5 the target is 100; text measuring 50 px at
        // size 20 gives 40.
        return ((int)(width*scale) * textSize)/bounds.width();
    }

    public static float fitTextSizeToScreen(DisplayMetrics metrics, float padding, float scale, String text, float textSize) {
        int width = (int)(Math.min((float) metrics.widthPixels - padding*2f, (float)metrics.heightPixels - padding*2f) * scale);
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length() , bounds);
        // textSize cancels out, so this returns the factor target/measured rather than a size. On
        // a 1080x1920 screen with padding 20 and scale 0.5, the target is 520; text measuring 260
        // px yields 2.0.
        return (float)(width * textSize)/bounds.width()/textSize;
    }

    public static int evenFloor(double number , double factor) {
        // The cast truncates toward zero, and an odd result drops by one: 7.9 becomes 6, and -3.5
        // becomes -3 and then -4.
        int floor = (int)(number * factor);
        if (floor % 2 != 0) {
            floor--;
        }

        return floor;
    }

    public static String encodeBits(boolean[] bits) {
        StringBuilder bitsString = new StringBuilder();
        for (int i = 0; i < bits.length; i++) {
            // true becomes 1 and false becomes 0, joined with dashes, so {true, false, true} gives
            // "1-0-1".
            bitsString.append(bits[i]? 1 : 0);
            if (i < bits.length -1) {
                bitsString.append("-");
            }
        }
        return bitsString.toString();
    }

    public static boolean[] decodeBits (String bitsString) {
        String[] bits = bitsString.split("-");
        boolean[] decodedBits = new boolean[bits.length];
        for (int i = 0; i < bits.length; i++) {
            try {
                // Any positive integer decodes as true; one non-numeric piece makes the whole
                // result null.
                decodedBits[i] = Integer.parseInt(bits[i]) > 0;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        return decodedBits;
    }
}
