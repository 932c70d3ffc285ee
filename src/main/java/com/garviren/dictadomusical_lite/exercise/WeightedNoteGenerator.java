/*
 * Builds cumulative probability tables and maps a value, expected to lie in [0, 1), to the first
 * bucket whose running total exceeds it. buildTables must run before findWeightIndex and
 * octaveIndex, initIntervalThresholds before intervalIndex, and initPitchOnly or initDurationOnly
 * before the matching lookup; otherwise the array read is null. Every lookup returns 0 when no
 * threshold exceeds the value.
 */
package com.garviren.dictadomusical_lite.exercise;

import com.garviren.dictadomusical_lite.data.Constants;

public class WeightedNoteGenerator {

    private double[][] weightTable;
    private double[] pitchThresholds;
    private double[] octaveThresholds;
    private double[] durationThresholds;
    private double[] intervalThresholds;

    private double timingSeconds(int timeIndex) {
        return Constants.TIMINGS[timeIndex] / 1000.0;
    }

    private void setDurationThresholds(double[] thresholdValues) {
        this.durationThresholds = thresholdValues;
    }

    private void setWeightTable(double[][] weightTable) {
        this.weightTable = weightTable;
    }

    // Builds a cumulative distribution of exponentially skewed weights centred on the middle index.
    private double[] cumulativeWeights(int size, double baseValue, double noteTiming) {
        // Sets the base init = 1 + (50 − baseValue) × timing; a baseValue of 50 gives 1, so every
        // weight is 1 and the table is uniform: size 2 gives [0.5, 1.0].
        double init = 1.0;
        double exp_ = (50.0 - baseValue);
        init += (exp_ * noteTiming);
        int m = (size % 2 == 0) ? size / 2 : size / 2 + 1;
        double[] tempArray = new double[size];
        double[] result = new double[size];
        double sum = 0;
        for (int i = 0; i < tempArray.length; i++) {
            double offset = i - m;
            // Each weight is init raised to (baseValue − 50)/50 × (i − m). Dividing by sum makes
            // the running totals end at about 1.
            sum += (tempArray[i] = Math.pow(init, (baseValue - 50.0) / 50.0 * offset));
        }
        for (int j = 0; j < tempArray.length; j++) {
            if (j > 0) {
                result[j] = ((tempArray[j] / sum) + result[j - 1]);
            } else {
                result[j] = (tempArray[j] / sum);
            }
        }
        return result;
    }

    private double noteValue(int oct, int pitch) {
        // Maps octave and pitch to one number: octave 2, pitch 3 gives 8 + 10 = 18.
        return (pitch + 5) + ((oct - 1) * 10);
    }

    private void buildWeightTable(int numNotes, double baseValue) {
        this.setWeightTable(new double[numNotes][]);
        // Row i holds i + 1 cumulative entries built with TIMINGS[i], so TIMINGS needs at least
        // numNotes entries.
        for (int i = 0; i < numNotes; i++) {
            double noteTiming = timingSeconds(i);
            weightTable[i] = cumulativeWeights(i + 1, baseValue, noteTiming);
        }
    }

    private void setPitchThresholds(double[] thresholdValues) {
        this.pitchThresholds = thresholdValues;
    }

    private double[] getDurationThresholds() {
        return durationThresholds;
    }

    private void setOctaveThresholds(double[] thresholdValues) {
        this.octaveThresholds = thresholdValues;
    }

    private double[] getPitchThresholds() {
        return pitchThresholds;
    }

    private void setIntervalThresholds(double[] thresholdValues) {
        this.intervalThresholds = thresholdValues;
    }

    private double[] getOctaveThresholds() {
        return octaveThresholds;
    }

    private double[] getIntervalThresholds() {
        return intervalThresholds;
    }

    private void buildOctaveThresholds(double baseValue) {
        double noteTiming = timingSeconds(2);
        int octMin = 2;
        setOctaveThresholds(cumulativeWeights(octMin, baseValue, noteTiming));
    }

    public int findWeightIndex(int duration, double noteValue) {
        // Durations 0 and 1 both read row 0. Given row [0.5, 1.0], 0.7 returns 1 and 0.3 returns
        // 0.
        for (int i = 0; i < weightTable[(duration >  0 ? duration - 1 : duration)].length; i++) {
            if (noteValue < weightTable[(duration > 0 ? duration - 1 : duration)][i]) {
                return i;
            }
        }
        return 0;
    }

    public void initPitchOnly(double baseValue) {
        setPitchThresholds(new double[2]);
        // Gives two buckets: a value below baseValue returns 0, a value from baseValue up to below
        // 1 returns 1; with 0.3, an input of 0.6 gives 1.
        getPitchThresholds()[0] = baseValue;
        getPitchThresholds()[1] = 1.0;
    }

    public void initIntervalThresholds(int oct, int pitch) {
        double noteValue = noteValue(oct, pitch);
        double noteTiming = timingSeconds(4);
        // A four-bucket table built with TIMINGS[4] and centred by noteValue.
        setIntervalThresholds(cumulativeWeights(4, noteValue, noteTiming));
    }

    public void buildTables(int numNotes, int oct, int pitch) {
        double baseValue = noteValue(oct, pitch);
        buildWeightTable(numNotes, baseValue);
        buildOctaveThresholds(baseValue);
    }

    public double[][] getWeightTable() {
        return this.weightTable;
    }

    public void initDurationOnly(double baseValue) {
        setDurationThresholds(new double[2]);
        getDurationThresholds()[0] = baseValue;
        getDurationThresholds()[1] = 1.0;
    }

    public int intervalIndex(double noteValue) {
        for (int i = 0; i < getIntervalThresholds().length; i++) {
            if (noteValue < getIntervalThresholds()[i]) {
                return i;
            }
        }
        return 0;
    }

    public int octaveIndex(double noteValue) {
        for (int i = 0; i < getOctaveThresholds().length; i++) {
            if (noteValue < getOctaveThresholds()[i]) {
                return i;
            }
        }
        return 0;
    }

    public int pitchIndex(double noteValue) {
        for (int i = 0; i < getPitchThresholds().length; i++) {
            if (noteValue < getPitchThresholds()[i]) {
                return i;
            }
        }
        return 0;
    }

    public int durationIndex(double noteValue) {
        for (int i = 0; i < getDurationThresholds().length; i++) {
            if (noteValue < getDurationThresholds()[i]) {
                return i;
            }
        }
        return 0;
    }

}
