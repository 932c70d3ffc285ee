/*
 * Starts MainAct, lays its window out at 1080 by 1920 px, draws it into a bitmap with native
 * graphics and saves the image as target/mainact.png. It then samples every second pixel and
 * counts three theme colours: the band and button colours in the top 300 rows and the note colour
 * below them. The thresholds only prove that each part was drawn, not where.
 */
package com.garviren.dictadomusical_lite;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1: MainAct starts and draws the top band and the dictation; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartScreenTest {

    @Test
    public void startDrawsBandAndDictation() throws Exception {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        View decor = act.getWindow().getDecorView();
        // Exact measure specs fix the drawing size regardless of the configured screen qualifiers.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The PNG is written relative to the working directory and kept for looking at the
        // drawing; no assertion reads it.
        File png = new File("target/mainact.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        int band = act.getColor(R.color.bg_music_controller);
        int keys = act.getColor(R.color.bg_btn_screen_main);
        int notes = act.getColor(R.color.nota_base);
        int bandPixels = 0, keyPixels = 0, notePixels = 0;
        // Sampling every second row and column visits a quarter of the pixels, so 1000 counted
        // pixels stand for about 4000 drawn ones.
        for (int y = 0; y < 1920; y += 2) {
            for (int x = 0; x < 1080; x += 2) {
                int c = bitmap.getPixel(x, y);
                // Rows above 300 are taken as the band, so a taller band would count its lower
                // part as dictation.
                if (y < 300 && c == band) bandPixels++;
                if (y < 300 && c == keys) keyPixels++;
                if (y >= 300 && c == notes) notePixels++;
            }
        }
        assertTrue("top band", bandPixels > 1000);
        assertTrue("three buttons", keyPixels > 1000);
        assertTrue("dictation notes", notePixels > 200);
    }
}
