/*
 * Holds fixed lookup tables and index-based accessors into them. getStep reads degreeTable and
 * falls back to its other row when an entry is -1. getScalePitch chains lookups through modeIndex,
 * then intervalTable, then pitchTable. Indices outside a table throw
 * ArrayIndexOutOfBoundsException, and this includes a mode of -1 from modeIndex.
 */
package com.garviren.dictadomusical_lite.music;

import com.garviren.dictadomusical_lite.model.Triplet;

public class ScaleTables {
    private static final int[][][] degreeTable = new int[][][] {{{0, 1, 3, 4, 6, -1, 8, 10, 11, 13, 14, 16}, {-1, 2, -1, 5, -1, 7, 9, -1, 12, -1, 15, 17}}, {{0, 1, 3, -1, 5, -1, 7, 9, -1, 11, -1, 13}, {-1, 2, -1, 4, -1, 6, 8, -1, 10, -1, 12, 14}}, {{-1, 1, 2, 3, 5, -1, 7, 8, 9, 11, 12, 14}, {0, -1, -1, 4, -1, 6, -1, -1, 10, -1, 13, -1}}};
    private static final int[][] intervalTable = new int[][] {{0, 1, 2, 3, 4, 4, 5, 6, 7, 8, 9, 10, 10, 11, 12, 12, 13, 14}, {0, 1, 1, 2, 3, 4, 5, 6, 7, 7, 8, 9, 10, 11, 12, 13, 14, 14}, {0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 12, 13, 15, 16, 17}, {0, 1, 1, 2, 4, 5, 6, 7, 7, 8, 10, 11, 13, 14, 14}, {0, 1, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16}, {0, 1, 3, 4, 4, 5, 6, 7, 9, 10, 10, 11, 12, 12, 13}};
    private static final int[][][] pitchTable = new int[][][] {{{0, 1, 1, 2, 3, 3, 4, 5, 6, 6, 7, 8, 8, 9, 10, 10, 11, 11}, {0, 0, 3, 0, 0, 3, 0, 3, 0, 3, 0, 0, 3, 0, 0, 3, 0, 4}}, {{0, 1, 1, 2, 3, 4, 5, 6, 6, 7, 8, 9, 10, 11, 11}, {0, 2, 3, 0, 3, 0, 3, 1, 4, 0, 3, 0, 3, 0, 5}}, {{0, 1, 2, 3, 3, 4, 5, 6, 7, 8, 8, 9, 10, 10, 11}, {3, 0, 3, 1, 4, 0, 3, 0, 3, 0, 5, 0, 2, 3, 0}}};
    private static final int[][] scaleSteps = new int[][] {{1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21}, {1, 2, 3, 4, 6, 7, 10, 11, 12, 13, 15, 16, 18, 19, 21}, {1, 2, 4, 5, 6, 7, 10, 11, 13, 14, 15, 16, 17, 18, 19}};
    private static final int[][] modeIndex = new int[][] {{-1, 0, 1}, {2, -1, 3}, {4, 5, -1}};

    // Uses the row picked by i3; falls back to the other row when that entry is missing (-1)
    public int getStep(int i, int i2, int i3) {
        // An i3 above 2 selects row 1; otherwise row 0 is used.
        int i4;
        if (i3 > 2) {
            i4 = 1;
        } else {
            i4 = 0;
        }
        // i3 is reused here as a found flag. For example, with i=0, i2=5 and i3=0, row 0 holds -1,
        // so the method returns row 1's 7.
        if (degreeTable[i][i4][i2] > -1) {
            i3 = 1;
        } else {
            i3 = 0;
        }
        if (i3 == 0) {
            if (i4 == 0) {
                i4 = 1;
            } else {
                i4 = 0;
            }
        }

        return degreeTable[i][i4][i2];
    }

    /**
     * Reads row 0 into first and row 1 into third at column i2; second is not set here.
     */
    public Triplet getPitch(int i, int i2) {
        Triplet triplet = new Triplet();
        triplet.setFirst(pitchTable[i][0][i2]);
        triplet.setThird(pitchTable[i][1][i2]);
        return triplet;
    }

    public int[] getScaleSteps(int i) {
        // Returns the shared static array, so writing into it changes what every later caller
        // sees.
        return scaleSteps[i];
    }

    public Triplet getScalePitch(int i, int i2, int i3) {
        Triplet triplet = new Triplet();
        // modeIndex holds -1 on its diagonal, so i equal to i2 yields no valid intervalTable row.
        int mode = modeIndex[i][i2];
        int interval = intervalTable[mode][i3];
        // For example, i=0, i2=1, i3=4 gives mode 0, interval 4 and pitchTable[1][1][4] = 3.
        int accidental = pitchTable[i2][1][interval];
        triplet.setSecond(interval);
        triplet.setThird(accidental);
        return triplet;
    }
}
