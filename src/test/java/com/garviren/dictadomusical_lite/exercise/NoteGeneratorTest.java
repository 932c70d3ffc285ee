/*
 * Configures a NoteGenerator from settings built here, generates 30 dictations of 2 and of 16
 * notes for each case, and checks both the dictated pitch and the user's starting answer of every
 * note against the range 60..83 of Constants. Atonal runs check that consecutive notes move only
 * by the checked intervals; interval boxes 1 and 6 give steps of 2 and 7 semitones, so box i means
 * i + 1 semitones. Tonal runs check that each pitch class belongs to the chosen scale shifted by
 * the tonic.
 */
package com.garviren.dictadomusical_lite.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garviren.dictadomusical_lite.data.Constants;
import com.garviren.dictadomusical_lite.model.Note;
import com.garviren.dictadomusical_lite.model.Settings;

import org.junit.Test;

import java.util.ArrayList;

/** Job 10: atonal dictations keep to the checked intervals, tonal ones to the scale. */
public class NoteGeneratorTest {

    /**
     * Only intervals 1 and 6 are checked, so atonal steps must be 2 or 7 semitones.
     */
    private static Settings settings(int scaleIndex, int tone, int count) {
        Settings s = new Settings();
        s.setScaleIndex(scaleIndex);
        s.setTone(tone);
        s.setOctave(1);
        s.setNumNotes(count);
        s.setRandom(4);
        boolean[] intervals = new boolean[12];
        intervals[1] = true;
        intervals[6] = true;
        s.setIntervals(intervals);
        return s;
    }

    /**
     * 60..83 is FIRST_NOTE to FIRST_NOTE + PITCH_COUNT - 1.
     */
    private static void assertInRange(Note note) {
        assertTrue(note.getPitch() >= 60 && note.getPitch() <= 83);
        assertTrue(note.getUserPitch() >= 60 && note.getUserPitch() <= 83);
    }

    @Test
    public void atonalStepsAreOnlyTheCheckedIntervals() {
        for (int count : new int[]{2, 16}) {
            NoteGenerator generator = new NoteGenerator();
            // Scale 0 is atonal, with tone 11.
            generator.configure(settings(0, 11, count));
            for (int run = 0; run < 30; run++) {
                ArrayList<Note> notes = generator.generate();
                assertEquals(count, notes.size());
                // With tone 11 and octave 1 the first answer starts at 83, the top of the range.
                assertEquals(71 + 12, notes.get(0).getUserPitch());
                for (int i = 0; i < notes.size(); i++) {
                    assertInRange(notes.get(i));
                    if (i > 0) {
                        int step = Math.abs(notes.get(i).getPitch() - notes.get(i - 1).getPitch());
                        assertTrue("step " + step, step == 2 || step == 7);
                    }
                }
            }
        }
    }

    @Test
    public void tonalNotesStayInTheScaleOfTheTonic() {
        // Each case is {scale, tonic pitch class}: major on D (2) and minor on A (9).
        int[][] cases = {{1, 2}, {2, 9}};
        for (int[] c : cases) {
            for (int count : new int[]{2, 16}) {
                NoteGenerator generator = new NoteGenerator();
                generator.configure(settings(c[0], c[1], count));
                for (int run = 0; run < 30; run++) {
                    ArrayList<Note> notes = generator.generate();
                    assertEquals(count, notes.size());
                    for (Note note : notes) {
                        assertInRange(note);
                        boolean inScale = false;
                        for (int step : Constants.SCALES[c[0]]) {
                            // The tonic shifts every scale step: for D major, 2 + {0, 2, 4, 5, 7,
                            // 9, 11} mod 12 gives the classes 2, 4, 6, 7, 9, 11, 1.
                            inScale |= (step + c[1]) % 12 == note.getPitch() % 12;
                        }
                        assertTrue(note.getPitch() + " in scale " + c[0] + "/" + c[1], inScale);
                    }
                }
            }
        }
    }
}
