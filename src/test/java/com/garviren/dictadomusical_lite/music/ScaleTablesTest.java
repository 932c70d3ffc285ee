/*
 * Tests ScaleTables over scales 0 to 2. A tonic's pitch triplet must map back to its step, and
 * moving a tonic to another scale must keep its first component while taking the target's third.
 */
package com.garviren.dictadomusical_lite.music;

import static org.junit.Assert.assertEquals;

import com.garviren.dictadomusical_lite.model.Triplet;

import org.junit.Test;

/** The tonic lists of the settings screen: a tonic's pitch and spelling survive a change of scale. */
public class ScaleTablesTest {
    private final ScaleTables tables = new ScaleTables();

    @Test
    public void everyTonicIsFoundAgainFromItsPitchAndSpelling() {
        for (int scale = 0; scale < 3; scale++) {
            for (int i = 0; i < tables.getScaleSteps(scale).length; i++) {
                Triplet pitch = tables.getPitch(scale, i);
                // The scale/step message names the failing case.
                assertEquals(scale + "/" + i, i, tables.getStep(scale, pitch.getFirst(), pitch.getThird()));
            }
        }
    }

    @Test
    public void changingTheScaleKeepsTheTonicPitchAndTakesTheNewSpelling() {
        for (int from = 0; from < 3; from++) {
            for (int to = 0; to < 3; to++) {
                if (from == to) continue;
                for (int i = 0; i < tables.getScaleSteps(from).length; i++) {
                    // The moved triplet's second component is read as a step index into the target
                    // scale.
                    Triplet moved = tables.getScalePitch(from, to, i);
                    Triplet target = tables.getPitch(to, moved.getSecond());
                    assertEquals(tables.getPitch(from, i).getFirst(), target.getFirst());
                    assertEquals(target.getThird(), moved.getThird());
                }
            }
        }
    }
}
