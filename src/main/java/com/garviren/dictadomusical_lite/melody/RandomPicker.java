/*
 * Supplies the random draws for melody generation, mostly by mapping a uniform double through
 * tables in a weighted generator: initialize and reseed set those tables up, then the pick methods
 * return indices or table values. The rnd arguments are 1-based rows of the five-row tables.
 */
package com.garviren.dictadomusical_lite.melody;

import com.garviren.dictadomusical_lite.exercise.WeightedNoteGenerator;

import java.util.Random;

public class RandomPicker
{
    private final int[][] primaryTable = {{3, 4, 5, 3}, {4, 2, 3, 5}, {4, 1, 2, 5}, {3, 2, 4, 1}, {2, 1, 3, 4}};
    private final int[][] secondaryTable = {{2, 2, 3, 3}, {3, 3, 4, 4}, {4, 4, 5, 5}, {5, 5, 6, 6}, {6, 6, 7, 7}};
    private final Random random;
    private final WeightedNoteGenerator engine;

    public RandomPicker()
    {
        random = new Random();
        engine = new WeightedNoteGenerator();
    }

    /**
     * Example: applyHighWeight with tempo 1 gives tempofix 0.15 and no tempo term, so a weight in
     * [0.618, 0.768); tempo 5 gives [0.818, 0.928).
     */
    private double computeWeight(int i, double base, double step, double offset)
    {
        double tempofix = base + (6.0d - i) * 0.01d;
        double rand = randomUnit() * tempofix;
        double tempoFactor = (i - 1.0d) * step;
        return offset + tempoFactor * 0.1d + rand;
    }

    private int randomOffset()
    {
        // Uniform in -4..4.
        return nextInt(9) - 4;
    }

    private double randomUnit()
    {
        return random.nextDouble();
    }

    private WeightedNoteGenerator getEngine()
    {
        return engine;
    }

    private void applyLowWeight(int i)
    {
        double weight = computeWeight(i, 0.05d, 0.3d, 0.75d);
        getEngine().initPitchOnly(weight);
    }

    /* inizializzazione */
    private void applyHighWeight(int tempo)
    {
        double weight = computeWeight(tempo, 0.1d, 0.5d, 0.618d);
        getEngine().initDurationOnly(weight);
    }

    private int nextInt(int bounds)
    {
        return random.nextInt(bounds);
    }

    public int pickIndex()
    {
        return getEngine().pitchIndex(random.nextDouble());
    }

    public void initialize(int rnd)
    {
        getEngine().initIntervalThresholds(rnd, randomOffset());
    }

    public void reseed(int ind, int random)
    {
        getEngine().buildTables(ind, random, randomOffset());
        applyHighWeight(random);
        applyLowWeight(random);
        // random here is the int parameter, so this.random names the generator, which is reseeded
        // from its own next value.
        this.random.setSeed(this.random.nextInt());
    }

    public int pickAlternate()
    {
        return getEngine().durationIndex(random.nextDouble());
    }

    public int pickFromTable(int rnd)
    {
        int itr = getEngine().intervalIndex(random.nextDouble());
        return secondaryTable[rnd - 1][itr];
    }

    public int computeLimit(int rnd, int numNotes)
    {
        // Example: rnd 1 and 10 notes give 0.32*10 = 3.2, truncated to 3, then nextInt(3) in 0..2;
        // rnd 5 gives 0.64, truncated to 0, so 0.
        double tempofix = (6.0d - rnd) * 6.4d / 100.0d;
        int limit = (int) ((double) numNotes * tempofix);
        return limit > 1 ? nextInt(limit) : 0;
    }

    public int pickFromPrimary(int rnd)
    {
        int itr = getEngine().intervalIndex(random.nextDouble());
        return primaryTable[rnd - 1][itr];
    }

    public int compareRandom(int midIndex, int seqRange)
    {
        // Drawn from 0..seqRange inclusive, so -1 comes with probability midIndex/(seqRange+1).
        int thres = nextInt(seqRange + 1);
        return thres < midIndex ? -1 : 1;
    }

    public int pickScaled(int limit)
    {
        return getEngine().findWeightIndex(limit, random.nextDouble());
    }
}
