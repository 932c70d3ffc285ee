package com.garviren.dictadomusical_lite.data;

/**
 * Fixed tables of the dictation: scales, instruments, note spellings and where each note of the
 * range (FIRST_NOTE .. FIRST_NOTE + PITCH_COUNT - 1, C4 .. B5) sits on the treble staff.
 */
public class Constants {
    /** The lowest note of the dictation range, middle C. */
    public static final Byte FIRST_NOTE = 60;
    /** Number of notes in the range, two octaves. */
    public static final int PITCH_COUNT = 24;

    /** Semitone steps of each scale of R.array.escalas: atonal (chromatic), major, minor. */
    public static final int[][] SCALES = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
            {0, 2, 4, 5, 7, 9, 11},
            {0, 2, 3, 5, 7, 8, 10}
    };

    /** General MIDI program of each entry of R.array.instrumentos. */
    public static final int[] INSTRUMENT_PROGRAMS = {0, 24, 40, 73, 19};

    /** Milliseconds of each weight row; WeightedNoteGenerator reads one per checked interval. */
    public static final int[] TIMINGS = {20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75};

    /**
     * For each spelling mode (0 sharps, 1 sharps with E#, 2 sharps with E# and B#, 3 flats, 4 flats
     * with Cb, 5 flats with Cb and Fb), the index in R.array.notas_all of each pitch class.
     */
    public static final int[][] NOTE_SETS = {
            {1, 2, 4, 5, 7, 10, 11, 13, 14, 16, 17, 19},
            {1, 2, 4, 5, 7, 9, 11, 13, 14, 16, 17, 19},
            {0, 2, 4, 5, 7, 9, 11, 13, 14, 16, 17, 19},
            {1, 3, 4, 6, 7, 10, 12, 13, 15, 16, 18, 19},
            {1, 3, 4, 6, 7, 10, 12, 13, 15, 16, 18, 21},
            {1, 3, 4, 6, 8, 10, 12, 13, 15, 16, 18, 21}
    };

    /**
     * [mode][note - FIRST_NOTE]: half spacings from the staff block's top to the note head; a
     * note on staff line l (2..6, top to bottom) sits at 2 * l - 1.
     */
    public static final int[][] STAFF_POSITIONS = {
            {13, 13, 12, 12, 11, 10, 10, 9, 9, 8, 8, 7, 6, 6, 5, 5, 4, 3, 3, 2, 2, 1, 1, 0},
            {13, 13, 12, 12, 11, 11, 10, 9, 9, 8, 8, 7, 6, 6, 5, 5, 4, 4, 3, 2, 2, 1, 1, 0},
            {14, 13, 12, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 6, 5, 5, 4, 4, 3, 2, 2, 1, 1, 0},
            {13, 12, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 6, 5, 5, 4, 4, 3, 2, 2, 1, 1, 0, 0},
            {13, 12, 12, 11, 11, 10, 9, 9, 8, 8, 7, 6, 6, 5, 5, 4, 4, 3, 2, 2, 1, 1, 0, -1},
            {13, 12, 12, 11, 10, 10, 9, 9, 8, 8, 7, 6, 6, 5, 5, 4, 3, 3, 2, 2, 1, 1, 0, -1}
    };

    /** [mode][note - FIRST_NOTE]: 1 a ledger line below the staff (middle C), 2 one above, 0 none. */
    public static final int[][] LEDGER_LINES = {
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2},
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2},
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2}
    };

    /** [mode][note - FIRST_NOTE]: 1 where the mode spells the note with a sharp or a flat. */
    public static final int[][] ACCIDENTALS = {
            {0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0},
            {0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0},
            {1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0},
            {0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0},
            {0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1},
            {0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 1}
    };
}
